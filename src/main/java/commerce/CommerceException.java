/*
 * An unchecked exception whose message is the given code string.
 */
package commerce;

import androidx.annotation.NonNull;

public final class CommerceException extends RuntimeException {
    public CommerceException(@NonNull String code){super(code);}
}
