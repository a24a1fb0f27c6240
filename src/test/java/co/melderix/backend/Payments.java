package co.melderix.backend;

/** Test code only: makes an organisation of the backend stand-in paid (the stand-in has no way to pay). */
public final class Payments {

    private Payments() {
    }

    /** Makes an organisation paid for a year. */
    public static void markPaid(Store store, String orgID) {
        synchronized (store) {
            store.orgs.get(orgID).paidUntil = store.today().plusYears(1);
        }
    }
}
