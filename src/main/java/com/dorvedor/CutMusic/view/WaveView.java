package com.dorvedor.CutMusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A still wave of bars behind a track; set(n) gives how many bars it has across the view, at most one
 * every 3 pixels.
 */
public class WaveView extends View {
    private final Paint paint = new Paint();
    private long length;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2161B6);
        paint.setStrokeWidth(2);
    }

    public void set(long length) {
        this.length = length;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bars = (int) Math.min(length, getWidth() / 3);
        Random random = new Random(length);
        float middle = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            float x = i * getWidth() / (float) bars;
            float half = middle * (0.2f + 0.8f * random.nextFloat());
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
