package billing;

/**
 * Stand-in for the payment provider's billing service that SDKAPI.pay hands each order to.
 * No payment can be made here: it keeps the last order it was given and answers unpaid.
 * Only a test's own call to setPaidForTest makes it answer paid.
 */
public final class BillingService {
    private static volatile String lastOrder;
    private static volatile boolean paid;

    private BillingService() {
    }

    /** Takes the order (JSON) and answers whether it was paid. */
    public static boolean purchase(String order) {
        lastOrder = order;
        return paid;
    }

    public static String lastOrder() {
        return lastOrder;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
