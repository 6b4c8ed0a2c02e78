/*
 * Builds a ListViewItemAdapter over a two-string list and asks it for the cell at position 1,
 * which must be a TextView showing "b". Then clear() must empty the adapter while the caller's
 * list keeps both entries.
 */
package au.com.dalvetra.android.utils;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewItemAdapterTest {

	@Test
	public void cellsShowTheItemsAndClearLeavesTheList() {
		List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		ListViewItemAdapter<String> adapter = new ListViewItemAdapter<String>(list);
		// No view is passed for reuse, so the adapter has to create the cell itself inside the
		// FrameLayout parent.
		TextView cell = (TextView) adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("b", cell.getText().toString());

		adapter.clear();
		assertEquals(0, adapter.getCount());
		assertEquals(2, list.size());
	}
}
