// Stand-in for the FlatBuffers table base that emoji2 1.0.0 keeps only in its repackaged jar:
// the fields the app's copied metadata reader (PreparationUtils.readMetadata) sets.
package app.base;

import java.nio.ByteBuffer;

public class DefaultProvider {
    /** The buffer, the table's position in it, its vtable's position and the vtable's size. */
    public ByteBuffer buffer;
    public int start;
    public int offset;
    public int value;
}
