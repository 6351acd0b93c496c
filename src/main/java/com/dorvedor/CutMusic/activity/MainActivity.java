/*
 * Home screen whose button handlers each ask AndPermission for a fixed set of runtime permissions
 * and then open the recorder, music selection or ringtone screen. checkPermissions opens the
 * screen at once when every permission is already held. Otherwise it requests them, with a
 * rationale dialog, and the listener maps the echoed request code back to a screen. A permanent
 * denial shows the settings dialog under code 400 and stores the denied list in alwaysPermissions.
 * When the user returns from settings, onActivityResult re-runs the check on that list.
 */
package com.dorvedor.CutMusic.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.config.Config;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes are passed to AndPermission and echoed back to the listener, which uses them
     * to choose the screen to open.
     */
    private static final int MUSIC_SELECT_REQUEST_CODE=1001;
    private static final int RECORD_REQUEST_CODE=1002;
    private static final int RING_REQUEST_CODE=1003;

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
            if(requestCode == RECORD_REQUEST_CODE) {
               startActivity(new Intent(MainActivity.this,RecorderActivity.class));
            } else if(requestCode == MUSIC_SELECT_REQUEST_CODE) {
                startActivity(new Intent(MainActivity.this,MusicSelectActivity.class));
            }else if(requestCode==RING_REQUEST_CODE){
                startActivity(new Intent(MainActivity.this,RingtoneActivity.class));
            }

        }

        // Rechecks the denied list, and if all of it turns out to be held, opens the matching
        // screen for a result with codes 1, 2 or 3. onActivityResult's default branch ignores
        // those codes.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if(AndPermission.hasPermission(MainActivity.this, deniedPermissions)) {
                if(requestCode == RECORD_REQUEST_CODE) {
                    startActivityForResult(new Intent(MainActivity.this,RecorderActivity.class),1);
                } else if(requestCode == MUSIC_SELECT_REQUEST_CODE) {
                    startActivityForResult(new Intent(MainActivity.this,MusicSelectActivity.class),2);
                }else if(requestCode==RING_REQUEST_CODE){
                    startActivityForResult(new Intent(MainActivity.this,RingtoneActivity.class),3);
                }
            }
            // For permissions the user has blocked from future prompts, shows AndPermission's
            // settings dialog under request code 400. It then records the list and its request code
            // so onActivityResult can retry after the user comes back.
            if(AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, 400)
                        .show();
                alwaysPermissions=deniedPermissions;
                alwaysRequestCode=requestCode;
            }
        }
    };
    /**
     * Null until the first permanent denial. After that it holds the latest denied list and is
     * never cleared.
     */
    List<String> alwaysPermissions=null;
    /** The request code of that denial, so the re-check opens the screen that was asked for. */
    int alwaysRequestCode;
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Shown when a previously denied permission is requested again. The dialog receives
            // the Rationale so it can carry the request on.
            AndPermission.rationaleDialog(MainActivity.this, rationale).show();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        // Logs the alarm directory path from Config at error level.
        Log.e("Path:", Config.ALARM_DIR);
        initViews();
    }

    /**
     * Copies alwaysPermissions into an array and passes it to checkPermissions with the given
     * code. A null or empty list, meaning no permanent denial has been recorded, does nothing.
     */
    void check(int requestCode){
        if(alwaysPermissions!=null&&alwaysPermissions.size()>0){
            String[] pers=new String[alwaysPermissions.size()];
            for(int i=0;i<alwaysPermissions.size();i++){
                pers[i]=alwaysPermissions.get(i);
            }
            checkPermissions(pers, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings dialog result (400) is handled, and resultCode and data are never
        // read.
        switch (requestCode){
            case 400:
                check(alwaysRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * A screen opens directly only when every entry in pers is held. A code that is none of the
     * three constants opens nothing here.
     */
    private void checkPermissions(String[] pers, int requestCode) {
        if(AndPermission.hasPermission(this, pers)){
            if(requestCode == RECORD_REQUEST_CODE) {
                startActivity(new Intent(this,RecorderActivity.class));
            } else if(requestCode == MUSIC_SELECT_REQUEST_CODE) {
                startActivity(new Intent(this,MusicSelectActivity.class));
            }else if(requestCode==RING_REQUEST_CODE){
                startActivity(new Intent(this,RingtoneActivity.class));
            }
        }else{
            AndPermission.with(this)
                    .requestCode(requestCode)
                    .callback(listener)
                    // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                    // 这样避免用户勾选不再提示，导致以后无法申请权限。
                    .rationale(rationaleListener)
                    .permission(pers)
                    .start();}
    }

    private void initViews() {}


    public void recordMusic(View view){
        // Recording needs the microphone as well as storage read and write.
        checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},RECORD_REQUEST_CODE);
    }

    public void selectMusic(View view){
        checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},MUSIC_SELECT_REQUEST_CODE);
    }
    /**
     * Uses the same storage pair as selectMusic, but routes to the ringtone screen.
     */
    public void ringClick(View view){
        String[] pers=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        checkPermissions(pers,RING_REQUEST_CODE);
    }

    public void onSettingsClick(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void previewClick(View view) {
        startActivity(new Intent(this, TipsActivity.class));
    }
}
