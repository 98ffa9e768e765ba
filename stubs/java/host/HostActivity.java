// Stands in for activity 1.8's ComponentActivity (activity 1.2.4 lacks its back-invoked and
// fully-drawn members): only the members p_2 and q_2 use.
package host;

import androidx.activity.ComponentActivity;
import androidx.activity.m_2;
import androidx.lifecycle.o0_2;

public abstract class HostActivity extends ComponentActivity implements o0_2 {
    /** The lifecycle registry; a(observer) adds an observer. */
    public Registry a;
    /** The report-fully-drawn executor. */
    public m_2 k_3;

    public abstract static class Registry {
        public abstract void a(Object observer);
    }
}
