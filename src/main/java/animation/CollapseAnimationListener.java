package animation;

import android.view.animation.Animation;
import android.widget.ExpandableListView;

import app.ui.expandable.ExpandableAdapter;

/** Ends a group's collapse animation: this is where the group is collapsed in the list. */
public class CollapseAnimationListener implements Animation.AnimationListener {
    private final ExpandableAdapter adapter;
    private final int groupPosition;
    private final ExpandableListView listView;
    private final SeekListener state;
    private final ChildContainerView root;

    public CollapseAnimationListener(ExpandableAdapter adapter, int groupPosition, ExpandableListView listView,
                                     SeekListener state, ChildContainerView root) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.listView = listView;
        this.state = state;
        this.root = root;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        state.animating = false;
        listView.collapseGroup(groupPosition);
        adapter.notifyDataSetChanged();
        // The next collapse measures the content again.
        state.startHeight = -1;
        // Tag 0: the container is idle and may start another animation.
        root.setTag(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
