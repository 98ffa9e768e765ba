package commerce;

import collections.CollectionOps;
import collections.Sets;
import text.StringOps;

import java.util.Set;

public abstract class CommerceKeywords {

    public static final Set delimiters;
    /**
     * Lowercase provider names, the same three that paymentLabel recognises.
     */
    public static final Set paymentProviders;
    static {
        delimiters = CollectionOps.toSet(StringOps.split(new String[]{","}));
        String[] values = new String[] {"platform", "alipay", "wechat"};
        paymentProviders = Sets.setOf(values);
    }
}
