package commerce;

/** How CommerceErrors classifies a failure: a code, and a resource name when one is known. */
public final class FailureClassification {
    public final String code;
    public final String detailResource;

    public FailureClassification(String code, String detailResource) {
        this.code = code;
        this.detailResource = detailResource;
    }
}
