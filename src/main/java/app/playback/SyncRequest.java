/*
 * Immutable request value with equality and hashing over all six of its fields.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class SyncRequest {
	public final PreparationTaskKey key;
	public final PickupMode mode;
	public final long claimEpoch;
	public final String signature;
	public final long deadlineAtMillis;
	public final MediaSession payload;
	/**
	 * getClass() on key, mode and prompt throws NullPointerException when any of them is null;
	 * only session may be null. prompt is stored as signature.
	 */
	public SyncRequest(PreparationTaskKey key, PickupMode mode, long claimEpoch, String prompt, long deadlineAtMillis, MediaSession session) {
		key.getClass();
		mode.getClass();
		prompt.getClass();
		this.key = key;
		this.mode = mode;
		this.claimEpoch = claimEpoch;
		this.signature = prompt;
		this.deadlineAtMillis = deadlineAtMillis;
		this.payload = session;
	}
	public final  boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof SyncRequest) {
				SyncRequest localSyncRequest = (SyncRequest)obj;
				// mode is compared by reference, and claimEpoch and deadlineAtMillis by value;
				// payload may be null on either side.
				if ((Intrinsics.areEqual(key, localSyncRequest.key)) && (mode == localSyncRequest.mode) && (claimEpoch == localSyncRequest.claimEpoch) && (Intrinsics.areEqual(signature, localSyncRequest.signature)) && (deadlineAtMillis == localSyncRequest.deadlineAtMillis) && (Intrinsics.areEqual(payload, localSyncRequest.payload))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	public final  int hashCode() {
		// Folds the fields in the same order as equals, with multiplier 31. A null payload adds 0,
		// so requests that are equal under equals hash alike.
		int i5 = 31 * this.key.hashCode();
		int i6 = (i5 + this.mode.hashCode()) * 31;
		int i7 = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(this.claimEpoch, i6, 31), 31, this.signature);
		int i8 = androidx.activity.SharedSteps.hashLong(this.deadlineAtMillis, i7, 31);
		return i8 + (this.payload == null ? 0 : this.payload.hashCode());
	}
	public final  String toString() {
		PreparationTaskKey key = this.key;
		PickupMode mode = this.mode;
		long l1 = this.claimEpoch;
		String str1 = this.signature;
		long l2 = this.deadlineAtMillis;
		MediaSession payload = this.payload;
		// Prints with the prefix Request rather than the class name.
		return "Request(key=" + key + ", mode=" + mode + ", claimEpoch=" + l1 + ", signature=" + str1 + ", deadlineAtMillis=" + l2 + ", payload=" + payload + ")";
	}
}
