/*
 * Side drawer holding navigation commands (main page, random page, settings, quit, and an optional
 * donate button), an online-mode checkbox, and a Twitter login or profile panel. Views are looked
 * up only in setupComponents, which must run after inflation and before any click. onClick closes
 * the drawer for every view except the online-mode controls, then dispatches to the Controller.
 * The profile panel is shown when the Twitter network is authenticated or has cached info,
 * otherwise the login panel, and afterLogout switches back to login.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.dalvetra.android.utils.Base64;
import au.com.dalvetra.android.utils.Base64DecoderException;
import au.com.dalvetra.sn.SNBase;
import au.com.dalvetra.sn.SocialNetwork;
import au.com.dalvetra.sn.android.BitmapUtils;
import au.com.dalvetra.sn.twitter.SNTwitter;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

public class DrawerLeft extends RelativeLayout implements View.OnClickListener {
    
	protected static final String LOG_TAG = "DrawerLeft";

    private CheckBox cbxOnline;

	private Controller controller;

    private View cbxOnlineModeView;

	private View btnDonate;

    private View btnMain;

    private View btnRandom;

    private View btnSettings;

    private View btnQuit;

    private LoginView loginView;

    private ProfileView profileView;
	
	public DrawerLeft(Context context) {
		super(context);
		init();
	}

	public DrawerLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DrawerLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
	    // The online-mode controls leave the drawer open; every other click closes it before its
	    // action runs.
	    if (v != cbxOnlineModeView && v != cbxOnline) {
	        controller.getUi().closeDrawer();
	    }

	    if (v == btnMain) {
            controller.loadMainPage();
        } else if (v == btnQuit) {
            controller.quitOrRestart(false);
        } else if (v == btnRandom) {
            controller.loadRandomPage(12);
        } else if (v == btnSettings) {
            controller.showPreference();
        } else if (v == btnDonate) {
            controller.startDonationActivity();
        } else if (v == cbxOnlineModeView || v == cbxOnline) {
            // Read before any manual toggle below, so a container click flips the box from this
            // value.
            boolean checked = cbxOnline.isChecked();
            
            // in case user clicks on the whole container view
            if (v == cbxOnlineModeView)
                cbxOnline.setChecked(!checked);
            
            // The new checkbox state goes both to the runtime setting and to the stored
            // preference.
            controller.getSettings().setOnlineModePrefered(cbxOnline.isChecked());
            controller.getSettings().updatePreference("pref_online_mode_status", cbxOnline.isChecked());
        }
	}
	
	public void setupComponents(Controller controller) {
		this.controller = controller;
		LinearLayout commandContainer = (LinearLayout) findViewById(R.id.command_container);
		btnQuit = findViewById(R.id.btn_drawer_quit);
        btnQuit.setOnClickListener(this);
        btnSettings = findViewById(R.id.btn_drawer_settings);
        btnSettings.setOnClickListener(this);
        btnRandom = findViewById(R.id.btn_drawer_random);
        btnRandom.setOnClickListener(this);
        btnMain = findViewById(R.id.btn_drawer_main);
        btnMain.setOnClickListener(this);

        // The donate button is added only when the settings report no ad and donation is enabled.
        // It is inserted at index 3 of the command container. Otherwise btnDonate stays null and
        // never matches a clicked view.
        if (!controller.getSettings().hasAd() && controller.getSettings().toShowDonation()) {
        	LayoutInflater factory = LayoutInflater.from(controller.getContext());
        	View v = factory.inflate(R.layout.image_button_donate, null);
        	commandContainer.addView(v, 3);
            // Found through the drawer after the inflated view was attached, so
            // image_button_donate must carry the btn_drawer_donate id.
            btnDonate = findViewById(R.id.btn_drawer_donate);
            btnDonate.setOnClickListener(this);
        }

        cbxOnlineModeView = findViewById(R.id.cbx_drawer_live_mode);
        cbxOnline = (CheckBox) findViewById(R.id.cbx_live_mode);
        // In app mode 1 the row keeps the visibility its layout gives it. Other modes show it and
        // restore the saved preference.
        if (controller.getSettings().getAppMode() != 1) {
            cbxOnlineModeView.setVisibility(View.VISIBLE);
            cbxOnline.setChecked(controller.getSettings().isOnlineModePrefered());
        }
        cbxOnlineModeView.setOnClickListener(this);
        cbxOnline.setOnClickListener(this);
        
        loginView = (LoginView) findViewById(R.id.login_view);
        profileView = (ProfileView) findViewById(R.id.profile_view);
        SNBase sn = SocialNetwork.getInstance().getSocialNetwork(SNTwitter.TYPE);
        // A null network falls through to the login panel.
        if (sn != null && (sn.isAuthenticated() || sn.hasCachedInfo())) {
            updateProfile(sn);
        } else {
            showLoginView();
        }
	}
	
	private void showLoginView() {
	    loginView.setupComponents(controller);
	    loginView.setVisibility(VISIBLE);
	    profileView.setVisibility(GONE);
	}
	
	private void showProfileView() {
	    profileView.setupComponents(controller);
	    profileView.setVisibility(VISIBLE);
	    loginView.setVisibility(GONE);
	}
	
	public void onLoginVerified(int type) {
        loginView.setupComponents(controller);
    }
	
	public void updateProfile(final SNBase sn) {
	    showProfileView();
	    // The profile panel is made visible first. The name and image are filled in by a posted
	    // runnable, with the name formatted as "Alias (@handle)".
	    post(new Runnable() {
            @Override
            public void run() {
                String userName = sn.getUserAlias() + " (@" + sn.getUserName() + ")";
                profileView.setUserName(userName);
                
                Bitmap bitmap = null;
                // Decoding is attempted only for non-empty base64 text. A decoder error is logged,
                // and a null bitmap leaves the current image unchanged.
                if (sn.getUserInfo().getBase64EncodedImage().length() > 0) {
                    String base64Code = sn.getUserInfo().getBase64EncodedImage();
                    byte[] decodedBytes = null;
                    try {
                        decodedBytes = Base64.decode(base64Code);
                        bitmap = BitmapUtils.bytesToBitmap(decodedBytes);
                    } catch (Base64DecoderException e) {
                        Log.e(LOG_TAG, "can't decode user image");
                    }
                }
                if (bitmap != null) {
                    profileView.setUserImage(bitmap);
                }
            }});
	}

    public void afterLogout(int type) {
        showLoginView();
    }

}
