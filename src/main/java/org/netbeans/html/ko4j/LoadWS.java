package org.netbeans.html.ko4j;

import org.netbeans.html.json.spi.JSONCall;

/**
 * Passes the events of one web socket to its JSONCall.
 */
final class LoadWS {
    private final JSONCall call;

    LoadWS(JSONCall call) {
        this.call = call;
    }

    /**
     * Succeeds with null once the socket is open.
     */
    void onOpen(Object ev) {
        call.notifySuccess(null);
    }

    /**
     * Succeeds with the message's data.
     */
    void onMessage(Object ev, String data) {
        call.notifySuccess(data);
    }

    /**
     * Fails with an exception that names the event.
     */
    void onError(Object ev) {
        call.notifyError(new Exception("Web socket error: " + ev));
    }

    /**
     * Fails with the code and reason of an unclean close. A clean close tells the listener of
     * neither a result nor an error.
     */
    void onClose(boolean wasClean, int code, String reason) {
        if (wasClean) {
            call.notifySuccess(null);
        } else {
            call.notifyError(new Exception("Web socket closed: " + code + " " + reason));
        }
    }
}
