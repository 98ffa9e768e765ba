/*
 * Acquires playback-stage resources for one experience id, passing 30_000L and a CacheConfig built
 * from 3. Kind 0 returns the acquired ResourceSet as is. Any other kind wraps it in a
 * ReleasableHandle, so the caller releases it by closing the handle.
 */
package app.playback;

import app.dream.CacheConfig;
import functions.Action;

/**
 * 为播放阶段获取资源；kind 非 0 时包装成关闭即释放的句柄。
 */
public final class PlaybackLoaderTask implements Action {
    public final int kind;
    public final BackgroundAudioExecutor repository;
    public final String experienceId;

    public PlaybackLoaderTask(BackgroundAudioExecutor repository, String experienceId, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.experienceId = experienceId;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                CacheConfig request = new CacheConfig(3);
                return this.repository.acquireResources(
                        this.experienceId,
                        ExecutionStage.PLAYBACK,
                        30_000L,
                        request);
            }
            default: {
                CacheConfig request = new CacheConfig(3);
                BackgroundAudioExecutor loader = this.repository;
                ResourceSet handle = loader.acquireResources(
                        this.experienceId,
                        ExecutionStage.PLAYBACK,
                        30_000L,
                        request);
                // Built with kind 1; ReleasableHandle.close makes the same release call for every
                // kind, so the value only picks a branch.
                return new ReleasableHandle(loader, handle, 1);
            }
        }
    }
}
