// Stands in for lifecycle 2.5's ViewModelStoreOwner (d: the store) as p_2 names it.
package androidx.lifecycle;

public interface o0_2 {
    n0_2 d();
}
