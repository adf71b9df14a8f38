package chartrender;

import org.achartengine.renderer.XYSeriesRenderer;

/** How one trace of an ECG chart is drawn. */
public class SeriesRenderer extends XYSeriesRenderer {
}
