// Stands in for lifecycle-process's ProcessLifecycleOwner, whose counters and registry are
// private: only the members TaskRunner case 4 uses (a started, b resumed, c pause sent,
// d stop sent, k registry).
package androidx.lifecycle;

public abstract class b0_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public LifecycleRegistry k;
}
