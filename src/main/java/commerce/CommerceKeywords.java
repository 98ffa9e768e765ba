package commerce;

import app.chunking.ListUtils;
import app.chunking.SetUtils;
import app.text.StringUtils;

import java.util.Set;

public abstract class CommerceKeywords {

    public static final Set delimiters;
    /**
     * Lowercase provider names, the same three that paymentLabel recognises.
     */
    public static final Set paymentProviders;
    static {
        delimiters = ListUtils.toSet(StringUtils.asList(new String[]{","}));
        String[] values = new String[] {"platform", "alipay", "wechat"};
        paymentProviders = SetUtils.setOf(values);
    }
}
