/*
 * Wraps an available release; two results are equal exactly when their AppUpdateInfo values are
 * equal, and the hash and text form also come from that info.
 */
package app.update;

import app.dream.support.DreamUtils;

public final class UpdateAvailable extends DreamUtils {
    public final AppUpdateInfo info;

    public UpdateAvailable(AppUpdateInfo appUpdateInfo) {
        this.info = appUpdateInfo;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof UpdateAvailable) && this.info.equals(((UpdateAvailable) obj).info);
        }
        return true;
    }

    public final int hashCode() {
        return this.info.hashCode();
    }

    public final String toString() {
        return "Available(info=" + this.info + ")";
    }
}
