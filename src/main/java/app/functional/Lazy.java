/*
 * Computes a value on first request using double-checked locking, then caches it and drops the
 * initializer. The volatile field starts at the UNINITIALIZED marker, and once it holds a real
 * value, readers skip the lock.
 */
package app.functional;

import java.io.Serializable;

import checks.Checks;
import functions.Initializer;
import markers.Marker;

public final class Lazy implements Serializable {
    public Initializer initializer;
    public volatile Object _value;
    public final Object lock = this;

    public Lazy(Initializer initializer) {
        this.initializer = initializer;
        this._value = Marker.UNINITIALIZED;
    }

    public final Object getValue() {
        if (this._value == Marker.UNINITIALIZED) {
            synchronized (this.lock) {
                // This is rechecked under the lock so a thread that waited while another
                // initialized does not run the initializer again.
                if (this._value == Marker.UNINITIALIZED) {
                    Initializer current = this.initializer;
                    Checks.checkNotNull(current);
                    Object obj = current.invoke();
                    this._value = obj;
                    // Cleared after the value is stored, since later calls never reach this
                    // branch.
                    this.initializer = null;
                }
            }
        }
        return this._value;
    }

    @Override
    public final String toString() {
        Object obj = this._value;
        if (obj != Marker.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
