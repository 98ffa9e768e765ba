/*
 * Five order statuses, PROCESSING through UNKNOWN, in declaration order.
 */
package commerce;

public enum OrderStatus2{PROCESSING,COMPLETED,AFTER_SALES,CANCELLED,UNKNOWN}
