// Stand-in for AChartEngine's PanListener (org.achartengine is not served): told after each pan by
// touch of a GraphicalView.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
