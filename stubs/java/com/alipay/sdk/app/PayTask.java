// Stand-in for the Alipay SDK's PayTask (not the SDK, not part of the app): nothing is paid here.
// payV2 answers what the SDK answers when the user cancels (resultStatus 6001); the gateway
// stand-in decides whether an order is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
