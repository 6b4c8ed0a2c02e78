/*
 * Push-to-talk panel that inflates button_view and attaches itself as the touch listener of the
 * toggle and speak buttons. A press starts voice recognition through the Controller and swaps in
 * the pressed ring. A release or cancel restores the themed ring and stops recognition.
 * setupComponents must run before any touch, since onTouch and onActionUp both call the
 * controller. The pageLoading flag is read and written under this view's lock, so it can be set
 * from another thread.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

public class ButtonView extends LinearLayout implements View.OnTouchListener {
    
    private static final String LOG_TAG = "ButtonView";
    
    private Context context;
    
    private ToggleButton wikieTalkieButton;
    private ImageButton btnSpeak;

    private ProgressBar progressBar;
    
    /**
     * Set to true in initComponents; when false, presses in search mode 0 start nothing.
     */
    private boolean blueButtonEnabled;

    private boolean pageLoading;

    private Controller controller;
    
    public ButtonView(Context context) {
        super(context);
        this.context = context;
        initComponents();
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initComponents();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initComponents();
    }
    
    public void setController(Controller controller) {
        this.controller = controller;
    }
    
    private void initComponents() {
        LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.button_view, this);
        
        wikieTalkieButton = (ToggleButton) findViewById(R.id.wikie_talkie_btn);
        wikieTalkieButton.setOnTouchListener(this);
        
        btnSpeak = (ImageButton) findViewById(R.id.btn_speak);
        btnSpeak.setOnTouchListener(this);
        
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        enableBlueButton(true);
    }

    public void enableBlueButton(boolean ready) {
        blueButtonEnabled = ready;
    }

    public void setupComponents(Controller controller) {
        setController(controller);
        
        // Applies the themed ring at setup time. It needs the controller, so it has to follow
        // setController.
        onActionUp();
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }
    
    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    public synchronized boolean isPageLoading() {
        return pageLoading;
    }

    public synchronized void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        
        // In mode 0, a loading page or disabled button skips starting recognition, but a later
        // ACTION_UP or ACTION_CANCEL still restores the look below. API 7 and lower start the
        // native recognizer on press and consume every event.
        if (controller.getSettings().getSearchMode() == 0) {
            if (!isPageLoading() && blueButtonEnabled) {
                if (AndroidUtils.getAndroidVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controller.startNativeVoiceRecognizer();
                    }
                    return handled;
                } else {
                    // Press shows the pressed ring and starts recognition; release or cancel
                    // restores the ring and stops recognition.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onActionDown();
                        controller.startSpeechRecognition();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        onActionUp();
                    }
                    return handled;
                }
            }
        } else {
            // In any other search mode, every press shows the pressed ring and starts the native
            // recognizer, whatever the loading or enabled state. The event then falls through
            // below. For example, ACTION_DOWN in mode 1 starts recognition and returns false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onActionDown();
                controller.startNativeVoiceRecognizer();
            }
        }
        
        // Only ACTION_UP and ACTION_CANCEL are reported as consumed here; other events return false.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onActionUp();
            handled = true;
        } else {
            handled = false;
        }
        
        return handled;
    }

    private void onActionDown() {
        wikieTalkieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_ring_pressed));
    }
    
    private void onActionUp() {
        // The light theme gets the light ring and every other case gets the dark one.
        if (controller.getSettings().isLightThemeUsed()) {
            wikieTalkieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_ring_light));
        } else {
            wikieTalkieButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_ring_dark));
        }
        // Runs on every release or cancel, so stopSpeechRecognition is called even after a press
        // that started the native recognizer.
        controller.stopSpeechRecognition();
    }

}
