package app.ui.expandable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.widget.AnimatedExpandableListView;
import com.dalmedex.ezyisee.R;

import animation.ChildContainerView;
import animation.CollapseAnimationListener;
import animation.ExpandAnimationListener;
import animation.ModeListener;
import animation.SeekListener;

import java.util.ArrayList;

/**
 * Feeds an expandable list whose groups are titles from one string-array resource and whose single
 * child per group is the matching entry of a second array, shown as HTML with tappable links.
 * GroupClickListener marks a group's SeekListener state as animating before expanding or
 * collapsing it. While that flag is set, the child is drawn inside a ChildContainerView whose
 * height a ModeListener animates, and the listeners attached there finish the change.
 * groupExpanded only drives the arrow icon in group rows.
 */
public final class ExpandableAdapter extends BaseExpandableListAdapter {

    public AnimatedExpandableListView listView;
    /**
     * Per-group animation state keyed by group position, created on first use by getExpandState.
     */
    public final SparseArray<SeekListener> expandStates;
    public final int[] groupTitleIds;
    public final int[] childTextIds;
    /**
     * Flipped by GroupClickListener on every tap, separately from the list's own expanded state.
     */
    public final boolean[] groupExpanded;
    public final HomeActivity context;
    public static final int defaultValue = 0;

