/*
 * Holds the text-to-speech toggle. setupComponents must run first: it stores the controller, finds
 * the toggle among this layout's children, wires its click handler and sets the toggle from the
 * saved setting. A click reports the new state to the controller. updateTtsIcon only changes the
 * toggle's checked state and background, and showTtsStatus shows or hides the toggle depending on
 * whether the controller reports a TTS service.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

public class ToolbarLeft extends LinearLayout {

    private Controller controller;
    private ToggleButton tbTtsStatus;

    public ToolbarLeft(Context context) {
        super(context);
        init();
    }

    public ToolbarLeft(Context context, AttributeSet attrs) {
        super (context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ToolbarLeft(Context context, AttributeSet attrs, int defStyle) {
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

        tbTtsStatus = (ToggleButton) findViewById(R.id.tb_tts_status);
        tbTtsStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked here is the state the user just chose.
                if(tbTtsStatus.isChecked())
                {
                    updateTtsIcon(true);
                    controller.enableTTS(true);
                }
                else
                {
                    updateTtsIcon(false);
                    controller.enableTTS(false);
                }
            }
        });

        // The background and the toggle's checked state follow the saved setting.
        updateTtsIcon(controller.getSettings().isTtsOn());
    }

    /**
     * Setting the checked state does not fire the click listener, so this call never reaches
     * controller.enableTTS; only a user click does.
     */
    public void updateTtsIcon(boolean ttsOn) {
        tbTtsStatus.setChecked(ttsOn);
        if (ttsOn) {
            tbTtsStatus.setBackgroundResource(R.drawable.tts_on);
        } else {
            tbTtsStatus.setBackgroundResource(R.drawable.tts_off);
        }
    }

    public void showTtsStatus() {
        if (controller.isTtsServiceAvailable()) {
            tbTtsStatus.setVisibility(VISIBLE);
        } else {
            tbTtsStatus.setVisibility(GONE);
        }
    }

}
