/*
 * Robolectric tests of the About screen's expandable list, driven the way a user drives it. Each
 * test launches the home activity with the tutorial off, opens About, taps group titles and steps
 * frames with StartApp.frames so the expand and collapse animations run. Small static helpers turn
 * group numbers into packed and flat positions and fetch the title or body row on screen. The
 * checks then read row types, heights, arrow drawables and expansion state. The second test runs
 * on a 320x240 dp screen to reach the bottom title and a title scrolled off screen.
 */
package app.ui.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.StartApp;
import com.dalmedex.widget.AnimatedExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import animation.ChildContainerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpandableListFragmentTest {

    static AnimatedExpandableListView openAbout(HomeActivity activity) throws Exception {
        activity.findViewById(R.id.mnuAbout).performClick();
        StartApp.frames(activity, 500);
        return activity.findViewById(R.id.expandable_list);
    }

    /**
     * The list maps a packed group or child position to the flat index of its row, counting every
     * title and open body above it.
     */
    static int flat(ExpandableListView list, long packed) {
        return list.getFlatListPosition(packed);
    }

    /** The row on screen at a flat position, or null when it is scrolled away. */
    static View row(ExpandableListView list, int flat) {
        // Subtracting the first visible position turns a flat index into a child index. For
        // example, flat 0 with first visible 2 gives index -2, and getChildAt returns null for it.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static void tapTitle(ExpandableListView list, int group) {
        int position = flat(list, ExpandableListView.getPackedPositionForGroup(group));
        // The group number is passed as the row id, and the row view comes from the screen.
        list.performItemClick(row(list, position), position, group);
    }

    static View body(ExpandableListView list, int group) {
        return row(list, flat(list, ExpandableListView.getPackedPositionForChild(group, 0)));
    }

    static int arrow(ExpandableListView list, int group) {
        View title = row(list, flat(list, ExpandableListView.getPackedPositionForGroup(group)));
        // Reads which drawable resource the arrow was created from, so the collapsed and expanded
        // arrows can be told apart.
        return shadowOf(((ImageView) title.findViewById(R.id.group_arrow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingTitlesOpensAndClosesTheirBodiesWithAnimation() throws Exception {
        HomeActivity activity = StartApp.launchTutorialOff();
        AnimatedExpandableListView list = openAbout(activity);
        // With every group closed, the three rows are the three titles.
        assertEquals(3, list.getChildCount());
        assertEquals("Contact", ((TextView) row(list, 0).findViewById(R.id.group_title)).getText().toString());
        assertEquals(R.drawable.ic_arrow_collapsed, arrow(list, 0));

        tapTitle(list, 0);
        StartApp.frames(activity, 100);
        View growing = body(list, 0);
        // While the animation runs, the body row is the animating container rather than the text.
        // Its height must lie strictly between 0 and the final text height.
        assertTrue(growing instanceof ChildContainerView);
        int midHeight = growing.getHeight();
        StartApp.frames(activity, 400);
        TextView text = (TextView) body(list, 0);
        assertTrue(midHeight > 0 && midHeight < text.getHeight());
        assertTrue(list.isGroupExpanded(0));
        assertEquals(R.drawable.ic_arrow_expanded, arrow(list, 0));
        assertEquals("Contact: example.com/contact", text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/contact", link.getDataString());

        tapTitle(list, 1);
        StartApp.frames(activity, 500);
        // Opening group 1 leaves group 0 open, so groups expand independently.
        assertTrue(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertEquals(R.drawable.ic_arrow_expanded, arrow(list, 1));

        tapTitle(list, 0);
        StartApp.frames(activity, 100);
        assertTrue(body(list, 0) instanceof ChildContainerView);
        StartApp.frames(activity, 400);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertEquals(R.drawable.ic_arrow_collapsed, arrow(list, 0));
        assertEquals(R.drawable.ic_arrow_expanded, arrow(list, 1));
        // Three titles plus the body of group 1, which is still open.
        assertEquals(4, list.getChildCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void lastTitleOpensAtOnceAndATitleOffScreenClosesAtOnce() throws Exception {
        HomeActivity activity = StartApp.launchTutorialOff();
        AnimatedExpandableListView list = openAbout(activity);
        tapTitle(list, 2);
        // After only 16 ms the body is already the plain TextView, so the last group opened
        // without the animating container.
        StartApp.frames(activity, 16);
        assertTrue(body(list, 2) instanceof TextView);
        assertTrue(list.isGroupExpanded(2));

        tapTitle(list, 0);
        StartApp.frames(activity, 500);
        list.scrollListBy(100);
        StartApp.frames(activity, 16);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Title 0 is scrolled off screen; a click reaches it without a view (as through accessibility).
        list.performItemClick(null, 0, 0);
        // This is checked without stepping any frames: a click with no view closes the group at
        // once.
        assertFalse(list.isGroupExpanded(0));
        list.setSelection(0);
        StartApp.frames(activity, 16);
        // Scrolling the title back into view rebinds it, and the arrow it gets must show the
        // collapsed state.
        assertEquals(R.drawable.ic_arrow_collapsed, arrow(list, 0));
    }
}
