package app.sync;

import android.app.DownloadManager;
import android.content.Context;

import app.dream.SystemDownloadRounds;
import app.dream.Transfer;

/**
 * Kind 3 brings the stored system download rounds in line with the current state: every round
 * whose owner no longer qualifies is discarded with its download.
 */
public final class SyncTask implements Runnable {
    public final Context context;
    public final int kind;

    public SyncTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SystemDownloadRounds rounds = new SystemDownloadRounds(this.context);
        DownloadManager downloads = this.context.getSystemService(DownloadManager.class);
        for (Object entry : rounds.loadRounds().values()) {
            Transfer transfer = (Transfer) entry;
            if (downloads != null && !rounds.isCurrent(transfer)) {
                rounds.discardRound(downloads, transfer);
            }
        }
    }
}
