/*
 * Immutable value type holding four int positions, offset, dataStart, dataSize and paddedEnd, with
 * equality, hashing and a text form all built from those same four fields, so two instances match
 * exactly when every field matches.
 */
package aigc.png;

public final class ChunkLocation {
    public final int offset;
    public final int dataStart;
    public final int dataSize;
    public final int paddedEnd;

    public ChunkLocation(int offset, int dataStart, int dataSize, int paddedEnd) {
        this.offset = offset;
        this.dataStart = dataStart;
        this.dataSize = dataSize;
        this.paddedEnd = paddedEnd;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean offsetEqual;
        boolean dataSizeEqual;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChunkLocation)) {
            return false;
        }
        ChunkLocation chunkLocation = (ChunkLocation) obj;
        if (this.offset != chunkLocation.offset) {
            offsetEqual = false;
        } else {
            offsetEqual = true;
        }
        if (!offsetEqual || this.dataStart != chunkLocation.dataStart) {
            return false;
        }
        dataSizeEqual = this.dataSize == chunkLocation.dataSize;
        if (!dataSizeEqual || this.paddedEnd != chunkLocation.paddedEnd) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.offset) * 31;
        return Integer.hashCode(this.paddedEnd) + androidx.activity.SharedSteps.hashInt(this.dataSize, androidx.activity.SharedSteps.hashInt(this.dataStart, hash, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ChunkLocation(offset=");
        sb.append(this.offset);
        sb.append(", dataStart=");
        sb.append(this.dataStart);
        sb.append(", dataSize=");
        sb.append(this.dataSize);
        sb.append(", paddedEnd=");
        sb.append(this.paddedEnd);
        sb.append(")");
        return sb.toString();
    }
}
