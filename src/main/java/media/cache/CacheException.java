package media.cache;

/**
 * A content resource could not be cached; the message is the failure code (for example
 * "login_required" or "download_hash_mismatch").
 */
public final class CacheException extends Exception {
    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
