/*
 * Hosts the kids browser screen: a toolbar with a search action, a navigation drawer and one
 * content frame whose fragment is swapped between the home list, the browser, a previews screen
 * and pages opened from the drawer. Drawer choices go through setFragment, which pops the back
 * stack before placing each new page. The fields mOtherFragment, mBackEnabled and
 * mCurrentFragmentId record what is shown, and onBackPressed and the toolbar button act on them.
 * Child and adult modes decide which drawer items and search are visible. Leaving child mode from
 * the drawer shows a PasswordDialog, while enableAdultMode switches directly. UI state is saved in
 * onSaveInstanceState and read back in onCreate, before setMode reapplies the mode.
 */
package com.meldaro.kidsbrowser;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.fragments.AboutFragment;
import com.meldaro.kidsbrowser.fragments.BrowserFragment;
import com.meldaro.kidsbrowser.fragments.ListControlFragment;
import com.meldaro.kidsbrowser.fragments.MainFragment;
import com.meldaro.kidsbrowser.fragments.OurAppsFragment;
import com.meldaro.kidsbrowser.fragments.PasswordDialog;
import com.meldaro.kidsbrowser.fragments.SettingsFragment;
import com.meldaro.kidsbrowser.fragments.SitesPreviewFragment;
import com.meldaro.kidsbrowser.fragments.UsersPreviewsFragment;
import com.meldaro.kidsbrowser.utils.Config;
import com.meldaro.kidsbrowser.utils.Utils;

public class BrowserActivity extends AppCompatActivity {

  /**
   * Bundle keys for the state written in onSaveInstanceState and read back in onCreate. Each key
   * is prefixed with the class name so it stays distinct from other keys in the same Bundle.
   */
  private static final String SAVE_STATE_CURRENT_FRAGMENT_ID = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_CURRENT_FRAGMENT_ID";
  private static final String SEARCH_STRING = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SEARCH_STRING";
  private static final String SEARCH_VIEW_EXPANDED = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SEARCH_VIEW_EXPANDED";
  private static final String SAVE_STATE_BACK_ENABLED = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_BACK_ENABLED";
  private static final String SAVE_STATE_DRAWER_OPENED = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_DRAWER_OPENED";
  private static final String SAVE_STATE_DRAWER_CLOSE_CALLBACK_TAG = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_DRAWER_CLOSE_CALLBACK_TAG";
  private static final String SAVE_STATE_OTHER_FRAGMENT_SHOWN = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_OTHER_FRAGMENT_SHOWN";
  private static final String SAVE_STATE_SEARCH_ICON_SHOWN = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_SEARCH_ICON_SHOWN";
  private static final String SAVE_STATE_MODE = "com.meldaro.kidsbrowser" +
          ".BrowserActivity.SAVE_STATE_MODE";

  /**
   * Text typed in the expanded search view, kept so a recreated activity can refill the query. It
   * is reset to empty whenever the search action expands or collapses.
   */
  private String mSearchString = "";
  private DrawerLayout mDrawerLayout;
  private ActionBarDrawerToggle mDrawerToggle;
  private NavigationView mNavigationView;
  /**
   * Drawer menu item id of the page treated as current. setFragment compares against it to skip
   * reopening the same page, and switchMode uses it to decide how to leave an adult-only page.
   */
  private int mCurrentFragmentId;
  /**
   * Whether the search action view was expanded. It is saved across recreation so
   * onPrepareOptionsMenu can expand it again.
   */
  private boolean mSearchViewExpanded;
  /**
   * True while the toolbar navigation button acts as Back instead of toggling the drawer.
   * enableBackToolbarButton sets it and disableBackToolbarButton clears it.
   */
  private boolean mBackEnabled;
  private boolean mDrawerOpened;
  private Toolbar mToolbar;
  /**
   * True when the browser or previews replaced MainFragment, or when home was chosen but no
   * MainFragment was found. onBackPressed then reopens MainFragment instead of popping the back
   * stack.
   */
  private boolean mOtherFragment;
  /**
   * Defaults to true so the first menu preparation may show search. enableSearch still hides it in
   * child mode.
   */
  private boolean mSearchIconShown = true;
  /**
   * Tag of a fragment whose DrawerCloseCallback.perform() runs once the drawer settles idle. It is
   * cleared after the call, or by setFragment when the chosen page is already current.
   */
  private String mDrawerCloseCallbackTag;

