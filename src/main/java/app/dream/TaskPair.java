/*
 * Holds a PendingRequestSlot and a DeferredResult together as fixed references.
 */
package app.dream;

public final class TaskPair {
  public final PendingRequestSlot left;
  public final DeferredResult right;

  public TaskPair(PendingRequestSlot left, DeferredResult right) {
    this.left = left;
    this.right = right;
  }
}
