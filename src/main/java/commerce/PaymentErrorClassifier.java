/*
 * Sorts a free-text payment error message into a fixed category string by testing it for
 * substrings while ignoring case. The groups are tried in a fixed order and the first match wins.
 * A null or blank message gives "none", and a message that matches no group gives "unclassified".
 */
package commerce;

import app.chunking.SetUtils;
import app.text.StringUtils;

import java.util.Set;

public abstract class PaymentErrorClassifier {
    public static final Set<String> KNOWN_ERROR_CODES = SetUtils.setOf("9000", "8000", "6004");

    /**
     * Because the order is fixed, a message such as "network request cancelled" is reported as
     * network_error, not user_cancelled.
     */
    public static String classifyError(String error) {
        String value = StringUtils.trim(error == null ? "" : error).toString();
        if (StringUtils.isBlank(value)) {
            return "none";
        }
        if (StringUtils.contains(value, "订单异常", true)
                || StringUtils.contains(value, "订单信息异常", true)
                || StringUtils.contains(value, "订单参数异常", true)
                || StringUtils.contains(value, "invalid order", true)) {
            return "order_invalid";
        }
        if (StringUtils.contains(value, "重复", true) || StringUtils.contains(value, "duplicate", true)) {
            return "duplicate_request";
        }
        if (StringUtils.contains(value, "网络", true)
                || StringUtils.contains(value, "network", true)) {
            return "network_error";
        }
        if (StringUtils.contains(value, "取消", true)
                || StringUtils.contains(value, "cancel", true)) {
            return "user_cancelled";
        }
        if (StringUtils.contains(value, "系统繁忙", true)
                || StringUtils.contains(value, "稍后", true)
                || StringUtils.contains(value, "busy", true)) {
            return "provider_busy";
        }
        return "unclassified";
    }
}
