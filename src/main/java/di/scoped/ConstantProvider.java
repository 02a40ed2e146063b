/*
 * Provider that returns the value given to its constructor on every get call, without copying or
 * rebuilding it.
 */
package di.scoped;

import provider.InstanceProvider;

public final class ConstantProvider<T> implements InstanceProvider<T> {
    public final T value;

    public ConstantProvider(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return this.value;
    }
}
