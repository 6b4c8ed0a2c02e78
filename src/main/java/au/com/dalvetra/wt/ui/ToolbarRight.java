/*
 * Holds the article-ready icon. setupComponents stores the controller and finds the icon among
 * this layout's children; it must run before the show and hide methods, which only change the
 * icon's visibility. Clicking the icon clears the article-ready hint through the UI and then
 * switches to the full article view.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

public class ToolbarRight extends LinearLayout {

    private Controller controller;
    private ImageView ivArticleReady;

    public ToolbarRight(Context context) {
        super(context);
        init();
    }

    public ToolbarRight(Context context, AttributeSet attrs) {
        super (context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ToolbarRight(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        init();
    }

    private void init() {
        // do nothing
    }

    public void setController(Controller controller)
    {
        this.controller = controller;
    }

    public void setupComponents(Controller theController) {
        setController(theController);

        ivArticleReady = (ImageView) findViewById(R.id.iv_article_ready);
        ivArticleReady.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is removed before navigating, and the UI is fetched from the controller
                // on each click rather than held.
                controller.getUi().removeFullArticleReadyHint();
                controller.getUi().goToFullArticleView();
            }
        });

    }

    public void hideArticleReadyIcon() {
        ivArticleReady.setVisibility(GONE);
    }

    public void showArticleReadyIcon() {
        ivArticleReady.setVisibility(VISIBLE);
    }
}
