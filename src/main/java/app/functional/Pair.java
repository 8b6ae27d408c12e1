/*
 * Holds two possibly-null objects as a serializable value that is compared, hashed and printed
 * field by field.
 */
package app.functional;

import java.io.Serializable;

import checks.Checks;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        return Checks.areEqual(this.first, pair.first) && Checks.areEqual(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        Object obj = this.first;
        // Null fields hash as 0. The first hash is scaled by 31 before the second is added, so (a,
        // b) and (b, a) usually hash differently.
        int hashCode = obj == null ? 0 : obj.hashCode();
        Object obj2 = this.second;
        return (hashCode * 31) + (obj2 != null ? obj2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // A pair of 1 and null prints as "(1, null)".
        return "(" + this.first + ", " + this.second + ')';
    }
}
