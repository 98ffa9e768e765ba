// Stands in for activity 1.8's FullyDrawnReporter, which activity 1.2.4 lacks.
package androidx.activity;

public final class b0_2 {
    public b0_2(m_2 executor, Object reportFullyDrawn) {
    }
}
