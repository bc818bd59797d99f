/*
 * Declares no methods, so implementing it adds no behavior.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public interface ClickListiner {
}
