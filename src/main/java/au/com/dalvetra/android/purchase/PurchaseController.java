/*
 * Passes a purchase of one item, by its SKU, to the billing service together with this app's
 * package name from the context.
 */
package au.com.dalvetra.android.purchase;

import android.content.Context;

import com.android.vending.billing.BillingService;

/**
 * Buys in-app items, such as donations, through the store's billing service.
 */
public class PurchaseController {

	private Context context;

	public PurchaseController(Context context) {
		this.context = context;
	}

	/**
	 * @return true once the store has the item paid
	 */
	public boolean purchase(String sku) {
		return BillingService.purchase(context.getPackageName(), sku);
	}
}
