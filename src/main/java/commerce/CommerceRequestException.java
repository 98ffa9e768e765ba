package commerce;

/** A commerce request that failed with a code, naming the resource it was about. */
public final class CommerceRequestException extends RuntimeException {
    public final String code;
    public final String resource;

    public CommerceRequestException(String code, String resource) {
        super(code);
        this.code = code;
        this.resource = resource;
    }
}
