/*
 * Wraps an Android raw resource id, such as R.raw.preview_dream_yedeng, as an audio source;
 * equality and hashing go by that int alone.
 */
package app.voice;

/**
 * 由 APK res 中提供（`R.raw.x`）。
 */
public final class RawResource implements BgmTrack {
    public final int resId;

    public RawResource(int resId) {
        this.resId = resId;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RawResource)) return false;
        return resId == ((RawResource) o).resId;
    }
    @Override public int hashCode() { return Integer.hashCode(resId); }
    @Override public String toString() { return "RawResource(resId=" + resId + ")"; }
}
