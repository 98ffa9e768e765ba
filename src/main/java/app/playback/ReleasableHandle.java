/*
 * Wraps a ResourceSet so that close releases it through BackgroundAudioExecutor.releaseResources2.
 * Every value of kind, including those outside 0 to 4, takes that same release call.
 */
package app.playback;

/** 关闭时释放持有的资源。 */
public final class ReleasableHandle
        implements AutoCloseable {
    /**
     * Only selects a branch in close, and all branches do the same thing.
     */
    public final int kind;
    public final ResourceSet handle;

    public ReleasableHandle(BackgroundAudioExecutor repository, ResourceSet handle, int index) {
        super();
        this.kind = index;
        this.handle = handle;
    }

    @Override
    public final void close() {
        int n = this.kind;
        ResourceSet i = this.handle;
        switch (n) {
            case 0: {
                BackgroundAudioExecutor.releaseResources2(i);
                return;
            }
            case 1: {
                BackgroundAudioExecutor.releaseResources2(i);
                return;
            }
            case 2: {
                BackgroundAudioExecutor.releaseResources2(i);
                return;
            }
            case 3: {
                BackgroundAudioExecutor.releaseResources2(i);
                return;
            }
            case 4: {
                BackgroundAudioExecutor.releaseResources2(i);
                return;
            }
            default: {
                BackgroundAudioExecutor.releaseResources2(i);
                return;
            }
        }
    }
}
