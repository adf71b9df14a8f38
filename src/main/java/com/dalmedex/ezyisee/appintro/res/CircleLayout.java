/*
 * Draws an animated pointer: a stroked line grows through the points added with addPoint, and a
 * filled dot of radius 10 marks its moving end. animatePath starts one shared animator whose
 * listener extends path, moves endPoint and invalidates the view. dispatchDraw then paints the
 * line and the dot over the children. reset cancels a running animation and returns everything to
 * the state set by initialize, which the constructors also call.
 */
package com.dalmedex.ezyisee.appintro.res;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class CircleLayout extends RelativeLayout {
    public final Path path = new Path();
    public final Point startPoint = new Point();
    public final Point endPoint = new Point();
    public final ArrayList<Point> points = new ArrayList<>();
    public final ValueAnimator pathAnimator = new ValueAnimator();
    public Paint strokePaint; //draw arrow beam
    public Interpolator interpolator;
    public Paint fillPaint; //draw arrow head
    public boolean showArrow = true;
    public boolean drawBlackout = false;


    public CircleLayout(Context context) {
        super(context);
        initialize();
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();

    }

    /**
     * Points must be added after construction, because initialize and reset clear the list.
     */
    public final void addPoint(@NonNull Point p) {
        points.add(p);
    }

    /**
     * At least two points are needed. Each pass restarts the shared animator with the full path
     * and replaces its update listener. The delay is in milliseconds before the 1 s animation.
     */
    public final void animatePath(long delay) {
        if (points.size() >= 2) {
            for (int i = 1; i < points.size(); i++) {
                Path targetPath = new Path();
                targetPath.moveTo(points.get(0).x, points.get(0).y);
                // The line is anchored at the first point; the listener's lineTo calls extend it
                // from there.
                path.moveTo(points.get(0).x, points.get(0).y);
                for (Point point : points) {
                    targetPath.lineTo(point.x, point.y);
                }
                PropertyValuesHolder holderPath = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", targetPath);
                pathAnimator.setValues(holderPath);
                // The duration is fixed at 1 s; only the delay comes from the caller.
                pathAnimator.setDuration(1000);
                pathAnimator.setStartDelay(delay);
                pathAnimator.setInterpolator(interpolator);
                pathAnimator.removeAllUpdateListeners();
                // Each update appends a segment, even when the point repeats.
                pathAnimator.addUpdateListener(animation -> {
                    // The line grows to the animated point, and the dot sits on its end.
                    int[] p = (int[]) animation.getAnimatedValue("PROPERTY_PATH");
                    path.lineTo(p[0], p[1]);
                    endPoint.set(p[0], p[1]);
                    invalidate();
                });
                pathAnimator.start();
            }
        }

    }

    /**
     * Clears the points, the path and the paint settings, so any color or interpolator set earlier
     * is lost and points must be added again before the next animatePath.
     */
    public final void reset() {
        clearAnimation();
        drawBlackout = true;
        if (pathAnimator.isRunning())
            pathAnimator.cancel();

        initialize();

        drawBlackout = false;

    }

    public final void initialize() {
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#4eb2e4"));
        strokePaint.setStrokeWidth(10);
        points.clear();

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#4eb2e4"));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);

        interpolator = new AccelerateDecelerateInterpolator();
        path.reset();
        // Both points start at Integer.MAX_VALUE, so until the first update the dot is drawn far
        // outside the view.
        startPoint.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
        endPoint.set(Integer.MAX_VALUE, Integer.MAX_VALUE);

        invalidate();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();

        // Only the end point is read; the dot needs no direction.
        Point localEndPoint = endPoint;
        canvas.drawPath(path, strokePaint);
        if (showArrow) {
            float x1;
            float y1;
            x1 = (localEndPoint.x);
            y1 = (localEndPoint.y);
            // Drawn with fillPaint, which setColor leaves unchanged.
            canvas.drawCircle(x1, y1, 10, fillPaint);
        }

        canvas.restore();

    }


    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Black is painted before dispatchDraw, so the children, the line and the dot still appear
        // on top of it.
        if (drawBlackout) canvas.drawColor(Color.BLACK);
    }

    /**
     * Only the line color changes; the dot keeps its own color.
     */
    public void setColor(int c) {
        if (strokePaint != null)
            strokePaint.setColor(c);
    }

    public void setInterPolator(Interpolator interpolator) {
        // Null is ignored; the next animatePath call passes the interpolator to the animator.
        if (interpolator != null) this.interpolator = interpolator;
    }

    public void setShowArrow(boolean show) {
        this.showArrow = show;
    }


}
