package app.voice;

/**
 * Where a sound comes from: RawResource (res/raw), BundledAsset (assets/bgm) or CacheEntry (a
 * remote content resource cached on the device).
 */
public interface BgmTrack {
}
