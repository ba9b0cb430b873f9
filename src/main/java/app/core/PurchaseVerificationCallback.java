/*
 * Turns the server's verification answer into a call to the owning fragment's onPurchaseResult for
 * the same purchase, with code 0 when verified and otherwise -1003 and a message naming the
 * product.
 */
package app.core;

final class PurchaseVerificationCallback implements BillingWorker.VerificationCallback {
	private Purchase purchase;
	private PurchaseFragment owner;

	PurchaseVerificationCallback(PurchaseFragment owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public final void onVerified(boolean verified) {
		if (verified) {
			owner.onPurchaseResult(new BillingHelper.BillingResult(0, "Success"), purchase);
		} else {
			BillingHelper.BillingResult result = new BillingHelper.BillingResult(-1003, "Signature verification failed for sku " + purchase.productId);
			owner.onPurchaseResult(result, purchase);
		}
	}
}
