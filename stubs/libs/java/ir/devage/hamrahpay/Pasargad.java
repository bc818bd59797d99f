// Stand-in for ir.devage.hamrahpay.Pasargad (hamrahpay billing SDK, not served): always answers unpaid.
package ir.devage.hamrahpay;

import android.app.Activity;

public class Pasargad extends Payment<Pasargad> {
    public interface Listener extends HamrahPay.Listener {
    }

    public Pasargad(Activity activity) {
    }

    public Pasargad amount(String amount) {
        return this;
    }
}