  // 0 - child mode, 1 - adult mode
  private int mCurrentMode = Config.CHILD_MODE;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser);

    // Called only for its side effect; the returned helper is discarded here.
    DBHelper.getHelper(this);

    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    initNavigationView(findViewById(R.id.nav_view));
    initDrawerLayout(findViewById(R.id.nav_drawer), mToolbar);

    // After each back-stack change, the key_user_list_changed flag is consumed. It is reset to
    // false whenever it was set, and MainFragment reloads only if it is the fragment now in
    // content_frame. If another page is on top at that moment, the flag is still cleared and no
    // reload happens.
    getSupportFragmentManager().addOnBackStackChangedListener(
            new FragmentManager.OnBackStackChangedListener() {
              @Override
              public void onBackStackChanged() {
                Fragment currentFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(BrowserActivity.this);
                boolean userListChanged = sharedPreferences.getBoolean(getString(R.string
                        .key_user_list_changed), false);

                if(userListChanged){
                  // commit() writes the cleared flag synchronously, before the reload below
                  // starts.
                  sharedPreferences.edit().putBoolean(
                          getString(R.string.key_user_list_changed), false).commit();
                }
                if (currentFragment != null && currentFragment instanceof MainFragment
                        && userListChanged) {
                  ((MainFragment) currentFragment).loadData();
                }
              }
            }
    );
    // On a fresh start, MainFragment is placed without keeping the shown fragment and becomes the
    // home page id. On recreation, FragmentManager restores the fragments itself, so only these
    // fields are read back; the fragment id defaults to home if absent.
    if (savedInstanceState == null) {
      replaceFragment(MainFragment.class, null, R.id.nav_home_id,
              MainFragment.TAG);
    } else {
      mCurrentFragmentId = savedInstanceState
              .getInt(SAVE_STATE_CURRENT_FRAGMENT_ID, R.id.nav_home_id);
      mSearchViewExpanded = savedInstanceState.getBoolean(SEARCH_VIEW_EXPANDED);
      mSearchString = savedInstanceState.getString(SEARCH_STRING);
      mDrawerOpened = savedInstanceState.getBoolean(SAVE_STATE_DRAWER_OPENED);
      mBackEnabled = savedInstanceState.getBoolean(SAVE_STATE_BACK_ENABLED);
      mOtherFragment = savedInstanceState.getBoolean(SAVE_STATE_OTHER_FRAGMENT_SHOWN);
      mSearchIconShown = savedInstanceState.getBoolean(SAVE_STATE_SEARCH_ICON_SHOWN);
      mDrawerCloseCallbackTag = savedInstanceState.getString(SAVE_STATE_DRAWER_CLOSE_CALLBACK_TAG);
      mCurrentMode = savedInstanceState.getInt(SAVE_STATE_MODE);
    }
    // The drawer starts unlocked; setMode then reapplies titles, drawer items and toolbar
    // background for the restored mode.
    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    setMode(mCurrentMode);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(SAVE_STATE_CURRENT_FRAGMENT_ID, mCurrentFragmentId);
    outState.putBoolean(SEARCH_VIEW_EXPANDED, mSearchViewExpanded);
    outState.putString(SEARCH_STRING, mSearchString);
    outState.putBoolean(SAVE_STATE_DRAWER_OPENED, mDrawerOpened);
    outState.putBoolean(SAVE_STATE_BACK_ENABLED, mBackEnabled);
    outState.putBoolean(SAVE_STATE_OTHER_FRAGMENT_SHOWN, mOtherFragment);
    // Saves the search item's actual visibility, so whatever enableSearch last set survives
    // recreation.
    outState.putBoolean(SAVE_STATE_SEARCH_ICON_SHOWN, mToolbar.getMenu().findItem(R.id.search)
            .isVisible());
    outState.putString(SAVE_STATE_DRAWER_CLOSE_CALLBACK_TAG, mDrawerCloseCallbackTag);
    outState.putInt(SAVE_STATE_MODE, mCurrentMode);
  }

  private void initNavigationView(View navView) {
    mNavigationView = (NavigationView) navView;
    // Each selection closes the drawer first. Page entries open over home through addFragment,
    // which hides search and turns the toolbar button into Back.
    mNavigationView
            .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
              @Override
              public boolean onNavigationItemSelected(MenuItem menuItem) {
                boolean consumed = true;
                closeDrawer();
                int itemId = menuItem.getItemId();
                switch (itemId) {
                  // Home pops the page added on top. If MainFragment is not found by its tag,
                  // because the browser or previews replaced it, the toolbar is hidden and
                  // mOtherFragment is set; otherwise search is shown again.
                  case R.id.nav_home_id:
                    MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
                            .findFragmentByTag(MainFragment.TAG);
                    if (mainFragment == null) {
                      mOtherFragment = true;
                      mToolbar.setVisibility(View.GONE);
                    } else {
                      enableSearch(true);
                    }
                    disableBackToolbarButton();
                    getSupportFragmentManager().popBackStack();
                    mCurrentFragmentId = itemId;
                    break;
                  case R.id.nav_list_controll_id:
                    // List control and our apps register their tag so that their perform() runs
                    // after the drawer finishes closing. Settings and about register none.
                    mDrawerCloseCallbackTag = ListControlFragment.TAG;
                    addFragment(ListControlFragment.class, null, itemId,
                            ListControlFragment.TAG);
                    break;
                  case R.id.nav_our_apps_id:
                    mDrawerCloseCallbackTag = OurAppsFragment.TAG;
                    addFragment(OurAppsFragment.class, null, itemId,
                            OurAppsFragment.TAG);
                    break;
                  case R.id.nav_settings_id:
                    addFragment(SettingsFragment.class, null, itemId,
                            SettingsFragment.TAG);
                    break;
                  case R.id.nav_about_id:
                    addFragment(AboutFragment.class, null, itemId,
                            AboutFragment.TAG);
                    break;
                  case R.id.mode_id:
                    switchMode();
                    break;
                  default:
                    // Unknown ids return false, so the navigation view does not display them as
                    // the selected item.
                    consumed = false;
                    break;
                }
                return consumed;
              }
            });
    mNavigationView.setCheckedItem(mCurrentFragmentId);
  }

  /**
   * Pushes the current mode to the previews and browser fragments, found by tag, with the same 200
   * used for the toolbar transitions. A fragment that is not present is skipped.
   */
  public void setModeForOtherFragments(){
    SitesPreviewFragment sitesPreviewFragment =
            (SitesPreviewFragment) getSupportFragmentManager()
                    .findFragmentByTag(SitesPreviewFragment.TAG);
    if(sitesPreviewFragment != null) {
      sitesPreviewFragment.setMode(mCurrentMode, 200);
    }
    BrowserFragment browserFragment = (BrowserFragment) getSupportFragmentManager()
            .findFragmentByTag(BrowserFragment.TAG);

    if(browserFragment != null) {
      browserFragment.setMode(mCurrentMode, 200);
    }
  }

  /**
   * Switches straight to adult mode without the dialog. It runs the toolbar background's
   * TransitionDrawable forward over 200 ms and shows the adult drawer entries, which also shows
   * search on home.
   */
  public void enableAdultMode() {
    mCurrentMode = Config.ADULT_MODE;
    mNavigationView.getMenu().findItem(R.id.mode_id).setTitle(R.string.child_mode);
    TransitionDrawable transitionDrawable = (TransitionDrawable) mToolbar.getBackground();
    transitionDrawable.startTransition(200);
    mToolbar.setTitle(R.string.adult_mode);
    showAdultMenu(true);
  }

  /**
   * From child mode, only a PasswordDialog is shown: the mode stays unchanged, and the final
   * setModeForOtherFragments resends child mode. From adult mode it switches back at once,
   * reversing the background transition, then leaves any adult-only page. Home reopens
   * MainFragment if the browser or previews replaced it, and list control, settings or our apps
   * are closed through onBackPressed. Each adult branch returns after notifying the fragments, so
   * the last line runs only for child mode.
   */
  public void switchMode() {
    MenuItem modeItem = mNavigationView.getMenu().findItem(R.id.mode_id);
    TransitionDrawable transitionDrawable;
    switch (mCurrentMode) {
      case Config.CHILD_MODE:
        PasswordDialog passwordDialog = new PasswordDialog();
        passwordDialog.show(getSupportFragmentManager(),
                PasswordDialog.TAG);
        break;
      case Config.ADULT_MODE:
        mCurrentMode = Config.CHILD_MODE;
        modeItem.setTitle(R.string.adult_mode);
        showAdultMenu(false);
        mToolbar.setTitle(R.string.child_mode);
        transitionDrawable = (TransitionDrawable) mToolbar.getBackground();
        transitionDrawable.reverseTransition(200);
        switch (mCurrentFragmentId) {
          case R.id.nav_home_id:
            if(getSupportFragmentManager()
                    .findFragmentByTag(MainFragment.TAG) == null) {
              openMainFragment();
            }
            setModeForOtherFragments();
            return;
          case R.id.nav_list_controll_id:
          case R.id.nav_settings_id:
          case R.id.nav_our_apps_id:
            onBackPressed();
            setModeForOtherFragments();
            return;
          default:
            setModeForOtherFragments();
            return;
        }
    }
    setModeForOtherFragments();
  }

  /**
   * Applies a mode without animation. In the shown calls it receives mCurrentMode, so the branch
   * taken matches the mode being applied. Child leaves the background drawable at its first layer.
   */
  public void setMode(int mode) {
    MenuItem modeItem = mNavigationView.getMenu().findItem(R.id.mode_id);
    TransitionDrawable transitionDrawable;
    switch (mCurrentMode) {
      case Config.CHILD_MODE:
        mCurrentMode = mode;
        modeItem.setTitle(R.string.adult_mode);
        showAdultMenu(false);
        getSupportActionBar().setTitle(R.string.child_mode);
        break;
      case Config.ADULT_MODE:
        mCurrentMode = mode;
        modeItem.setTitle(R.string.child_mode);
        transitionDrawable = (TransitionDrawable) mToolbar.getBackground();
        // A zero duration makes the background jump straight to its adult layer, with no visible
        // animation after restore.
        transitionDrawable.startTransition(0);
        showAdultMenu(true);
        getSupportActionBar().setTitle(R.string.adult_mode);
        break;
    }
  }

  public boolean isChildMode() {
    return mCurrentMode == Config.CHILD_MODE;
  }

  /**
   * Shows or hides the four adult-only drawer entries together. Search is touched only while home
   * is current, because other pages hide it through addFragment.
   */
  public void showAdultMenu(boolean isShow) {
    MenuItem ourApps = mNavigationView.getMenu().findItem(R.id.nav_our_apps_id);
    ourApps.setVisible(isShow);
    MenuItem about = mNavigationView.getMenu().findItem(R.id.nav_about_id);
    about.setVisible(isShow);
    MenuItem settings = mNavigationView.getMenu().findItem(R.id.nav_settings_id);
    settings.setVisible(isShow);
    MenuItem listControll = mNavigationView.getMenu().findItem(R.id.nav_list_controll_id);
    listControll.setVisible(isShow);
    if (mCurrentFragmentId == R.id.nav_home_id) {
      enableSearch(isShow);
    }
  }

  public String getDrawerCloseCallbackTag() {
    return mDrawerCloseCallbackTag;
  }

  public void setDrawerCloseCallbackTag(String drawerCloseCallbackTag) {
    mDrawerCloseCallbackTag = drawerCloseCallbackTag;
  }

  private void initDrawerLayout(View drawerLayout, final Toolbar toolbar) {
    mDrawerLayout = (DrawerLayout) drawerLayout;
    // The toggle's open and close callbacks keep mDrawerOpened in step with the drawer. The
    // toolbar click handler below reads that flag, because it replaces the toggle's own click
    // handling.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open_drawer,
            R.string.close_drawer) {
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        mDrawerOpened = true;
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        mDrawerOpened = false;
      }

      @Override
      public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        if (newState == DrawerLayout.STATE_IDLE) {
          mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
          if (mDrawerCloseCallbackTag != null) {
            DrawerCloseCallback callbackFragment = (DrawerCloseCallback) getSupportFragmentManager()
                    .findFragmentByTag(mDrawerCloseCallbackTag);
            if (callbackFragment != null) {
              callbackFragment.perform();
              mDrawerCloseCallbackTag = null;
            }
          }
        }
      }
    };
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    mDrawerToggle.syncState();
    // The navigation button acts as Back while a page is open on top. Otherwise it closes the
    // drawer if it is open, or opens it.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mBackEnabled) {
          onBackPressed();
        } else if (mDrawerOpened) {
          mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
          mDrawerLayout.openDrawer(GravityCompat.START);
        }
      }
    });
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Re-syncs the drawer icon after restore, and brings back the up arrow if mBackEnabled was
    // restored as true.
    mDrawerToggle.syncState();
    if (mBackEnabled) {
      enableBackToolbarButton();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    // Runs on every menu invalidation, so the old listener is detached first and a fresh one is
    // built. The listener is attached only while the search view is expanded.
    final MenuItem searchItem = menu.findItem(R.id.search);
    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setOnQueryTextListener(null);

    final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
      // When the view was not expanded as this listener was built, the first text change it
      // receives is skipped. After a restore with an expanded view, setQuery runs before the
      // listener is attached, so the restored text is not overwritten.
      private boolean mFirstOpening = !mSearchViewExpanded;

      @Override
      public boolean onQueryTextSubmit(String query) {
        search(query);
        MenuItemCompat.collapseActionView(searchItem);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        if (mFirstOpening) {
          mFirstOpening = false;
        } else {
          mSearchString = newText;
        }
        return true;
      }
    };

    // Re-expands the restored search and refills the saved query without submitting it.
    if (mSearchViewExpanded) {
      MenuItemCompat.expandActionView(searchItem);
      searchView.setQuery(mSearchString, false);
      searchView.setOnQueryTextListener(onQueryTextListener);
    }

    // Expanding and collapsing both clear mSearchString, so each new expansion starts empty. Only
    // the expanded view carries the query listener.
    MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener
            () {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        searchView.setOnQueryTextListener(onQueryTextListener);
        mSearchViewExpanded = true;
        mSearchString = "";
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        searchView.setOnQueryTextListener(null);
        mSearchViewExpanded = false;
        mSearchString = "";
        return true;

      }
    });
    searchItem.setVisible(mSearchIconShown);
    enableSearch(mSearchIconShown);
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Reuses an open browser for the query, or opens one when none is found by tag.
   */
  public void search(String query) {
    BrowserFragment browserFragment = (BrowserFragment) getSupportFragmentManager()
            .findFragmentByTag(BrowserFragment.TAG);
    if (browserFragment != null) {
      browserFragment.beginSearch(query);
    } else {
      openBrowser(query);
    }
  }

  /**
   * Replaces the content frame with a BrowserFragment that carries the query, and relabels the
   * home drawer entry as the browser. mOtherFragment is set so that Back goes through the
   * browser's history first. The checked instantiation errors from Utils are rethrown as
   * RuntimeException.
   */
  private void openBrowser(String query) {
    try {
      Bundle args = new Bundle();
      args.putString(BrowserFragment.SEARCH_STRING_ARG, query);
      mNavigationView.getMenu().findItem(R.id.nav_home_id).setIcon(R.drawable.ic_earth_white_24dp)
              .setTitle(R.string.browser);
      Utils.replaceFragment(BrowserFragment.class, args, getSupportFragmentManager(), R.id
              .content_frame, BrowserFragment.TAG);
      mOtherFragment = true;
    } catch (java.lang.InstantiationException e) {
      throw new RuntimeException("Can't instantiate class " + BrowserFragment.class.getName(), e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Can't get access to fields, methods or constructor of "
              + BrowserFragment.class.getName() + " class. Maybe private!", e);
    }
  }

  /**
   * Only true opens a screen. UsersPreviewsFragment goes under the shared SitesPreviewFragment
   * tag, which setModeForOtherFragments looks up.
   */
  public void openSitePreviewFragment(boolean openUserPreviews) {
    Class<? extends SitesPreviewFragment> classToOpen = null;
    try {
      if (openUserPreviews) {
        classToOpen = UsersPreviewsFragment.class;
      } else {
        // No previews screen lists other sites, so there is nothing to open.
        return;
      }
      Utils.replaceFragment(classToOpen, null,
              getSupportFragmentManager(), R.id
                      .content_frame, SitesPreviewFragment.TAG);
      mOtherFragment = true;
    } catch (java.lang.InstantiationException e) {
      throw new RuntimeException("Can't instantiate class " + BrowserFragment.class.getName(), e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Can't get access to fields, methods or constructor of "
              + BrowserFragment.class.getName() + " class. Maybe private!", e);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  private void closeDrawer() {
    mDrawerLayout.closeDrawer(GravityCompat.START);
  }

  /**
   * Opens a drawer page over the current one, with search hidden first and isKeepShownFragment
   * true.
   */
  private <T extends Fragment> void addFragment(Class<T> clazz, Bundle args, int fragmentId,
                                                String tag) {
    enableSearch(false);
    setFragment(clazz, args, fragmentId, true, tag);
  }

  private <T extends Fragment> void replaceFragment(Class<T> clazz, Bundle args, int fragmentId,
                                                    String tag) {
    setFragment(clazz, args, fragmentId, false, tag);
  }

  /**
   * Locks the drawer closed until the next idle state. Choosing the page that is already current
   * only drops the pending drawer callback; for example, choosing settings while settings is shown
   * leaves fragments and back stack untouched. Otherwise the toolbar is shown, one back-stack
   * entry is popped, and Utils places the new fragment in content_frame.
   */
  private <T extends Fragment> void setFragment(Class<T> clazz, Bundle args, int fragmentId, boolean isKeepShownFragment, String tag) {
    if (clazz != null) {
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      if (mCurrentFragmentId != fragmentId) {
        try {
          if (isKeepShownFragment) {
            enableBackToolbarButton();
            // Added pages clear mOtherFragment so that Back pops them through super.onBackPressed
            // instead of reopening MainFragment.
            mOtherFragment = false;
          }
          mToolbar.setVisibility(View.VISIBLE);
          getSupportFragmentManager().popBackStack();
          Utils.setFragment(clazz, args, getSupportFragmentManager(), R.id.content_frame,
                  isKeepShownFragment, tag);
          // The current id is recorded only after the Utils call returns without throwing.
          mCurrentFragmentId = fragmentId;
        } catch (java.lang.InstantiationException e) {
          throw new RuntimeException("Can't instantiate class "
                  + clazz.getName(), e);
        } catch (IllegalAccessException e) {
          throw new RuntimeException("Can't get access to fields, methods or constructor of "
                  + clazz.getName() + " class. Maybe private!", e);
        }
      } else {
        mDrawerCloseCallbackTag = null;
      }
    }
  }

  /**
   * Swaps the drawer indicator for the up arrow. mBackEnabled makes the navigation click handler
   * call onBackPressed.
   */
  private void enableBackToolbarButton() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    mDrawerToggle.setDrawerIndicatorEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mBackEnabled = true;
  }

  private void disableBackToolbarButton() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    mDrawerToggle.setDrawerIndicatorEnabled(true);
    mBackEnabled = false;
  }


  /**
   * Places a new MainFragment without keeping the shown fragment, restores the home icon and title
   * that openBrowser changed, clears mOtherFragment and shows search. Back and switchMode use it
   * when the browser or previews replaced home.
   */
  public void openMainFragment() {
    try {
      Utils.setFragment(MainFragment.class, null,
              getSupportFragmentManager(),
              R.id.content_frame, false,
              MainFragment.TAG);
      mNavigationView.getMenu().findItem(R.id.nav_home_id).setIcon(R.drawable
              .ic_home_white_24dp)
              .setTitle(R.string.home);
      mOtherFragment = false;
      enableSearch(true);
    } catch (java.lang.InstantiationException e) {
      throw new RuntimeException("Can't instantiate class "
              + MainFragment.class.getName(), e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Can't get access to fields, methods or constructor of "
              + MainFragment.class.getName() + " class. Maybe private!", e);
    }
  }

  @Override
  public void onBackPressed() {
    // mOtherFragment means the browser or previews replaced MainFragment. The browser gets the
    // first chance to go back, and MainFragment is reopened once it cannot. With no fragment under
    // the browser tag, as on the previews screen, MainFragment is reopened at once.
    if (mOtherFragment) {
      BrowserFragment browserFragment = (BrowserFragment) getSupportFragmentManager()
              .findFragmentByTag(BrowserFragment.TAG);
      if (browserFragment == null || !browserFragment.goBack()) {
        openMainFragment();
      }
    } else {
      // An added page is leaving: the toolbar returns to the drawer icon and home is marked
      // current. If MainFragment is not under its tag, the toolbar is hidden and mOtherFragment is
      // set, so the next Back reopens it.
      disableBackToolbarButton();
      mCurrentFragmentId = R.id.nav_home_id;
      mNavigationView.setCheckedItem(mCurrentFragmentId);
      if (getSupportFragmentManager()
              .findFragmentByTag(MainFragment.TAG) == null) {
        mOtherFragment = true;
        mToolbar.setVisibility(View.GONE);
      } else {
        enableSearch(true);
        mToolbar.setVisibility(View.VISIBLE);
      }
      super.onBackPressed();
    }
  }

  public Toolbar getToolBar() {
    return mToolbar;
  }

  /**
   * In child mode, search is always hidden and collapsed, whatever isEnabled says; in adult mode
   * the item follows isEnabled. The item is null until onCreateOptionsMenu has inflated the menu,
   * so nothing happens before that.
   */
  public void enableSearch(boolean isEnabled) {
    MenuItem search = mToolbar.getMenu().findItem(R.id.search);
    if (search != null) {
      if (isChildMode()) {
        search.setVisible(false);
        MenuItemCompat.collapseActionView(search);
      } else {
        search.setVisible(isEnabled);
        //если выключаем — обязательно надо закрывать
        if (!isEnabled) {
          MenuItemCompat.collapseActionView(search);
        }
      }
    }
  }

  /**
   * Implemented by fragments registered through mDrawerCloseCallbackTag. onDrawerStateChanged
   * casts the tagged fragment to this type and calls perform() once the drawer is idle.
   */
  public interface DrawerCloseCallback {
    void perform();
  }
}
