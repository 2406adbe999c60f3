/*
 * Clips its drawing to a rounded rectangle with an 8dp corner radius, converted to pixels once
 * from the screen density.
 */
package com.mivarex.discount.Managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to a rectangle with rounded corners.
 */
public class ImageViewRounded extends ImageView {
    private final Path clipPath = new Path();
    private final float radius;

    public ImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 2.0 gives a 16-pixel radius.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current size, so a resize is picked up. reset drops the
        // previous rectangle, which would otherwise accumulate in the path.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw makes the image itself come out already cut to the rounded
        // shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
