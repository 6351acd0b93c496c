/*
 * Draws a scrolling bar graph of dB levels. putValue appends a value, drops the oldest values that
 * no longer fit, and redraws. onDraw puts the newest bar at the right edge, with each older bar
 * STEP pixels further left.
 */
package com.dorvedor.CutMusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wave while recording: each putValue(dB) adds a bar on the right and the older ones move
 * left; clearScreen() starts it empty.
 */
public class DynamicWaveView extends View {
    private static final int STEP = 6;
    private static final float MAX_DB = 90;
    private final Paint paint = new Paint();
    private final List<Integer> values = new ArrayList<Integer>();

    public DynamicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFD63031);
        paint.setStrokeWidth(4);
    }

    public void putValue(int db) {
        values.add(db);
        // Keeps at most width/STEP + 1 values, so a 600-pixel view keeps 101. Before layout the
        // width is 0, so only the newest value is kept.
        while (values.size() > getWidth() / STEP + 1) {
            values.remove(0);
        }
        invalidate();
    }

    public void clearScreen() {
        values.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int i = 0; i < values.size(); i++) {
            float x = getWidth() - (values.size() - i) * STEP;
            // Values are capped at MAX_DB and scaled against it, so 45 dB reaches halfway from the
            // middle to the edge. The floor of 1 pixel keeps silent or negative values visible as
            // a dot.
            float half = Math.max(1, middle * Math.min(values.get(i), MAX_DB) / MAX_DB);
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
