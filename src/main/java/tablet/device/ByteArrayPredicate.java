/*
 * Used by awaitResponse when the caller passes a null filter. Because it returns TRUE for any
 * input, the oldest queued value for the UUID is the one taken.
 */
package tablet.device;

import java.util.function.Function;

// Default filter that accepts every received value
public final class ByteArrayPredicate implements Function {
    @Override
    public final Object apply(Object obj) {
        return Boolean.TRUE;
    }
}
