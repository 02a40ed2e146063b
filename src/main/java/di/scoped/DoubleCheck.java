package di.scoped;

import provider.InstanceProvider;

/**
 * A {@link InstanceProvider} implementation that memoizes the value returned from a specified delegate.
 */
public final class DoubleCheck<T> implements InstanceProvider<T> {
    public static final Object UNINITIALIZED = new Object();

    public volatile Object instance = UNINITIALIZED;
    public volatile InstanceProvider<T> delegate;

    public DoubleCheck(InstanceProvider<T> delegate) {
        this.delegate = delegate;
    }

    /** Returns the result if the candidate is valid or throws an exception. */
    public static Object checkCandidate(Object cached, Object candidate) {
        if (cached != UNINITIALIZED && cached != candidate) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning different results: "
                    + cached
                    + " & "
                    + candidate
                    + ". This is likely due to a circular dependency.");
        }
        return candidate;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate
    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    result = checkCandidate(instance, result);
                    instance = result;
                    /* The delegate is no longer needed once the instance is cached. */
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
