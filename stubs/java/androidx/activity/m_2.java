// Stands in for activity 1.5+'s report-fully-drawn executor of ComponentActivity, which activity
// 1.2.4 lacks: only the pending runnable TaskRunner case 1 runs.
package androidx.activity;

public abstract class m_2 {
    public Runnable b;
}
