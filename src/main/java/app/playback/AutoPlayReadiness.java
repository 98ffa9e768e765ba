/*
 * An immutable value holding eight flags that together describe whether automatic playback is
 * ready: permission grants, battery and OEM settings, whether a future schedule exists, whether
 * prepared audio is valid, and whether preparation is overdue. Nothing derives or changes the
 * flags here; callers build a new instance for each check. equals, hashCode and toString all read
 * the same eight fields, so two instances built from the same flags are equal, hash alike and
 * print alike.
 */
package app.playback;

public final class AutoPlayReadiness {
    public final boolean batteryOptIgnored;
    public final boolean exactAlarmGranted;
    public final boolean hasFutureSchedule;
    public final boolean hasValidPreparedAudio;
    public final boolean inviteReady;
    public final boolean notifyGranted;
    public final boolean oemOpened;
    public final boolean prepareOverdue;

    /**
     * Every parameter is a boolean, so the order is not checked by the compiler: inviteReady first
     * and prepareOverdue last. This order differs from the field declaration order, and swapping
     * two arguments compiles without error.
     */
    public AutoPlayReadiness(boolean inviteReady, boolean exactAlarmGranted, boolean batteryOptIgnored, boolean notifyGranted, boolean oemOpened, boolean hasFutureSchedule, boolean hasValidPreparedAudio, boolean prepareOverdue) {
        this.inviteReady = inviteReady;
        this.exactAlarmGranted = exactAlarmGranted;
        this.batteryOptIgnored = batteryOptIgnored;
        this.notifyGranted = notifyGranted;
        this.oemOpened = oemOpened;
        this.hasFutureSchedule = hasFutureSchedule;
        this.hasValidPreparedAudio = hasValidPreparedAudio;
        this.prepareOverdue = prepareOverdue;
    }

    /**
     * The class is final, so the instanceof test admits only AutoPlayReadiness instances and
     * rejects null; the fields are then compared in constructor order, and the first mismatch
     * returns false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AutoPlayReadiness)) {
            return false;
        }
        AutoPlayReadiness autoPlayReadiness = (AutoPlayReadiness) obj;
        if (this.inviteReady != autoPlayReadiness.inviteReady) {
            return false;
        }
        if (this.exactAlarmGranted != autoPlayReadiness.exactAlarmGranted) {
            return false;
        }
        if (this.batteryOptIgnored != autoPlayReadiness.batteryOptIgnored) {
            return false;
        }
        if (this.notifyGranted != autoPlayReadiness.notifyGranted) {
            return false;
        }
        if (this.oemOpened != autoPlayReadiness.oemOpened) {
            return false;
        }
        if (this.hasFutureSchedule != autoPlayReadiness.hasFutureSchedule) {
            return false;
        }
        if (this.hasValidPreparedAudio != autoPlayReadiness.hasValidPreparedAudio) {
            return false;
        }
        return this.prepareOverdue == autoPlayReadiness.prepareOverdue;
    }

    /**
     * Folds the first seven flags in constructor order with a multiplier of 31 through
     * SharedSteps.hashBoolean, then adds prepareOverdue's hash last without multiplying it.
     * Boolean.hashCode gives 1231 for true and 1237 for false, so a true inviteReady seeds the
     * fold with 1231 * 31 = 38161.
     */
    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.prepareOverdue) + androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(Boolean.hashCode(this.inviteReady) * 31, 31, this.exactAlarmGranted), 31, this.batteryOptIgnored), 31, this.notifyGranted), 31, this.oemOpened), 31, this.hasFutureSchedule), 31, this.hasValidPreparedAudio);
    }

    /**
     * Produces data-class style text, for example AutoPlayReadiness(inviteReady=true,
     * exactAlarmGranted=false, ..., prepareOverdue=false). The last value and the closing ')' are
     * passed to SharedSteps.appendBoolean.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AutoPlayReadiness(inviteReady=");
        sb.append(this.inviteReady);
        sb.append(", exactAlarmGranted=");
        sb.append(this.exactAlarmGranted);
        sb.append(", batteryOptIgnored=");
        sb.append(this.batteryOptIgnored);
        sb.append(", notifyGranted=");
        sb.append(this.notifyGranted);
        sb.append(", oemOpened=");
        sb.append(this.oemOpened);
        sb.append(", hasFutureSchedule=");
        sb.append(this.hasFutureSchedule);
        sb.append(", hasValidPreparedAudio=");
        sb.append(this.hasValidPreparedAudio);
        sb.append(", prepareOverdue=");
        return androidx.activity.SharedSteps.appendBoolean(sb, this.prepareOverdue, ')');
    }
}
