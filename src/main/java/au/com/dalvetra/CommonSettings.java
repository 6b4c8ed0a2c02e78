/*
 * Keeps the landscape flag as one static value shared by every settings object and subclass.
 */
package au.com.dalvetra;

import java.util.Observable;

/**
 * Settings shared by every platform; observers hear of changes.
 */
public class CommonSettings extends Observable {

	protected static boolean landscapeMode;

	public static void setIsLandscapeMode(boolean landscape) {
		landscapeMode = landscape;
	}
}
