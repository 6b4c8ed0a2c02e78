package au.com.dalvetra.android;

/**
 * The interface fixes no units or valid range for width, height or orientation.
 */
public interface CommonUI {
	/**
	 * Set screen size manually.
	 */
	public abstract void setScreenSize( int width, int height);

	// set orientation
	public abstract void setOrientation(int orientation);
	
	public abstract int getWidth();
	
	public abstract int getHeight();

}
