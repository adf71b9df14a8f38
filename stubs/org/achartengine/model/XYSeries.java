// Stand-in for AChartEngine's XYSeries (org.achartengine is not served): the points of one trace,
// kept in ascending X order, with the minimum X cached.
package org.achartengine.model;

import java.util.Arrays;
import java.util.Objects;

public class XYSeries {
    private double[] xs = new double[64];
    private double[] ys = new double[64];
    private int size;
    protected double minX = Double.MAX_VALUE;

    /** The title is not drawn. */
    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        if (size == xs.length) {
            xs = Arrays.copyOf(xs, size * 2);
            ys = Arrays.copyOf(ys, size * 2);
        }
        int index = indexOfX(x);
        System.arraycopy(xs, index, xs, index + 1, size - index);
        System.arraycopy(ys, index, ys, index + 1, size - index);
        xs[index] = x;
        ys[index] = y;
        size++;
        minX = Math.min(minX, x);
    }

    /** Removes a point; the minimum X is found again when that point held it. */
    public synchronized void remove(int index) {
        double x = getX(index);
        removePoint(index);
        if (x == minX) {
            minX = Double.MAX_VALUE;
            for (int i = 0; i < size; i++) minX = Math.min(minX, xs[i]);
        }
    }

    /** Removes a point and leaves the cached minimum X as it is. */
    protected synchronized void removePoint(int index) {
        Objects.checkIndex(index, size);
        System.arraycopy(xs, index + 1, xs, index, size - index - 1);
        System.arraycopy(ys, index + 1, ys, index, size - index - 1);
        size--;
    }

    public synchronized void clear() {
        size = 0;
        minX = Double.MAX_VALUE;
    }

    public synchronized double getX(int index) {
        return xs[Objects.checkIndex(index, size)];
    }

    public synchronized double getY(int index) {
        return ys[Objects.checkIndex(index, size)];
    }

    public synchronized int getItemCount() {
        return size;
    }

    public synchronized double getMinX() {
        return minX;
    }

    /** Index of the first point whose X is at least x (the item count when there is none). */
    public synchronized int indexOfX(double x) {
        int low = 0;
        int high = size;
        if (size > 0 && xs[size - 1] < x) return size;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (xs[mid] < x) low = mid + 1;
            else high = mid;
        }
        return low;
    }
}
