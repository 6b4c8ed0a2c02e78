package au.com.dalvetra.android.purchase;

import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {

	@Test
	public void donationStaysUnpaid() {
		assertFalse(new PurchaseController(RuntimeEnvironment.getApplication()).purchase("donate_1_dollar"));
	}
}
