/*
 * Maps payment result codes to fixed memo texts; forCode keeps a code only when memoOf has a text
 * for it.
 */
package androidx.activity;

/** Alipay result statuses: the code (unknown codes read as 4000) and its memo. */
public final class PayResultStatus {
    private PayResultStatus() {
    }

    public static int forCode(int code) {
        // Example: forCode(6001) returns 6001; forCode(1234) finds no memo and returns 4000, which
        // is itself a known code.
        return memoOf(code) == null ? 4000 : code;
    }

    public static int statusOf(int status) {
        return status;
    }

    public static String memoOf(int status) {
        switch (status) {
            case 9000:
                return "订单支付成功";
            case 8000:
                return "正在处理中";
            case 4000:
                return "订单支付失败";
            case 5000:
                return "重复请求";
            case 6001:
                return "用户中途取消";
            case 6002:
                return "网络连接出错";
            case 6004:
                return "支付结果未知";
            default:
                // Unlisted codes give null, which forCode uses as its test for an unknown code.
                return null;
        }
    }
}
