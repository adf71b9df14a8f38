package com.dalmedex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.ui.expandable.ExpandableAdapter;

/**
 * An ExpandableListView whose groups open and close with a height animation. The adapter builds
 * the animated rows and GroupClickListener starts the animations; this view links the two.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    public ExpandableAdapter animatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Duration in ms of the expand and collapse animations; the list may still be null. */
    public static int readDuration(AnimatedExpandableListView listView) {
        return ANIMATION_DURATION;
    }

    /** Takes only an ExpandableAdapter, and links it to this list both ways. */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.animatedAdapter = (ExpandableAdapter) adapter;
        this.animatedAdapter.listView = this;
    }
}
