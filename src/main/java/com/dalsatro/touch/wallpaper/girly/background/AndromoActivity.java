/*
 * Defines the hooks each screen fills in, plus the lifecycle steps that use them. onCreate calls
 * setupLayout right after the superclass, so the content view exists before a subclass looks up
 * its views in its own onCreate. setupToolbar reads the title hook, and a subclass must call it
 * itself after super.onCreate. PinnedState reads a flag from the private "pinned_state"
 * preferences. Nothing shown here reads that flag together with the isPinned hook.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/** Base of the app's screens: it sets up the layout and the action bar from the screen's hooks. */
public abstract class AndromoActivity extends AppCompatActivity {

  /** Whether a screen is pinned, kept in the app's preferences under the screen's key. */
  public static class PinnedState {
    /**
     * A key that was never stored reads as false, so a screen counts as unpinned by default.
     */
    public boolean isPinned(Context context, String key) {
      return context.getSharedPreferences("pinned_state", Context.MODE_PRIVATE).getBoolean(key, false);
    }
  }

  protected abstract boolean isDetailEnabled();

  public abstract String[] getActivityClasses();

  protected abstract String getScreenName();

  protected abstract String getTitleText();

  protected abstract boolean isPinned();

  protected abstract void setupLayout();

  /**
   * The body is empty here and onCreate never calls it, so a screen that wants ads has to override
   * it and call it.
   */
  public void setupAds() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupLayout();
  }

  /**
   * When getSupportActionBar gives null, for example under a theme without an action bar, no title
   * is set and no error is raised.
   */
  protected void setupToolbar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getTitleText());
    }
  }
}
