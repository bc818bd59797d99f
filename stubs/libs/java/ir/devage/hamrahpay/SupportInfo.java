// Stand-in for ir.devage.hamrahpay.SupportInfo (hamrahpay billing SDK, not served): only the type is used.
package ir.devage.hamrahpay;

public class SupportInfo {
}
