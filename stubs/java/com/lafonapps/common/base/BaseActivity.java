/*
 * Stand-in for the ad library's base activity (com.lafonapps.common, not served by any registry).
 * The real one shows a banner ad in the container that each screen hands it through
 * getBannerViewContainer(); this one asks for the container the same way and shows no ads.
 */
package com.lafonapps.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup banner = getBannerViewContainer();
        if (banner != null) {
            banner.removeAllViews();
        }
    }

    /**
     * The view group a banner would go in; null for a screen without one.
     */
    protected ViewGroup getBannerViewContainer() {
        return null;
    }
}
