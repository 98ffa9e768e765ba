// Stands in for kotlinx.coroutines' internal IncompleteStateBox: only the boxed state
// CommonUtils.runCoroutineBlock unwraps.
package coroutine;

public class PartDescriptor {
    public final CardLayout state;

    public PartDescriptor(CardLayout state) {
        this.state = state;
    }
}
