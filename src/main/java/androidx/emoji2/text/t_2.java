package androidx.emoji2.text;

import android.content.Context;

/**
 * The app's merged helper behind MainActivity's controllers, the package part stores, the
 * geocoder, diagnostics, the DownloadManager transport and the device id connection. Fields b, c
 * and d hold the constructor's values in order (the device id helper, kind 22, fills them itself:
 * b context, c the bound interface, d the connection; the transport, kind 1, keeps its download
 * rounds in d).
 */
public final class t_2 {
    public final int kind;
    public Object b;
    public Object c;
    public Object d;
    /** The further values of the five-value part store: url and job id. */
    public Object e;
    public Object f;

    /** The geocoder. */
    public t_2() {
        this.kind = 0;
    }

    /** Kind 22: the device id helper. */
    public t_2(int kind) {
        this.kind = kind;
    }

    /** The DownloadManager transport (system GET fallback) of a context. */
    public t_2(Context context) {
        this.kind = 1;
        this.b = context;
        this.d = new SystemDownloadRounds(context);
    }

    /** The diagnostics export launcher of the diagnostics helper (activity, run log store). */
    public ActivityResultLauncher launcher;

    public t_2(Object b, Object c) {
        this.kind = 2;
        this.b = b;
        this.c = c;
        if (b instanceof ComponentActivity && c instanceof RunLogStore) {
            this.launcher = ((ComponentActivity) b).registerForActivityResult(new ActivityResultContracts.CreateDocument(),
                    uri -> { if (uri != null) new Thread(new q_2(this, 9, uri)).start(); });
        }
    }

    public t_2(Object b, Object c, Object d) {
        this.kind = 3;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /** A file with its name: kind 4 (named) and 6 (no name). */
    public t_2(Object file, Object name, int kind) {
        this.kind = kind;
        this.b = file;
        this.c = name;
    }

    /** The package part store: parts folder under dir, gateway session, url and job id. */
    public t_2(Object dir, Object folder, Object session, Object url, Object jobId) {
        this.kind = 5;
        this.b = dir;
        this.c = folder;
        this.d = session;
        this.e = url;
        this.f = jobId;
    }

    /** The message shown for a failed choice action: the exception's message, else its class name. */
    public static String C(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.trim().isEmpty() ? exception.getClass().getSimpleName() : message;
    }
}
