// Stand-in for the Alipay SDK's statistics-record upload (not served here): only the member
// ActionRunnable case 6 calls.
package chunking;

import android.content.Context;
import android.util.Log;

public final class RecordUploader {
    private RecordUploader() {
    }

    /** There is no SDK server to upload to, so the upload fails and the record stays stored. */
    public static boolean recordSubscription(Context context, String record) {
        Log.i("AlipaySdk", "stat upload skipped " + record);
        return false;
    }
}
