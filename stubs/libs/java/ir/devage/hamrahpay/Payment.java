// Stand-in for the common builder of the hamrahpay billing SDK (ir.devage.hamrahpay), not served by any registry.
package ir.devage.hamrahpay;

import android.os.Handler;
import android.os.Looper;

abstract class Payment<T extends Payment<T>> {
    private HamrahPay.Listener listener;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T sku(String sku) {
        return self();
    }

    public T setApplicationScheme(String scheme) {
        return self();
    }

    public T verificationType(String type) {
        return self();
    }

    public T setCustomDeviceID(String deviceID) {
        return self();
    }

    public T listener(HamrahPay.Listener listener) {
        this.listener = listener;
        return self();
    }

    public T setShouldShowHamrahpayDialog(boolean show) {
        return self();
    }

    /**
     * No payment service is ever contacted here: on the next main-looper turn the listener gets
     * success with testPayCode if it is set, and otherwise the error.
     */
    public T startPayment() {
        final String payCode = HamrahPay.testPayCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payCode != null)
                    listener.onPaymentSucceed(payCode);
                else
                    listener.onErrorOccurred("payment_not_done", "پرداخت انجام نشد");
            }
        });
        return self();
    }

    public void verifyPayment() {
        startPayment();
    }
}
