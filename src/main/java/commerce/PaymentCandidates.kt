package commerce

/** A code PaymentHelper.findFirstValid looks up. */
class Candidate(val code: String)

/** What a look-up found: the payment provider (key) and the order status. */
class CandidateResult(val key: String, val status: String)

/** Order statuses that end an order without a valid payment. */
object ExcludedSet {
    fun isExcluded(status: String): Boolean =
        status.lowercase() in setOf("cancelled", "failed", "refunded", "revoked")
}
