package animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Stands in for a group's child rows while they animate: its height is animated, and it draws the
 * measured rows itself, one under the other, with the list's divider between them.
 */
public class ChildContainerView extends View {
    public List<View> views;
    public Drawable divider;
    public int dividerWidth;
    public int dividerHeight;

    public ChildContainerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (View v : views) {
            v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        for (View v : views) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), v.getMeasuredHeight());
            v.draw(canvas);
            canvas.restore();
            canvas.translate(0, v.getMeasuredHeight());
            if (divider != null) {
                divider.draw(canvas);
                canvas.translate(0, dividerHeight);
            }
        }
        canvas.restore();
    }
}
