package app.report.send;

import android.os.SystemClock;
import android.util.Log;

import tasks.TaskCompletion;

import config.ReportConfig;

import app.signal.dao.SignalDao;

import transport.EventRequest;

import transport.Priority;

import background.BackgroundExecutor;

import reporting.TransportReport;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends crash reports through a transport scheduler and keeps a 0 to 100 level that rises while
 * its bounded work queue stays full and falls while it has room. The constructor fixes the time
 * base, queue size and refill interval from the config; sendReport hands each report to the
 * transport with a FlushCallback that completes the caller's task.
 */
public final class ReportSender {
    public final BackgroundExecutor reportStore;
    public final SignalDao transport;
    public final ThreadPoolExecutor executor;
    public final ArrayBlockingQueue<Runnable> queue;
    public final int queueCapacity;
    public final double refillRate;
    public final double maxBurst;
    public final long refillIntervalMillis;
    public int level;
    public long lastUpdateMillis;
    public final long startTimeMillis;

    public ReportSender(final SignalDao transport, final ReportConfig config, final BackgroundExecutor reportStore) {
        final double capacity = config.capacity;
        // The config interval is in seconds; refreshLevel divides elapsed wall-clock milliseconds
        // by this value, so it must be above zero.
        final long intervalMillis = config.interval * 1000L;
        this.maxBurst = capacity;
        this.refillRate = config.rate;
        this.refillIntervalMillis = intervalMillis;
        this.transport = transport;
        this.reportStore = reportStore;
        this.startTimeMillis = SystemClock.elapsedRealtime();
        // The fractional part is dropped, so a capacity of 10.7 gives a 10-slot queue, and a
        // capacity below 1 makes the ArrayBlockingQueue constructor throw.
        this.queueCapacity = (int) capacity;
        this.queue = new ArrayBlockingQueue<Runnable>(this.queueCapacity);
        // A single worker drains the queue; once it holds queueCapacity tasks, refreshLevel counts
        // it as full.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, this.queue);
        this.lastUpdateMillis = 0L;
        this.level = 0;
    }

    /**
     * Moves the level one step per whole interval since the last change. Example: interval 60000
     * ms, 150000 ms elapsed, level 5 gives 2 intervals, so a full queue yields 7 and a non-full
     * one yields 3. The timestamp advances only when the level changes, so partial intervals keep
     * adding up.
     */
    public final int refreshLevel() {
        // The first call starts the clock, so it sees zero elapsed intervals.
        if (this.lastUpdateMillis == 0L) {
            this.lastUpdateMillis = System.currentTimeMillis();
        }
        final int elapsedIntervals = (int) ((System.currentTimeMillis() - this.lastUpdateMillis) / this.refillIntervalMillis);
        int newLevel;
        if (this.queue.size() == this.queueCapacity) {
            newLevel = Math.min(100, this.level + elapsedIntervals);
        } else {
            newLevel = Math.max(0, this.level - elapsedIntervals);
        }
        if (this.level != newLevel) {
            this.level = newLevel;
            this.lastUpdateMillis = System.currentTimeMillis();
        }
        return newLevel;
    }

    public final void sendReport(final TransportReport report, final TaskCompletion taskCompletion) {
        final String message = "Sending report through Google DataTransport: " + report.id;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
        // Uses the monotonic elapsed-realtime clock, unlike refreshLevel, so wall-clock changes do
        // not affect the two-second window.
        boolean isRecent = SystemClock.elapsedRealtime() - this.startTimeMillis < 2000L;
        final EventRequest event = new EventRequest(report.payload, Priority.HIGHEST);
        final FlushCallback callback = new FlushCallback(this, taskCompletion, isRecent, report);
        this.transport.schedule(event, callback);
    }
}
