/*
 * Fixed-capacity LIFO stack of reusable objects. acquire pops the most recently stored element,
 * and push or offer stores one only while there is room.
 */
package pool;

import util.Poolable;

public class ObjectPool<T> {

    public final Object[] elements;
    /**
     * Counts the filled slots. Slots from 0 to size-1 hold elements, and every slot from size
     * onward is null.
     */
    public int size;

    /**
     * Create a pool with the default size.
     */
    public ObjectPool() {
        // Capacity 256 when none is given.
        this(256);
    }

    /**
     * Create a pool with the given size.
     * @param size the pool size
     */
    public ObjectPool(final int size) {
        if (size <= 0) throw new IllegalArgumentException("The max pool size must be > 0");
        elements = new Object[size];
    }

    /**
     * Get an element from the pool.
     * @return the element, or null if the pool is empty
     */
    @SuppressWarnings("unchecked")
    public T acquire() {
        if (size > 0) {
            final T element = (T) elements[--size];
            // Clears the popped slot, so the pool no longer refers to an element it has handed
            // out.
            elements[size] = null;
            return element;
        }
        return null;
    }

    /**
     * Push an element into the pool, if there is room.
     * @param e the element
     */
    public void push(Poolable e) {
        // Unlike offer, push does no duplicate check and silently drops the element when the pool
        // is full.
        if (size < elements.length) elements[size++] = e;
    }

    /**
     * Push an element into the pool.
     * @param e the element
     * @return false if the pool is full
     * @throws IllegalStateException if the element is already in the pool
     */
    public boolean offer(final Object e) {
        // The duplicate check compares references and scans every stored element, so it is
        // O(size).
        for (int i = 0; i < size; i++)
            if (elements[i] == e) throw new IllegalStateException("Already in the pool!");
        if (size < elements.length) {
            elements[size++] = e;
            return true;
        }
        return false;
    }
}
