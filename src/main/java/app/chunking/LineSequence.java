/*
 * Exposes one of three sources as a Kotlin Sequence chosen by kind. iterator() casts the source to
 * the type its kind expects, so a mismatched kind and source fails with ClassCastException only
 * when iteration starts.
 */
package app.chunking;

import java.io.BufferedReader;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

/** Sequence over an array (kind 0), an Iterable (kind 1) or a reader's lines (kind 2). */
public final class LineSequence implements Sequence {
    private final int kind;
    private final Object source;

    public LineSequence(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        switch (kind) {
            case 0:
                return ArraysKt.asList((Object[]) source).iterator();
            // Each call wraps the same reader, so a second iterator continues from wherever the
            // reader stands instead of starting over.
            case 2:
                return TextStreamsKt.lineSequence((BufferedReader) source).iterator();
            default:
                return ((Iterable) source).iterator();
        }
    }
}
