package animation;

import android.view.animation.Animation;

import app.ui.expandable.ExpandableAdapter;

/** Ends a group's expand animation: the real child row replaces the container. */
public class ExpandAnimationListener implements Animation.AnimationListener {
    private final ExpandableAdapter adapter;
    private final int groupPosition;
    private final ChildContainerView root;

    public ExpandAnimationListener(ExpandableAdapter adapter, int groupPosition, ChildContainerView root) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.root = root;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.getExpandState(groupPosition).animating = false;
        adapter.notifyDataSetChanged();
        // Tag 0: the container is idle and may start another animation.
        root.setTag(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
