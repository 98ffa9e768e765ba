// Stands in for fragment's DefaultSpecialEffectsController (package-private in fragment 1.3.6);
// ActionRunnable only takes it as a constructor argument.
package androidx.fragment.app;

public abstract class k_2 {
}
