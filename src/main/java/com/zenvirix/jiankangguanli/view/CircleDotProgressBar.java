/*
 * Draws DOT_COUNT dots evenly spaced on a circle that fills the view. setProgress clamps the value
 * and calls invalidate, and onDraw works out the geometry from the current size on every pass, so
 * no size is stored.
 */
package com.zenvirix.jiankangguanli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring of dots showing a percentage (the day's steps against the target): the first
 * progress percent of the dots are drawn lit, the rest dim. Values outside 0..100 are clamped.
 */
public class CircleDotProgressBar extends View {

    private static final int DOT_COUNT = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public CircleDotProgressBar(Context context) {
        super(context);
    }

    public CircleDotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleDotProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Dot size follows the smaller half-side so the ring fits non-square views; a 200x200 view
        // gives dotRadius 5 and ringRadius 95, so the dots touch the edges.
        float dotRadius = Math.min(cx, cy) / 20f;
        float ringRadius = Math.min(cx, cy) - dotRadius;
        // Integer division rounds down: progress 50 lights 30 dots, and progress 33 lights 19
        // (1980 / 100).
        int lit = DOT_COUNT * progress / 100;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Subtracting pi/2 puts dot 0 at the top, and since screen y grows downward, the lit
            // dots run clockwise from there.
            double angle = 2 * Math.PI * i / DOT_COUNT - Math.PI / 2;
            paint.setColor(i < lit ? Color.rgb(0x2b, 0xc3, 0x6b) : Color.rgb(0xdd, 0xdd, 0xdd));
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                    cy + (float) (ringRadius * Math.sin(angle)), dotRadius, paint);
        }
    }
}
