/*
 * A tappable text view that hands a login for SNTwitter.TYPE to the controller. setupComponents
 * must run before the first tap.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import au.com.dalvetra.sn.twitter.SNTwitter;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

/**
 * "Log in to Twitter" at the foot of the left drawer.
 */
public class LoginView extends TextView implements View.OnClickListener {
    private Controller controller;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.login_twitter);
        // The padding is in pixels and is not scaled for screen density.
        setPadding(28, 28, 28, 28);
        setOnClickListener(this);
    }

    public void setupComponents(Controller controller) {
        this.controller = controller;
    }

    /**
     * Signing in asks the network for a token, so it runs off the main thread.
     */
    @Override
    public void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.loginToSocialNetwork(SNTwitter.TYPE);
            }
        }, "Login").start();
    }
}
