package org.netbeans.html.ko4j;

import org.netbeans.html.json.spi.JSONCall;

/**
 * Ends a transfer that the engine ran, by telling its JSONCall how it went.
 */
final class KOTransfer {
    private KOTransfer() {
    }

    /**
     * Succeeds with the parsed reply, or with the reply's text where nothing was parsed.
     */
    static void notifySuccess(Object done, Object str, Object data) {
        ((JSONCall) done).notifySuccess(data != null ? data : str);
    }

    /**
     * Fails with an exception whose message is the engine's.
     */
    static void notifyError(Object done, Object msg) {
        ((JSONCall) done).notifyError(new Exception(String.valueOf(msg)));
    }
}
