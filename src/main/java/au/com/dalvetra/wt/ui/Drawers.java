/*
 * Builds and drives two side drawers inside one DrawerLayout. The constructor finds the layout in
 * the main view, inflates the left and right drawer layouts into their containers and looks up the
 * DrawerLeft and DrawerRight views. Only the left drawer is set up here; the right one is filled
 * later through getRightDrawer. The open, close and lock methods act on each side by gravity, and
 * the lock methods record their state for areLocked.
 */
package au.com.dalvetra.wt.ui;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class Drawers {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View mainUiView;
    private DrawerRight rightDrawer;
    private DrawerLeft leftDrawer;
    private boolean lockedRightDrawer, lockedLeftDrawer;

    public Drawers(Controller controller, View mainUi) {
        mainUiView = mainUi;
        lockedLeftDrawer = false;
        init(controller);
    }

    private void init(Controller controller) {
        drawerLayout = (DrawerLayout) mainUiView.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ViewGroup leftDrawerView = (ViewGroup) mainUiView.findViewById(R.id.left_drawer_view);
        ViewGroup rightDrawerView = (ViewGroup) mainUiView.findViewById(R.id.right_drawer_view);

        LayoutInflater factory = LayoutInflater.from(controller.getContext());
        factory.inflate(R.layout.drawer_left, leftDrawerView);
        // Inflating with the container as root attaches each layout to it, which is why the
        // findViewById calls below search the containers.
        factory.inflate(R.layout.drawer_right, rightDrawerView);

        leftDrawer = (DrawerLeft) leftDrawerView.findViewById(R.id.drawer_left);
        rightDrawer = (DrawerRight) rightDrawerView.findViewById(R.id.drawer_right);
        leftDrawer.setupComponents(controller);

        // With any other context no toggle is created, so drawerToggle stays null and
        // getActionBarDrawerToggle returns null.
        if (controller.getContext() instanceof SherlockFragmentActivity) {
            setupActionBarDrawerToggle((SherlockFragmentActivity) controller.getContext());
        }
    }

    public void setupActionBarDrawerToggle(final SherlockFragmentActivity activity) {
        // Both description strings use the empty_string resource. Opening or closing either drawer
        // invalidates the options menu, so the activity rebuilds it for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.drawable.ic_drawer,
                R.string.empty_string, R.string.empty_string) {
            public void onDrawerClosed(View view) {
                activity.supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                activity.supportInvalidateOptionsMenu();
            }
        };
        // The toggle becomes the layout's drawer listener, replacing any listener set before.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return drawerToggle;
    }

    public boolean isAnyDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public void closeDrawers() {
        closeLeftDrawer();
        closeRightDrawer();
    }

    public void closeRightDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    public void closeLeftDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void openLeftDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void lockRightDrawer() {
        // The drawer is closed first and then held closed, so swiping from the edge cannot open it
        // until unlockRightDrawer runs.
        closeRightDrawer();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        lockedRightDrawer = true;
    }

    public void lockLeftDrawer() {
        closeLeftDrawer();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        lockedLeftDrawer = true;
    }

    public void unlockLeftDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        lockedLeftDrawer = false;
    }

    public void unlockRightDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        lockedRightDrawer = false;
    }

    public DrawerRight getRightDrawer() {
        return rightDrawer;
    }

    public DrawerLeft getLeftDrawer() {
        return leftDrawer;
    }

    public void showNavigationDrawerIcon(boolean flag) {
        drawerToggle.setDrawerIndicatorEnabled(flag);
    }

    public void lockDrawers() {
        lockLeftDrawer();
        lockRightDrawer();
    }

    public boolean areLocked() {
        // True only when both sides are locked; locking one side alone leaves this false.
        return lockedRightDrawer && lockedLeftDrawer;
    }
}
