/*
 * Builds the app's startup screen: the constructor inflates the main layout into this
 * LinearLayout, and setupComponents then finds the search, suggestion, tab, abstract, toolbar and
 * sliding-panel children by id, hands each the controller, adds a newly made ButtonView to the
 * action frame and registers this view with the UI. Until setupComponents runs, every child field
 * is null, so the getters return null and the other methods fail. After setup, the methods pass
 * calls on to those children, such as switching between the suggestion list and the body view or
 * collapsing the button panel.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.dalvetra.wiki.wiki.WikiAbstract;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * initial layout to display, menus, search view, suggestion view, results, etc
 *
 */
public class StartupView extends LinearLayout {

    private static final String LOG_TAG = StartupView.class.getSimpleName();
    private Controller controller;


    /**
     * The construction arguments are kept so that setupComponents can build the ButtonView with
     * the same context, attributes and style.
     */
    private Context context;
    private AttributeSet attrs;
    private int defStyle;

    private SearchView searchView;
    private ButtonView buttonView;
    private SuggestionView suggestionView;
    private MixedTabView mixedTabView;
    private AbstractView abstractView;

    private TextView tvHint;
    private FrameLayout actionFrame;
    private ToolbarRight toolbarRight;
    private ToolbarLeft toolbarLeft;
    private ViewGroup bodyView;
    private SlidingUpPanelLayout buttonPane;
    private ViewGroup slidingButtonLayout;
    private UI ui;

    public StartupView(Context context) {
        super(context);
        // -1 marks that no style was given; setupComponents reads it to pick the ButtonView
        // constructor.
        init(context, null, -1);
    }

    public StartupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StartupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.attrs = attrs;
        this.defStyle = defStyle;

        this.context = context;

        //If we are using XML to inflate a view, we must use this method:
        LayoutInflater factory = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this view, which is
        // what lets the findViewById calls in setupComponents find them.
        factory.inflate(R.layout.wikie_talkie, this);

    }

    public void setController(Controller controller)
    {
        this.controller = controller;
    }

    public void setupComponents(Controller theController) {
        // The controller is stored first because each child setup below reads the field rather
        // than the argument.
        setController(theController);

        // search view
        searchView = (SearchView)findViewById(R.id.wiki_nav_bar);
        searchView.setupComponents(controller);

        // sugegstion view and search result
        bodyView = (ViewGroup) findViewById(R.id.body_view);
        suggestionView = (SuggestionView) findViewById(R.id.suggestion_view);
        suggestionView.setupComponents(controller);
        mixedTabView = (MixedTabView) findViewById(R.id.mixed_tab_view);
        mixedTabView.setupComponents(controller);

        // article abstract
        actionFrame = (FrameLayout) findViewById(R.id.action_container);
        abstractView = (AbstractView) findViewById(R.id.abstract_view);
        abstractView.setupComponents(controller);

        buttonPane = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        slidingButtonLayout = (ViewGroup) findViewById(R.id.button_drag_view);


        // The sliding button layout is hidden only when neither a voice recognition service nor a
        // recognition activity is reported; either one alone keeps it.
        boolean hasNoVoiceRecognitionCapability =
                !controller.getSettings().hasVoiceRecognitionService()
                        && !controller.getSettings().hasVoiceRecoginitionActivity();
                if (hasNoVoiceRecognitionCapability) {
            slidingButtonLayout.setVisibility(View.GONE);
        } else {
            buttonPane.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelExpanded(View panel) {

                }

                @Override
                public void onPanelCollapsed(View panel) {

                }

                @Override
                public void onPanelAnchored(View panel) {

                }

                @Override
                public void onPanelHidden(View panel) {

                }
            });
        }

        // For example, a view built with the one- or two-argument constructor has defStyle -1, so
        // the two-argument ButtonView constructor is used; any style of 0 or more is passed on.
        if( defStyle > -1 )
        {
            buttonView = new ButtonView(context, attrs, defStyle);
        }
        else
        {
            buttonView = new ButtonView(context, attrs);
        }
        buttonView.setupComponents(controller);

        // The button view is made in code rather than inflated, so it appears only once it is
        // added to the action frame here.
        actionFrame.addView(buttonView);

        tvHint = (TextView)findViewById(R.id.tv_wikie_talkie_hint);

        toolbarRight = (ToolbarRight) findViewById(R.id.toolbar_right);
        toolbarRight.setupComponents(controller);
        toolbarLeft = (ToolbarLeft) findViewById(R.id.toolbar_left);
        toolbarLeft.setupComponents(controller);

        // With no UI from the controller, this view is not registered and the hint stays visible.
        ui = controller.getUi();
        if (ui != null) {
            ui.setMainView(this);
            // The hint is hidden only in portrait with a screen height of 480 or less: a portrait
            // height of 480 hides it, 481 keeps it, and any landscape height keeps it.
            if (tvHint != null && Configuration.ORIENTATION_PORTRAIT == ui.getOrientation() && ui.getScreenHeight() <= 480) {
                tvHint.setVisibility(View.GONE);
            }
        }
    }

    public void setButtonView(ButtonView buttonView) {
        this.buttonView = buttonView;
    }

    public ButtonView getButtonView() {
        return buttonView;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    public void updateAbstract(WikiAbstract currentAbs) {
        abstractView.setAbstract(currentAbs);
    }

    public void hideArticleReadyHint() {
        toolbarRight.hideArticleReadyIcon();
    }

    public void showArticleReadyHint() {
        toolbarRight.showArticleReadyIcon();
    }

    public void setInputText(String speech) {
        searchView.setText(speech);
    }

    public ToolbarRight getToolbarRight() {
        return toolbarRight;
    }

    public ToolbarLeft getToolbarLeft() { return toolbarLeft; }

    public SuggestionView getSuggestionView() {
        return suggestionView;
    }

    /**
     * Exactly one of the suggestion list and the body view is visible after this call; true shows
     * suggestions, false shows the body.
     */
    public void showSuggestionView(boolean b) {
        if (b) {
            suggestionView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            suggestionView.setVisibility(View.GONE);
        }
    }

    public boolean isSuggestionViewShowing() {
        return suggestionView.getVisibility() == View.VISIBLE;
    }

    public MixedTabView getMixedTabView() {
        return mixedTabView;
    }

    /**
     * Reads the visibility of the whole sliding layout; collapse and expand below do nothing while
     * it is not VISIBLE.
     */
    public boolean isButtonPanelShowing() {
        return buttonPane.getVisibility() == View.VISIBLE;
    }

    public void collapseButtonPanel() {
        if (isButtonPanelShowing()) {
            buttonPane.collapsePanel();
        }
    }

    public void expandButtonPanel() {
        if (isButtonPanelShowing()) {
            buttonPane.expandPanel();
        }
    }

    public AbstractView getAbstractView() {
        return abstractView;
    }
}
