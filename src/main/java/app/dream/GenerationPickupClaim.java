/*
 * Immutable record of a claim on one experience, owner and target playback time, with its epoch,
 * claim and completion times and a process token. Two construction paths apply defaults through
 * bit flags. The short constructor always sets completedAtMillis to 0. copyWith keeps the
 * experience, owner and target of an existing claim and takes every other field either from its
 * arguments or, per flag bit, from that claim.
 */
package app.dream;

import java.util.Objects;

/** Claim held by a generation or pickup process. */
public final class GenerationPickupClaim {
        public final String experience;
        public final String ownerId;
        public final long targetPlaybackMillis;
        public final String pickupKind;
        public final long epoch;
        public final long claimedAtMillis;
        public final long completedAtMillis;
        public final String processToken;

        /**
         * Only bit 0x80 of defaultFlags matters here: when set, processToken is replaced by an
         * empty string. For example, flags 0x80 with token "p1" yield processToken "", and flags 0
         * keep "p1".
         */
        public GenerationPickupClaim(String experience, String ownerId, long targetPlaybackMillis,
                                     String pickupKind, long epoch, long claimedAtMillis, String processToken,
                                     int defaultFlags) {
            this(experience, ownerId, targetPlaybackMillis, pickupKind, epoch,
                    claimedAtMillis, 0L, (defaultFlags & 0x80) != 0 ? "" : processToken);
        }

        /**
         * Each flag bit keeps one field from claim instead of the argument: 8 keeps pickupKind, 16
         * epoch, 32 claimedAtMillis and 128 processToken. completedAtMillis always comes from the
         * argument. Example: flags 8 | 16 = 24 keeps the old pickupKind and epoch and takes the
         * new claimedAtMillis, completedAtMillis and processToken.
         */
        public static GenerationPickupClaim copyWith(GenerationPickupClaim claim, String pickupKind, long epoch,
                                                     long claimedAtMillis, long completedAtMillis, String processToken,
                                                     int defaultFlags) {
            String experience = claim.experience;
            String ownerId = claim.ownerId;
            long targetPlaybackMillis = claim.targetPlaybackMillis;
            if ((defaultFlags & 8) != 0) {
                pickupKind = claim.pickupKind;
            }
            if ((defaultFlags & 16) != 0) {
                epoch = claim.epoch;
            }
            if ((defaultFlags & 32) != 0) {
                claimedAtMillis = claim.claimedAtMillis;
            }
            if ((defaultFlags & 128) != 0) {
                processToken = claim.processToken;
            }
            return new GenerationPickupClaim(experience, ownerId, targetPlaybackMillis, pickupKind, epoch, claimedAtMillis,
                    completedAtMillis, processToken);
        }

        public long getEpoch() {
            return epoch;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof GenerationPickupClaim)) {
                return false;
            }
            GenerationPickupClaim other = (GenerationPickupClaim) o;
            // Compares all eight fields; the string fields may be null here because Objects.equals
            // handles null.
            return Objects.equals(experience, other.experience)
                    && Objects.equals(ownerId, other.ownerId)
                    && targetPlaybackMillis == other.targetPlaybackMillis
                    && Objects.equals(pickupKind, other.pickupKind)
                    && epoch == other.epoch
                    && claimedAtMillis == other.claimedAtMillis
                    && completedAtMillis == other.completedAtMillis
                    && Objects.equals(processToken, other.processToken);
        }

        @Override
        public int hashCode() {
            // Folds the fields in the same order that equals compares them. experience and
            // processToken are dereferenced directly, so hashing needs both to be non-null.
            int withOwner = androidx.activity.SharedSteps.hashObject(experience.hashCode() * 31, 31, ownerId);
            int withKind = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(targetPlaybackMillis, withOwner, 31), 31, pickupKind);
            int withEpoch = androidx.activity.SharedSteps.hashLong(epoch, withKind, 31);
            int withClaimed = androidx.activity.SharedSteps.hashLong(claimedAtMillis, withEpoch, 31);
            int withCompleted = androidx.activity.SharedSteps.hashLong(completedAtMillis, withClaimed, 31);
            return processToken.hashCode() + withCompleted;
        }

        @Override
        public String toString() {
            return "GenerationPickupClaim(experience=" + experience + ", ownerId=" + ownerId
                    + ", targetPlaybackMillis=" + targetPlaybackMillis + ", pickupKind=" + pickupKind
                    + ", epoch=" + epoch + ", claimedAtMillis=" + claimedAtMillis
                    + ", completedAtMillis=" + completedAtMillis + ", processToken=" + processToken + ')';
        }

        /**
         * Full constructor storing every field as given; the short constructor and copyWith both
         * end here.
         */
        public GenerationPickupClaim(String experience, String ownerId, long targetPlaybackMillis,
                                     String pickupKind, long epoch, long claimedAtMillis,
                                     long completedAtMillis, String processToken) {
            this.experience = experience;
            this.ownerId = ownerId;
            this.targetPlaybackMillis = targetPlaybackMillis;
            this.pickupKind = pickupKind;
            this.epoch = epoch;
            this.claimedAtMillis = claimedAtMillis;
            this.completedAtMillis = completedAtMillis;
            this.processToken = processToken;
        }

}
