// Stand-in for ir.devage.hamrahpay.HamrahPay (hamrahpay billing SDK, not served): always answers unpaid.
package ir.devage.hamrahpay;

import android.app.Activity;

public class HamrahPay extends Payment<HamrahPay> {
    /** Test code only: when set, payments succeed with this pay code. */
    public static String testPayCode;

    public interface Listener {
        void onPaymentSucceed(String payCode);

        void onErrorOccurred(String errorCode, String errorMessage);

        void onGetLastPurchaseInfo(LastPurchase lastPurchase);

        void onGetSupportInfo(SupportInfo supportInfo);

        void onGetDeviceID(String deviceID);
    }

    public HamrahPay(Activity activity) {
    }
}
