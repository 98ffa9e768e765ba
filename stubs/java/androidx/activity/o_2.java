// Stands in for the internals of activity's ActivityResultRegistry (private in activity 1.2.4):
// only the members n_2 uses.
package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class o_2 {
    /** Request codes to keys. */
    public final HashMap<Integer, String> a = new HashMap<>();
    /** The launched keys. */
    public final ArrayList<String> d = new ArrayList<>();
    /** Keys to their callbacks. */
    public final HashMap<String, Object> e = new HashMap<>();
    /** Results parsed while no callback was registered. */
    public final HashMap<String, Object> f = new HashMap<>();
    /** Raw pending results. */
    public final Bundle g = new Bundle();

    /** dispatchResult(requestCode, resultCode, data). */
    public abstract boolean a(int requestCode, int resultCode, Intent data);
}
