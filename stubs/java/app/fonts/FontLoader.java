// Stands in for a library font callback that q_2 mode 3 hands a loaded typeface to (no caller in
// the app builds that mode): only the member q_2 calls.
package app.fonts;

import android.graphics.Typeface;

public abstract class FontLoader {
    public abstract void setTypeface(Typeface typeface);
}
