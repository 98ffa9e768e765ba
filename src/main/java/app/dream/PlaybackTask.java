/*
 * A deferred playback check whose kind is fixed by the constructor used. Kind 0 serves a
 * PrepareController: while its epoch and key are current, it runs the handler, may open a pending
 * preparation session and re-arms a 4000 ms timeout. Kind 1 serves ChenhuaPlaybackService and
 * checks progress only if the service is live, still holds the same MediaPlayer and is on the same
 * epoch. A stale run of either kind does nothing.
 */
package app.dream;

import android.media.MediaPlayer;

import cn.alravio.chenhua.ChenhuaPlaybackService;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final long epoch;

    public PlaybackTask(ChenhuaPlaybackService service, MediaPlayer expectedPlayer, long epoch) {
        this.kind = 1;
        this.owner = service;
        this.payload = expectedPlayer;
        this.epoch = epoch;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PrepareController controller = (PrepareController) this.owner;
                long epoch = this.epoch;
                String key = (String) this.payload;
                if (controller.isCurrent(epoch, key)) {
                    // This is cleared before any callback runs, marking that this scheduled task
                    // is no longer pending.
                    controller.pendingTask = null;
                    try {
                        try {
                            controller.handler.invoke();
                            // Checked again because the handler ran code that may have moved the
                            // epoch or key.
                            if (controller.isCurrent(epoch, key)) {
                                PreparationObservationTarget item = (PreparationObservationTarget) controller.prepareCallback.invoke(key);
                                // A session starts only when an item exists, no session is already
                                // pending, and playCallback returns false for that item.
                                if (item != null && controller.pendingSession == null && !(Boolean) controller.playCallback.invoke(item)) {
                                    EpochRequest attempt = new EpochRequest(epoch, item);
                                    // This is set before onCancel so the callback sees this
                                    // attempt as the pending session.
                                    controller.pendingSession = attempt;
                                    try {
                                        controller.onCancel.invoke(new androidx.emoji2.text.l_2(controller, attempt, item, 3));
                                    } catch (Exception e) {
                                        // It is cleared only if no newer attempt replaced it
                                        // meanwhile. The exception then reaches the logger below
                                        // instead of escaping run.
                                        if (controller.pendingSession == attempt) {
                                            controller.pendingSession = null;
                                        }
                                        throw e;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            controller.logger.invoke(e);
                        }
                    } finally {
                        // Check again later as long as this run still belongs to the current epoch.
                        if (controller.isCurrent(epoch, key)) {
                            // Exceptions are logged above, but this finally block re-arms the
                            // timeout whatever happened, as long as the run is still current.
                            controller.scheduleTimeout(epoch, 4000L);
                        }
                    }
                }
                return;
            }
            default: {
                ChenhuaPlaybackService service = (ChenhuaPlaybackService) this.owner;
                MediaPlayer mediaPlayer = (MediaPlayer) this.payload;
                long currentEpoch = this.epoch;
                if (!service.terminated) {
                    if (service.mediaPlayer == mediaPlayer) {
                        // Because playbackEpoch is read at run time, a newer epoch set after
                        // posting turns this task into a no-op.
                        if (service.playbackEpoch.get() == currentEpoch) {
                            service.checkPlaybackProgress("handler", false);
                        }
                    }
                }
                return;
            }
        }
    }

    public PlaybackTask(PrepareController controller, long epoch, String key) {
        this.kind = 0;
        this.owner = controller;
        this.epoch = epoch;
        this.payload = key;
    }

}
