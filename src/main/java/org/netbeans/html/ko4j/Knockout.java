package org.netbeans.html.ko4j;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * The Java side of one view model: its property values and functions, by index.
 */
final class Knockout {
    private final Object[] values;
    private final List<BiConsumer<Object, Object>> functions;

    /**
     * Binds the values array itself, so writes from the engine reach whoever holds it.
     */
    Knockout(Object[] values, List<BiConsumer<Object, Object>> functions) {
        this.values = values;
        this.functions = functions;
    }

    /**
     * Returns the value of property i.
     */
    Object getValue(int i) {
        return values[i];
    }

    /**
     * Replaces the value of property i.
     */
    void setValue(int i, Object v) {
        values[i] = v;
    }

    /**
     * Runs function i with the data and the event.
     */
    void call(int i, Object data, Object ev) {
        functions.get(i).accept(data, ev);
    }
}
