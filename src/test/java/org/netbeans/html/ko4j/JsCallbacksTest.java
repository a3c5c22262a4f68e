/*
 * Drives each $JsCallbacks$ entry point through an Engine presenter that queues deferred calls and
 * converts values by wrapping and unwrapping one-element arrays. record serves both as Knockout
 * function 0 and, through call, as the JSONCall listener. Each of its calls appends two entries to
 * told, so the assertions read told as result and error pairs. Before each test engine is
 * activated and vm is fetched under it, and after each test that activation is closed. Later tests
 * check the deferred and raw forms, which presenter is active during a callback, and how
 * VM.current() maps presenters to instances.
 */
package org.netbeans.html.ko4j;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.netbeans.html.boot.spi.Fn;
import org.netbeans.html.json.spi.JSONCall;
import static org.junit.Assert.*;

public class JsCallbacksTest {
    /**
     * Queues deferred calls, unwraps the engine's one-element arrays and wraps Java values in them.
     */
    static final class Engine implements Fn.Presenter, Fn.FromJavaScript, Fn.ToJavaScript {
        final Queue<Runnable> pending = new ArrayDeque<Runnable>();

        @Override
        public void execute(Runnable command) {
            pending.add(command);
        }

        @Override
        public Object toJava(Object js) {
            // Only arrays are unwrapped, to their first element; any other value passes through
            // unchanged.
            return js instanceof Object[] ? ((Object[]) js)[0] : js;
        }

        @Override
        public Object toJavaScript(Object java) {
            return new Object[] { java };
        }
    }

    private final Engine engine = new Engine();
    /**
     * Gets two entries per callback, for example "ok", null for a success or null, "404" for an
     * error.
     */
    private final List<Object> told = new ArrayList<Object>();
    private final BiConsumer<Object, Object> record = new BiConsumer<Object, Object>() {
        @Override
        public void accept(Object first, Object second) {
            told.add(first);
            // A Throwable is stored by its message, so the assertions can compare plain strings.
            told.add(second instanceof Throwable ? ((Throwable) second).getMessage() : second);
        }
    };
    private final JSONCall call = new JSONCall(new BiConsumer<Object, Throwable>() {
        @Override
        public void accept(Object result, Throwable error) {
            record.accept(result, error);
        }
    });
    /**
     * ko writes into this same array, so a test can read a property write straight from values[0].
     */
    private final Object[] values = { "Jo" };
    private final Knockout ko = new Knockout(values, Collections.singletonList(record));
    private Closeable active;
    private $JsCallbacks$ vm;

    @Before
    public void activate() {
        active = Fn.activate(engine);
        vm = $JsCallbacks$.VM.current();
    }

    @After
    public void deactivate() throws Exception {
        // Restores the presenter that was active before, so no test leaves engine active on the
        // thread.
        active.close();
    }

    @Test
    public void readsPropertyConvertedForTheEngine() throws Throwable {
        Object js = vm.org_netbeans_html_ko4j_Knockout$getValue$I(ko, 0);
        // The property holds "Jo", and the converter hands the engine the wrapped form { "Jo" }.
        assertArrayEquals(new Object[] { "Jo" }, (Object[]) js);
    }

    @Test
    public void writesPropertyUnwrappedFromTheEngine() throws Throwable {
        // The engine passes the wrapped { "Ann" }, and the plain "Ann" is what lands in the array.
        vm.org_netbeans_html_ko4j_Knockout$setValue$ILjava_lang_Object_2(ko, 0, new Object[] { "Ann" });
        assertEquals("Ann", values[0]);
    }

    @Test
    public void callsFunctionWithDataAndEvent() throws Throwable {
        vm.org_netbeans_html_ko4j_Knockout$call$ILjava_lang_Object_2Ljava_lang_Object_2(ko, 0, "data", "click");
        assertEquals(Arrays.asList("data", "click"), told);
    }

    @Test
    public void jsonCallSucceeds() throws Throwable {
        vm.org_netbeans_html_json_spi_JSONCall$notifySuccess$Ljava_lang_Object_2(call, "ok");
        assertEquals(Arrays.asList("ok", null), told);
    }

    @Test
    public void transferSucceedsWithDataOrElseText() throws Throwable {
        // Data 1 wins over the text "[1]"; the second call has null data, so it falls back to
        // "text", which gives 1, null, "text", null.
        vm.org_netbeans_html_ko4j_KOTransfer$notifySuccess$Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2(call, "[1]", 1);
        vm.org_netbeans_html_ko4j_KOTransfer$notifySuccess$Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2(call, "text", null);
        assertEquals(Arrays.asList(1, null, "text", null), told);
    }

