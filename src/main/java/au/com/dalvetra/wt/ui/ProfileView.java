/*
 * A text view with the user's name and, to its left, their picture. setupComponents must run
 * before a tap, which hands logout for SNTwitter.TYPE to the controller.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import au.com.dalvetra.sn.twitter.SNTwitter;
import au.com.dalvetra.wt.Controller;

/**
 * The signed-in Twitter user, with the picture, at the foot of the left drawer; a tap offers to
 * log out.
 */
public class ProfileView extends TextView implements View.OnClickListener {
    private Controller controller;

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(28, 28, 28, 28);
        // Both values are pixels: the padding around the text and the gap between picture and
        // name.
        setCompoundDrawablePadding(28);
        setOnClickListener(this);
    }

    public void setupComponents(Controller controller) {
        this.controller = controller;
    }

    public void setUserName(String name) {
        setText(name);
    }

    public void setUserImage(Bitmap bitmap) {
        // The picture is drawn at its own size on the left; each call replaces the previous
        // picture.
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    }

    @Override
    public void onClick(View v) {
        controller.logoutSocialNetwork(SNTwitter.TYPE);
    }
}
