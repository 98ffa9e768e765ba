/*
 * Waits for one DownloadManager download: when the completion broadcast names the id currently
 * held in the shared AtomicLong, the receiver counts down the shared latch.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 收到下载完成广播且其下载 id 等于 downloadId 的当前值时，释放 completionLatch。
 *
 * @param downloadId 要等待的 DownloadManager 下载 id
 * @param completionLatch 下载完成时倒数的门闩
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final AtomicLong downloadId;
    public final CountDownLatch completionLatch;

    public DownloadCompleteReceiver(AtomicLong downloadId, CountDownLatch completionLatch) {
        this.downloadId = downloadId;
        this.completionLatch = completionLatch;
    }

    @Override
    public final void onReceive(Context content, Intent intent) {
        // Null intents and other actions are ignored.
        if (!Intrinsics.areEqual(intent != null ? intent.getAction() : null, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) return;
        // 只响应当前 downloadId 的完成广播。
        long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2L);
        // The id is read when the broadcast arrives, so the caller may set it after registering;
        // completions of other downloads leave the latch untouched.
        if (completedId != downloadId.get()) return;
        completionLatch.countDown();
    }
}
