package app.functions;

import kotlin.jvm.functions.Function3;

/** Fills count interleaved frames, starting at frame start, into buffer (WavFile.writeWav). */
public interface FrameRenderer extends Function3 {
    default void render(int start, int count, float[] buffer) {
        invoke(start, count, buffer);
    }
}
