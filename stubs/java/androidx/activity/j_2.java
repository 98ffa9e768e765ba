// Stands in for activity 1.8's back-invoked lifecycle observer, which activity 1.2.4 lacks.
package androidx.activity;

public final class j_2 {
    public j_2(l0_2 dispatcher, Object host) {
    }
}
