package com.soldenex.kerstbierfest2023;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    /**
     * Sets the toolbar as the action bar
     */
    private void activateToolbar() {
        // The toolbar is looked up once. If the layout has no app_bar, mToolbar stays null and the
        // lookup repeats on the next call.
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.app_bar);
            if (null != mToolbar) {
                setSupportActionBar(mToolbar);
            }
        }
    }

    /**
     * Sets the toolbar as the action bar and enables the home (up) button
     */
    void activateToolBarWithHomeEnabled() {
        activateToolbar();
        /*
         * Display a back navigation button in the action bar
         */
        if (mToolbar != null) {
            ActionBar myactionbar = getSupportActionBar();
            // Assumes setSupportActionBar has made the action bar available.
            myactionbar.setDisplayHomeAsUpEnabled(true);

        }

    }

    void setToolbarTitle(String title) {
// is the title longer than 25 characters?
        if (title.length() > 25) {
// split it
            String[] titles = Utility.splitSentence(title, 25);
            mToolbar.setTitle(titles[0]);
            mToolbar.setSubtitle(titles[1]);
        } else {
            mToolbar.setTitle(title);
            mToolbar.setSubtitle("");
        }
    }

    protected void setToolbarSubtitle(String subtitle) {
        mToolbar.setSubtitle(subtitle);
    }

    Toolbar getToolbar() {
        return mToolbar;
    }

}
