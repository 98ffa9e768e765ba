/*
 * Builds one comma-separated trace line made of a millisecond timestamp, the device model,
 * appInfo, a fixed SDK label and version, and then the three ids, each cut to at most 20
 * characters. A new formatter is created on each call, so the timestamp shows when toString ran.
 */
package auth.trace;

import android.os.Build;

import app.common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class SdkTraceInfo {
    public String firstId;
    public String secondId;
    public String thirdId;
    public String appInfo;

    @Override
    public final String toString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        StringBuffer buffer = new StringBuffer(dateFormat.format(Calendar.getInstance().getTime()))
                .append("," + Build.MODEL)
                .append("," + this.appInfo)
                .append(",APPSecuritySDK-ALIPAYSDK,3.4.0.202507280853");

        // Ids that are blank or shorter than 20 characters are appended unchanged, and a null id
        // becomes the text "null". A 32-character id keeps only its first 20 characters.
        String firstIdPart = (CommonUtils.isBlank(firstId) || firstId.length() < 20) ? ("," + firstId) : ("," + firstId.substring(0, 20));
        
        String secondIdPart = (CommonUtils.isBlank(secondId) || secondId.length() < 20) ? ("," + secondId) : ("," + secondId.substring(0, 20));

        String thirdIdPart = (CommonUtils.isBlank(thirdId) || thirdId.length() < 20) ? ("," + thirdId) : ("," + thirdId.substring(0, 20));

        buffer.append(firstIdPart);
        buffer.append(secondIdPart);
        buffer.append(thirdIdPart);
        
        return buffer.toString();
    }
}
