// Stand-in for SideSheetBehavior's state-settling tracker, which Material 1.4.0 lacks (no
// sidesheet package). TaskRunner action 18 runs it; only the members that action uses.
package effect;

public abstract class SideSheetSettle {
    public Object sheet;
    public int state;
    public boolean pending;

    public abstract void settle(int state);
}
