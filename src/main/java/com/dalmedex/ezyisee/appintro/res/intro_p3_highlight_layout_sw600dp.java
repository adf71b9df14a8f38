/*
 * Image view that darkens everything outside a highlight shape, drawing the dimming layer after
 * the image itself. The shape is the public highlightPath, which callers replace. Every
 * constructor runs initialize, which sets the path to an empty one, so the whole image is dimmed
 * until a shape is given.
 */
package com.dalmedex.ezyisee.appintro.res;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class intro_p3_highlight_layout_sw600dp extends AppCompatImageView {
    public final ValueAnimator animator = new ValueAnimator();

    public AccelerateDecelerateInterpolator interpolator;
    public Path highlightPath = new Path();

    public boolean drawBlackout = false;

    public intro_p3_highlight_layout_sw600dp(Context context) {
        super(context);
        initialize();
    }

    public intro_p3_highlight_layout_sw600dp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public intro_p3_highlight_layout_sw600dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();


    }

    public final void initialize() {
        setWillNotDraw(false);

        interpolator = new AccelerateDecelerateInterpolator();

        // With an empty path nothing is excluded from the clip, so the entire view is darkened.
        highlightPath = new Path();


        invalidate();


    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Clipping with DIFFERENCE leaves the inside of the path out, so only the area around the
        // highlight is darkened; a redraw is needed after the path changes.
        canvas.clipPath(highlightPath, Region.Op.DIFFERENCE);
        canvas.drawColor(0x60000000);    // overall semi-transparent
    }


    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);


        // Because onDraw runs before dispatchDraw, the darkening layer is still drawn over this
        // black fill.
        if (drawBlackout) canvas.drawColor(Color.BLACK);

    }


}
