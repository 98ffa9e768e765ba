package stubs.gateway;

/** Test only: the gateway stand-in's payment provider reports an order paid (the stand-in itself answers unpaid). */
public final class Payments {
    private Payments() {
    }

    /** The payment provider reports this order paid; the next confirm fulfils it. */
    public static void markPaid(Gateway gateway, String orderId) {
        synchronized (gateway.lock) {
            Gateway.Order o = gateway.orders.get(orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            o.paid = true;
        }
    }
}
