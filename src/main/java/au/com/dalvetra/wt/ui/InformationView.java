/*
 * A single-line text view in the action bar. It shows either the page title or a status line, and
 * remembers the title's color so that later non-error lines use it again.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import au.com.dalvetra.wt.R;

/**
 * One line telling the page title, or what the app is doing: kind 0 "speak now", 1 an error, 2 no
 * connection, 3 the recognised input. Errors show in red.
 */
public class InformationView extends TextView {
    /**
     * The color for normal text. showTitle sets it from the theme, and showInfo uses it for every
     * kind except 1 and 2.
     */
    private int textColor = Color.BLACK;

    public InformationView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void showInfo(int kind, String text) {
        if (kind == 2) {
            // For kind 2 the given text is replaced by the no-connection string, so whatever the
            // caller passes is ignored.
            text = getResources().getString(R.string.no_connection);
        }
        setText(text);
        setTextColor(kind == 1 || kind == 2 ? Color.RED : textColor);
    }

    public void showTitle(String title, boolean lightTheme) {
        textColor = lightTheme ? Color.BLACK : Color.WHITE;
        setText(title);
        setTextColor(textColor);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
