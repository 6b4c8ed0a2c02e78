/*
 * Builds its screen in code: a description, then one button for each entry of SKUS. A tap hands
 * that SKU to the purchase controller shared through the app object. On success the screen closes;
 * otherwise it stays open for another try.
 */
package au.com.dalvetra.wt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dalvetra.android.purchase.PurchaseController;

/**
 * Offers three donations, bought through the app's purchase controller. A donation the store has
 * not been paid for is told as not made.
 */
public class DonationActivity extends Activity {
	/**
	 * SKUS and LABELS are parallel arrays: index i of one goes with index i of the other. They
	 * must keep the same length and order, because the loop is bounded by SKUS.length alone.
	 */
	private static final String[] SKUS = { "donate_1_dollar", "donate_2_dollars", "donate_3_dollars" };
	private static final int[] LABELS = { R.string.donate_1_dollar, R.string.donate_2_dollars,
			R.string.donate_3_dollars };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WikieTalkieApp app = WikieTalkieApp.getAppInstance();
		// The theme is set before super.onCreate so that the window is built with it.
		setTheme(app.getSettings().getThemeId());
		super.onCreate(savedInstanceState);
		setTitle(R.string.support_us);

		// The controller is made once and stored on the app, so every later donation screen reuses
		// the same one.
		if (app.getPurchaseController() == null) {
			app.setPurchaseController(new PurchaseController(app));
		}
		final PurchaseController purchaseController = app.getPurchaseController();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView desc = new TextView(this);
		desc.setText(R.string.donation_desc);
		layout.addView(desc);
		for (int i = 0; i < SKUS.length; i++) {
			// The SKU is copied into a final local so that each listener keeps its own SKU rather
			// than the loop index.
			final String sku = SKUS[i];
			Button button = new Button(this);
			button.setText(LABELS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (purchaseController.purchase(sku)) {
						finish();
					} else {
						Toast.makeText(DonationActivity.this, R.string.donation_not_made, Toast.LENGTH_SHORT).show();
					}
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
