/*
 * An immutable set of four flags that controls how a resume refreshes the screen. The constructor
 * takes three flags and a bit mask, and each set bit in the mask replaces its flag with the
 * default. Equality and hashing cover all four flags.
 */
package app.reload;

/**
 * Holds the flags that tell how a resume refreshes the screen.
 */
public final class ReloadOptions {

    public final boolean reloadConfigAndState;

    /**
     * No constructor argument feeds this flag; only the mask bit with value 2 decides it.
     */
    public final boolean stopFurtherResumeWork;

    public final boolean renderScheduleCards;

    public final boolean renderSettingsOnly;

    public ReloadOptions(
            boolean reloadConfigAndState,
            boolean renderScheduleCards,
            boolean renderSettingsOnly,
            int defaultsMask) {
        // A set bit in the mask selects the default value; stopFurtherResumeWork is true unless bit 2 is set
        this.reloadConfigAndState = (defaultsMask & 1) != 0 ? false : reloadConfigAndState;
        // With mask 0 this is true and the three passed flags are kept. Mask 5 (1 | 4) forces
        // reloadConfigAndState and renderScheduleCards to false, keeps renderSettingsOnly, and
        // leaves this flag true.
        this.stopFurtherResumeWork = (defaultsMask & 2) == 0;
        this.renderScheduleCards = (defaultsMask & 4) != 0 ? false : renderScheduleCards;
        this.renderSettingsOnly = (defaultsMask & 8) != 0 ? false : renderSettingsOnly;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReloadOptions)) return false;
        ReloadOptions that = (ReloadOptions) o;
        // Two options are equal only when all four flags match, including the one derived from the
        // mask.
        return reloadConfigAndState == that.reloadConfigAndState
                && stopFurtherResumeWork == that.stopFurtherResumeWork
                && renderScheduleCards == that.renderScheduleCards
                && renderSettingsOnly == that.renderSettingsOnly;
    }

    @Override
    public final int hashCode() {
        // The flag hashes are folded with the usual 31 multiplier, in field order, so changing
        // that order changes the hash.
        int result = Boolean.hashCode(reloadConfigAndState);
        result = 31 * result + Boolean.hashCode(stopFurtherResumeWork);
        result = 31 * result + Boolean.hashCode(renderScheduleCards);
        result = 31 * result + Boolean.hashCode(renderSettingsOnly);
        return result;
    }

    @Override
    public final String toString() {
        return "Result(reloadConfigAndState="
                + reloadConfigAndState
                + ", stopFurtherResumeWork="
                + stopFurtherResumeWork
                + ", renderScheduleCards="
                + renderScheduleCards
                + ", renderSettingsOnly="
                + renderSettingsOnly
                + ")";
    }
}
