/*
 * Shows one channel's articles in a swipeable pager, opened from an intent that gives the channel
 * name and a starting list position. onCreate only sets the layout, orientation padding, theme and
 * image-mode receiver; the views, cursor and adapter are bound later, in onAttachedToWindow.
 * startPreload starts a channel refresh, and the SyncListener callbacks report back: they set
 * loadState, clear loadingInProgress, requery the cursor and pass the state to the pager. Each
 * article is marked read once when shown, and finish returns the position, load flags and top-news
 * flag to the caller, keeping the position in a static for the next open.
 */
package com.qihoo360.reader.ui.articles;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCache;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细信息视图责任类
 *
 * 1.滑动切换文章
 * 2.切换文章至最后一篇时加载下篇文章内容
 *
 */
public class ArticleViewerActivity extends BaseActivity
		implements Handler.Callback, SyncListener, PreloadController, OnArticleListener {

	//记录上次退出时阅读的位置
	private static int lastClosedPosition=-1;

	private final String TAG = ArticleViewerActivity.class.getSimpleName();

	protected ArticleViewPaper viewPager;

	protected ArticleAdapter adapter;

	protected ChannelStore channel;

	/**
	 * Set to true once onItemsLoaded has run, and returned to the caller under the "detai_loaded"
	 * extra.
	 */
	private boolean detailLoaded = false;

	ArrayList tempList = null;

	/**
	 * Holds 1 after onProgress, 0 after onItemsLoaded and -1 after onFinished; each value is also
	 * passed to viewPager.updateLoadState and returned as "detail_loaded_result".
	 */
	private int loadState = 0;//初始化数据

	/**
	 * Stays -1 until initViewer binds the starting page, then follows onPageShown; finish copies
	 * it into lastClosedPosition.
	 */
	private int currentPosition = -1;

	private BroadcastReceiver switchReceiver = null;

	/**
	 * Read from the "top_news" extra and cleared by every onPageShown call, so the result reports
	 * it only while no page-shown callback has arrived.
	 */
	boolean stayWithTopNews=false;//判断是否为置顶文章

	/**
	 * Non-null only while the first-use tips overlay is attached to the decor view;
	 * dismissOnceTips removes it and sets it back to null.
	 */
	private View onceTipsView = null;

	private BroadcastReceiver imageModeReceiver = new ThemeChangeReceiver(this);


	private final int initialState = 0;

	/**
	 * Each zero entry starts a new group, and applyTheme counts them: indices 0–7 form group 0
	 * (toolbar buttons in horizontal/vertical pairs), 9–10 form group 1 (backgrounds) and 12–13
	 * form group 2 (split lines).
	 */
	private final int[] viewerButtonIds = new int[]{
			R.id.rd_viewer_font_decrease_horizonal,//0 字体缩小
			R.id.rd_viewer_font_decrease_vertical,//1
			R.id.rd_viewer_font_increase_horizonal,//2 字体放大
			R.id.rd_viewer_font_increase_vertical,//3
			R.id.rd_viewer_share_horizonal,//4 分享
			R.id.rd_viewer_share_vertical,//5
			R.id.rd_viewer_close_horizonal,//6 关闭
			R.id.rd_viewer_close_vertical,//7
			0,//8 以0为分界线划分按钮组
			R.id.rd_viewer_container,//9
			R.id.rd_viewer_top_buttons_horizonal,//10
			0,//11
			R.id.rd_viewer_top_buttons_horizonal_container,//12
			R.id.rd_viewer_top_buttons_vertical//13
	};

	/**
	 * Guards startPreload so only one channel refresh runs at a time; each of the three
	 * SyncListener callbacks clears it.
	 */
	private boolean loadingInProgress = false;

	private ArrayList markedReadIds = null;

	/**
	 * Asks the adapter whether the shared text size has reached its upper or lower limit and
	 * disables both orientation copies of that button; the toast names the upper limit first if
	 * both are reached.
	 */
	void updateFontButtons(boolean initialState) {
		boolean plus = adapter.isFontSizeAtLimit(true);
		boolean minus = adapter.isFontSizeAtLimit(false);

		// The parameter shadows the field of the same name; initViewer passes true so that opening
		// the viewer at a limit shows no toast.
		if (!initialState && (plus || minus)) {
			UiUtils.showToast(getString(plus ? R.string.rd_font_uplimit : R.string.rd_font_downlimit));
		}
		//字体加
		final View increase_horizonal = findViewById(R.id.rd_viewer_font_increase_horizonal);
		increase_horizonal.setEnabled(!plus);
		final View increase_vertical = findViewById(R.id.rd_viewer_font_increase_vertical);
		increase_vertical.setEnabled(!plus);
		//字体减
		final View decrease_horizonal = findViewById(R.id.rd_viewer_font_decrease_horizonal);
		decrease_horizonal.setEnabled(!minus);
		final View decrease_vertical = findViewById(R.id.rd_viewer_font_decrease_vertical);
		decrease_vertical.setEnabled(!minus);

	}


	//工具栏触摸事件
	private View.OnClickListener clickListener = new ToolbarClickListener(this);


	//绑定根据屏幕方向应用不同布局;
	private void applyOrientationLayout(int orientation) {
		// Landscape shows the vertical button column, hides the horizontal bar and widens the side
		// padding; portrait does the reverse. It is called from onCreate and from
		// onConfigurationChanged.
		View rdDetailRoot=findViewById(R.id.rd_article_detail_root);
		View rdGallery=findViewById(R.id.rd_article_gallery);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			rdDetailRoot.setPadding(80, 0, 80, 0);
			rdGallery.setPadding(50, 20, 10, 0);
			findViewById(R.id.rd_viewer_top_buttons_vertical).setVisibility(View.VISIBLE);//菜单竖向可用
			findViewById(R.id.rd_viewer_top_buttons_horizonal).setVisibility(View.GONE);//菜单横向不可用
			// In onCreate this runs before bindViews has inflated the tips, so only later
			// orientation changes reach this image swap.
			if (onceTipsView != null) {//横屏时提示横屏 新手导入页
				ImageView guideImage = (ImageView) onceTipsView.findViewById(R.id.rd_viewer_oncetips_img);
				guideImage.setImageResource(R.drawable.rd_viewer_tips_horizontal);
			}
		} else {//竖屏幕
			rdDetailRoot.setPadding(40, 40, 40, 0);
			rdGallery.setPadding(10, 10, 25, 0);
			findViewById(R.id.rd_viewer_top_buttons_vertical).setVisibility(View.GONE);//菜单竖向
			findViewById(R.id.rd_viewer_top_buttons_horizonal).setVisibility(View.VISIBLE);//菜单横向
			if (onceTipsView != null) {//竖屏提示
				ImageView guideImage = (ImageView) onceTipsView.findViewById(R.id.rd_viewer_oncetips_img);
				guideImage.setImageResource(R.drawable.rd_viewer_tips_vertical);
			}


		}
	}

	/**
	 * Reads the "list_position", "channel" and "top_news" extras and queries every article of the
	 * channel. It finishes at once when there is no cursor or adapter, or when pos falls outside
	 * [0, count); with 5 articles, pos 5 closes the viewer.
	 */
	private void initViewer() {
		bindViews();
		Intent intent = getIntent();
		int pos = intent.getIntExtra("list_position", 0);// 获得对应位置
		String cn = intent.getStringExtra("channel");// 获得对应频道名称
		stayWithTopNews = intent.getBooleanExtra("top_news", false);//是否为置顶新闻

		ChannelStore cs = ChannelStore.getStore(cn);
		Cursor cursor = cs.queryAll(getContentResolver());//基于频道查询

		//添加事件统计 详细页内容
		StatisticsManager manager = StatisticsManager.getInstance();
		if ("life".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001014, 1);//生活内容数量
		} else if ("society".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001010, 1);//社会频道内容数量
		} else if ("news".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001009, 1);//新闻频道内容数量
		} else if ("cars".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001016, 1);//汽车频道内容数量
		} else if ("sports".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001012, 1);//体育内容数量
		} else if ("finance".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001015, 1);//财经频道内容数量
		} else if ("house".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001017, 1);//房产频道内容数量
		} else if ("tech".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001013, 1);//科技频道内容数量
		} else if ("entertainment".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001011, 1);//娱乐频道内容数量
		} else if ("military".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001018, 1);//军事频道内容数量
		} else if ("hots_apad".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001020, 1);//热门频道内容数量
		} else if ("fashion".equals(cn)) {
			manager.addCount(UXKeys.KEY_1001019, 1);//时尚频道内容数量
		}
		channel = cs;

		viewPager.setOnOverScrollListener(this);//滑动监听
		if (null != cursor) {
			// An adapter is built only for an ArticleCache store; for any other store, adapter
			// stays null and the check below closes the cursor and finishes.
			if (cs instanceof ArticleCache || cs == null) {
				adapter = new ArticleAdapter(this, cursor);
			}

			if (null == adapter || pos < 0 || adapter.getCount() <= pos) {
				if (null == adapter) {
					// The cursor is closed here only when no adapter took it; an adapter's cursor
					// is closed in onDestroy.
					cursor.close();
				}
				finish();
				return;
			}

			// The Handler sends this channel's messages to handleMessage on this activity.
			adapter.bindChannel(cs, new Handler(this), false);//传递频道信息
			adapter.setOnArticleListener(this);
			viewPager.bindAdapter(adapter, pos);//记录当前的相对位置
			currentPosition = pos;

			Article a = (Article) adapter.getItem(pos);//获得当前的文章
			// The opening page is marked read here directly; pages reached later by swiping are
			// marked in onPageShown.
			if (a.read != 1) {//初始页面显示的文章若为未阅读，则直接显示其为已阅读
				a.markRead(getContentResolver());
				LogUtils.logDebug("MarkedUread", "-- Initialize -->> Marked Title: "
						+ a.title + " <<--");
			}
		} else {
			// Without a cursor there is no adapter either, so the viewer closes too.
			finish();
			return;
		}


		// lastClosedPosition is static, so it outlives this instance: reopening at the same
		// position as the last close restores the pager's previous state.
		if (lastClosedPosition == pos) {
			viewPager.restoreLastState();//与上次退出时的位置相同
		}
		// The saved size must be loaded before updateFontButtons so the limit check uses it; the
		// default is 23.
		loadFontSize();//加载字体大小
		updateFontButtons(true);
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		// All eight toolbar buttons share one click listener; a tap on the detail root goes to
		// FinishClickListener instead.
		viewPager = (ArticleViewPaper) findViewById(R.id.rd_article_gallery);
		findViewById(R.id.rd_viewer_close_horizonal).setOnClickListener(clickListener);//横向关闭按钮
		findViewById(R.id.rd_viewer_close_vertical).setOnClickListener(clickListener);//竖向关闭按钮
		findViewById(R.id.rd_viewer_share_horizonal).setOnClickListener(clickListener);//分享按钮 横向
		findViewById(R.id.rd_viewer_share_vertical).setOnClickListener(clickListener);//分享按钮 竖向
		findViewById(R.id.rd_viewer_font_decrease_horizonal).setOnClickListener(clickListener);//缩小 横向
		findViewById(R.id.rd_viewer_font_decrease_vertical).setOnClickListener(clickListener);//缩小 竖向
		findViewById(R.id.rd_viewer_font_increase_horizonal).setOnClickListener(clickListener);//放大 横向
		findViewById(R.id.rd_viewer_font_increase_vertical).setOnClickListener(clickListener);//放大 竖向

		View rdfinish = findViewById(R.id.rd_article_detail_root);
		rdfinish.setOnClickListener(new FinishClickListener(this));

		// The preference stays false until dismissOnceTips sets it, so the overlay is added to the
		// decor view, covering the whole window, only until it is first dismissed.
		if (!AppSettings.getPrefs().getBoolean("viewer_once_tips_key", false)) {//第一次使用应用时的提示页面
			onceTipsView =  LayoutInflater.from(this).inflate(R.layout.rd_article_viewer_once_tips, null);//实例化此页面，然后将实例化后的添加到decorview中
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			decorView.addView(onceTipsView);
			onceTipsView.setOnClickListener(new MenuClickListener(this));
		}
	}

	/**
	 * Returns false when no overlay is shown, so onKeyUp lets the back key through; otherwise it
	 * saves the flag, removes the overlay and returns true, so that back press only closes the
	 * tips.
	 */
	final boolean dismissOnceTips() {
		if (onceTipsView == null) {
			return false;
		}
		AppSettings.getPrefs().edit().putBoolean("viewer_once_tips_key", true).commit();
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		decorView.removeView(onceTipsView);
		onceTipsView = null;
		return true;
	}

	private void saveFontSize() {
		// textSize is a static on ArticleAdapter shared by all pages; it is saved under
		// "text_size" from onDestroy.
		AppSettings.getPrefs().edit().putInt("text_size", ArticleAdapter.textSize).commit();
	}

	private void loadFontSize() {
		// Loads only when initViewer has built an adapter.
		if (adapter != null) {
			ArticleAdapter.textSize = AppSettings.getPrefs().getInt("text_size", 23);
		}
	}

	protected String getImagePath(String imageUrl) {
		// Maps an image URL to a .jpg named by the MD5 of the URL under a fixed directory; a null
		// URL gives null, so share's path list keeps one entry per URL.
		return (imageUrl == null) ? null :
				"/sdcard/360reader/images/articles/" + Md5Util.md5String(imageUrl) + ".jpg";
	}


	@Override
	public void applyTheme() {
		// Night mode picks the background colour for the pager, then the loop over viewerButtonIds
		// styles each group.
		super.applyTheme();
		boolean nightMode = AppSettings.isNightMode();//是否为夜间模式
		int bgColor = getResources().getColor(//背景颜色
				nightMode ? R.color.rd_night_bg
				: R.color.rd_col_white
		);

		if (viewPager != null) {
			viewPager.setBackgroundColor(bgColor);//设置背景
		}

		// group counts the zeros passed so far: index 10 comes after the zero at 8, so it is in
		// group 1; index 13 comes after the zeros at 8 and 11, so it is in group 2.
		int group = 0;
		for (int i = 0; i < viewerButtonIds.length; i++) {
			if (viewerButtonIds[i] == 0) {
				group ++;
				continue;
			}
			View v = findViewById(viewerButtonIds[i]);
			// IDs not found in the current layout are skipped.
			if (v == null) {
				continue;
			}
			if (group == 0) {
				v.setBackgroundResource(nightMode
						? R.drawable.rd_article_viewer_btn_drawable_nightly
						: R.drawable.rd_article_viewer_btn_drawable);
				int drawableId = 0;
				// Indices come in horizontal/vertical pairs, so both copies of a button get the
				// same icon.
				if (i == 0 || i == 1) {
					drawableId = nightMode ? R.drawable.rd_article_viewer_font_decrease_drawable_nightly
							: R.drawable.rd_article_viewer_font_decrease_drawable;//根据不同状态显示不同的图片
				} else if (i == 2 || i == 3) {
					drawableId = nightMode ? R.drawable.rd_article_viewer_font_increase_drawable_nightly
							: R.drawable.rd_article_viewer_font_increase_drawable;//根据不同状态显示不同的图片
				} else if (i == 4 || i == 5) {
					drawableId = nightMode ? R.drawable.rd_article_viewer_share_drawable_nightly
							: R.drawable.rd_article_viewer_share_drawable;//分享
				} else if (i == 6 || i == 7) {
					drawableId = nightMode ? R.drawable.rd_article_viewer_close_drawable_nightly
							: R.drawable.rd_article_viewer_close_drawable;//关闭
				}

				((ImageView) v).setImageResource(drawableId);
			} else if (group == 1) {
				v.setBackgroundColor(bgColor);
			} else if (group == 2) {//根据不同模式显示下划线的颜色 黑白
				if (nightMode) {
					v.setBackgroundColor(
							getResources().getColor(R.color.rd_night_text)
					);
				} else {
					v.setBackgroundResource(R.drawable.rd_viewer_split_line);
				}
			}
		}
	}


	@Override
	public void onProgress(int progress) {
		// Clearing loadingInProgress here lets the next startPreload begin a new refresh.
		loadState = 1;// 更新载入标识
		viewPager.updateLoadState(1, -1L);
		loadingInProgress = false;
		LogUtils.logDebug("Prestrain", "--- Call onFailure ---- isLoadingProcess ---- ");
	}

	//获得设置焦点信息
	@Override
	public void onArticle(int position, Article article) {
		viewPager.refreshPage(position);
	}

	@Override
	public void onItemsLoaded(long created, long deleted, int success, long[] items,
							  boolean fromLazy) {
		// The cursor is requeried before the pager is told, so newly loaded articles are in the
		// adapter when the pager gets the success count.
		detailLoaded = true;
		loadState = 0;
		reloadCursor();
		LogUtils.logDebug(TAG, "Exception: Article is NULL!() " +
				"(ArtilceDetailActivity#onCompletion(long,long,int))");

		viewPager.updateLoadState(0, success);
		loadingInProgress = false;
	}

	@Override
	public void onFinished(boolean networkExecuted) {
		loadState = -1;
		viewPager.updateLoadState(-1, 0L);
		loadingInProgress = false;
	}

	@Override
	public void onPageShown(int idx) {
		try {
			// Any exception from the lookup or markRead is ignored, and currentPosition then keeps
			// its old value; the top-news flag is still cleared.
			Article currArticle = (Article) adapter.getItem(idx);
			// markedReadIds keeps one markRead per article id in this session, even if the
			// adapter's copy still shows it unread.
			if (markedReadIds == null) {
				markedReadIds = new ArrayList();
			}
			if (currArticle != null
					&& currArticle.read != 1
					&& !markedReadIds.contains(currArticle.id)) {
				currArticle.markRead(getContentResolver());
				markedReadIds.add(currArticle.id);
				LogUtils.logDebug("MarkedUread", "-- OnSwitched -->> Marked Title: "
						+ currArticle.title + " <<--");
			}
			this.currentPosition = idx;
		} catch (Exception e) {

		}
		stayWithTopNews = false;
	}

	@Override
	public boolean startPreload() {//开始加载
		LogUtils.logDebug("Prestrain", "---------- Call onStartLoad " +
				"isLoadingProcess: " + loadingInProgress + "----------");
		if (channel != null && !loadingInProgress) {//频道不为空且没有加载
			LogUtils.logDebug("Prestrain", "Channel Name: " + channel.key + "" +
					" | Begin Loading...");
			loadingInProgress = true;//加载标注设置
			channel.refreshAndNotify(getContentResolver(), this,
					true);
			return true;
		}
		return false;
	}

	@Override
	public void showLoadInProgress() {//加载中
		LogUtils.logDebug(TAG, "---------- Call onLoading ----------");
		// Sets the loading text on a tips view found inside the pager.
		TextView text = (TextView) viewPager.findViewById(R.id.rd_article_detail_loading_tips);
		text.setText(getString(R.string.rd_article_loading_process));
	}


	//分享
	protected void share() {
		Article article = currentArticle();
		if (!article.downloaded) {
			UiUtils.showToast("文章未下载，不能分享哦~");
			return;
		}

		List<String> imageUrls = ArticleHelper.imageUrls(article);

		List<String> filePaths = new ArrayList<String>();
		if (imageUrls != null) {
			for (String i : imageUrls) {
				filePaths.add(getImagePath(i));
			}
		}

		String channelError = (channel == null) ?
				ChannelStore.getStore(article.channel).name
				: channel.name;

		UiUtils.shareArticle(this, article,
				article.link, channelError, filePaths);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tells the adapter about every ACTION_DOWN before normal dispatch; other actions pass
		// straight through.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				adapter.onTouchDown();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获得当前位置的文章
	 */
	protected Article currentArticle() {
		// Uses the pager's own position rather than currentPosition.
		return (Article) adapter.getItem(
				viewPager.getPosition());//获得viewPager里当前位置
	}

	@Override
	public void finish() {
		// initViewer and onBackPressed both come here. The position is stored for the next open,
		// the pager is released, the channel is reset and the marked ids are cleared before the
		// result is built.
		lastClosedPosition=currentPosition;//记录上次的位置
		this.viewPager.release();

		if (channel != null) {
			channel.reset();
		}

		if (markedReadIds != null) {
			markedReadIds.clear();
		}


		Intent i = new Intent();
		i.putExtra("detail_position", currentPosition)//当前文章位置
				.putExtra("detai_loaded", detailLoaded)//是否已载入
				.putExtra("detail_loaded_result", this.loadState)//最终载入结果
				.putExtra("stay_with_top_news", stayWithTopNews);//是否为置顶文章

		// The result code is this activity's hashCode, and the extras carry the position, load
		// flags and top-news flag.
		setResult(hashCode(), i);
		super.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;

		switch (msg.what) {
			case 266305:
				LogUtils.logDebug(TAG, "Channel Name: " + channel.key + "" +
						" | => Receive Reload Detail View...");

				viewPager.reload();
				break;
			default:
				ret = false;
		}

		return ret;
	}

	//重新查询频道数据
	protected void reloadCursor() {
		// changeCursor swaps a fresh query of the bound channel into the adapter.
		adapter.changeCursor(channel.queryAll(getContentResolver()));
	}


	//附加到窗口后初始化
	@Override
	public void onAttachedToWindow() {
		// Viewer setup runs here, after onCreate has set the layout, so bindViews can find the
		// views and add the tips overlay to the decor view.
		super.onAttachedToWindow();

		initViewer();
		LogUtils.logDebug("performance", "---------- OnAttachedToWindow ----------");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientationLayout(newConfig.orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before applyOrientationLayout looks up views; viewPager is still
		// null, so applyTheme skips the pager background here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rd_article_viewer_gallery);
		applyOrientationLayout(getResources().getConfiguration().orientation);
		IntentFilter f = new IntentFilter("broadcast_switch_whether_the_image_mode");
		registerReceiver(imageModeReceiver, f);//图片模式切换广播
		applyTheme();
		LogUtils.logDebug("performance", "---------- OnCreate ----------");
	}

	@Override
	protected void onDestroy() {
		// Closes the adapter's cursor if it is still open, saves the text size and unregisters the
		// image-mode receiver.
		Cursor cursor = adapter != null ? adapter.getCursor() : null;
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		saveFontSize();

		unregisterReceiver(imageModeReceiver);

		if (null != switchReceiver) {
			unregisterReceiver(switchReceiver);
			switchReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key first closes the tips overlay if one is shown; otherwise normal key
		// handling runs.
		return (keyCode == KeyEvent.KEYCODE_BACK && dismissOnceTips()) ? true
				: super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation chosen in the settings is applied again on every resume.
		setRequestedOrientation(AppSettings.getScreenOrientation()) ;//设置横竖屏
	}

}
