/*
 * All constructors share init. It sets vertical order and puts an indeterminate horizontal bar
 * first, so content from XML or addContentView always comes below it.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical container whose first child is a progress bar, hidden until showProgressBar. Content
 * follows it, from the layout or from addContentView.
 */
public class ViewContainerWithProgressBar extends LinearLayout {
    private ProgressBar progressBar;

    public ViewContainerWithProgressBar(Context context) {
        super(context);
        init(context);
    }

    public ViewContainerWithProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ViewContainerWithProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The horizontal style with indeterminate mode gives a moving strip instead of a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // The bar is added in the constructor, before inflation adds the layout's children, so it
        // is always child 0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates the layout into this view, after what it holds already.
     */
    public void addContentView(int layoutRes) {
        // Passing this view as the root attaches the inflated views directly to it.
        LayoutInflater.from(getContext()).inflate(layoutRes, this);
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
