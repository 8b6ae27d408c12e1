/*
 * Thread-guarded ObjectPool with room for 12 elements.
 */
package pool;

/**
 * A {@link ObjectPool} whose acquire and offer lock on a shared object.
 * @param <T> the element type
 */
public final class SynchronizedObjectPool<T> extends ObjectPool<T> {

    /**
     * acquire and offer both lock on this object. push is not overridden, so it runs without the
     * lock.
     */
    public final Object lock = new Object();

    public SynchronizedObjectPool() {
        super(12);
    }

    @Override public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override public boolean offer(Object e) {
        synchronized (lock) {
            return super.offer(e);
        }
    }
}
