// Stands in for fragment's SpecialEffectsController.Operation (package-private in fragment 1.3.6):
// only the members ActionRunnable case 4 uses (a final state, c fragment).
package androidx.fragment.app;

public abstract class v0_2 {
    public int a;
    public Fragment c;
}
