// Stand-in for ir.devage.hamrahpay.LastPurchase (hamrahpay billing SDK, not served): only the type is used.
package ir.devage.hamrahpay;

public class LastPurchase {
}
