/*
 * Base activity that, on creation, loads the FFmpeg binary first and then styles the support
 * action bar with a title-bar background and an up arrow. Subclasses inherit the fFmpeg and
 * actionBar fields. The up arrow is routed to back navigation.
 */
package com.dorvedor.CutMusic.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lafonapps.common.base.BaseActivity;
import com.dorvedor.CutMusic.R;

/**
 * 基础Aty 抽取一些共用的属性和行为
 */
public class CZBaseActivity extends BaseActivity {

    public ActionBar actionBar;


    /**
     * Assigned by loadFFmpeg during onCreate, so it is null before super.onCreate has run.
     */
    public FFmpeg fFmpeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFFmpeg();//加载 ffmpeg
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Context.getDrawable(int) exists only from API 21, so older devices keep the default
            // bar background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(getDrawable(R.drawable.bg_title_bar));
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }



    /**
     * 加载 Ffmpeg
     */
    public void loadFFmpeg() {
        fFmpeg = FFmpeg.getInstance(this);
        try {
            // An unsupported device only prints the exception, so onCreate carries on with fFmpeg
            // still assigned.
            fFmpeg.loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
        }
    }

    /**
     * 执行ffmpeg 指令
     * @param cmdArr  指令数组
     * @param type 类型
     */
    public void excuteCMD(String[] cmdArr, final int type){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Any item other than home goes to the superclass, and its result is returned
                // instead of true.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
