// Stands in for lifecycle 2.5's ViewModelStore as p_2 names it: the models by key.
package androidx.lifecycle;

import java.util.HashMap;

public class n0_2 {
    public final HashMap<String, Object> models = new HashMap<>();
}
