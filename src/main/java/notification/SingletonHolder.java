package notification;

import kotlin.jvm.functions.Function1;

/**
 * Holds one lazily created instance per process, built on first use from the argument of the
 * first getInstance call; later arguments are not used.
 */
public class SingletonHolder<A, T> {
    private Function1<? super A, ? extends T> creator;
    private volatile T instance;

    public SingletonHolder(Function1<? super A, ? extends T> creator) {
        this.creator = creator;
    }

    public final T getInstance(A arg) {
        T existing = instance;
        if (existing != null) {
            return existing;
        }
        synchronized (this) {
            if (instance == null) {
                instance = creator.invoke(arg);
                creator = null;
            }
            return instance;
        }
    }
}
