package com.dorvedor.CutMusic.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.tools.DisplayUtils;

/**
 * Settings screen: tells where the app keeps its files and what setting a ringtone asks for.
 */
public class SettingsActivity extends CZBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(textView(this, R.string.settings_content));
    }

    /**
     * A padded page of one text resource, as the settings and tips screens show.
     */
    static TextView textView(CZBaseActivity activity, int text) {
        TextView textView = new TextView(activity);
        int padding = DisplayUtils.dip2px(activity, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        return textView;
    }
}
