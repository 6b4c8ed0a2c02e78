package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid
 * for every item; only a test's own call to setPaid marks one paid.
 */
public class BillingService {

	private static final Set<String> paid = new HashSet<String>();

	public static synchronized boolean purchase(String packageName, String sku) {
		return paid.contains(packageName + "/" + sku);
	}

	public static synchronized void setPaid(String packageName, String sku) {
		paid.add(packageName + "/" + sku);
	}
}
