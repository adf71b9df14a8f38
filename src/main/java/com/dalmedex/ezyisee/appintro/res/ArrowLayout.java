/*
 * Draws an animated arrow over its child views: a stroked line that grows through a list of
 * points, capped by a triangular head. Callers fill the public points list and then call
 * animatePath. The animator's update listener extends path and shifts startPoint and endPoint, and
 * each invalidate makes dispatchDraw paint the line plus a head aimed from startPoint to endPoint.
 * initialize, run from every constructor, resets the paints, points and path, and sets both points
 * to an Integer.MAX_VALUE marker.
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

public class ArrowLayout extends RelativeLayout {
    public final Path path = new Path();
    public final Point startPoint = new Point();
    public final Point endPoint = new Point();
    /**
     * Filled from outside; initialize clears it, so points must be added after construction.
     */
    public final ArrayList<Point> points = new ArrayList<>();
    /**
     * One animator is shared, so each animatePath call restarts it and replaces its listener.
     */
    public final ValueAnimator pathAnimator = new ValueAnimator();
    public Paint strokePaint; //draw arrow beam
    public Interpolator interpolator;
    public Paint fillPaint; //draw arrow head
    public boolean showArrow = true;
    public boolean drawBlackout = false;


    public ArrowLayout(Context context) {
        super(context);
        initialize();
    }

    public ArrowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ArrowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();

    }

    /**
     * At least two points are needed, or nothing animates. The loop runs points.size() - 1 times,
     * and each pass rebuilds the same target path through every point. Each pass also replaces the
     * update listener of the shared animator and restarts it after a 1.2 s delay for 2 s.
     */
    public final void animatePath() {

        if (points.size() >= 2) {
            for (int i = 1; i < points.size(); i++) {
                Path targetPath = new Path();
                targetPath.moveTo(points.get(0).x, points.get(0).y);
                // The line starts at the first point; later lineTo calls in the listener extend it
                // from there.
                path.moveTo(points.get(0).x, points.get(0).y);
                for (Point point : points) {
                    targetPath.lineTo(point.x, point.y);
                }

                // ofMultiInt samples the target path, so each update delivers the current [x, y]
                // along it.
                PropertyValuesHolder holderPath = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", targetPath);
                pathAnimator.setValues(holderPath);
                pathAnimator.setDuration(2000);
                pathAnimator.setStartDelay(1200);
                pathAnimator.setInterpolator(interpolator);
                pathAnimator.removeAllUpdateListeners();
                pathAnimator.addUpdateListener(animation -> {
                    // The line grows to the animated point, and the head sits on its end, pointing
                    // along the last step.
                    int[] p = (int[]) animation.getAnimatedValue("PROPERTY_PATH");
                    // Repeated frames are skipped so startPoint stays on the last different point;
                    // otherwise start and end would coincide, atan2 would give 0 and the head
                    // would turn to point right.
                    if (p[0] == endPoint.x && p[1] == endPoint.y) return;
                    // On the first update there is no previous end, so the start is set to the
                    // same point and the head points right until the next step.
                    if (endPoint.x == Integer.MAX_VALUE) startPoint.set(p[0], p[1]);
                    else startPoint.set(endPoint.x, endPoint.y);
                    path.lineTo(p[0], p[1]);
                    endPoint.set(p[0], p[1]);
                    invalidate();
                });
                pathAnimator.start();
            }
        }

    }

    public final void initialize() {
        // Needed because a ViewGroup skips its own drawing by default.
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
        // Integer.MAX_VALUE marks "no point yet", which the listener in animatePath checks.
        startPoint.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
        endPoint.set(Integer.MAX_VALUE, Integer.MAX_VALUE);

        invalidate();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();

        // Before any update both points hold Integer.MAX_VALUE; the sums below then saturate when
        // cast to int, so the head lands far outside the view.
        Point localStartPoint = startPoint;
        Point localEndPoint = endPoint;
        canvas.drawPath(path, strokePaint);
        if (showArrow) {
            // Angle of the last step; with start (0, 0) and end (100, 0) this is 0.
            double rad = Math.atan2(localEndPoint.y - localStartPoint.y, localEndPoint.x - localStartPoint.x);
            int sideLength = 10;
            int arrowHeight = 30;
            int x1;
            int y1;
            // Example with rad 0 and end (100, 100): the tip is (110, 100), and the base corners
            // sit 30 px back at 30° on either side, at x = (int)(110 - 25.98) = 84 and y = 85 or
            // 115.
            x1 = (int) (localEndPoint.x + sideLength * Math.cos(rad)); //move few pixel from pointer tip, smoother connect on arrow body
            y1 = (int) (localEndPoint.y + sideLength * Math.sin(rad));

            int x2 = (int) (x1 - arrowHeight * Math.cos(rad + Math.PI / 6));
            int y2 = (int) (y1 - arrowHeight * Math.sin(rad + Math.PI / 6));
            int x3 = (int) (x1 - arrowHeight * Math.cos(rad - Math.PI / 6));
            int y3 = (int) (y1 - arrowHeight * Math.sin(rad - Math.PI / 6));
            Path p = new Path();
            p.moveTo(x2, y2);
            p.lineTo(x3, y3);
            p.lineTo(x1, y1);
            p.lineTo(x2, y2);
            p.close();
            // The head uses fillPaint, which setColor leaves unchanged.
            canvas.drawPath(p, fillPaint);
        }

        canvas.restore();

    }


    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // When drawBlackout is set, solid black is painted under the children, the path and the head
        // (View.draw calls dispatchDraw right after onDraw).
        if (drawBlackout) canvas.drawColor(Color.BLACK);
    }

    /**
     * Changes only the line color; the head keeps its own color.
     */
    public void setColor(int c) {
        if (strokePaint != null)
            strokePaint.setColor(c);
    }

    public void setInterPolator(Interpolator interpolator) {
        // Null is ignored; the new interpolator takes effect from the next animatePath call, which
        // passes it to the animator.
        if (interpolator != null) this.interpolator = interpolator;
    }

    public void setShowArrow(boolean show) {
        this.showArrow = show;
    }


}
