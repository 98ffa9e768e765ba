/*
 * Three order steps, each declared with a snake_case label.
 */
package commerce;

public enum OrderAction {
    CREATE_ORDER("create_order"),
    LAUNCH_PURCHASE("launch_purchase"),
    CONFIRM_ORDER("confirm_order");

    OrderAction(String value) {}
}
