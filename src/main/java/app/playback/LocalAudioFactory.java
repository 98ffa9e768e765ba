/*
 * Maps a byte length, passed as a Long, to a ReleasableHandle over resources acquired from the
 * BackgroundAudioExecutor under the fixed key for the LOCAL_AUDIO stage. Every branch acquires
 * resources the same way, with a fresh CacheConfig(3). The kind only picks the number given to the
 * handle: 0 gives 4, 1 gives 0, and anything else gives 2.
 */
package app.playback;

import app.dream.CacheConfig;
import functions.Mapper;

public final class LocalAudioFactory implements Mapper {
    /**
     * Fixed at construction; invoke switches on it to choose the handle's mode number.
     */
    public final int kind;
    public final BackgroundAudioExecutor items;
    public final String key;

    public LocalAudioFactory(BackgroundAudioExecutor mas, String modelPath, int i) {
        this.kind = i;
        this.items = mas;
        this.key = modelPath;
    }

    @Override
    public final Object invoke(Object item) {
        int kind = this.kind;
        // The argument must be a Long: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        long byteLength = ((Long) item).longValue();
        switch (kind) {
            case 0: {
                CacheConfig cacheConfig = new CacheConfig(3);
                BackgroundAudioExecutor stateCache = this.items;
                ResourceSet connection2 = stateCache.acquireResources(this.key, ExecutionStage.LOCAL_AUDIO, byteLength, cacheConfig);
                return new ReleasableHandle(stateCache, connection2, 4);
            }
            case 1: {
                CacheConfig cacheConfig = new CacheConfig(3);
                BackgroundAudioExecutor stateCache = this.items;
                ResourceSet connection2 = stateCache.acquireResources(this.key, ExecutionStage.LOCAL_AUDIO, byteLength, cacheConfig);
                return new ReleasableHandle(stateCache, connection2, 0);
            }
            default: {
                CacheConfig cacheConfig = new CacheConfig(3);
                BackgroundAudioExecutor stateCache = this.items;
                ResourceSet connection2 = stateCache.acquireResources(this.key, ExecutionStage.LOCAL_AUDIO, byteLength, cacheConfig);
                return new ReleasableHandle(stateCache, connection2, 2);
            }
        }
    }
}
