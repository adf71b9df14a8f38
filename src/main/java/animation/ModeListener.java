package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from startHeight to endHeight, and keeps the current height in
 * the group's state so that a collapse started mid-expand begins where the expand stopped.
 */
public class ModeListener extends Animation {
    private final View target;
    private final int startHeight;
    private final int endHeight;
    private final SeekListener state;

    public ModeListener(View target, int startHeight, int endHeight, SeekListener state) {
        this.target = target;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.state = state;
        target.getLayoutParams().height = startHeight;
        target.requestLayout();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        int height = interpolatedTime < 1.0f
                ? startHeight + (int) ((endHeight - startHeight) * interpolatedTime)
                : endHeight;
        target.getLayoutParams().height = height;
        state.startHeight = height;
        target.requestLayout();
    }
}
