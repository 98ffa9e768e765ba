// Stands in for activity 1.5+'s fully-drawn reporter, which activity 1.2.4 lacks: only the report
// step TaskRunner case 2 runs.
package androidx.activity;

public abstract class t_2 {
    public abstract void report();

    public static void b(t_2 reporter) {
        reporter.report();
    }
}
