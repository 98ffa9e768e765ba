// Stands in for kotlinx.coroutines' internal Incomplete job state; CommonUtils.runCoroutineBlock
// only passes it on.
package coroutine;

public interface CardLayout {
}
