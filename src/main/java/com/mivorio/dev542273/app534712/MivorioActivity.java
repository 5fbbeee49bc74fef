package com.mivorio.dev542273.app534712;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's layout, its action bar title and Up navigation to the
 * parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    /**
     * Class names of the screens that Up may return to, tried in order.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Style that a detail screen applies over the app's theme.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedWithBackgroundImage;
    }

    /**
     * Sets the screen's layout; called from onCreate, so the screens can find their views right
     * after super.onCreate.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style has to be on the theme before any view is made.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isToolbarEnabled()) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Parents are loaded by name, like the galleries load their viewers; the first one
            // that loads is started, and the screens above it are closed.
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent intent = new Intent(this, Class.forName(className));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                } catch (ClassNotFoundException e) {
                    // try the next one
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether the app runs with a given theme, the one named by the app_theme setting.
     */
    public static class ThemeChecker {

        public boolean hasTheme(Activity activity, String theme) {
            return theme.equals(activity.getString(R.string.app_theme));
        }
    }
}
