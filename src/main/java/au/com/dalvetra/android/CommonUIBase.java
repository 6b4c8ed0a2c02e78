/*
 * Keeps the screen size last passed to setScreenSize, 0 by 0 until then, and leaves onBackKey to
 * subclasses; onBackKeyPressed quits the app when it returns false.
 */
package au.com.dalvetra.android;

/**
 * A UI that remembers the screen size it is given and may handle the back key.
 */
public abstract class CommonUIBase implements CommonUI {

	private int width;
	private int height;

	public void setScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * @return true when the UI used the back key itself
	 */
	public abstract boolean onBackKey();
}
