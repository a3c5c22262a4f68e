/*
 * Takes values from a presenter, converts them for Java, and calls Java callbacks, each node tied
 * to one presenter. Instances form a singly linked chain that starts at VM, one node per
 * presenter. current() finds or appends the node for the presenter that is active when it is
 * called, and drops nodes whose presenter is gone. Every callback comes in three forms: a plain
 * one with a typed receiver, a raw$ one that takes the receiver as Object and casts it, and a
 * promise$ one that puts the call inside a Fn.Promise. Arguments pass through cast(), and getValue
 * results pass through toJs(), using the node's own presenter.
 */
package org.netbeans.html.ko4j;

import java.io.Closeable;

import org.netbeans.html.boot.spi.Fn;

public final class $JsCallbacks$ {
    /**
     * Head of the chain that current() walks and appends to; it is built from a null presenter, so
     * nodes for real presenters sit after it.
     */
    static final $JsCallbacks$ VM = new $JsCallbacks$(null);
    
    /**
     * Reference to the presenter this node serves; each callback reads it once per call and uses
     * that presenter for value conversion and for either Fn.activate or the Fn.Promise.
     */
    private final Fn.Ref<?> ref;
    /**
     * Next node in the chain, or null at the tail; it is only read and rewritten inside current(),
     * which links new nodes here and unlinks dead ones.
     */
    private $JsCallbacks$ next;
    
    /**
     * Private, so nodes come only from VM or from current() appending to the tail.
     */
    private $JsCallbacks$(Fn.Presenter p) {
        this.ref = Fn.ref(p);
    }
    
    /**
     * Returns the node whose presenter is the active one, walking from this node along next.
     * Example: with H -> A -> B, where A's presenter is gone and B's is active, the walk reaches
     * A, sets H.next to B, steps back to H, then moves to B and returns it. If A were the tail
     * instead, H.next becomes null and a new node for the active presenter is appended to H.
     * Synchronized on the receiver, so callers sharing a head serialize their walks and edits.
     */
    final synchronized $JsCallbacks$ current() {
        // Read once before the walk so every node is compared against the same presenter; it is
        // also the presenter of any node appended at the tail.
        final Fn.Presenter now = Fn.activePresenter();
        $JsCallbacks$ node = this;
        $JsCallbacks$ prev = null;
        for (;;) {
            // A node with a null ref is neither compared nor unlinked; the walk simply moves past
            // it.
            if (node.ref != null) {
                final Fn.Presenter nodePresenter = node.ref.presenter();
                // A null presenter from a live ref means that presenter is gone. The node is
                // unlinked so the chain does not keep growing with dead entries, and the walk goes
                // on from its live predecessor.
                if (nodePresenter == null) {
                    if (prev != null) {
                        prev.next = node.next;
                        node = prev;
                    }
                } else if (nodePresenter == now) {
                    return node;
                }
            }
            // No match before the tail: the new node is linked in and returned in one step, so the
            // next call with the same presenter finds it here.
            if (node.next == null) {
                return node.next = new $JsCallbacks$(now);
            }
            prev = node;
            node = node.next;
        }
    }

    /**
     * Converts an incoming value with the presenter's toJava when it implements Fn.FromJavaScript,
     * then checks the result against clazz. Class.cast lets null through and throws
     * ClassCastException for any other value of the wrong type, so a converted value that is not
     * the expected type fails before the target method runs.
     */
    private static <T> T cast(Fn.Presenter p, Class<T> clazz, Object obj) {
        if (p instanceof Fn.FromJavaScript) {
            obj = ((Fn.FromJavaScript)p).toJava(obj);
        }
        return clazz.cast(obj);
    }
    
    /**
     * Mirror of cast() for results: converts with toJavaScript only when the presenter implements
     * Fn.ToJavaScript, otherwise returns the object unchanged. Only the getValue callbacks use it;
     * the others return null.
     */
    private static Object toJs(Fn.Presenter p, Object obj) {
        if (p instanceof Fn.ToJavaScript) {
            obj = ((Fn.ToJavaScript)p).toJavaScript(obj);
        }
        return obj;
    }

