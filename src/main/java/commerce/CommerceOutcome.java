/*
 * Common type for purchase outcomes; ProviderRejected, QueryRequired and RefundRequired implement
 * it.
 */
package commerce;

public interface CommerceOutcome {
}
