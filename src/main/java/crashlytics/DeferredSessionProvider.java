/*
 * Stands in for a session provider that becomes available later through a Subscribable. While
 * delegate is still null, queries answer with noOpSession, false and false; once it is set, they
 * are forwarded to it. openNativeSession opens nothing at once: it queues a LogEventDroppedWriter
 * on the subscribable, and that writer later calls openNativeSession on the instance it is handed.
 */
package crashlytics;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import subscription.Subscribable;

import session.NativeSessionData;

public final class DeferredSessionProvider {
    public static final NoOpSession noOpSession = new NoOpSession();
    /**
     * Starts as null, and each query treats null as not ready.
     */
    public final AtomicReference delegate = new AtomicReference(null);
    public final Subscribable deferredProvider;

    public DeferredSessionProvider(Subscribable subscribable) {
        this.deferredProvider = subscribable;
        subscribable.subscribe(
                new com.google.android.material.search.a_2(
                9,
                this
            )
        );
    }

    public final NoOpSession getSession(String sessionId) {
        DeferredSessionProvider current = (DeferredSessionProvider) delegate.get();
        if (current == null) {
            return noOpSession;
        }
        return current.getSession(sessionId);
    }

    public final boolean isReady() {
        DeferredSessionProvider provider = (DeferredSessionProvider) delegate
                .get();
        return provider != null && provider.isReady();
    }

    public final boolean hasSession(String sessionId) {
        DeferredSessionProvider provider = (DeferredSessionProvider) delegate
                .get();
        return provider != null && provider.hasSession(sessionId);
    }

    public final void openNativeSession(
            String sessionId,
            long eventsDroppedCount,
            NativeSessionData nativeSessionData
    ) {
        String msg = androidx.privacysandbox.ads.adservices.java.internal.a_2.w("Deferring native open session: ", sessionId);
        // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is enabled
        // for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", msg, null);
        }
        final LogEventDroppedWriter dropTask = new LogEventDroppedWriter(
                sessionId,
                eventsDroppedCount,
                nativeSessionData
        );
        deferredProvider.subscribe(dropTask);
    }
}
