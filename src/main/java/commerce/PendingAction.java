/*
 * Three pending choices in fixed order: APPLY, CANCEL and NONE.
 */
package commerce;

public enum PendingAction {
    APPLY,
    CANCEL,
    NONE;
}
