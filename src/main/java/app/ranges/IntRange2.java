package app.ranges;

import kotlin.ranges.IntProgression;

/** Kotlin's IntProgression from start to endInclusive by step. */
public final class IntRange2 extends IntProgression {
    public IntRange2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
