/*
 * Names an audio file packed in the app's assets by its relative path; equality and hashing go by
 * that path alone.
 */
package app.voice;

import org.jetbrains.annotations.NotNull;
import app.text.StringUtils;

/**
 * 由 APK assets 中提供（`assets/bgm/...`）。
 */
public final class BundledAsset implements BgmTrack {
    @NotNull
    public final String assetPath;

    public BundledAsset(@NotNull String assetPath) {
        this.assetPath = assetPath;
        // 只允许 bgm/ 目录下的路径，且不得包含 ".."
        if (!assetPath.startsWith("bgm/") || StringUtils.contains(assetPath, "..", false)) {
            androidx.activity.e_2.throwIllegalArgument("invalid_catalog_asset_path");
            throw null;
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BundledAsset)) return false;
        return assetPath.equals(((BundledAsset) o).assetPath);
    }
    @Override public int hashCode() { return assetPath.hashCode(); }
    @Override public String toString() { return "BundledAsset(assetPath=" + assetPath + ")"; }
}
