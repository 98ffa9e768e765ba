/*
 * An interface with no members; it adds no behavior to implementing types.
 */
package commerce;

public interface Marker{}
