/*
 * Handles taps on group rows of the animated list. Each tap first flips the adapter's
 * groupExpanded flag for the arrow icon, then collapses or expands the group, animated when its
 * header is visible, by writing the adapter's SeekListener state before calling the list.
 * Returning true stops the list from toggling the group again itself.
 */
package app.ui.expandable;

import android.view.View;
import android.widget.ExpandableListView;

import com.dalmedex.widget.AnimatedExpandableListView;

import animation.SeekListener;

public final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final ExpandableAdapter adapter;
    public final AnimatedExpandableListView listView;

    public GroupClickListener(ExpandableAdapter adapter, AnimatedExpandableListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public boolean onGroupClick(final ExpandableListView listView, final View v, final int groupPosition, final long id) {
        this.adapter.groupExpanded[groupPosition] = !this.adapter.groupExpanded[groupPosition];
        if (this.listView.isGroupExpanded(groupPosition)) {
            // If the header is off screen or reaches the list's bottom edge, the group collapses
            // at once without animation.
            final long flatListPosition = this.listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            if (flatListPosition != -1L) {
                final long firstVisiblePosition = this.listView.getFirstVisiblePosition();
                if (flatListPosition - firstVisiblePosition < 0L || flatListPosition - firstVisiblePosition >= this.listView.getChildCount() || this.listView.getChildAt((int) (flatListPosition - firstVisiblePosition)).getBottom() >= this.listView.getBottom()) {
                    this.listView.collapseGroup(groupPosition);
                    return true;
                }
            }
            // When the first visible row is a child of this group, the collapse starts from that
            // child and rows above it are drawn with zero height.
            final long expandableListPosition = this.listView.getExpandableListPosition(this.listView.getFirstVisiblePosition());
            final int packedPositionChild = ExpandableListView.getPackedPositionChild(expandableListPosition);
            final int packedPositionGroup = ExpandableListView.getPackedPositionGroup(expandableListPosition);
            int firstChild = 0;
            if (packedPositionChild != -1 && packedPositionGroup == groupPosition) {
                firstChild = packedPositionChild;
            }
            final SeekListener collapseState = this.listView.animatedAdapter.getExpandState(groupPosition);
            collapseState.animating = true;
            collapseState.firstChildPosition = firstChild;
            collapseState.expanding = false;
            // Rebinding makes the adapter draw the children as an animation container that runs
            // the collapse.
            this.listView.animatedAdapter.notifyDataSetChanged();
            this.listView.isGroupExpanded(groupPosition);
        } else if (groupPosition == this.listView.animatedAdapter.groupTitleIds.length - 1) {
            // The last group is expanded through the two-argument expandGroup with true, without
            // adapter animation state.
            this.listView.expandGroup(groupPosition, true);
        } else {
            final long flatListPosition2 = this.listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            if (flatListPosition2 != -1L) {
                final long firstVisiblePosition2 = this.listView.getFirstVisiblePosition();
                // A header reaching the list's bottom expands plainly, and startHeight is reset so
                // a later collapse measures again.
                if (flatListPosition2 - firstVisiblePosition2 < this.listView.getChildCount() && this.listView.getChildAt((int) (flatListPosition2 - firstVisiblePosition2)).getBottom() >= this.listView.getBottom()) {
                    this.listView.animatedAdapter.getExpandState(groupPosition).startHeight = -1;
                    this.listView.expandGroup(groupPosition);
                    return true;
                }
            }
            // State is set before expandGroup so the rebind it triggers draws the expand animation
            // from the first child.
            final SeekListener expandState = this.listView.animatedAdapter.getExpandState(groupPosition);
            expandState.animating = true;
            expandState.firstChildPosition = 0;
            expandState.expanding = true;
            this.listView.expandGroup(groupPosition);
        }
        return true;
    }
}
