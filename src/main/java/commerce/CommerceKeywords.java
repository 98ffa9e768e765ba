/*
 * Lowercase keyword sets. delimiters holds the six channel names that CommerceLabels.channelLabel
 * recognizes, and paymentProviders holds the three names that paymentLabel recognizes. Inputs must
 * be lowercased before lookup.
 */
package commerce;

import app.chunking.ListUtils;
import app.chunking.SetUtils;
import app.text.StringUtils;

import java.util.Set;

public abstract class CommerceKeywords {

    public static final Set delimiters;
    public static final Set paymentProviders;
    static {
        delimiters = SetUtils.setOf(new String[]{"official", "huawei", "xiaomi", "vivo", "honor", "tencent"});
        String[] values = new String[] {"platform", "alipay", "wechat"};
        paymentProviders = SetUtils.setOf(values);
    }
}
