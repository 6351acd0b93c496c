package com.dorvedor.CutMusic.activity;

import android.os.Bundle;

import com.dorvedor.CutMusic.R;

/**
 * How to use the app, step by step.
 */
public class TipsActivity extends CZBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SettingsActivity.textView(this, R.string.tips_content));
    }
}