    /**
     * Plain form: the receiver already has its Java type, so only the argument goes through
     * cast(). It returns null; nothing from notifySuccess is passed back.
     */
    public Object org_netbeans_html_json_spi_JSONCall$notifySuccess$Ljava_lang_Object_2(
        org.netbeans.html.json.spi.JSONCall self, Object param0
    ) throws Throwable {
        // The presenter comes from this node's ref on every call, so a node obtained from
        // current() works with the presenter that was active when the node was created.
        Fn.Presenter p = ref.presenter();
        // try-with-resources closes the Closeable from Fn.activate(p) once the call returns or
        // throws, so it never outlives this callback; exceptions, including any from close(),
        // propagate as Throwable.
        try (Closeable a = Fn.activate(p)) {
            self.notifySuccess(cast(p, Object.class, param0));
            return null;
        }
    }

    /**
     * Raw form: the receiver arrives as Object and goes through cast() like the arguments, so a
     * converting presenter can turn it into a JSONCall first; a receiver of another type ends in
     * ClassCastException.
     */
    public Object raw$org_netbeans_html_json_spi_JSONCall$notifySuccess$Ljava_lang_Object_2(
        Object self, Object param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.json.spi.JSONCall.class, self).notifySuccess(cast(p, Object.class, param0));
            return null;
        }
    }

    /**
     * Promise form: the call is not made here but placed in compute() of a Fn.Promise built with
     * the presenter, and whatever schedule() returns is handed back. Arguments are final so
     * compute() can capture them, and their conversion happens inside compute(); unlike the other
     * forms, this one does not call Fn.activate itself.
     */
    public Object promise$org_netbeans_html_json_spi_JSONCall$notifySuccess$Ljava_lang_Object_2(
        final Object self, final Object param0
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                cast(p, org.netbeans.html.json.spi.JSONCall.class, self).notifySuccess(cast(p, Object.class, param0));
                return null;
            }
        }.schedule();
    }

    /**
     * KOTransfer.notifyError is static, so there is no receiver and the plain and raw forms are
     * the same; both cast just the two arguments.
     */
    public Object org_netbeans_html_ko4j_KOTransfer$notifyError$Ljava_lang_Object_2Ljava_lang_Object_2(
        Object param0, Object param1
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            org.netbeans.html.ko4j.KOTransfer.notifyError(cast(p, Object.class, param0), cast(p, Object.class, param1));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_KOTransfer$notifyError$Ljava_lang_Object_2Ljava_lang_Object_2(
        Object param0, Object param1
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            org.netbeans.html.ko4j.KOTransfer.notifyError(cast(p, Object.class, param0), cast(p, Object.class, param1));
            return null;
        }
    }

    /**
     * Same deferred pattern with a static target: compute() converts both arguments and calls
     * notifyError.
     */
    public Object promise$org_netbeans_html_ko4j_KOTransfer$notifyError$Ljava_lang_Object_2Ljava_lang_Object_2(
        final Object param0, final Object param1
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                org.netbeans.html.ko4j.KOTransfer.notifyError(cast(p, Object.class, param0), cast(p, Object.class, param1));
                return null;
            }
        }.schedule();
    }

    /**
     * Three-argument static variant; each argument is cast to Object, so the presenter's
     * conversion is the only change made to them.
     */
    public Object org_netbeans_html_ko4j_KOTransfer$notifySuccess$Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2(
        Object param0, Object param1, Object param2
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            org.netbeans.html.ko4j.KOTransfer.notifySuccess(cast(p, Object.class, param0), cast(p, Object.class, param1), cast(p, Object.class, param2));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_KOTransfer$notifySuccess$Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2(
        Object param0, Object param1, Object param2
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            org.netbeans.html.ko4j.KOTransfer.notifySuccess(cast(p, Object.class, param0), cast(p, Object.class, param1), cast(p, Object.class, param2));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_KOTransfer$notifySuccess$Ljava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2(
        final Object param0, final Object param1, final Object param2
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                org.netbeans.html.ko4j.KOTransfer.notifySuccess(cast(p, Object.class, param0), cast(p, Object.class, param1), cast(p, Object.class, param2));
                return null;
            }
        }.schedule();
    }

    /**
     * The int parameter is boxed when passed to cast() and unboxed again with intValue(), so a
     * presenter's toJava can replace it, but the result must still be an Integer. Example: 3 boxes
     * to Integer 3, passes the check, and call receives 3.
     */
    public Object org_netbeans_html_ko4j_Knockout$call$ILjava_lang_Object_2Ljava_lang_Object_2(
        org.netbeans.html.ko4j.Knockout self, int param0, Object param1, Object param2
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            self.call(cast(p, Integer.class, param0).intValue(), cast(p, Object.class, param1), cast(p, Object.class, param2));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_Knockout$call$ILjava_lang_Object_2Ljava_lang_Object_2(
        Object self, int param0, Object param1, Object param2
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.ko4j.Knockout.class, self).call(cast(p, Integer.class, param0).intValue(), cast(p, Object.class, param1), cast(p, Object.class, param2));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_Knockout$call$ILjava_lang_Object_2Ljava_lang_Object_2(
        final Object self, final int param0, final Object param1, final Object param2
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                // The Integer from cast() is passed without intValue(); where call takes an int,
                // Java unboxes it, as the other two forms do explicitly.
                cast(p, org.netbeans.html.ko4j.Knockout.class, self).call(cast(p, Integer.class, param0), cast(p, Object.class, param1), cast(p, Object.class, param2));
                return null;
            }
        }.schedule();
    }

    /**
     * Only getValue yields a value: the result of Knockout.getValue goes through toJs() with the
     * same presenter before being returned, while the argument takes the int boxing path described
     * for call.
     */
    public Object org_netbeans_html_ko4j_Knockout$getValue$I(
        org.netbeans.html.ko4j.Knockout self, int param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            Object ret = self.getValue(cast(p, Integer.class, param0).intValue());
            // Conversion runs inside the try block, before the Closeable from Fn.activate is
            // closed.
            return toJs(p, ret);
        }
    }

    public Object raw$org_netbeans_html_ko4j_Knockout$getValue$I(
        Object self, int param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            Object ret = cast(p, org.netbeans.html.ko4j.Knockout.class, self).getValue(cast(p, Integer.class, param0).intValue());
            return toJs(p, ret);
        }
    }

    public Object promise$org_netbeans_html_ko4j_Knockout$getValue$I(
        final Object self, final int param0
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                Object ret = cast(p, org.netbeans.html.ko4j.Knockout.class, self).getValue(cast(p, Integer.class, param0).intValue());
                // In the promise form the converted value is what compute() returns to the
                // Fn.Promise.
                return toJs(p, ret);
            }
        }.schedule();
    }

    /**
     * setValue takes the boxed and checked int plus a converted Object; like call, it returns
     * null.
     */
    public Object org_netbeans_html_ko4j_Knockout$setValue$ILjava_lang_Object_2(
        org.netbeans.html.ko4j.Knockout self, int param0, Object param1
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            self.setValue(cast(p, Integer.class, param0).intValue(), cast(p, Object.class, param1));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_Knockout$setValue$ILjava_lang_Object_2(
        Object self, int param0, Object param1
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.ko4j.Knockout.class, self).setValue(cast(p, Integer.class, param0).intValue(), cast(p, Object.class, param1));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_Knockout$setValue$ILjava_lang_Object_2(
        final Object self, final int param0, final Object param1
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                cast(p, org.netbeans.html.ko4j.Knockout.class, self).setValue(cast(p, Integer.class, param0).intValue(), cast(p, Object.class, param1));
                return null;
            }
        }.schedule();
    }

    /**
     * The boolean and int are boxed and checked as Boolean and Integer, and the String is checked
     * by cast() too, so a presenter whose toJava turns it into a non-String throws
     * ClassCastException.
     */
    public Object org_netbeans_html_ko4j_LoadWS$onClose$ZILjava_lang_String_2(
        org.netbeans.html.ko4j.LoadWS self, boolean param0, int param1, String param2
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            self.onClose(cast(p, Boolean.class, param0).booleanValue(), cast(p, Integer.class, param1).intValue(), cast(p, String.class, param2));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_LoadWS$onClose$ZILjava_lang_String_2(
        Object self, boolean param0, int param1, String param2
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onClose(cast(p, Boolean.class, param0).booleanValue(), cast(p, Integer.class, param1).intValue(), cast(p, String.class, param2));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_LoadWS$onClose$ZILjava_lang_String_2(
        final Object self, final boolean param0, final int param1, final String param2
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                // Boolean and Integer are passed without booleanValue() or intValue(); where
                // onClose takes primitives, Java unboxes them, as the other forms do explicitly.
                cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onClose(cast(p, Boolean.class, param0), cast(p, Integer.class, param1), cast(p, String.class, param2));
                return null;
            }
        }.schedule();
    }

    /**
     * onError, onMessage and onOpen follow the same three-form pattern with Object arguments; only
     * onMessage adds a String argument, which cast() also checks.
     */
    public Object org_netbeans_html_ko4j_LoadWS$onError$Ljava_lang_Object_2(
        org.netbeans.html.ko4j.LoadWS self, Object param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            self.onError(cast(p, Object.class, param0));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_LoadWS$onError$Ljava_lang_Object_2(
        Object self, Object param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onError(cast(p, Object.class, param0));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_LoadWS$onError$Ljava_lang_Object_2(
        final Object self, final Object param0
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onError(cast(p, Object.class, param0));
                return null;
            }
        }.schedule();
    }

    public Object org_netbeans_html_ko4j_LoadWS$onMessage$Ljava_lang_Object_2Ljava_lang_String_2(
        org.netbeans.html.ko4j.LoadWS self, Object param0, String param1
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            self.onMessage(cast(p, Object.class, param0), cast(p, String.class, param1));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_LoadWS$onMessage$Ljava_lang_Object_2Ljava_lang_String_2(
        Object self, Object param0, String param1
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onMessage(cast(p, Object.class, param0), cast(p, String.class, param1));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_LoadWS$onMessage$Ljava_lang_Object_2Ljava_lang_String_2(
        final Object self, final Object param0, final String param1
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onMessage(cast(p, Object.class, param0), cast(p, String.class, param1));
                return null;
            }
        }.schedule();
    }

    public Object org_netbeans_html_ko4j_LoadWS$onOpen$Ljava_lang_Object_2(
        org.netbeans.html.ko4j.LoadWS self, Object param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            self.onOpen(cast(p, Object.class, param0));
            return null;
        }
    }

    public Object raw$org_netbeans_html_ko4j_LoadWS$onOpen$Ljava_lang_Object_2(
        Object self, Object param0
    ) throws Throwable {
        Fn.Presenter p = ref.presenter();
        try (Closeable a = Fn.activate(p)) {
            cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onOpen(cast(p, Object.class, param0));
            return null;
        }
    }

    public Object promise$org_netbeans_html_ko4j_LoadWS$onOpen$Ljava_lang_Object_2(
        final Object self, final Object param0
    ) throws Throwable {
        final Fn.Presenter p = ref.presenter();
        return new Fn.Promise(p) {
            @Override
            protected Object compute() throws Throwable {
                // As in every promise form, conversion of the receiver and argument and the onOpen
                // call all happen inside compute().
                cast(p, org.netbeans.html.ko4j.LoadWS.class, self).onOpen(cast(p, Object.class, param0));
                return null;
            }
        }.schedule();
    }

}
