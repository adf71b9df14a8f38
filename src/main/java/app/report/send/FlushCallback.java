/*
 * Completes a pending task once the transport reports whether an event was scheduled. A scheduling
 * exception fails the task; otherwise the task gets the report as its result. For recent sends, a
 * helper thread is started with the sender and a one-count latch, and the callback blocks up to
 * two seconds on that latch before completing, keeping the caller's interrupt status.
 */
package app.report.send;

import androidx.appcompat.app.s_2;

import tasks.TaskCompletion;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import transport.EventCallback;

import reporting.TransportExecutors;

import reporting.TransportReport;

public final class FlushCallback implements EventCallback {
    public final ReportSender sender;
    public final TaskCompletion callback;
    public final boolean isRecent;
    public final TransportReport report;

    public FlushCallback(final ReportSender sender, final TaskCompletion callback,
            final boolean isRecent, final TransportReport report) {
        this.sender = sender;
        this.callback = callback;
        this.isRecent = isRecent;
        this.report = report;
    }

    @Override
    public void onSchedule(Exception exception) {
        ReportSender reportSender = this.sender;
        TaskCompletion taskCompletion = this.callback;
        // A failed schedule never reaches the wait or setResult, so the task is completed exactly
        // once either way.
        if (exception != null) {
            taskCompletion.setException(exception);
            return;
        }
        // Only sends that ReportSender.sendReport marked recent pay the wait; later sends complete
        // at once.
        if (this.isRecent) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new s_2(2, reportSender, countDownLatch))
                    .start();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            ExecutorService executorService = TransportExecutors.EXECUTOR;
            // Wait up to two seconds for the helper thread, restoring the interrupt flag afterwards.
            boolean interrupted = false;
            try {
                long nanos = timeUnit.toNanos(2);
                // A fixed deadline makes each retry after an interrupt wait only the remaining
                // time; once the deadline has passed, await gets a non-positive timeout and
                // returns immediately.
                long nanoTime = System.nanoTime() + nanos;
                while (true) {
                    try {
                        countDownLatch.await(nanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                        nanos = nanoTime - System.nanoTime();
                    }
                }
                if (interrupted) {
                    java.lang.Thread.currentThread().interrupt();
                }
            } catch (Throwable th) {
                if (interrupted) {
                    java.lang.Thread.currentThread().interrupt();
                }
                throw th;
            }
        }
        // Reached whether the latch counted down or the two seconds ran out, since the result of
        // await is not checked.
        taskCompletion.setResult(report);
    }
}
