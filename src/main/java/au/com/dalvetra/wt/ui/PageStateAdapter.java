/*
 * Pager adapter with exactly two pages, each a WikieTalkieFragment created by the factory for its
 * index, 0 or 1, with the controller.
 */
package au.com.dalvetra.wt.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import au.com.dalvetra.wt.Controller;

public class PageStateAdapter extends FragmentStatePagerAdapter {
	private Controller controller;
	
	public PageStateAdapter(FragmentManager fm, Controller controller) {
		super(fm);
		this.controller = controller;
	}

	@Override
	public Fragment getItem(int i) {    
		return WikieTalkieFragment.create(controller, i);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
