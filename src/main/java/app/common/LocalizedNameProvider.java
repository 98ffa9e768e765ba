/*
 * Contract for anything that can produce a display name string from an Android Context.
 */
package app.common;

import android.content.Context;

public interface LocalizedNameProvider {
    String resolveName(Context context);
}
