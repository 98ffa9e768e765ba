/*
 * Handles two permission request results for MainActivity, chosen by mode. Mode 0 receives a
 * single Boolean grant and resumes a pending morning preparation; any other mode receives a map of
 * permission names to grants and restarts the city lookup when either location permission is
 * available.
 */
package app.playback;

import android.widget.Toast;

import androidx.emoji2.text.TextBinding;
import app.coroutines.CoroutineLauncher;
import app.dream3.CloseUtils;
import androidx.activity.result.ActivityResultCallback;
import cn.alravio.chenhua.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

import java.util.Map;

public final class PermissionResultCallback implements ActivityResultCallback {
    public final int mode;
    public final TextBinding host;

    public PermissionResultCallback(TextBinding host, int i) {
        this.mode = i;
        this.host = host;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.mode) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MainActivity activity = (MainActivity) host.owner;
                MorningPrepConfig config = activity.draftRoutine;
                // The draft is taken and cleared before use, so it runs at most once; preparation
                // starts whether or not the permission was granted, with a short toast when it was
                // not.
                activity.draftRoutine = null;
                if (!booleanValue) {
                    Toast.makeText(activity, "未允许读取日历，将不使用日程内容继续生成", 0).show();
                }
                if (config != null) {
                    activity.startMorningPreparation(config);
                }
                return;
            default:
                Map map = (Map) obj;
                MainActivity activity2 = (MainActivity) host.owner;
                // areEqual against TRUE treats a missing key or a null value as not granted.
                boolean valuesEqual = Intrinsics.areEqual(map.get("android.permission.ACCESS_FINE_LOCATION"), Boolean.TRUE);
                boolean valuesEqual2 = Intrinsics.areEqual(map.get("android.permission.ACCESS_COARSE_LOCATION"), Boolean.TRUE);
                // Also accepts a permission already held, checkPermission returning 0 for granted,
                // so the lookup runs even when this request's map reports false.
                if (valuesEqual || valuesEqual2 || CloseUtils.checkPermission(activity2, "android.permission.ACCESS_FINE_LOCATION") == 0 || CloseUtils.checkPermission(activity2, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    // Any running lookup is cancelled before the new job replaces it in
                    // cityLookupJob.
                    Job coroutineJob = activity2.cityLookupJob;
                    if (coroutineJob != null) {
                        CoroutineLauncher.cancel(coroutineJob);
                    }
                    activity2.cityLookupJob = CoroutineLauncher.launch(activity2.coroutineScope, null, new MainActivityResetLambda(activity2, null, 1), 3);
                    return;
                }
                return;
        }
    }
}
