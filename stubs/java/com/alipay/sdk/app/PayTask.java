// Stand-in for the Alipay SDK's PayTask (not the SDK, not part of the app): nothing is paid here.
// payV2 answers what the SDK answers when the user cancels (resultStatus 6001). Only test code may
// set TEST_ONLY_ANSWER_PAID to get a paid answer (9000); the gateway stand-in still decides whether
// an order is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    /** Test only: when true, payV2 answers paid (9000) instead of cancelled (6001). */
    public static volatile boolean TEST_ONLY_ANSWER_PAID;

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!TEST_ONLY_ANSWER_PAID) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
            return result;
        }
        Matcher m = Pattern.compile("out_trade_no=([^&]*)").matcher(orderInfo == null ? "" : orderInfo);
        String tradeNo = m.find() ? m.group(1) : "";
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + tradeNo + "\",\"trade_no\":\"stand-in-" + tradeNo + "\"}}");
        return result;
    }
}
