/*
 * Immutable value that pairs an epoch number with a pending command holder and an alarm delivery
 * handle.
 */
package app.playback;

import androidx.annotation.NonNull;

public final class EpochEntry {
    public final long epoch;
    public final PendingCommandHolder work;
    public final AlarmDeliveryHandle delivery;

    public EpochEntry(long epoch, @NonNull PendingCommandHolder work, @NonNull AlarmDeliveryHandle delivery) {
        this.epoch = epoch;
        this.work = work; this.delivery = delivery;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof EpochEntry) {
            EpochEntry other = (EpochEntry) o;
            if (epoch == other.epoch) {
                // Epoch is compared by value, but work and delivery are compared by reference. Two
                // entries that hold distinct but equal-looking holders are therefore not equal.
                if (work != other.work) {
                    return false;
                }
                return delivery == other.delivery;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines all three fields with the multiplier 31: hash = (epoch hash × 31 + work hash) ×
        // 31 + delivery hash.
        int result = Long.hashCode(epoch) * 31;
        result = (work.hashCode() + result) * 31;
        return delivery.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Entry(epoch=" + epoch + ", work=" + work + ", delivery=" + delivery + ")";
    }
}
