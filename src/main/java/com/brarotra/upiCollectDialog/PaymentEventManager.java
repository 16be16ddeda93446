/*
 * Process-wide single holder of at most one payment listener; register replaces any earlier
 * listener rather than adding one, and notifyPayment forwards to whoever registered last.
 */
package com.brarotra.upiCollectDialog;

public class PaymentEventManager {

    private static final PaymentEventManager INSTANCE = new PaymentEventManager();

    public static PaymentEventManager getInstance() {
        return INSTANCE;
    }

    public interface PaymentListener {
        void onPaymentNotification(String message);
    }

    private PaymentListener listener;

    public void register(PaymentListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        this.listener = null;
    }

    /**
     * Messages sent while no listener is registered are dropped.
     */
    public void notifyPayment(String message) {
        if (listener != null) {
            listener.onPaymentNotification(message);
        }
    }
}
