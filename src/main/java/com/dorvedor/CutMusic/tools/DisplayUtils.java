package com.dorvedor.CutMusic.tools;

import android.content.Context;

public class DisplayUtils {
    /**
     * dp to pixels for this screen, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
