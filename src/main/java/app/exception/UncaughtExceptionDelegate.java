package app.exception;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.a_2;
import kotlin.coroutines.g_2;

import kotlinx.coroutines.w_2;

/**
 * Gives an uncaught throwable to the platform's uncaught-exception pre-handler, only on API levels
 * below 28. d looks up Thread's getUncaughtExceptionPreHandler by reflection once and caches the
 * Method, or null, in _preHandler. It then invokes that method and passes the current thread and
 * the throwable to the handler it returns.
 */
public final class UncaughtExceptionDelegate extends a_2 implements g_2 {

    /**
     * Holds this object while the lookup has not run yet; after the first lookup it holds the
     * Method or null, so a failed lookup is never retried.
     */
    private volatile Object _preHandler = this;

    public UncaughtExceptionDelegate() {
        super(w_2.c);
    }

    public final void d(Throwable th) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 28)
            return;

        Object obj = this._preHandler;
        Thread.UncaughtExceptionHandler handler = null;
        Method method;

        if (obj != this) {
            method = (Method) obj;
        } else {
            // Look up the pre-handler getter once and cache the result
            try {
                method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                // invoke(null) below needs a static method, so a non-public or non-static match is
                // discarded.
                if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                    method = null;
                }
            } catch (Throwable th2) {
                method = null;
            }
            this._preHandler = method;
        }
        Object result;
        if (method != null) {
            result = method.invoke(null);
        } else {
            result = null;
        }

        // A null result, or any result that is not an UncaughtExceptionHandler, is ignored and the
        // throwable is not forwarded.
        if (result instanceof Thread.UncaughtExceptionHandler)
            handler = (Thread.UncaughtExceptionHandler) result;

        if (handler != null)
            handler.uncaughtException(Thread.currentThread(), th);
    }
}
