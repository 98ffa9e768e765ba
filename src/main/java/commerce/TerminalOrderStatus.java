/*
 * Decides whether an order status string is final. isTerminal trims and lowercases the input
 * before checking the fixed set, so " Refunded " counts as terminal while "paid" does not.
 */
package commerce;

import app.chunking.SetUtils;
import app.text.StringUtils;

import java.util.Locale;
import java.util.Set;

public abstract class TerminalOrderStatus {

    public static final Set TERMINAL_STATUSES;
    static {
        String[] values = new String[] {"fulfilled", "cancelled", "refunded", "failed", "revoked"};
        TERMINAL_STATUSES = SetUtils.setOf(values);
    }

    public static boolean isTerminal(String status) {
        String lowerCase = StringUtils.trim(status).toString().toLowerCase(Locale.ROOT);
        return TERMINAL_STATUSES.contains(lowerCase);
    }
}
