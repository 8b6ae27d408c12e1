/*
 * Wraps a required, non-null Throwable as a serializable value. Its equality, hash and text all
 * come from the wrapped exception.
 */
package app.functional;

import java.io.Serializable;

import checks.Checks;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        Checks.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Failure) && Checks.areEqual(this.exception, ((Failure) obj).exception);
    }

    @Override
    public final int hashCode() {
        // Needs no null check because the constructor rejects a null exception.
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Failure(");
        sb.append(this.exception);
        sb.append(')');
        return sb.toString();
    }
}
