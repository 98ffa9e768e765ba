/*
 * Creates named threads for background work, picking a fixed name by kind. Most kinds make daemon
 * threads, which do not keep the process alive once other threads finish.
 */
package app.dream;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.MainActivity;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public final class NetworkThreadFactory implements ThreadFactory {
    public final int kind;

    public NetworkThreadFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kinds 2 and 7 return non-daemon threads, so work running on them can keep the process
        // open. Kind 8, any higher kind and any negative kind get the default name as a daemon
        // thread.
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "ChenhuaNetworkBinding");
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "ChenhuaDiagnosticWriter");
                thread2.setDaemon(true);
                return thread2;
            case 2:
                return new Thread(runnable, "ChenhuaDownloadCleanup");
            case 3:
                ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
                Thread thread3 = new Thread(runnable, "chenhua-playing-protection");
                thread3.setDaemon(true);
                return thread3;
            case 4:
                int state4 = MainActivity.DEFAULT_STATE;
                Thread thread4 = new Thread(runnable, "account-preferences-sync");
                thread4.setDaemon(true);
                return thread4;
            case 5:
                int state5 = MainActivity.DEFAULT_STATE;
                Thread thread5 = new Thread(runnable, "morning-routine-sync");
                thread5.setDaemon(true);
                return thread5;
            case 6:
                int state6 = MainActivity.DEFAULT_STATE;
                Thread thread6 = new Thread(runnable, "commerce-pending-reconciliation");
                thread6.setDaemon(true);
                return thread6;
            case 7:
                return new Thread(runnable, "ChenhuaPreparation");
            default:
                Thread thread7 = new Thread(runnable, "content-resource-preview");
                thread7.setDaemon(true);
                return thread7;
        }
    }
}
