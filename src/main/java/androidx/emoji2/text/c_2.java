package androidx.emoji2.text;

import app.adapter.CodeAdapter;

/** CodeAdapter's signature reader from API 28 (signing certificates). */
public final class c_2 extends CodeAdapter {
    public c_2(int kind) {
        super(kind, new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28());
    }
}
