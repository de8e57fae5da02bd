/*
 * Shows one channel's article list, backed by a cursor on the channel's first page, and drives its
 * refresh, tips and hand-off to the article viewer. initListView runs from onCreateView, wires up
 * the list and calls loadChannelData. That method loads the store for channelId, binds the cursor,
 * and then starts a refresh now, schedules a delayed AppSetup run, or does neither. The callbacks
 * and posted Runnables in this package read and write the package-private fields directly, so
 * cursor, adapter, listView and noCache are shared state. Each cursor swap holds on to the old
 * cursor until the adapter has the new one, then closes it.
 */
package com.qihoo360.reader.ui.article;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.ImageFileCache;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.ui.TipsController;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.ui.articles.ArticleChannelVerticleListAdapter;
import com.qihoo360.reader.ui.articles.ArticleHelper;
import com.qihoo360.reader.ui.articles.ArticleListView;
import com.qihoo360.reader.ui.articles.Startable;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;
import com.qihoo360.reader.ui.articles.OnIndexChangeListener;
import com.qihoo360.reader.ui.articles.OnSizeChangedListener;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetworkState;

public class ArticleReadFragment extends Fragment implements AdapterView.OnItemClickListener,
        Startable, OnSizeChangedListener, OnIndexChangeListener {

    /**
     * Assigned in onAttach; contentResolver() and OfflineScheduleTask read it, so neither works
     * before attach.
     */
    Activity activity = null;

    /**
     * Non-null from onCreateView until onDetach; hasView() and the posted tasks test it to skip
     * work on a torn-down view.
     */
    View rootView = null;

    /**
     * Read by loadChannelData, which initListView calls as soon as the view is created, so the key
     * has to be in place by then.
     */
    private String channelId = "";

    private Handler mainHandler = null;

    /**
     * Last item size reported by onSizeChanged; a new adapter reapplies it only when both values
     * are above zero, so the -1 defaults are skipped.
     */
    private int savedPosition = -1, savedOffset = -1;
    Cursor cursor = null;
    /**
     * True when the channel had no rows at load time; the refresh callbacks then show the empty
     * view instead of tips.
     */
    boolean noCache = false;

    /**
     * Copied from the viewer's result; -1 makes restorePosition report a failed detail load and
     * skip the footer refresh.
     */
    private int detailResult = 0;
    int touchDownY = 0, touchUpY = 0;
    /**
     * Reset to -1,-1 after each item click so the next click does not reuse a stale location.
     */
    int[] clickLocation = new int[2];

    /**
     * Measured on the first call to getListLocation and cached from then on.
     */
    private int[] listLocation = null;
    TextView lastTitleView = null;

    /**
     * Index last opened through onIndexChanged; restorePosition compares its page with the
     * returned position's page.
     */
    private int clickedPosition = -1;
    ArticleChannelVerticleListAdapter adapter;
    /**
     * Row to select when bindCursor next creates an adapter; -1 means none, and it is consumed on
     * use.
     */
    private int restoredPosition = -1;
    ArticleListView listView;
    SyncListener refreshCallback = new ArticleRefreshCallback(
            this);
    private Runnable showTipsTask;
    private TextView emptyTips;
    private SyncListener moreCallback = new LoadCallback(this);
    private BroadcastReceiver refreshReceiver = new OfflineReceiver(this);
    private long lastRefreshTime;
    TextView loadedTips;

    Animation tipsAnimation;
    int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    TipsController stateListener;

    ChannelStore channel;

    /**
     * Static, so it is shared by all instances; its first value comes from preferences when the
     * class loads.
     */
    static boolean verticalScrollRecorded = AppSettings.getPreferences().getBoolean("vertical_scroll_recorded", false);

    /**
     * When true, the next failed refresh shows the network tip even for automatic refreshes;
     * ArticleRefreshCallback recomputes it after each failure.
     */
    static boolean networkTipPending = true;

    static boolean autoRefreshAllowed = true;

    public ArticleReadFragment() {
    }

    /**
     * Sets all three static flags to true, overriding the value verticalScrollRecorded read from
     * preferences.
     */
    public static void resetFlags() {
        ArticleReadFragment.autoRefreshAllowed = true;
        ArticleReadFragment.networkTipPending = true;
        ArticleReadFragment.verticalScrollRecorded = true;
    }

    /**
     * Only runs once onCreateView has built the view, since channel is assigned during that setup.
     * The Fragment lifecycle also calls this, always before onResume, so only a resumed fragment,
     * whose list asks for more, loads more.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (hasView() && isResumed()) {
            channel.refreshAndNotify(contentResolver(), moreCallback, true);
            LogUtils.logDebug("ArticleReadActivity", "State: " + getString(R.string.rd_article_load_more));
        }
    }

    @Override
    public void onIndexChanged(int index) {
        LogUtils.logDebug("ArticleReadActivity", "album clicked: " + index);
        // While the channel reports loaded, the tap is refused with a toast; otherwise an index
        // outside 0..count-1 is ignored, e.g. with 10 rows index 10 does nothing.
        if (channel.isLoaded()) {
            UiUtils.showToastRes(R.string.rd_inserting_db_article);
        } else {
            if (index >= 0 && index < cursor.getCount()) {
                clickedPosition = index;
                adapter.recycleViews();
                openArticle(index);
            }
        }
    }

    @Override
    public void onSizeChanged(int position, int offset) {
        if (adapter != null) {
            adapter.setItemSize(position, offset);
            // Pushes the list's current window bounds to the adapter before the rows are redrawn.
            updateVisibleRect();
            adapter.notifyDataSetChanged();
        }
        // Stored even without an adapter, so the next adapter built by bindCursor can apply it.
        savedPosition = position;
        savedOffset = offset;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request code 1 is the article viewer
        if (requestCode == 1) {
            // A null result Intent counts as no detail loaded and gives position -1, so nothing is
            // restored.
            boolean resultDetailLoaded = data == null ? false : data
                    .getBooleanExtra("detai_loaded", false);
            if (resultDetailLoaded) {
                detailResult = data.getIntExtra("detail_loaded_result", 0);
            }
            // A non-null Intent lacking the extra defaults to 1, not -1, so a restore still runs.
            int resultPosition = data == null ? -1 : data.getIntExtra(
                    "detail_position", 1);
            if (resultPosition >= 0 && adapter != null) {
                restorePosition(resultPosition);
                adapter.setPaused(false);
                adapter.clearCache(true);
                Cursor oldCursor = cursor;
                reloadCursor();
                adapter.setCursor(cursor, false);
                // Loads the page up to the last visible row so visible items are refilled at once.
                adapter.loadPageAsync(listView.getLastVisiblePosition(), true);
                LogUtils.logDebug("onActivityResult", "-- OnActivityResult Update Cursoring <<--");
                // The old cursor is closed only after setCursor, so the adapter never keeps a
                // closed cursor.
                if (oldCursor != null && !oldCursor.isClosed()) {
                    oldCursor.close();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void setEmptyState(int state, boolean show) {
        // emptyTips stays null until the error stub is inflated, so the stub is inflated only on
        // the first call.
        if (emptyTips == null) {
            ViewStub stub = (ViewStub) findView(R.id.rd_error_viewstub);
            stub.inflate();
            initErrorView();
        }
        if (show) {
            findView(R.id.rd_article_list_empty).setVisibility(View.VISIBLE);
            // State 1 also shows the refresh button, -1 hides the refresh container, and any other
            // value shows only the empty view.
            if (state == 1) {
                findView(R.id.rd_empty_refresh).setVisibility(View.VISIBLE);
            } else if (state == -1) {
                findView(R.id.refresh_container).setVisibility(View.GONE);
            }
        } else {
            findView(R.id.rd_article_list_empty).setVisibility(View.GONE);
        }
    }

    private void initErrorView() {
        emptyTips = (TextView) findView(R.id.rd_exp_main_tips);
        findView(R.id.rd_empty_refresh).setOnClickListener(
                new RefreshClickListener(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This receiver is unregistered in onDestroy(), so each attach must be paired with that
        // call.
        activity.registerReceiver(refreshReceiver, new IntentFilter(
                "broadcast_need_refresh_article_list"));
        this.activity = activity;
    }

    public void setStateListener(TipsController cb) {
        stateListener = cb;
    }

    public void changeChannel(String key) {
        // Does nothing before a channel is loaded or when the key is unchanged.
        if (channel != null && !channel.key.equals(key)) {
            this.channelId = key;
            showLoading(false);
            if (adapter != null) {
                if (listView != null) {
                    // Images of every attached row are cleared before the list and adapter are
                    // released, and adapter is set to null so bindCursor builds a fresh one for
                    // the new channel.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View view = listView.getChildAt(i);
                        adapter.clearImages(view);
                    }
                    listView.clear();
                }
                adapter.setPaused(true);
                adapter.release();
                adapter = null;
            }
            // The old channel leaves the offline set before loadChannelData adds the new one.
            ArticleHelper.removeOffline(channel);
            loadChannelData();
        }
    }

    /**
     * Returns true only when a cursor was obtained; a null store or a null cursor leads to
     * saveAndRelease and false.
     */
    final boolean loadChannelData() {
        channel = ChannelStore.getStore(channelId);
        if (channel == null) {
            LogUtils.logDebug("ArticleReadActivity", "Exception: channel is null!");
            saveAndRelease();
        } else {
            Cursor oldCursor = cursor;
            reloadCursor();
            if (cursor == null) {
                UiUtils.showToastRes(
                        R.string.rd_article_initialize_exception);
                saveAndRelease();
            } else {
                ArticleHelper.addOffline(channel);
                // For an empty channel the list is hidden. A full refresh starts only when no
                // fetch is pending, autoRefresh is set and the version is non-zero. Without
                // autoRefresh only the loading bar is shown.
                if (cursor.getCount() == 0) {
                    noCache = true;
                    listView.setVisibility(View.GONE);
                    if (!channel.hasMore() && autoRefresh
                            && channel.version != 0) {
                        showLoading(true);
                        LogUtils.logDebug("refresh",
                                " ******* No Cache: auto refresh successful *******");
                        channel.refreshAll(contentResolver(), refreshCallback,
                                true);
                    } else if (!autoRefresh) {
                        showLoading(true);
                    }
                } else {
                    noCache = false;
                    try {
                        // A failure reading the sync time is ignored, and lastRefreshTime keeps
                        // its previous value.
                        markRefreshTime(channel.getInfo(contentResolver())
                                .getSyncTime());
                    } catch (Exception e) {
                    }
                    bindCursor(cursor, true);
                    listView.setVisibility(View.VISIBLE);
                    ContentResolver resolver = contentResolver();
                    // With cached rows there are three outcomes. A fresh channel shows its stored
                    // new count as a tip and schedules AppSetup. Otherwise, with autoRefresh and a
                    // non-zero version, a refresh runs now. A zero version only schedules
                    // AppSetup.
                    if (channel.isFresh(resolver)) {
                        autoRefreshAllowed = false;
                        // newCount is read before it is reset to 0, so the count appears in one
                        // tip only.
                        int count = channel.getInfo(resolver).newCount;
                        channel.getInfo(resolver).setNewCount(resolver, 0);
                        listView.postDelayed(new OfflineCountTipTask(this, count), 500);
                        scheduleAutoRefresh();
                    } else if (autoRefresh && channel.version != 0) {
                        autoRefreshAllowed = true;
                        manualRefresh(true);
                        LogUtils.logDebug("refresh",
                                " >>>>>>>>> Have Cache: auto refresh successful <<<<<<<<<");
                    } else if (channel.version == 0) {
                        autoRefreshAllowed = true;
                        scheduleAutoRefresh();
                    }
                }
                LogUtils.logDebug("autofresh", "--------- initialize --- Channel: "
                        + channelId + "----NoCache: " + noCache);
                // Closed after bindCursor, so the adapter is already on the new cursor.
                if (oldCursor != null && !oldCursor.isClosed()) {
                    oldCursor.close();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Posts OfflineScheduleTask 5000 ms later and clears autoRefresh, so each setting of the flag
     * yields at most one scheduled run.
     */
    final void scheduleAutoRefresh() {
        if (autoRefresh && rootView != null) {
            rootView.postDelayed(new OfflineScheduleTask(this), 5000);
            autoRefresh = false;
        }
    }

    /**
     * Replaces cursor without closing the previous one; every caller keeps the old reference and
     * closes it after rebinding.
     */
    final void reloadCursor() {
        cursor = channel.queryFirstPage(contentResolver());
    }

    final ContentResolver contentResolver() {
        return activity.getContentResolver();
    }

    /**
     * A different, already-set channel applies smartRefresh and reloads at once. The first key, the
     * same key, or a key given before the channel has loaded is only recorded, and a smart refresh
     * is deferred to onCreateView through pendingRunnable.
     */
    public void switchChannel(String key, boolean smartRefresh) {
        if (channel != null && !TextUtils.isEmpty(channelId) && !channelId.equals(key)) {
            this.autoRefresh = smartRefresh;
            changeChannel(key);
        } else {
            channelId = key;
            if (smartRefresh) {
                pendingRunnable = new DeferredUpdate(this, smartRefresh);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initListView has to follow the inflate, because it looks the list up in rootView and
        // loads the channel straight away.
        rootView = inflater.inflate(R.layout.rd_article_container_for_fragment, null);
        initListView();
        if (pendingRunnable != null) {
            // Runs a smart refresh deferred by switchChannel once the list exists; on the UI
            // thread runOnUiThread runs it immediately.
            activity.runOnUiThread(pendingRunnable);
            pendingRunnable = null;
        }
        return rootView;
    }

    boolean autoRefresh = false;

    private Runnable pendingRunnable = null;

    private Runnable hideTipsTask = null;

    /**
     * Restores the last highlighted title to the color saved in its tag, or to the unread color
     * when no tag is set, then clears both the tag and the reference.
     */
    final void restoreTitleColor() {
        if (lastTitleView != null) {
            ColorStateList colorStateList = (ColorStateList) lastTitleView
                    .getTag(R.id.rd_text_cell_title);
            if (colorStateList != null) {
                lastTitleView.setTextColor(colorStateList);
                lastTitleView.setTag(R.id.rd_text_cell_title, null);
            } else {
                lastTitleView.setTextColor(getResources().getColor(
                        R.color.rd_article_cell_title_unread));
            }
            lastTitleView = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by saveAndRelease to cancel a pending tip runnable.
        mainHandler = new Handler(Looper.getMainLooper());

    }

    public void showLoading(boolean show) {
        if (rootView != null) {
            if (show) {
                // Showing the bar hides the empty view first and records the show time.
                setEmptyState(0, false);
                loadBarShowTime = System.currentTimeMillis();
                rootView.findViewById(R.id.rd_content_loadbar).setVisibility(View.VISIBLE);
                LogUtils.logDebug("refresh",
                        "------ show loading progressbar ------ time: " + loadBarShowTime);
            } else {
                // The bar is hidden at once only after more than 200 ms on screen. For example, if
                // it was shown at 1000 ms and a hide comes at 1100 ms, a full 200 ms delay is
                // posted and the bar goes at about 1300 ms.
                if (System.currentTimeMillis() - loadBarShowTime > 200) {
                    rootView.findViewById(R.id.rd_content_loadbar).setVisibility(View.GONE);
                    LogUtils.logDebug("refresh",
                            "------ hide loading progressbar ------ time: " + loadBarShowTime);
                } else {
                    rootView.postDelayed(new LoadBarHideTask(this), 200);
                }
            }
        }
    }

    /**
     * The location is measured once; later moves of the list are not reflected.
     */
    final int[] getListLocation() {
        if (listLocation == null) {
            listLocation = new int[2];
            listView.getLocationOnScreen(listLocation);
        }
        return listLocation;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public void openArticle(int position) {
        if (channel != null) {
            // The channel is reset and the list told it is being left before the viewer starts;
            // request code 1 is what onActivityResult matches.
            channel.reset();
            listView.onLeave();
        }
        Intent intent = new Intent(getActivity(), ArticleViewerActivity.class);
        intent.putExtra("channel", channel.key);
        intent.putExtra("list_position", position);
        startActivityForResult(intent, 1);
    }

    private boolean loadingShown = false;

    long loadBarShowTime;

    private View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void manualRefresh(boolean noReminder) {
        // Runs when a channel exists, except for an automatic request (noReminder) on a version-0
        // channel. Storing noReminder in networkTipShown means a user-started refresh always shows
        // the network tip on failure.
        if (channel != null && (!noReminder || channel.version != 0)) {
            networkTipShown = noReminder;
            refreshChannel(noReminder);
            LogUtils.logDebug("manualRefesh", "................. manual refresh is executed!.............."
                    + channel.name);
        } else {
            LogUtils.logDebug("manualRefesh", "mChannel null： " + (channel == null));
            LogUtils.logDebug("manualRefesh", "mChannel.lastRefreshed: " + (channel == null
                    ? "mChannel is null" : channelId + " | " + channel.version));
        }
    }

    public void restorePosition(int position) {
        if (detailResult == -1) {
            listView.onDetailFailed();
        } else {
            listView.onDetailLoaded(false);
        }
        // When the returned and the clicked positions fall on the same adapter page, no
        // reselection is posted.
        int page = ArticleChannelVerticleListAdapter.pageOfPosition(position);
        if (page != ArticleChannelVerticleListAdapter.pageOfPosition(clickedPosition)) {
            listView.post(new ListSelectionTask(this, page));
        }
        // The footer refresh waits 500 ms and is skipped when the detail load failed.
        if (detailResult != -1) {
            listView.postDelayed(new ListRefreshTask(this), 500);
        }
    }

    public void refreshChannel(boolean smartRefresh) {
        if (hasView()) { // don't show refresh bar if not active.
            showLoading(true);
            // While a fetch is pending no new refresh starts, and the bar stays shown until a
            // later showLoading(false).
            if (!channel.hasMore()) {
                ContentResolver resolver = contentResolver();
                channel.refreshAll(resolver, refreshCallback, true);
            } else {
                LogUtils.logDebug("refresh", "-->> refresh requested and wait for current updating completed ····");
            }
        }
    }

    /**
     * A negative syncTime means the channel was synced just now.
     */
    void markRefreshTime(long syncTime) {
        // The stored time is written back by saveAndRelease through markSynced.
        lastRefreshTime = syncTime < 0 ? System.currentTimeMillis() : syncTime;
    }

    void bindCursor(Cursor cursor, boolean init) {
        if (adapter == null) {
            adapter = new ArticleChannelVerticleListAdapter(activity, cursor, this);
            // The saved size is reapplied only when both values are positive.
            if (savedOffset > 0 && savedPosition > 0) {
                adapter.setItemSize(savedPosition, savedOffset);
            }
            adapter.setMode(channel.pageIndex);
            listView.setAdapter(adapter);
            if (restoredPosition >= 0) {
                // Clamped to the last row, e.g. restoredPosition 30 with 20 rows selects 19; then
                // reset to -1 so it applies once.
                listView.setSelection(Math.min(restoredPosition, adapter.getCount() - 1));
                restoredPosition = -1;
            }
        } else {
            // With init the adapter cache is dropped before the cursor swap; other rebinds keep
            // it.
            if (init) {
                adapter.clearCache(true);
            }
            adapter.setCursor(cursor, false);
        }

        if (init && loadingShown) {
            showLoading(false);
        }
        // Every call, new adapter or not, loads the page up to the last visible row.
        adapter.loadPageAsync(listView.getLastVisiblePosition(), true);
    }

    /**
     * Takes effect only when bindCursor next creates an adapter, and pairs with the value
     * saveListState returns.
     */
    public void setRestoredPosition(int position) {
        restoredPosition = position;
        if (restoredPosition >= 0) {
            LogUtils.logDebug("save",
                    "----------- restore list instance state: should do it -----------");
        } 
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.recycleViews();
        }
    }

    final void showTips(String action) {
        if (getActivity() != null) {
            // Null or empty text is ignored. A pending hide is cancelled so its timer restarts,
            // and the hide then runs 1000 ms plus the show animation's duration later, e.g. 1300
            // ms for a 300 ms animation.
            if (!TextUtils.isEmpty(action)) {
                if (hideTipsTask != null) {
                    loadedTips.removeCallbacks(hideTipsTask);
                }
                if (tipsAnimation == null) {
                    tipsAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.rd_article_list_tips_show);
                }
                showTipsTask = new TipShowRunnable(this,
                        action);
                getActivity().runOnUiThread(showTipsTask);
                // Created once and reused, so removeCallbacks can find the pending instance.
                if (hideTipsTask == null)
                    hideTipsTask = new TipsHideTask(this);
                loadedTips.postDelayed(hideTipsTask, 1000 + tipsAnimation.getDuration());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the toast repeats each time the fragment comes back.
        if (!NetworkState.isSdCardAvailable()) {
            UiUtils.showToastRes(R.string.rd_sdcard_not_available);
        }
    }

    public void showCachedContent() {
        // The loading bar appears only when no fetch is pending and the version is non-zero; the
        // empty view is hidden either way.
        if (!channel.hasMore() && channel.version != 0) {
            showLoading(true);
        }
        setEmptyState(0, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long lid) {
        adapter.onItemClick(view, clickLocation);
        clickLocation[0] = -1;
        clickLocation[1] = -1;
    }

    private void updateVisibleRect() {
        int[] local = new int[2];
        listView.getLocationInWindow(local);
        // Window coordinates; e.g. a list at (0,120) sized 480×600 gives Rect(0,120,480,720).
        Rect rect = new Rect(local[0], local[1], local[0] + listView.getWidth(), local[1]
                + listView.getHeight());
        adapter.onRectChanged(rect);
    }

    public boolean hasView() {
        return rootView != null;
    }

    boolean networkTipShown = true;

    public void initListView() {
        ArticleListView listView = (ArticleListView) findView(R.id.rd_article_lister);
        listView.setLoadMoreThreshold(3);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnPullListener(new RefreshClickListener(this));
        listView.setOnScrollListener(scrollListener);
        listView.setOnSizeChangedListener(this);
        listView.setOnTouchListener(new TouchListener(this));
        // The field is set before loadChannelData, which hides, shows and binds this list.
        this.listView = listView;
        loadedTips = (TextView) findView(R.id.rd_article_list_loaded_tips);
        loadChannelData();
    }

    public int saveListState() {
        // Returns the first visible position, or -1 when there is no list.
        int position = -1;
        if (listView != null) {
            position = listView.getFirstVisiblePosition();
            LogUtils.logDebug("save",
                    "----------- save list instance state successful -----------");
        }
         return position;
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            // Clears the cache with false, unlike the true used on cursor reloads, then redraws
            // the rows.
            adapter.clearCache(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // saveAndRelease runs first, so the sync time is stored before the channel info is
        // reloaded.
        saveAndRelease();
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
        if (channel != null) {
            ArticleIndex info = channel.getInfo(contentResolver());
            // Without an info row the channel's stored articles are deleted; otherwise the info is
            // reloaded through the resolver.
            if (info != null) {
                info.load(contentResolver());
            } else {
                channel.deleteAll(contentResolver());
            }
        }
        // rootView is still set at this point, because onDetach comes after onDestroy, so the bar
        // really gets hidden.
        this.showLoading(false);
        // The cursor is closed last, after saveAndRelease has released the adapter.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clearing rootView makes hasView() false and lets posted tasks such as LoadBarHideTask
        // skip their work.
        rootView = null;
        super.onDetach();
    }

    /**
     * Cancels a pending tip, releases the adapter without nulling it, resets the channel and
     * stores lastRefreshTime through markSynced; any exception from that store is swallowed.
     */
    public void saveAndRelease() {
        if (showTipsTask != null) {
            mainHandler.removeCallbacks(showTipsTask);
        }
        if (adapter != null) {
            adapter.release();
        }
        if (channel != null) {
            channel.reset();
            try {
                channel.getInfo(contentResolver())
                        .markSynced(contentResolver(), lastRefreshTime);
            } catch (Exception e) {
            }
            ArticleHelper.removeOffline(channel);
        }
        long iTime = AppSettings.getLastCleanTime();
        long currentTime = System.currentTimeMillis();
        // A zero time means no clean has been recorded yet, so the current time is stored and
        // nothing is trimmed.
        if (iTime == 0) {
            AppSettings.setLastCleanTime(currentTime);
        } else {
            // clean the image cache at most once a day
            if (currentTime - iTime > 1 * 24 * 60 * 60 * 1000) {
                // For example, a last clean 25 hours ago gives 90,000,000 > 86,400,000, so the
                // cache is trimmed and the time reset.
                ImageFileCache.trimArticleImageCache();
                AppSettings.setLastCleanTime(currentTime);
            }
        }
    }
}