    public ExpandableAdapter(final HomeActivity context) {
        final TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.about_titles);
        this.groupTitleIds = new int[obtainTypedArray.length()];
        for (int i = 0; i < obtainTypedArray.length(); ++i) {
            // Entries that are not resource references are stored as -1.
            this.groupTitleIds[i] = obtainTypedArray.getResourceId(i, -1);
        }
        obtainTypedArray.recycle();
        final TypedArray obtainTypedArray2 = context.getResources().obtainTypedArray(R.array.about_contents);
        // Indexed by group position, so the contents array needs an entry for every title.
        this.childTextIds = new int[obtainTypedArray2.length()];
        for (int j = 0; j < obtainTypedArray2.length(); ++j) {
            this.childTextIds[j] = obtainTypedArray2.getResourceId(j, -1);
        }
        obtainTypedArray2.recycle();
        this.expandStates = new SparseArray<>();
        this.context = context;
        this.groupExpanded = new boolean[this.groupTitleIds.length];
        for (int k = 0; k < this.groupTitleIds.length; ++k) {
            this.groupExpanded[k] = false;
        }
    }

    public Object getChild(final int groupPosition, final int childPosition) {
        // Each group has one child, so childPosition is ignored and the group's content string id
        // is returned.
        return this.childTextIds[groupPosition];
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View view, final ViewGroup viewGroup) {
        SeekListener state = this.getExpandState(groupPosition);
        // Outside an animation the child is an ordinary text row that reuses the recycled view
        // passed in.
        if (!state.animating) {
            return this.getHtmlChildView(groupPosition, view, viewGroup);
        }

        // While animating, the child rows are drawn by a container view whose height is animated.
        ChildContainerView root;
        if (!(view instanceof ChildContainerView)) {
            root = new ChildContainerView(viewGroup.getContext());
            root.views = new ArrayList();
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        } else {
            root = (ChildContainerView) view;
        }
        // Positions before firstChildPosition exist only while animating, because getChildrenCount
        // adds them, and they are drawn with zero height.
        if (childPosition < state.firstChildPosition) {
            root.getLayoutParams().height = 0;
            return root;
        }
        ExpandableListView exp = (ExpandableListView) viewGroup;
        root.views.clear();
        Drawable divider = exp.getDivider();
        int width = viewGroup.getMeasuredWidth();
        int dividerH = exp.getDividerHeight();
        if (divider != null) {
            root.divider = divider;
            root.dividerWidth = width;
            root.dividerHeight = dividerH;
            divider.setBounds(0, 0, width, dividerH);
        }
        int childLabelWidth = viewGroup.getWidth();
        int contentHeight = 0;
        // Rows are measured at exactly the list's width, the width they are laid out at.
        // The height is left unspecified unless the layout params fix it.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(childLabelWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int containerH = viewGroup.getHeight();
        int start = state.firstChildPosition;
        // Each group has a single real child row.
        int end = 1;
        // With start 0 the loop measures the one real row; with a larger firstChildPosition it
        // runs zero times and contentHeight stays 0.
        for (int i = start; i < end; i++) {
            View cv = this.getHtmlChildView(groupPosition, null, viewGroup);
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) cv.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 0);
                cv.setLayoutParams(lp);
            }
            int specW = lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : heightSpec;
            cv.measure(widthSpec, specW);
            contentHeight += cv.getMeasuredHeight();
            // Filling stops once rows reach the list's height; with i at 0 the correction below
            // adds 0, so contentHeight stays the measured row height.
            if (contentHeight >= containerH) {
                cv.layout(0, 0, root.getWidth(), cv.getMeasuredHeight());
                root.views.add(cv);
                contentHeight += (0 - i) * (contentHeight / (i + 1));
                break;
            }
            cv.layout(0, 0, root.getWidth(), cv.getMeasuredHeight());
            root.views.add(cv);
        }

        Object tagObj = root.getTag();
        // The tag records which animation this container already started, 1 for expand and 2 for
        // collapse, so a rebind during the animation does not start it again.
        int tag = tagObj == null ? 0 : (int) (Integer) tagObj;
        // Expansion grows from 0 to the measured content height; ExpandAnimationListener receives
        // the adapter, group and container for when it ends.
        if (state.expanding && tag != 1) {
            ModeListener anim = new ModeListener(root, 0, contentHeight, state);
            anim.setDuration(AnimatedExpandableListView.readDuration(this.listView));
            anim.setAnimationListener(new ExpandAnimationListener(this, groupPosition, root));
            root.startAnimation(anim);
            root.setTag(1);
        } else if (state.expanding || tag == 2) {
            return root;
        } else {
            int animStart = state.startHeight;
            // A startHeight of -1 means no height is stored yet, so the collapse starts from the
            // freshly measured height, and the value is kept for later passes.
            if (animStart == -1) {
                animStart = contentHeight;
            }
            state.startHeight = animStart;
            ModeListener anim = new ModeListener(root, animStart, 0, state);
            anim.setDuration(AnimatedExpandableListView.readDuration(this.listView));
            anim.setAnimationListener(new CollapseAnimationListener(this, groupPosition, exp, state, root));
            root.startAnimation(anim);
            root.setTag(2);
        }
        return root;
    }

    public View getHtmlChildView(final int groupPosition, final View view, final ViewGroup viewGroup) {
        View inflate;
        if (view == null) {
            // Inflated with attachToRoot false so the list can add the row itself.
            inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expandable_child_item, viewGroup, false);
        } else {
            inflate = view;
        }
        TextView textView = inflate.findViewById(R.id.child_text);
        String contentString = this.context.getString(this.childTextIds[groupPosition]);
        // LinkMovementMethod makes links in the parsed HTML respond to taps.
        textView.setText(Html.fromHtml(contentString, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return inflate;
    }

    public SeekListener getExpandState(final int groupPosition) {
        // New state starts idle with startHeight -1, the marker getChildView reads as not yet
        // measured.
        final SeekListener seekListener = this.expandStates.get(groupPosition);
        SeekListener set = seekListener;
        if (seekListener == null) {
            set = new SeekListener();
            set.animating = false;
            set.expanding = false;
            set.startHeight = -1;
            this.expandStates.put(groupPosition, set);
        }
        return set;
    }

    public int getChildType(final int groupPosition, final int childPosition) {
        // Two view types keep the list from recycling an animation container as a text row or the
        // reverse; this must match getChildTypeCount.
        return this.getExpandState(groupPosition).animating ? 0 : 1;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        final SeekListener expandState = this.getExpandState(groupPosition);
        int c;
        if (expandState.animating) {
            // While animating, positions before firstChildPosition become zero-height rows and the
            // last position holds the animation container.
            c = expandState.firstChildPosition + 1;
        } else {
            c = 1;
        }
        return c;
    }

    public Object getGroup(final int groupPosition) {
        return this.groupTitleIds[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return this.groupTitleIds.length;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so the list does not rely on
        // them across data changes.
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, final boolean isExpanded, View inflate, final ViewGroup viewGroup) {
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expandable_group_item, viewGroup, false);
        }
        ((TextView)inflate.findViewById(R.id.group_title)).setText(this.context.getResources().getString(this.groupTitleIds[groupPosition]));
        final ImageView imageView = inflate.findViewById(R.id.group_arrow);
        // The arrow follows groupExpanded, not the list's own expanded state.
        if (this.groupExpanded[groupPosition]) {
            imageView.setImageResource(R.drawable.ic_arrow_expanded);
        } else {
            imageView.setImageResource(R.drawable.ic_arrow_collapsed);
        }
        return inflate;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
