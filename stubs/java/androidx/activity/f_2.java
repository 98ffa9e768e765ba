// Stands in for activity 1.8's ComponentActivity back fallback, which activity 1.2.4 lacks.
package androidx.activity;

public final class f_2 {
    public f_2(Object host, int kind) {
    }
}
