/*
 * Runs each kind of callback once through the $JsCallbacks$ instance taken while a queuing
 * presenter is active, and prints what reaches the Java side. Direct forms run at once, but the
 * promise form only adds a Runnable to pending, so main runs that Runnable itself right after.
 * Every JSONCall here reports to print, so each success or error shows up as one "told" line.
 */
package org.netbeans.html.ko4j;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Queue;
import java.util.function.BiConsumer;
import org.netbeans.html.boot.spi.Fn;
import org.netbeans.html.json.spi.JSONCall;

/**
 * Calls each callback as the JavaScript engine would, and prints what reaches the Java side. Its
 * presenter stands in for that engine: it only queues the deferred calls and runs them when asked.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Throwable {
        // Only execute adds to this queue, and nothing here runs a queued call until main removes
        // it and runs it.
        final Queue<Runnable> pending = new ArrayDeque<Runnable>();
        final Fn.Presenter engine = new Fn.Presenter() {
            @Override
            public void execute(Runnable command) {
                pending.add(command);
            }
        };
        final BiConsumer<Object, Throwable> print = new BiConsumer<Object, Throwable>() {
            @Override
            public void accept(Object result, Throwable error) {
                // A success prints error null; an error prints only its message, for example "Not
                // Found" from the KOTransfer error below.
                System.out.println("  told: result " + result + ", error " + (error == null ? null : error.getMessage()));
            }
        };
        // The presenter has to be active before VM.current() is called; closing a restores
        // whatever presenter was active before.
        try (Closeable a = Fn.activate(engine)) {
            final $JsCallbacks$ vm = $JsCallbacks$.VM.current();
            // Knockout keeps this very array, so the raw write below shows up when values is
            // printed.
            final Object[] values = { "Jo" };
            final Knockout ko = new Knockout(values, Collections.singletonList(new BiConsumer<Object, Object>() {
                @Override
                public void accept(Object data, Object ev) {
                    System.out.println("  function 0 ran with " + data + " on " + ev);
                }
            }));

            System.out.println("Knockout read: " + vm.org_netbeans_html_ko4j_Knockout$getValue$I(ko, 0));
            vm.raw$org_netbeans_html_ko4j_Knockout$setValue$ILjava_lang_Object_2(ko, 0, "Ann");
            System.out.println("Knockout write (raw): " + Arrays.toString(values));
            System.out.println("Knockout call (deferred), run by the engine:");
            // Returns at once with the call only queued; remove() takes that Runnable (it would
            // throw on an empty queue), and running it calls function 0 with "Ann" and "click".
            vm.promise$org_netbeans_html_ko4j_Knockout$call$ILjava_lang_Object_2Ljava_lang_Object_2(ko, 0, "Ann", "click");
            pending.remove().run();

            System.out.println("JSONCall success:");
            vm.org_netbeans_html_json_spi_JSONCall$notifySuccess$Ljava_lang_Object_2(new JSONCall(print), "{}");
            System.out.println("KOTransfer success, no parsed data:");
            // The parsed data is null, so KOTransfer passes the text on and the listener gets
            // result "plain text".
            vm.org_netbeans_html_ko4j_KOTransfer$notifySuccess$Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2(new JSONCall(print), "plain text", null);
            System.out.println("KOTransfer error:");
            vm.org_netbeans_html_ko4j_KOTransfer$notifyError$Ljava_lang_Object_2Ljava_lang_Object_2(new JSONCall(print), "Not Found");

            // One socket serves all four events below, and each event reaches print through the
            // same JSONCall.
            final LoadWS ws = new LoadWS(new JSONCall(print));
            System.out.println("LoadWS open, message, error, unclean close:");
            vm.org_netbeans_html_ko4j_LoadWS$onOpen$Ljava_lang_Object_2(ws, "open");
            vm.org_netbeans_html_ko4j_LoadWS$onMessage$Ljava_lang_Object_2Ljava_lang_String_2(ws, "message", "hello");
            vm.org_netbeans_html_ko4j_LoadWS$onError$Ljava_lang_Object_2(ws, "timeout");
            // wasClean is false, so this fails with the message "Web socket closed: 1006
            // connection lost".
            vm.org_netbeans_html_ko4j_LoadWS$onClose$ZILjava_lang_String_2(ws, false, 1006, "connection lost");
        }
    }
}
