/*
 * One method, resolve(), which takes no arguments and returns a CommerceContentBinding.
 */
package commerce;

public interface Resolver{CommerceContentBinding resolve();}
