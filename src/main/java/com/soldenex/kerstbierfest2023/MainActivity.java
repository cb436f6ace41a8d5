/*
 * Hosts the app's single screen: a navigation drawer swaps fragments into R.id.container, and
 * detail, alpha, recycler and about fragments call back through the listener interfaces for beer
 * details and data updates. On first creation, onCreate checks the date against Config dates and
 * the stored beer count, then shows a dialog, starts an update, or both. An update runs
 * BeerDatabase.doUpdates on a background thread behind a progress dialog and then, on the main
 * thread, checks for test data and uploads ratings. The static updatesInProgress counter is shared
 * with the drawer: while an update runs, onUpdateRequested starts no second update and displayView
 * switches no fragment. The drawer is built in onPostCreate, so mDrawerToggle and mDrawerList
 * exist only after onCreate has returned.
 */
package com.soldenex.kerstbierfest2023;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldenex.kerstbierfest2023.Adapters.NavDrawerListAdapter;
import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Data.DBHelper;
import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.Model.NavDrawerItem;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AlphaFragment.OnDetailSelectedListener,
		DetailFragment.OnDetailSelectedListener, RecyclerFragment.OnDetailSelectedListener, AboutFragment.OnUpdateRequestedListener {
	private static final String LOG_TAG = MainActivity.class.getSimpleName();
	private static final String ARG_TAG = "current_tag";
	private static final String ARG_TITLE = "current_title";
	static final String ARG_SEARCH = "search";

	/**
	 * Static so every instance shares one manager; it is set in onCreate and used by back
	 * handling, drawer navigation and detail display.
	 */
	public static FragmentManager sFragmentManager;
	// slide menu items
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * True when the activity is recreated from saved state; it stops the drawer from opening by
	 * itself after a rotation.
	 */
	private boolean mFromSavedInstance;
	/**
	 * Saved under ARG_TAG on save; displayView resets it to null whenever it commits a regular
	 * fragment.
	 */
	private String mTagLoaded;

	private CharSequence mTitle;
	private Toolbar mToolbar;
	ProgressDialog pd;

	private Boolean mUserLearnedDrawer;

	private static final String TAG_HOME = "HOME";
	private static final String TAG_ALPHA = "ALPHA";
	private static final String TAG_DETAIL = "DETAIL";
	private static final String TAG_TODO = "TODO";
	private static final String TAG_TASTED = "TASTED";
	private static final String TAG_NOTTASTED = "NOTTASTED";
	private static final String TAG_SEARCH = "SEARCH";
	private static final String TAG_SETTINGS = "SETTINGS";
	private static final String TAG_FEEDBACK = "FEEDBACK";
	private static final String TAG_BACKUP = "BACKUP";
	private static final String TAG_ABOUT = "ABOUT";
	private static final String TAG_UPDATES = "UPDATES";

	/**
	 * Indexes into both nav_drawer_items and nav_drawer_icons, so the two resource arrays must
	 * list entries in this order.
	 */
	private static final int MENU_HOME = 0;
	private static final int MENU_ALPHA = 1;
	private static final int MENU_TODO = 2;
	private static final int MENU_TASTED = 3;
	private static final int MENU_NOTTASTED = 4;
	private static final int MENU_SEARCH = 5;
	private static final int MENU_SETTINGS = 6;
	private static final int MENU_FEEDBACK = 7;
	private static final int MENU_BACKUP = 8;
	private static final int MENU_ABOUT = 9;

	private static final int PERMISSIONS_REQUEST_PHOTO_STORAGE = 200;
	/**
	 * Static, so the count outlives a recreated activity; zero means no update is running.
	 */
	private static int updatesInProgress = 0;

	/**
	 * Increments the counter before anything else, so a second request arriving during the
	 * download sees a nonzero count and is ignored. The progress dialog cannot be cancelled, so
	 * the user waits until the posted callback dismisses it.
	 */
	private void doUpdates(String lastUpdate) {
		updatesInProgress++;
		pd = new ProgressDialog(this);
		pd.setMessage(BeerCache.getContext().getString(R.string.updates_downloading));
		pd.setTitle(BeerCache.getContext().getString(R.string.please_wait));
		pd.setCancelable(false);
		pd.show();

		// A fresh single-thread executor runs the one download task, and the Handler on the main
		// looper brings the result back to the UI thread, where dialogs and toasts must be shown.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());

		executor.execute(() -> {
			// Updates start here
			boolean result = BeerDatabase.doUpdates(MainActivity.this, lastUpdate);
			handler.post(() -> {
				Utility.log(LOG_TAG, "updates complete");

				// Decremented on the main thread before any branch, so a failed download also
				// frees later update requests.
				updatesInProgress--;
				if (pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					pd = null;
				}
				//Check if we received data and if this is real data
				if (result) {
					// A successful download with zero beers means no data is published yet, so the
					// too-soon dialog is shown instead of the test check and the rating upload. A
					// screen destroyed meanwhile (turned or closed) shows no dialog.
					int beerCount = BeerDatabase.beerCount(MainActivity.this);
					if (beerCount > 0) {
						if (!isDestroyed()) MainActivity.checkTestData(MainActivity.this);
						putRatings();
					} else if (!isDestroyed()) {
						MainActivity.displayToSoonDialog(MainActivity.this, Utility.getLocaleString(MainActivity.this, R.string.tomorrow, Config.language));
					}
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.updates_failed), Toast.LENGTH_SHORT).show();
				}
			});
		});
		// Shutdown accepts no new tasks but lets the queued download finish, so the worker thread
		// ends after its single job.
		executor.shutdown();
	}

	/**
	 * Uploads all ratings and stores the ratings returned by the server
	 */
	private void putRatings() {

		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());

		executor.execute(() -> {
			String s = BeerDatabase.uploadAllRatings(MainActivity.this);
			handler.post(() -> {
				// Now handle the result
				if (s.length() > 0) {
					try {
						JSONObject json_data = new JSONObject(s);
						String[] jsonArray = Utility.getJSONArray(json_data, "ratings");
						BeerDatabase.updateSimple(jsonArray, "ratings", "beerID");
					} catch (Exception e) {
						// A parse failure is only logged together with the reply length, and the
						// stored ratings stay as they were.
						Utility.log(LOG_TAG, e.getMessage() + " -> " + s.length());
						e.printStackTrace();
					}
				}

			});
		});
		executor.shutdown();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			pd = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utility.log(LOG_TAG, "defaultNight: " + AppCompatDelegate.getDefaultNightMode());
		super.onCreate(savedInstanceState);
		// Opens the database before any BeerDatabase call below counts beers or reads the year.
		DBHelper.getDatabase(this);
		setContentView(R.layout.activity_main);
		activateToolBarWithHomeEnabled();

		if (!Config.configLoaded) {
			Utility.log(LOG_TAG, "Loading config in MainActivity");
			Config.loadConfig(getApplication());
		}
		Utility.log(LOG_TAG, "Initialize FirebaseApp");
		FirebaseApp.initializeApp(getApplicationContext());

		// Partial Crashlytics Support
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		// Only a first creation runs the date and data checks; a recreation from saved state skips
		// them, so rotating does not start another download or repeat a dialog.
		if (savedInstanceState == null) {
			Date today = new Date(); //This always return the current date
			// Past Config.nextYearDate only the wrong-year dialog appears and no update starts.
			if (today.after(Config.nextYearDate)) {
				displayWrongYearDialog();
			} else {
				// With no beers stored, the screen either shows the too-soon dialog with the
				// formatted Config.databaseAvailableDate or starts the first download. With beers
				// stored, an update runs only when the network is available.
				if (BeerDatabase.beerCount(this) == 0) {
					if (today.before(Config.databaseAvailableDate)) {
						displayToSoonDialog(this, Utility.getLocaleString(this, R.string.after, Config.language) + " " +
								DateFormat.getDateInstance().format(Config.databaseAvailableDate));
					} else {
						onUpdateRequested();
					}
				} else if (Utility.isNetworkAvailable(this)) {
					// The test-data check is skipped after a year change has just cleared the
					// data, but the update below still runs in both cases.
					if (checkYearAndClear()) {
						checkTestData(this);
					}

					onUpdateRequested();
				}

			}
		}

		sFragmentManager = getSupportFragmentManager();
		// The home fragment is added only on first creation, with no back stack entry; after
		// recreation the fragment manager restores whatever was showing.
		if (savedInstanceState == null) {
			mFromSavedInstance = false;
			Fragment fragment = new HomeFragment();
			sFragmentManager.beginTransaction().replace(R.id.container, fragment, TAG_HOME).commit();
		} else {
			mFromSavedInstance = true;
		}

		String permission;
		boolean granted = false;
		// Android 13 and later use the media image permission in place of the storage permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permission = Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		}

		// When any of these checks finds a media or storage permission already granted, the
		// request is still issued and granted becomes true. The rationale path below therefore
		// runs only when none of the checks passed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (
				(ContextCompat.checkSelfPermission(this,
						permission) == PackageManager.PERMISSION_GRANTED)
						||
						(ContextCompat.checkSelfPermission(this,
								android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED)
		)) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST_PHOTO_STORAGE);
			granted = true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
				(ContextCompat.checkSelfPermission(this,
						android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED)
		) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST_PHOTO_STORAGE);
			granted = true;
		} else if (
				(ContextCompat.checkSelfPermission(this,
						android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST_PHOTO_STORAGE);
			granted = true;
		}

		if (!granted) {
			// Config.hasCamera is cleared before the explanation appears; only
			// onRequestPermissionsResult sets it true again.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Config.hasCamera = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.permission_storage));
				builder.setNeutralButton(android.R.string.ok, (dialogInterface, i) -> {
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, PERMISSIONS_REQUEST_PHOTO_STORAGE);
					dialogInterface.dismiss();
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, PERMISSIONS_REQUEST_PHOTO_STORAGE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Make sure it's our storage request
		if (requestCode == PERMISSIONS_REQUEST_PHOTO_STORAGE) {
			// An empty result array, as on a cancelled request, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utility.log(LOG_TAG, "Storage granted");
				Config.hasCamera = true;
			} else {
				Config.hasCamera = false;
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The drawer is built here rather than in onCreate, after any saved state has been
		// restored.
		setupSideMenu();
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
		mDrawerToggle.syncState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// mTitle is set in setupSideMenu, which onPostCreate always runs before this.
		outState.putString(ARG_TAG, mTagLoaded);
		outState.putString(ARG_TITLE, mTitle.toString());
		super.onSaveInstanceState(outState);
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onStart() {
		super.onStart();
		DBHelper.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// When the top entry is named DETAIL, popping by that name inclusively removes all entries
		// down to and including the newest DETAIL entry. For example, the stack [ALPHA, DETAIL]
		// goes back to ALPHA. Any other top entry is popped singly. An empty stack falls through
		// to the default back behaviour.
		if (sFragmentManager.getBackStackEntryCount() > 0) {
			int idx = sFragmentManager.getBackStackEntryCount() - 1;
			if (TAG_DETAIL.equals(sFragmentManager.getBackStackEntryAt(idx).getName())) {
				sFragmentManager.popBackStack(TAG_DETAIL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				sFragmentManager.popBackStack();
			}
		} else {
			super.onBackPressed();
		}
		// The title goes back to the app name after every back press, whichever fragment is now
		// shown.
		setTitle(R.string.app_name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle consumes the home button while its drawer indicator is enabled.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle your other action bar items...
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Pops the back stack the same way as onBackPressed, but an empty stack does nothing
			// here, and the title is not reset.
			if (sFragmentManager.getBackStackEntryCount() > 0) {
				int idx = sFragmentManager.getBackStackEntryCount() - 1;
				if (TAG_DETAIL.equals(sFragmentManager.getBackStackEntryAt(idx).getName())) {
					sFragmentManager.popBackStack(TAG_DETAIL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else {
					sFragmentManager.popBackStack();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	private void setupSideMenu() {
		// load slide menu items
		navMenuTitles = Utility.getLocaleArray(getApplicationContext(), R.array.nav_drawer_items, Config.language);

		// nav drawer icons from resources
		navMenuIcons = getResources()
				.obtainTypedArray(R.array.nav_drawer_icons);

		// Keeps an existing title when mTitle is already set, so running this again does not
		// replace it with the activity label.
		if (mTitle == null) {
			mTitle = getTitle();
		}
		setTitle(mTitle);

		mDrawerLayout = findViewById(R.id.drawer_layout);

		mDrawerList = findViewById(R.id.list_slidermenu);

		setupNavDrawerItems();

		mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.string.drawer_open,  /* "open drawer" description */
				R.string.drawer_close  /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Stores the learned_drawer preference on the first full open only, so the drawer
				// stops opening by itself on later starts.
				if (!mUserLearnedDrawer) {
					mUserLearnedDrawer = true;
					Utility.saveToPreferences(getApplicationContext(), "learned_drawer", mUserLearnedDrawer);
				}
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// Setting the nav drawer item click listener
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// The value read here is the one that onDrawerOpened tests and updates.
		mUserLearnedDrawer = Utility.readFromPreferences(getApplicationContext(), "learned_drawer", false);
		// Opens the drawer only when the user has never opened it and the activity is not a
		// recreation.
		if (!mUserLearnedDrawer && !mFromSavedInstance) {
			//If user didn't see items, show them to the user the first time
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * List positions do not match the MENU_ indexes: feedback is added before settings, so
	 * position 6 holds FEEDBACK although MENU_FEEDBACK is 7. displayView therefore picks the
	 * fragment by tag, and uses the position only to highlight the row.
	 */
	private void setupNavDrawerItems() {
		// adding nav drawer items to array
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
		// Leafs
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_HOME],
				navMenuIcons.getResourceId(MENU_HOME, -1),
				TAG_HOME));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_ALPHA],
				navMenuIcons.getResourceId(MENU_ALPHA, -2),
				TAG_ALPHA));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_TODO],
				navMenuIcons.getResourceId(MENU_TODO, -1),
				TAG_TODO));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_TASTED],
				navMenuIcons.getResourceId(MENU_TASTED, -1),
				TAG_TASTED));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_NOTTASTED],
				navMenuIcons.getResourceId(MENU_NOTTASTED, -1),
				TAG_NOTTASTED));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_SEARCH],
				navMenuIcons.getResourceId(MENU_SEARCH, -3),
				TAG_SEARCH));

		// Stems
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_FEEDBACK],
				navMenuIcons.getResourceId(MENU_FEEDBACK, -4),
				TAG_FEEDBACK));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_SETTINGS],
				navMenuIcons.getResourceId(MENU_SETTINGS, -5),
				TAG_SETTINGS));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_BACKUP],
				navMenuIcons.getResourceId(MENU_BACKUP, -1),
				TAG_BACKUP));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[MENU_ABOUT],
				navMenuIcons.getResourceId(MENU_ABOUT, -6),
				TAG_ABOUT));

		// setting the nav drawer list adapter
		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
	}

	/**
	 * Slide menu item click listener
	 */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// display view for selected nav drawer item
			NavDrawerItem item = (NavDrawerItem) parent.getAdapter().getItem(position);
			MainActivity.this.displayView(item, position);
		}
	}

	/**
	 * Displaying fragment view for selected nav drawer list item
	 */
	private void displayView(NavDrawerItem drawerItem, int pos) {
		Fragment fragment = null;
		String tag = drawerItem.getTag();
		sFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		switch (tag) {
			case TAG_HOME:
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				Intent i = new Intent(this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
				break;
			case TAG_ALPHA:
				fragment = AlphaFragment.newInstance("all", "");
				break;
			case TAG_TODO:
				fragment = AlphaFragment.newInstance("status", "T");
				break;
			case TAG_TASTED:
				fragment = AlphaFragment.newInstance("status", "Y");
				break;
			case TAG_FEEDBACK:
				fragment = new FeedbackFragment();
				break;
			case TAG_NOTTASTED:
				fragment = AlphaFragment.newInstance("status", "N");
				break;
			case TAG_SEARCH:
				fragment = new SearchFragment();
				break;
			case TAG_SETTINGS:
				fragment = SettingsFragment.newInstance();
				break;
			case TAG_BACKUP:
				fragment = new BackupFragment();
				break;
			case TAG_ABOUT:
				fragment = new AboutFragment();
				break;
		}

		if (fragment != null) {
			// While an update runs the fragment is built but never committed; the drawer only
			// closes, though the row below is still marked as checked.
			if (updatesInProgress > 0) {
				mDrawerLayout.closeDrawers();
			} else {
				sFragmentManager.beginTransaction()
						.replace(R.id.container, fragment).addToBackStack(tag)
						.commit();
				mTagLoaded = null; //Reset so we know we loaded a regular fragment
			}
			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(pos, true);
			mDrawerList.setSelection(pos);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else if (!tag.equals(TAG_HOME) && !tag.equals(TAG_UPDATES)) {
			// error in creating fragment
			Utility.log(Log.ERROR, LOG_TAG, "Error in creating fragment: <" + tag + ">");
		}
	}

	@Override
	public void onDetailSelected(String beerID) {
		Fragment f = sFragmentManager.findFragmentByTag(TAG_DETAIL);
		if (f != null) {
			//Remove extra fragments from backstack
			sFragmentManager.beginTransaction().remove(f).commit();
		}

		Fragment detail = DetailFragment.newInstance(beerID);
		sFragmentManager.beginTransaction().replace(R.id.container, detail, TAG_DETAIL).addToBackStack(TAG_DETAIL).commit();
	}

	@Override
	public void onUpdateRequested() {
		//Check to see if there is an update, Note no nextUpdate here
		String lastUpdate = Utility.readFromPreferences(this, "last_update", Config.databaseDate);

		// A running update makes this call do nothing, so double requests from AboutFragment or
		// onCreate start one download.
		if (updatesInProgress == 0) {
			doUpdates(lastUpdate);
		}
	}

	/**
	 * The msg text fills the placeholder of the not_yet_available string, for example the word for
	 * tomorrow or "after" plus a formatted date.
	 */
	private static void displayToSoonDialog(MainActivity activity, String msg) {
		WeakReference<MainActivity> wr = new WeakReference<>(activity);

		AlertDialog.Builder builder =
				new AlertDialog.Builder(wr.get());
		builder.setMessage(String.format(Utility.getLocaleString(wr.get(), R.string.not_yet_available, Config.language), msg));
		builder.setNeutralButton("OK", (dialog, id1) -> dialog.dismiss());
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Shows Config.festivalDate, formatted in the default locale's date style, inside the
	 * cant_rate message.
	 */
	private static void displayCantRateDialog(MainActivity activity) {
		WeakReference<MainActivity> wr = new WeakReference<>(activity);

		AlertDialog.Builder builder =
				new AlertDialog.Builder(wr.get(), R.style.AlertDialog);
		builder.setMessage(String.format(Utility.getLocaleString(wr.get(), R.string.cant_rate, Config.language),
				DateFormat.getDateInstance().format(Config.festivalDate)));
		builder.setNeutralButton("OK", (dialog, id1) -> dialog.dismiss());
		builder.setCancelable(true);
		builder.create().show();
	}

	private void displayWrongYearDialog() {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(this);
		// The year 2023 fills the placeholder of the wrongyear string.
		builder.setMessage(String.format(Utility.getLocaleString(this, R.string.wrongyear, Config.language), 2023));
		builder.setNeutralButton("OK", (dialog, id1) -> dialog.dismiss());
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Shows at most one dialog: the test-data notice when beer "999" is found, else the can't-rate
	 * notice when today is still before Config.festivalDate.
	 */
	private static void checkTestData(MainActivity activity) {
		WeakReference<MainActivity> wr = new WeakReference<>(activity);
		// Beer "999" only exists in the test data
		if (BeerDatabase.getBeer(wr.get(), "999") != null) {
			Utility.log(LOG_TAG, "is test data " + Config.databaseAvailableDate);
			AlertDialog.Builder builder =
					new AlertDialog.Builder(wr.get());
			builder.setMessage(Utility.getLocaleString(wr.get(), R.string.test_data, Config.language));
			builder.setNeutralButton("OK", (dialog, id1) -> dialog.dismiss());
			builder.setCancelable(true);
			builder.create().show();
			return;
		}
		Utility.log(LOG_TAG, "Live Data? ");
		Date today = new Date();
		if (today.before(Config.festivalDate)) {
			MainActivity.displayCantRateDialog(wr.get());
		}
	}

	/**
	 * Returns true when the stored year is already "2023". Otherwise it clears beer and user data,
	 * stores "2023" and returns false, so a database from another year is wiped once before the
	 * next update refills it.
	 */
	private boolean checkYearAndClear() {
		String yearString = Integer.toString(2023);
		if (!yearString.equals(BeerDatabase.getYear(this))) {
			Utility.log(LOG_TAG, "Clearing data");
			BeerDatabase.clearBeerData(this);
			BeerDatabase.clearUserData(this);
			BeerDatabase.setYear(this, yearString);
			return false;
		}
		Utility.log(LOG_TAG, "year is " + BeerDatabase.getYear(this));
		return true;
	}
}
