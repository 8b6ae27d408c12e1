/*
 * Abstract checked exception with no members, so only subclasses can be instantiated.
 */
package tablet.error;

public abstract class TabletException extends Exception {}
