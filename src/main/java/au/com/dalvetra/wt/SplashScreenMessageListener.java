/*
 * Callbacks for app initialization done, background tasks starting and an ad loaded.
 */
package au.com.dalvetra.wt;

public interface SplashScreenMessageListener {
	public void onAppInitialized();
	public void startBackgroundTasks();
	public void onAdLoaded();
}
