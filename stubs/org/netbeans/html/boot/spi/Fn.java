/*
 * Stand-in for the boot SPI that the JavaScript engine's host provides: only the members that
 * $JsCallbacks$ calls, written from those calls.
 */
package org.netbeans.html.boot.spi;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Tracks the presenter active on each thread, and lets callers hold a presenter weakly and run
 * deferred calls under it.
 */
public final class Fn {
    private static final ThreadLocal<Presenter> ACTIVE = new ThreadLocal<Presenter>();

    private Fn() {
    }

    /**
     * Returns a weak hold on the presenter, or null when it is null.
     */
    public static <P extends Presenter> Ref<P> ref(P p) {
        return p == null ? null : new Ref<P>(p);
    }

    /**
     * Returns the presenter active on the calling thread, or null when none is.
     */
    public static Presenter activePresenter() {
        return ACTIVE.get();
    }

    /**
     * Makes the presenter active on the calling thread until the returned Closeable is closed,
     * which restores the one active before.
     */
    public static Closeable activate(final Presenter p) {
        final Presenter prev = ACTIVE.get();
        ACTIVE.set(p);
        return new Closeable() {
            @Override
            public void close() {
                ACTIVE.set(prev);
            }
        };
    }

    /**
     * The engine's side. It runs the deferred calls that a Promise hands it.
     */
    public interface Presenter extends Executor {
    }

    /**
     * Implemented by a presenter that unwraps the engine's values before Java code sees them.
     */
    public interface FromJavaScript {
        Object toJava(Object js);
    }

    /**
     * Implemented by a presenter that wraps Java values before the engine sees them.
     */
    public interface ToJavaScript {
        Object toJavaScript(Object java);
    }

    /**
     * Holds a presenter without keeping it alive.
     */
    public static final class Ref<P extends Presenter> extends WeakReference<P> {
        Ref(P p) {
            super(p);
        }

        /**
         * Returns the presenter, or null once it has been collected.
         */
        public P presenter() {
            return get();
        }
    }

    /**
     * A call that the presenter runs later. Its handle completes with what compute() returns, or
     * exceptionally with what it throws.
     */
    public abstract static class Promise extends CompletableFuture<Object> {
        private final Presenter p;

        protected Promise(Presenter p) {
            this.p = p;
        }

        protected abstract Object compute() throws Throwable;

        /**
         * Hands the call to the presenter, which runs compute() with itself active, and returns
         * this handle.
         */
        public final Promise schedule() {
            p.execute(new Runnable() {
                @Override
                public void run() {
                    try (Closeable a = activate(p)) {
                        complete(compute());
                    } catch (Throwable t) {
                        completeExceptionally(t);
                    }
                }
            });
            return this;
        }
    }
}
