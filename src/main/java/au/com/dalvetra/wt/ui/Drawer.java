/*
 * A LinearLayout base that adds only the mainList field and the standard view constructors, so
 * subclasses can be inflated from XML. mainList stays null until a subclass sets it.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A side drawer's content: a header and its main list, which the subclass finds once inflated.
 */
public class Drawer extends LinearLayout {
    protected ListView mainList;

    public Drawer(Context context) {
        super(context);
    }

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This constructor is marked for API level 11 and up.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Drawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
