package app.compliance;

/**
 * Result of checking user text against the content rules: the rules' version and the id of the
 * first rule the text hits, or null when it hits none.
 */
public final class ContentTextDecision {
    public final String version;
    public final String blockedReason;

    public ContentTextDecision(String version, String blockedReason) {
        this.version = version;
        this.blockedReason = blockedReason;
    }
}
