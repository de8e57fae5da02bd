/*
 * Hosts the main channel screen: it loads channels from the content resolver into a title bar and
 * a swipeable switch view, shows a toggleable reader menu, and applies night mode, orientation
 * lock and scroll indicators. The static sCreated flag lets only one instance build its UI; a
 * second one finishes during onCreate. Intents at creation and through onNewIntent can jump to a
 * channel and open an article, or open the offline screen instead. Back needs two presses within
 * 2000 ms to exit, and finish and onDestroy reset shared state such as channel store versions.
 */
package com.qihoo360.reader.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo.stats.DeviceInfo;
import com.qihoo360.usage.stats.UsageTracker;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ChannelDao;
import com.qihoo360.reader.offline.OfflineDownloadManager;
import com.qihoo360.reader.ui.article.ArticleReadFragment;
import com.qihoo360.reader.ui.article.WelcomeFragment;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.ui.view.ChannelSwitchView;
import com.qihoo360.reader.ui.view.ChannelTitleView;
import com.qihoo360.reader.util.DeviceUtils;
import com.qihoo360.reader.util.DisplayUtils;
import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelMainActivity extends FragmentActivity {

	/**
	 * Shared by all instances. It is set at the end of a full onCreate and cleared in finish and
	 * onDestroy, except when these come from the duplicate-instance path.
	 */
	private static boolean sCreated = false;

	/**
	 * Null until showReaderMenu first inflates the menu stub; callers check for null before using
	 * it, except hideReaderMenu.
	 */
	View readerMenuContainer;

	ChannelTitleView titleBar;
	ChannelSwitchView channelSwitchView;

	View indicatorLeft;
	View indicatorRight;
	View indicatorBottom;

	/**
	 * Set when this instance closes because another already exists, so its finish and onDestroy
	 * leave the live instance's sCreated untouched.
	 */
	private boolean finishingFromRelaunch = false;

	int leftIndicatorVisibility = View.GONE;

	int rightIndicatorVisibility = View.VISIBLE;
	int bottomIndicatorVisibility = View.VISIBLE;
	boolean horizontalScrollRecorded = false;

	Runnable hideTipsTask = new HideTipsRunnable(this);
	TipsController indicatorListener = new ChannelTipsController(this);

	// Record user's backPressed
	private long backPressIntervalMs = 2000;
	/**
	 * Used with backPressPending: a second back press within backPressIntervalMs of this time
	 * exits.
	 */
	private long lastBackPressTime = 0;
	private boolean backPressPending = false;
	/**
	 * Taken when the instance is constructed; onDestroy reports the time since then, in seconds,
	 * as daily usage.
	 */
	private long launchTimeMillis = System.currentTimeMillis();

	int orientation = Configuration.ORIENTATION_PORTRAIT;

	private View.OnClickListener menuClickListener = new ToolbarClickListener(
			this);

	/**
	 * Only an "extra_next" extra equal to OfflineActivity's full class name opens the offline
	 * screen; a null intent or any other value does nothing.
	 */
	private void openOfflineIfRequested(Intent intent) {
		boolean openOffline = false;
		String next = null;
		if (intent != null) {
			next = intent.getStringExtra("extra_next");
			if ((next != null) && OfflineActivity.class.getName().equals(next)) {
				openOffline = true;
			}
		}
		if (openOffline) {
			OfflineActivity.startOfflineActivity(this, false, true);
		}
	}

	// ---------------------tabView--------------------------
	final List channels = new ArrayList();
	/**
	 * Parallel lists filled in the same order by loadChannels, so an index into channelNames
	 * matches the entry at the same index in channels.
	 */
	final List channelNames = new ArrayList();

	/**
	 * Appends each non-excluded channel from the cursor, then hands both lists to the views and
	 * schedules the delayed update check. The highlight index comes from indexOf: passing ""
	 * yields -1, because empty names are excluded and never appear in channelNames.
	 */
	private void loadChannels(String highlightChannel) {
		final Cursor c = ChannelDao.queryAllChannels(getContentResolver());
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body never
		// runs and both views get empty lists.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ChannelDao channelDao = ChannelDao.fromCursor(c);
			String channelName = channelDao.channel;
			if (!isExcludedChannel(channelName)) {
				channels.add(channelDao);
				channelNames.add(channelName);
				LogUtils.logError(
						ChannelMainActivity.class.getSimpleName(),
						"---------" + channelName);
			}
			c.moveToNext();
		}
		if (c != null) {
			c.close();
		}

		titleBar.setItems(channels, highlightChannel);
		channelSwitchView.setChannels(channelNames, "",
				channelNames.indexOf(highlightChannel));

		scheduleUpdateCheck();
	}

	private boolean isExcludedChannel(String channel) {
		// Drops reserved entries and any null or empty name, since TextUtils.isEmpty accepts null.
		return "feedback".equals(channel)
				|| "my_collection".equals(channel)
				|| "offline_download".equals(channel)
				|| "random_read".equals(channel)
				|| "my_conllection".equals(channel)
				|| "add_subscribe".equals(channel)
				|| TextUtils.isEmpty(channel);
	}

	// ---------------------tabView--------------------------

	final void addLauncherShortcut() {
		// 增加快捷方式
		if (!hasLauncherShortcut()) {
			// The install-shortcut broadcast is built and sent only when no shortcut titled with
			// the app name was found.
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(R.string.rd_app_name));
			// If the package lookup fails, the stack trace is printed and the shortcut is sent
			// without an icon.
			try {
				Bitmap bmp = ((BitmapDrawable) getPackageManager()
						.getApplicationIcon(getPackageName())).getBitmap();
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			shortcutIntent.putExtra("duplicate", false);
			// The shortcut launches this activity the way a launcher icon does, with the MAIN
			// action and LAUNCHER category.
			Intent presentIntent = new Intent("android.intent.action.MAIN");
			presentIntent
					.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			presentIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			presentIntent.addCategory("android.intent.category.LAUNCHER");
			presentIntent.setClass(this, ChannelMainActivity.class);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					presentIntent);

			ChannelMainActivity.this.sendBroadcast(shortcutIntent);
		}
	}

	private boolean hasLauncherShortcut() {
		// Queries two favorites providers for an entry titled with the app name; the first
		// non-empty result returns true. A null cursor, empty results or any exception, such as a
		// missing provider, leads to false.
		try {
			String[] uris = new String[] {
					"content://com.android.qihoo360.settings/favorites?notify=true",
					"content://com.android.launcher2.settings/favorites?notify=true" };

			ContentResolver contentResolver = getContentResolver();
			Cursor c = null;
			for (String uri : uris) {
				c = contentResolver.query(Uri.parse(uri), null,
						"title=?",
						new String[] { getString(R.string.rd_app_name) }, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.close();
						return true;
					}
					c.close();
				}
			}
		} catch (Exception e) {
			LogUtils.logDebug(ChannelMainActivity.class.getSimpleName(),
					LogUtils.stackTraceToString(e));
		}
		return false;
	}

	// -------------------------------Menu
	// Operation------------------------------------------
	final void showReaderMenu() {
		// findViewById returns the stub only until it is inflated, so the first call builds and
		// wires the menu and later calls take the else branch and just show it again if it is
		// gone.
		ViewStub stub = (ViewStub) findViewById(R.id.viewstub_reader_menu);
		if (stub != null) {
			stub.inflate();
			readerMenuContainer = findViewById(R.id.reader_menu_container);
			readerMenuContainer.setVisibility(View.VISIBLE);
			readerMenuContainer.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.rd_scale_show));
			TextView readerScreenLockView = (TextView) findViewById(R.id.reader_screen_lock);
			readerScreenLockView.setOnClickListener(menuClickListener);
			// Any lock value other than SCREEN_ORIENTATION_UNSPECIFIED counts as locked; the
			// view's tag is set to true or false to match the label shown.
			if (AppSettings.getOrientationLock() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				readerScreenLockView.setText(R.string.unlock_screen);
				readerScreenLockView.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.lock_screen, 0);
				readerScreenLockView.setTag(true);
			} else {
				readerScreenLockView.setText(R.string.lock_screen);
				readerScreenLockView.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.unlock_screen, 0);
				readerScreenLockView.setTag(false);
			}

			TextView readerModeSwitchView = (TextView) findViewById(R.id.reader_mode_switcher);
			readerModeSwitchView.setOnClickListener(menuClickListener);
			final boolean isNight = AppSettings.isNightMode();
			// The switcher offers the opposite mode: in night mode it reads as the normal mode,
			// otherwise as the nightly mode.
			readerModeSwitchView.setText(getString(isNight ? R.string.normal_mode
					: R.string.nightly_mode));
			readerModeSwitchView
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							isNight ? R.drawable.mode_switcher_drawable_normal
									: R.drawable.mode_switcher_drawable_nightly,
							0);

			findViewById(R.id.offline_download).setOnClickListener(
					menuClickListener);
			findViewById(R.id.app_about).setOnClickListener(menuClickListener);
			findViewById(R.id.user_feedback).setOnClickListener(
					menuClickListener);
			findViewById(R.id.settings).setOnClickListener(menuClickListener);
			findViewById(R.id.app_exit).setOnClickListener(menuClickListener);
		} else {
			if (readerMenuContainer.getVisibility() == View.GONE) {
				readerMenuContainer.setVisibility(View.VISIBLE);
				readerMenuContainer.startAnimation(AnimationUtils
						.loadAnimation(this, R.anim.rd_scale_show));
			}
		}

		// Runs on every call, so a reopened menu picks up a theme change made while it was hidden.
		refreshMenuTheme();
	}

	private void refreshMenuTheme() {
		if (readerMenuContainer != null) {
			final boolean isNight = AppSettings.isNightMode();

			readerMenuContainer
					.setBackgroundResource(isNight ? R.drawable.more_bg_n_nightly
							: R.drawable.more_bg_n);

			ViewGroup menuContainer = (ViewGroup) readerMenuContainer;
			int count = menuContainer.getChildCount();

			int textColor = getResources().getColor(
					isNight ? R.color.rd_article_cell_title_unread_night
							: R.color.rd_black);
			for (int i = 0; i < count; i++) {
				View child = menuContainer.getChildAt(i);
				// TextView children are treated as menu items and get the text color and a
				// pressable background; any other child gets the divider line drawable.
				if (child instanceof TextView) {
					((TextView) child).setTextColor(textColor);
					child.setBackgroundResource(isNight ? R.drawable.rd_pressable_item_nightly
							: R.drawable.rd_pressable_item);
				} else if (child != null) {
					child.setBackgroundResource(isNight ? R.drawable.line_nightly
							: R.drawable.line);
				}
			}
		}
	}

	private void initViews() {
		initFragment();
		channelSwitchView = (ChannelSwitchView) findViewById(R.id.rd_channel_switch_view);

		titleBar = (ChannelTitleView) findViewById(R.id.title_bar);
		titleBar.setOnRefleshClickListener(new RefreshClickListener(this));
		titleBar.setOnMenuClickListener(new MenuClickListener(this));
		titleBar.setOnTitleBarItemSelectedListener(new ChannelTabSelectListener(this));
		channelSwitchView.setOnScrollListener(new ChannelSwitchListener(this));
		channelSwitchView.setIndicatorListener(indicatorListener);

		indicatorLeft = findViewById(R.id.rd_indicator_left);
		indicatorRight = findViewById(R.id.rd_indicator_right);
		indicatorBottom = findViewById(R.id.rd_indicator_bottom);
	}

	private void initFragment() {
		boolean hasWelcome = AppSettings.shouldShowWelcome();
		if (hasWelcome) {
			final FragmentTransaction fm = getSupportFragmentManager()
					.beginTransaction();
			WelcomeFragment fragment = new WelcomeFragment();
			fm.add(R.id.root, fragment);
			fm.commit();
		}
	}

	/**
	 * Requires readerMenuContainer to be non-null. Returns true only when the menu was visible and
	 * has been hidden, which lets onKeyDown tell a menu-closing back press from an exit attempt.
	 */
	final boolean hideReaderMenu() {
		boolean hideMenu = false;
		if (readerMenuContainer.getVisibility() == View.VISIBLE) {
			final Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.rd_scale_hide);
			readerMenuContainer.startAnimation(anim);
			readerMenuContainer.setVisibility(View.GONE);
			hideMenu = true;
		}
		return hideMenu;
	}

	private void scheduleUpdateCheck() {
		// The Handler is created on the thread running loadChannels, and the update check runs
		// 10000 ms later.
		new Handler().postDelayed(new CheckUpdateRunnable(this), 10000L);
	}

	/**
	 * Does nothing and returns false while the welcome screen should show. Otherwise a non-empty
	 * "channel" extra either loads channels with it highlighted (create) or jumps the existing
	 * title bar to it, then opens the article at "list_position" (default 0) after 100 ms. A null
	 * intent falls back to getIntent().
	 */
	protected boolean handleChannelIntent(boolean create, Intent intent) {
		boolean handleChannel = false;
		boolean hasWelcome = AppSettings.shouldShowWelcome();
		if (!hasWelcome) {
			if (intent == null) {
				intent = getIntent();
			}
			String notification_channel = intent.getStringExtra("channel");
			if (!TextUtils.isEmpty(notification_channel)) {
				handleChannel = true;
				int listPosition = intent.getIntExtra("list_position", 0);
				if (create) {
					loadChannels(notification_channel);
				} else {
					titleBar.jumpToItem(notification_channel);
				}
				StatisticsManager.getInstance().record(UXKeys.KEY_4000003, 1);
				titleBar.postDelayed(new OpenArticleRunnable(this,
						notification_channel, listPosition), 100);
			}
		}
		return handleChannel;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean passToViews = true;
		int action = event.getAction();
		switch (action) {
		// Only ACTION_DOWN is inspected, and only while the reader menu is visible. Bounds are
		// inclusive screen rectangles from location plus measured size: with the menu at (100,
		// 200) and 300 by 400 px, a touch at (450, 250) lies outside because 450 > 400.
		case MotionEvent.ACTION_DOWN:
			if (readerMenuContainer != null
					&& readerMenuContainer.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];

				int[] locationPageMenu = new int[2];
				View pageMenu = findViewById(R.id.page_menu);
				// Without a page menu view only the reader menu's bounds count.
				if (pageMenu != null) {
					pageMenu.getLocationOnScreen(locationPageMenu);
				}
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				readerMenuContainer.getLocationOnScreen(location);
				boolean pointerInMenu = x >= location[0]
						&& x <= location[0]
								+ readerMenuContainer.getMeasuredWidth()
						&& y <= location[1]
								+ readerMenuContainer.getMeasuredHeight()
						&& y >= location[1];
				boolean pointerInPageMenu = pageMenu != null
						&& x >= locationPageMenu[0]
						&& x <= locationPageMenu[0]
								+ pageMenu.getMeasuredWidth()
						&& y >= locationPageMenu[1]
						&& y <= locationPageMenu[1]
								+ pageMenu.getMeasuredHeight();
				// A touch outside both menus only hides the menu and is not passed on
				if (!pointerInMenu && !pointerInPageMenu) {
					hideReaderMenu();
					passToViews = false;
				}
			}
			break;
		default:
			break;
		}
		// A consumed touch returns false without dispatching the event to any view.
		return passToViews ? super.dispatchTouchEvent(event) : passToViews;
	}

	public void applyTheme() {
		boolean isNightMode = AppSettings.isNightMode();

		DeviceUtils.applyBrightness(this, isNightMode);

		if (isNightMode) {
			DisplayUtils.addNightMask(this, getWindow().getDecorView());
		} else {
			DisplayUtils.removeNightMask(this, getWindow().getDecorView());
		}

		// Brightness and night mask are applied first; the remaining view updates need the root
		// and the fields set by initViews, and are skipped when the layout has no root view.
		final View root = findViewById(R.id.root);
		if (root != null) {
			root.setBackgroundColor(getResources().getColor(
					isNightMode ? R.color.rd_night_bg : R.color.rd_ivory));
			titleBar.applyTheme();
			channelSwitchView.refreshPages();
			indicatorLeft
					.setBackgroundResource(isNightMode ? R.drawable.rd_scroll_indicator_left_nighlty
							: R.drawable.rd_scroll_indicator_left);
			indicatorRight
					.setBackgroundResource(isNightMode ? R.drawable.rd_scroll_indicator_right_nighlty
							: R.drawable.rd_scroll_indicator_right);
			indicatorBottom
					.setBackgroundResource(isNightMode ? R.drawable.rd_scroll_indicator_bottom_nightly
							: R.drawable.rd_scroll_indicator_bottom);
		}

	}

	@Override
	public void finish() {
		if (!finishingFromRelaunch) {
			sCreated = false;
		}

		// Each loaded channel's store, when one exists, gets version -1 before the activity
		// finishes.
		Iterator itr = channelNames.iterator();
		while (itr.hasNext()) {
			ChannelStore channelStore = ChannelStore.getStore((String) itr
					.next());
			if (channelStore != null) {
				channelStore.version = -1;
			}
		}

		super.finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		indicatorListener.showTips();
		indicatorListener.scheduleAutoHide();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Posting on the title bar defers the orientation work until after
		// super.onConfigurationChanged has returned and the message queue reaches it.
		titleBar.post(new OrientationChangeRunnable(this, newConfig));
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (sCreated) { // an instance already exists, close this one
			finishingFromRelaunch = true;
			finish();
		} else {
			// Order matters: the layout must be set before initViews, and initViews must run
			// before handleChannelIntent, which uses titleBar.
			setContentView(R.layout.channel_main);
			ReaderApplication.init(this);
			initViews();
			boolean handleChannel = handleChannelIntent(true, null);
			// When no channel intent was handled, including while the welcome screen shows,
			// channels load with nothing highlighted and the offline request is checked.
			if (!handleChannel) {
				loadChannels("");
				openOfflineIfRequested(getIntent());
			}
			orientation = getResources().getConfiguration().orientation;
			StatisticsManager.getInstance().record(UXKeys.KEY_1001001, 1);
			horizontalScrollRecorded = AppSettings.getPreferences().getBoolean(
					"horizontal_scroll_recorded", false);
			DeviceInfo.getInstance().init(this);
			boolean refreshOnStart = AppSettings.shouldRefreshOnStart();
			if (refreshOnStart) {
				// Runs once: the setting is cleared right after the 1000 ms shortcut task is scheduled.
				new Handler().postDelayed(new AddShortcutRunnable(this), 1000L);
				AppSettings.setRefreshOnStart(false);
			}
			// Start offline download manager.
			OfflineDownloadManager.getInstance(this).start();

			// Set last so a second instance is only turned away once this one has finished setting
			// up.
			sCreated = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// channelSwitchView is null for an instance closed on the duplicate path, since initViews
		// never ran.
		if (channelSwitchView != null) {
			channelSwitchView.clearPages();
		}

		StatisticsManager.getInstance().unregister(this);

		UsageTracker.getInstance().recordValue("READER_USED_DAILY_TIME", (int)(System.currentTimeMillis() - launchTimeMillis) / 1000);
		ArticleReadFragment.resetFlags();
		if (!finishingFromRelaunch) {
			sCreated = false;
		}
		finishingFromRelaunch = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		switch (keyCode) {
		// The back key is always reported as handled, so it never reaches the default behavior.
		case KeyEvent.KEYCODE_BACK:
			// With the menu open, a back press only hides it and cancels any pending exit.
			// Otherwise two presses are needed: a press at 0 ms shows the exit toast, one at 1500
			// ms (within 2000) finishes, but one at 2500 ms shows the toast again and restarts the
			// window.
			if (readerMenuContainer != null) {
				if (hideReaderMenu()) {
					backPressPending = false;
					break;
				}
			}
			if (backPressPending
					&& System.currentTimeMillis() - lastBackPressTime <= backPressIntervalMs) {
				backPressPending = false;
				StatisticsManager.getInstance().record(UXKeys.KEY_1002014, 1);
				finish();
			} else {
				UiUtils.showToastRes(R.string.press_back_to_exit);
				backPressPending = true;
				lastBackPressTime = System.currentTimeMillis();
			}
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}
		return processed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Any visibility other than GONE, including INVISIBLE, counts as shown, so the menu
			// key hides it; otherwise it shows, inflating it on first use.
			if (readerMenuContainer != null
					&& readerMenuContainer.getVisibility() != View.GONE) {
				hideReaderMenu();
			} else {
				showReaderMenu();
			}
		} else {
			processed = super.onKeyUp(keyCode, event);
		}
		return processed;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Passes create as false, so an existing activity jumps to the channel instead of
		// reloading the lists.
		boolean handleChannel = handleChannelIntent(false, intent);
		if (!handleChannel) {
			openOfflineIfRequested(intent);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation lock and theme are reapplied on every resume so changes made on other
		// screens take effect here.
		setRequestedOrientation(AppSettings.getOrientationLock());
		applyTheme();
	}
}
