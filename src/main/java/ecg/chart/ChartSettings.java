/*
 * Holds one row's saved zoom level and gain, kept in the adapter's settings list.
 */
package ecg.chart;

public final class ChartSettings {

    public int zoom;
    public double gain;

}
