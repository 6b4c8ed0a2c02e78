package au.com.dalvetra.wt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import au.com.dalvetra.android.sensor.ShakeDetector;
import au.com.dalvetra.android.sensor.ShakeDetectorListener;
import au.com.dalvetra.sn.OnShareToSocialNetworkListener;
import au.com.dalvetra.sn.android.SocialNetworkService;

/**
 * Owns the shake detector and the binding to the social network service for the controller.
 */
public class Services {
	private Controller controller;
	
	/**
	 * Shake detector
	 */
	private ShakeDetector shakeDetector;
	
	/**
	 * Check to see whether the service is initializing or not.
	 */
	private boolean serviceInitializing; 
	
	/**
	 * SN stands for social networks, which may include 
	 * twitter, facebook, etc.
	 */
	private boolean socialNetworkServiceBounded;
    private SocialNetworkService socialNetworkService;
    /**
     * The controller must implement OnShareToSocialNetworkListener, or the cast throws. Connecting
     * ends the initializing state.
     */
    private ServiceConnection snConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
        	socialNetworkService = ((SocialNetworkService.SocialNetworkBinder)service).getService();		
    		socialNetworkService.setOnShareToSocialNetworkListener((OnShareToSocialNetworkListener) controller);
    		
    		// now the service is initialized.
    		setServiceInitializing(false);
        }

        // A disconnect also ends the initializing state, so callers don't wait for a connection
        // that won't come. The bound flag stays set, so unbinding still happens.
        public void onServiceDisconnected(ComponentName className) {
        	 // This is called when the connection with the service has been
            // unexpectedly disconnected.
        	socialNetworkService = null;
        	
        	setServiceInitializing(false);
        }
    };

	public Services(Controller controller){
		this.controller = controller;
		shakeDetector = new ShakeDetector(controller.getContext());
		// The controller must implement ShakeDetectorListener, or this cast throws.
		shakeDetector.addListener((ShakeDetectorListener) controller);
		socialNetworkServiceBounded = false;
		socialNetworkService = null;
		
		setServiceInitializing(false);
	}
	
	/**
	 * The flag is set here and in the connection callbacks, so access goes through the instance
	 * lock.
	 */
	public synchronized boolean isServiceInitializing() {
		return serviceInitializing;
	}
	
	public synchronized void setServiceInitializing(boolean serviceInitializing) {
		this.serviceInitializing = serviceInitializing;
	}
	
	public void onResume() {
		shakeDetector.onResume();
	}
	
	public void onPause() {
		shakeDetector.onPause();
	}
	
	/**
	 * Binds the social network service asynchronously.
	 */
	void bindSocialNetworkService() {
		// Set before binding; it stays true until a connection callback clears it. The bound flag
		// is set as soon as the request is made.
		setServiceInitializing(true);
		
		controller.getContext().bindService(new Intent(controller.getContext(), SocialNetworkService.class), 
				snConnection, Context.BIND_AUTO_CREATE);
		socialNetworkServiceBounded = true;
	}
	
	/**
	 * Unbinds only while bound, so a second call does nothing.
	 */
	void doUnbindService() {
	    if (socialNetworkServiceBounded) {

	    	controller.getContext().unbindService(snConnection);
	    	socialNetworkServiceBounded = false;
	    }
	}
	
	public void onDestroy() {
		doUnbindService();
	}
	
	public SocialNetworkService getSocialNetworkService() {
		return socialNetworkService;
	}
	
	/**
	 * The service is null before it connects and after it disconnects; notifications are then
	 * dropped.
	 */
	public void onNetworkBackOn() {
		// notify the service
		if (socialNetworkService != null)
			socialNetworkService.onNetworkOnline();
	}
	
	public void onNetworkOffline() {
		// notify the service
		if (socialNetworkService != null)
			socialNetworkService.onNetworkOffline();
	}
}
