package app.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;

/** Kotlin's file functions (kotlin.io) under the names the callers use. */
public final class FileUtils {
    private FileUtils() {
    }

    public static byte[] readBytes(File file) {
        return FilesKt.readBytes(file);
    }

    public static void writeBytes(File file, byte[] bytes) {
        FilesKt.writeBytes(file, bytes);
    }

    public static String readText(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    /** Writes the text to the stream; the caller closes it. */
    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }

    /** The name's part after the last dot, or "". */
    public static String extension(File file) {
        return FilesKt.getExtension(file);
    }

    public static boolean deleteRecursively(File file) {
        return FilesKt.deleteRecursively(file);
    }

    public static boolean delete(File file) {
        return FilesKt.deleteRecursively(file);
    }
}
