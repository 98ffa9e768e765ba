// Stands in for activity 1.8's ComponentActivity companion, which activity 1.2.4 lacks: q_2 reads
// x only to initialise it.
package androidx.activity;

public final class r_2 {
    public static int x;
}
