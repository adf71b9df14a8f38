package ecg.chart;

import android.view.GestureDetector;

/** The Review list's gesture listener: consumes no gesture. */
public final class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
}
