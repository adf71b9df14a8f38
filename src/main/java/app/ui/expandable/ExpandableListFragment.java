/*
 * Builds the screen's animated expandable list: the layout is inflated, an ExpandableAdapter
 * filled from the host activity's resources is attached, and a GroupClickListener takes over group
 * taps.
 */
package app.ui.expandable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalmedex.widget.AnimatedExpandableListView;
import com.dalmedex.ezyisee.R;

import ui.BaseChartFragment;

public class ExpandableListFragment extends BaseChartFragment implements AdapterView.OnItemLongClickListener {
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = inflater.inflate(R.layout.fragment_about, viewGroup, false);
        final AnimatedExpandableListView listView = inflate.findViewById(R.id.expandable_list);
        listView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) this);
        // The adapter needs the HomeActivity from homeActivity() for its resources and inflation.
        final ExpandableAdapter listAdapter = new ExpandableAdapter(this.homeActivity());
        listView.setAdapter(listAdapter);
        listView.setOnGroupClickListener(new GroupClickListener(listAdapter, listView));
        return inflate;
    }

    /**
     * Returning false leaves long presses unconsumed, so the list's default handling still
     * applies.
     */
    public boolean onItemLongClick(final AdapterView adapterView, final View view, final int position, final long id) {
        return false;
    }
}