    @Test
    public void transferFailsWithTheMessage() throws Throwable {
        vm.org_netbeans_html_ko4j_KOTransfer$notifyError$Ljava_lang_Object_2Ljava_lang_Object_2(call, "404");
        assertEquals(Arrays.asList(null, "404"), told);
    }

    @Test
    public void socketOpensAndReceivesMessages() throws Throwable {
        final LoadWS ws = new LoadWS(call);
        // onOpen succeeds with null, which adds null, null before "hi", null.
        vm.org_netbeans_html_ko4j_LoadWS$onOpen$Ljava_lang_Object_2(ws, "open");
        vm.org_netbeans_html_ko4j_LoadWS$onMessage$Ljava_lang_Object_2Ljava_lang_String_2(ws, "message", "hi");
        assertEquals(Arrays.asList(null, null, "hi", null), told);
    }

    @Test
    public void socketFailsOnErrorAndUncleanCloseOnly() throws Throwable {
        final LoadWS ws = new LoadWS(call);
        vm.org_netbeans_html_ko4j_LoadWS$onError$Ljava_lang_Object_2(ws, "boom");
        vm.org_netbeans_html_ko4j_LoadWS$onClose$ZILjava_lang_String_2(ws, false, 1006, "gone");
        vm.org_netbeans_html_ko4j_LoadWS$onClose$ZILjava_lang_String_2(ws, true, 1000, "done");
        assertTrue(((String) told.get(1)).contains("boom"));
        assertTrue(((String) told.get(3)).contains("1006 gone"));
        // The clean close at 1000 adds only nulls, so entries 4 and 5 show that it reported no
        // error.
        assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(told.get(0), told.get(2), told.get(4), told.get(5)));
    }

    @Test
    public void deferredFormRunsOnlyWhenThePresenterRunsIt() throws Throwable {
        // The promise form returns an unfinished Future; it completes only once the queued
        // Runnable runs, and it holds the already converted value.
        final Future<?> handle = (Future<?>) vm.promise$org_netbeans_html_ko4j_Knockout$getValue$I(ko, 0);
        assertFalse(handle.isDone());
        engine.pending.remove().run();
        assertArrayEquals(new Object[] { "Jo" }, (Object[]) handle.get());
    }

    @Test(expected = ClassCastException.class)
    public void rawReceiverOfWrongTypeFailsBeforeTheCallback() throws Throwable {
        try {
            // A LoadWS is passed where a JSONCall receiver is expected, so the cast fails and the
            // finally block confirms the listener never heard anything.
            vm.raw$org_netbeans_html_json_spi_JSONCall$notifySuccess$Ljava_lang_Object_2(new LoadWS(call), "x");
        } finally {
            assertTrue(told.isEmpty());
        }
    }

    @Test
    public void callbackRunsUnderItsPresenterAndRestoresThePreviousOne() throws Throwable {
        final Engine other = new Engine();
        final Knockout failing = new Knockout(values, Collections.singletonList(new BiConsumer<Object, Object>() {
            @Override
            public void accept(Object data, Object ev) {
                // Records the presenter active inside the callback; the final assertion expects
                // engine, vm's presenter, even though other was active at the call.
                told.add(Fn.activePresenter());
                throw new IllegalStateException();
            }
        }));
        try (Closeable a = Fn.activate(other)) {
            try {
                vm.org_netbeans_html_ko4j_Knockout$call$ILjava_lang_Object_2Ljava_lang_Object_2(failing, 0, null, null);
                fail();
            } catch (IllegalStateException expected) {
                // The exception still leaves other active, so the callback's presenter was swapped
                // back even on failure.
                assertSame(other, Fn.activePresenter());
            }
        }
        assertEquals(Collections.singletonList(engine), told);
    }

    @Test
    public void currentGivesOneNodePerPresenter() throws Exception {
        assertSame(vm, $JsCallbacks$.VM.current());
        try (Closeable a = Fn.activate(new Engine())) {
            final $JsCallbacks$ second = $JsCallbacks$.VM.current();
            // A different active presenter gets its own instance, and repeated calls under it
            // return that same instance.
            assertNotSame(vm, second);
            assertSame(second, $JsCallbacks$.VM.current());
        }
    }

    @Test
    public void currentReusesOneNodeAfterUnlinkingADeadTail() throws Exception {
        Engine dying = new Engine();
        final WeakReference<Engine> gone = new WeakReference<Engine>(dying);
        try (Closeable a = Fn.activate(dying)) {
            $JsCallbacks$.VM.current();
        }
        dying = null;
        // Asks for collection up to 100 times, 10 ms apart, and stops early once dying has been
        // collected.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(gone.get());
        try (Closeable a = Fn.activate(new Engine())) {
            // After dying's presenter is gone, a new presenter still gets one stable instance
            // across repeated calls.
            assertSame($JsCallbacks$.VM.current(), $JsCallbacks$.VM.current());
        }
    }
}
