/*
 * Stand-in for the JSON SPI's call object, which the host provides: only the members that this
 * library calls, written from those calls.
 */
package org.netbeans.html.json.spi;

import java.util.function.BiConsumer;

/**
 * One pending transfer or socket. It tells its listener of each result or error.
 */
public final class JSONCall {
    private final BiConsumer<Object, Throwable> listener;

    public JSONCall(BiConsumer<Object, Throwable> listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener of a result, with no error.
     */
    public void notifySuccess(Object result) {
        listener.accept(result, null);
    }

    /**
     * Tells the listener of an error, with no result.
     */
    public void notifyError(Throwable error) {
        listener.accept(null, error);
    }
}
