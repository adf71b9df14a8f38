/*
 * Relays child-added and child-removed events from a CoordinatorLayout to the hierarchy listener
 * held in its field D, when that is non-null. On removal it first calls u(2) on the layout, so
 * that call comes before the outer listener runs.
 */
package app.coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PassThroughHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout coordinatorLayout;

    public PassThroughHierarchyListener(CoordinatorLayout coordinorLayout) {
        this.coordinatorLayout = coordinorLayout;
    }

    @Override
    public final void onChildViewAdded(View view, View view2) {
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.coordinatorLayout.D;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewAdded(view, view2);
        }
    }

    @Override
    public final void onChildViewRemoved(View view, View view2) {
        CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        coordinatorLayout.u(2);
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = coordinatorLayout.D;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(view, view2);
        }
    }
}
