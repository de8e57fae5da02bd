/*
 * Shows the rows of an article cursor as pages in an AbsListView: page 0 holds seven rows and each
 * later page holds eight. getView goes through getPageView, which takes the page's rows from
 * getPageData (read from the cursor and cached per page under cacheLock), picks one of seven
 * templates with getTemplateIndex, and fills that template's single reused View with bindCell.
 * setItemSize must run first, because no page view can be built while the item size is zero. Touch
 * points are matched to cells through findCellAt and computeLocationInLister. The paused flag, the
 * preload task and the recycle methods control when images are loaded and released.
 */
package com.qihoo360.reader.ui.articles;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.ArticleListBitmapFactory;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.ui.view.CustomImageView;
import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;

public class ArticleChannelVerticleListAdapter extends BaseAdapter {

	/**
	 * The index is the template type from getTemplateIndex, and the length (7) is also the row
	 * count of page 0 and the row offset of page 1. Types 1–3 and types 4–6 share a layout each,
	 * so neighbouring pages of the same kind still get separate View instances.
	 */
	private static final int[] LAYOUT_TEMPLATES = new int[] {
		R.layout.rd_article_channel_page_template_top_news,
		R.layout.rd_article_channel_page_template_ordinary,
		R.layout.rd_article_channel_page_template_ordinary,
		R.layout.rd_article_channel_page_template_ordinary,
		R.layout.rd_article_channel_page_template_no_image,
		R.layout.rd_article_channel_page_template_no_image,
		R.layout.rd_article_channel_page_template_no_image
	};

	/**
	 * The length (8) is the row count of every page after the first, and cells are bound, hidden
	 * and searched in this order.
	 */
	private static final int[] CELL_IDS = new int[] {
		R.id.rd_article_cell_1,
		R.id.rd_article_cell_2,
		R.id.rd_article_cell_3,
		R.id.rd_article_cell_4,
		R.id.rd_article_cell_5,
		R.id.rd_article_cell_6,
		R.id.rd_article_cell_7,
		R.id.rd_article_cell_8
	};



	private Activity activity = null;

	// data feed
	private Cursor cursor = null;
	/**
	 * Stays -1 until setCursor runs, then bounds every cursor read in getPageData.
	 */
	private int cursorCount = -1;

	// layout
	int itemWidth = 0;
	/**
	 * While this or itemWidth is zero, createPageView refuses to build pages.
	 */
	int itemHeight = 0;

	// pages
	int templateCount = LAYOUT_TEMPLATES.length;
    /**
     * Holds one View per template index, shared by every page of that type; its tag holds the page
     * position it currently shows, and a null tag forces a rebind.
     */
    View[] pageViews = new View[templateCount];
    /**
     * -1 means not yet counted; getCount computes it lazily after setCursor resets it.
     */
    int pageCount = -1;

    // other
    private boolean paused = false;
    /**
     * Mode 1 makes getPageData parse rows with Article.fromCursorLite.
     */
    private int mode;

    // caches
    SparseArray<ItemList> pageCache = new SparseArray<ItemList>();
    /**
     * getPageData holds this lock while it reads and fills pageCache.
     */
    private byte[] cacheLock = new byte[0];

    // listener
    private OnIndexChangeListener listener = null;

    /**
     * Only the latest task is kept; loadPageAsync, setPaused and release cancel it.
     */
    PagePreloadTask loadTask = null;

    /**
     * Page 0 always uses template 0, and other pages cycle by position % 3. For example, position
     * 5 gives 5 % 3 + 1 = 3 when the page has images and 6 when it has none.
     */
    private int getTemplateIndex(int position, ItemList list) {
    	if (position == 0) {
    		return 0;
    	}

    	if (list != null && list.imageCount > 0) {
			return (position % 3) + 1;
    	}

		return (position % 3) + 4;
    }

    /**
     * The cursor must be non-null because setCursor reads its count, and the silent flag skips
     * notifyDataSetChanged during construction.
     */
    public ArticleChannelVerticleListAdapter(Activity activity,
			Cursor cursor, OnIndexChangeListener listener) {
    	this.activity = activity;
    	this.listener = listener;

        setCursor(cursor, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * An empty title gives null, so the TextView shows nothing; other text is parsed as HTML.
	 */
	private CharSequence formatTitle(String text, String author) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		return Html.fromHtml(text);
	}

    public void setItemSize(int w, int h) {

    	// The first call creates the top page and starts creating the others. Later calls only
    	// relayout existing pages, and only when the size changes.
    	if (itemWidth > 0 && itemHeight > 0) {
    		if (itemWidth != w || itemHeight != h) {
    			itemWidth = w;
    			itemHeight = h;

    			// Every template slot is relaid, and layoutItem skips slots that hold no view yet.
    			for (int i = 0; i < pageViews.length; i++) {
        			layoutItem(pageViews[i], i);
        		}

    		}

    	} else {
    		itemWidth = w;
    		itemHeight = h;

    		pageViews[0] = createPageView(0);

    		new ImagePreloadTask(this).execute();
    	}

    }


	/**
	 * type is a template index. The no-image templates (4–6) are made shorter: a height of 500
	 * becomes 400 in portrait and 375 in landscape. The page is measured and laid out at exactly
	 * that size at once, so it has dimensions before the list attaches it.
	 */
	private void layoutItem(View item, int type) {
		if (item == null) {
			return;
		}

		int width = itemWidth;
		int height = itemHeight;

		if (type >= 4) {
			if (activity.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT) {
				height = height * 4 / 5;
			} else {
				height = height * 3 / 4;
			}
		}

		item.setLayoutParams(new AbsListView.LayoutParams(width, height));

		item.measure(
			View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
	}

	/**
	 * Maps a cursor row to its page. For example, row 6 gives page 0, row 7 gives (7-7)/8+1 = 1,
	 * and row 20 gives 13/8+1 = 2.
	 */
	public static int pageOfPosition(int position) {
		if (position < LAYOUT_TEMPLATES.length) {
			return 0;
		}

		int pageSize = CELL_IDS.length;
		return (position - LAYOUT_TEMPLATES.length) / pageSize + 1;
	}

	/**
	 * Returns the first cursor row of that row's page. For example, row 20 gives 13/8*8+7 = 15,
	 * which matches pageOffset(2).
	 */
	public static int pageStartPosition(int position) {
		if (position < LAYOUT_TEMPLATES.length) {
			return 0;
		}

		int pageSize = CELL_IDS.length;
		return (position - LAYOUT_TEMPLATES.length)
				/ pageSize * pageSize + LAYOUT_TEMPLATES.length;
	}

	/**
	 * point is in lister coordinates. The scan stops at the first cell id a template lacks and
	 * skips cells that are not visible.
	 */
	private View findCellAt(View page, int[] point) {
		if (page == null || page.getId() != R.id.rd_article_page) {
			return null;
		}

		for (int i = 0; i < CELL_IDS.length; i++) {
			View cell = page.findViewById(CELL_IDS[i]);
			if (cell == null) {
				break;
			}

			if (cell.getVisibility() != View.VISIBLE) {
				continue;
			}

		    int[] location = new int[2];
			computeLocationInLister(cell, location);

			Rect r = new Rect(location[0], location[1],
					location[0] + cell.getWidth(),
					location[1] + cell.getHeight());

			if (r.contains(point[0], point[1])) {
				return cell;
			}
		}

		return null;
	}

	/**
	 * Returns the image's parent if it is the snapshot container, and otherwise the image itself;
	 * a failing cast or missing parent also falls back to the image.
	 */
	private View findSnapshotContainer(View cell) {
		try {
			View view = (View) cell.getParent();
			if (view.getId() == R.id.rd_article_snapshot_container) {
				return view;
			}
		} catch (Exception e) {
		}

		return cell;
	}

	// bind data to cell view
	private void bindCell(View cell, ArticleRecord article) {
		if (cell == null || article == null) {
			return;
		}

		if (cell.getVisibility() != View.VISIBLE) {
			cell.setVisibility(View.VISIBLE);
		}

		// bind tag
		cell.setTag(article.position);

		// get views
		View offlineImage = cell.findViewById(R.id.rd_text_cell_offline);

		TextView titleView = (TextView) cell.findViewById(
				R.id.rd_text_cell_title);
		TextView summaryView = (TextView) cell.findViewById(
				R.id.rd_text_cell_author);

		CustomImageView image = (CustomImageView) cell.findViewById(
				R.id.rd_article_snapshot);

		boolean isNight = AppSettings.isNightMode();
		Resources resources = activity.getResources();

		if (titleView != null) {
			if (isNight) {
				String cc = activity.getString(R.string.rd_text_color_no_change);
				// A title whose content description equals this string keeps its layout colour.
				if (!cc.equals(titleView.getContentDescription())) {
					titleView.setTextColor(resources.getColor(
							article.read ? R.color.rd_article_cell_title_read_night
									: R.color.rd_article_cell_title_unread_night));
				}
			} else {
				String cc = activity.getString(R.string.rd_text_color_no_change);
				if (!cc.equals(titleView.getContentDescription())) {
					titleView.setTextColor(resources.getColor(
							article.read ? R.color.rd_article_cell_title_read
									: R.color.rd_article_cell_title_unread));
				}
			}

			titleView.setText(formatTitle(article.title, article.author));
		}

		if (summaryView != null) {
			summaryView.setText(article.author + "  " + article.time);

			if (isNight) {
				summaryView.setTextColor(resources.getColor(R.color.rd_night_text));
			} else {
				summaryView.setTextColor(resources.getColor(R.color.rd_text));
			}
		}

		if (offlineImage != null) {
			LogUtils.logDebug("offlineLis", "------ offline ? " + article.offlined);
			offlineImage.setVisibility(article.offlined ? View.VISIBLE : View.GONE);
			((ImageView) offlineImage).setImageResource((isNight) ? R.drawable.rd_offline_downloaded_tag_nightly :
				R.drawable.rd_offline_downloaded_tag);
		}

		// bind image
		if (image != null) {
			// The image marked "top_news" gets its own no-image drawable and the large loading
			// placeholder.
			boolean isTopNews = "top_news".equals(
					image.getContentDescription());
			if (!TextUtils.isEmpty(article.imageUrl)) {
				// A non-empty tag marks the image as waiting for a load; preloadImages relies on
				// this.
				image.setTag(article.imageUrl);
				image.loadResourceBitmap(
						article.gif ? R.drawable.rd_gif_tag : -1);

				// set background
				View imageContainer = cell.findViewById(
						R.id.rd_article_snapshot_container);
				if (imageContainer != null) {
					imageContainer.setBackgroundResource(
							isNight ?
									R.drawable.rd_article_detail_image_frame_bg_nighlty :
							R.drawable.rd_article_detail_image_frame_bg);
				} else {
					cell.setBackgroundResource(
							isNight ?
									R.drawable.rd_article_detail_image_frame_bg_nighlty :
							R.drawable.rd_article_detail_image_frame_bg);
				}

				Bitmap bitmap = ArticleListBitmapFactory
						.getInstance(activity).getCachedBitmap(article.imageUrl);

				findSnapshotContainer(image).setVisibility(View.VISIBLE);

				// A cached bitmap is shown and the placeholder below is skipped. Otherwise a load
				// is requested unless paused, and the placeholder is shown meanwhile.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
					image.setTag("LOADED");
					return;
				} else {
					if (!paused) {
						ArticleHelper.loadImage(activity,
								ArticleListBitmapFactory.getInstance(activity),
								image);
					}
				}

			} else {
				image.setTag(null);

				// Other cells without an image hide their snapshot container and still fall
				// through to the placeholder.
				if (isTopNews) {
					image.setImageResourceWithScale(R.drawable.rd_top_news_no_image,
							ImageView.ScaleType.FIT_XY);
					return;
				}

				findSnapshotContainer(image).setVisibility(View.GONE);
			}

			// show default image
			ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
			int resource = !isTopNews ? R.drawable.rd_image_loading :
				R.drawable.rd_image_loading_large;
			image.setImageResourceWithScale(resource, scaleType);

		}
	}

	/**
	 * Returns null before setItemSize or for a type outside 0–6. getPageView uses the result
	 * without checking it, so sizing must come before the list asks for views.
	 */
	final View createPageView(int type) {

		if (itemWidth <= 0 || itemHeight <= 0
				|| type < 0 || type >= LAYOUT_TEMPLATES.length) {
			return null;
		}

		View page = LayoutInflater.from(activity).inflate(
				LAYOUT_TEMPLATES[type], null);
		layoutItem(page, type);

		return page;
	}

	private View getPageView(int position) {
		if (cursor == null || position < 0 || position > pageCount - 1) {
			return null;
		}

		ItemList it = getPageData(position);
		int type = getTemplateIndex(position, it);

		if (pageViews[type] == null) {
			this.pageViews[type] = createPageView(type);
		}

		View page = pageViews[type];
		int tag = page.getTag() == null ? -1 : ((Integer) page.getTag()).intValue();
		// Rebinding happens only when the view shows a different page, so returning to the same
		// page reuses its bound cells.
		if (tag != position) {
			page.setTag(position);

			ArrayList<ArticleRecord> list = it.items;
			// Gives the rows actually on this page. With 20 rows, page 2 starts at 15, so min(5,
			// 8) = 5 cells are bound and cells 6–8 are hidden.
			int cellSize = Math.min(cursorCount - pageOffset(position),
					pageSize(position));

			if (list.size() >= cellSize) {
				for (int i = 0; i < cellSize; i++) {
                    bindCell(page.findViewById(CELL_IDS[i]), list.get(i));
            	}

                for (int i = cellSize; i < pageSize(position); i++) {
                	// INVISIBLE keeps the page layout intact, and findCellAt ignores these cells.
                	page.findViewById(CELL_IDS[i]).setVisibility(View.INVISIBLE);
            	}

			}
        }

		return page;
	}

    private static int pageSize(int position) {
    	if (position == 0) {
    		return LAYOUT_TEMPLATES.length;
    	}

    	return CELL_IDS.length;
    }

    /**
     * Gives the first cursor row of a page. For example, page 3 gives 7 + 2*8 = 23.
     */
    private static int pageOffset(int position) {
    	if (position == 0) {
    		return 0;
    	}

    	return LAYOUT_TEMPLATES.length 
    			+ (position - 1) * CELL_IDS.length;
    }


	/**
	 * The first child whose bounds contain point decides the result, and null comes back when no
	 * visible cell is under it.
	 */
	public TextView findTitleAt(AbsListView parent, int[] point) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View page = parent.getChildAt(i);

			Rect rect = new Rect(page.getLeft(), page.getTop(),
					page.getRight(), page.getBottom());

			if (!rect.contains(point[0], point[1])) {
				continue;
			}

			View cell = findCellAt(page, point);

			return cell != null ? (TextView) cell
					.findViewById(R.id.rd_text_cell_title) : null;
		}

		return null;
	}

	/**
	 * A cached list is reused only when it is full or reaches the cursor's end. For example, with
	 * 20 rows page 2 caches 5 items and hits because 5+15=20; after the cursor grows to 25,
	 * neither test holds and the page is rebuilt.
	 */
	final ItemList getPageData(int position) {

		synchronized (cacheLock) {
			int currentOffset = pageOffset(position);
			int currentSize = pageSize(position);

			ItemList result = pageCache.get(position);

	        if (result != null && result.items != null) {
	            int oldItemSize = result.items.size();

	            if (oldItemSize == currentSize
	                    || oldItemSize + currentOffset == cursorCount) {
	                LogUtils.logDebug("MarkedUread", "-------- Read From Cache --------");
	                return result;
	            }
	        }
	        LogUtils.logDebug("MarkedUread", "-------- New From Inject Cursor --------");

	        // Clamps the read range to the cursor, so the last page reads only the remaining rows.
	        int to = Math.min(currentOffset + currentSize, cursorCount);
	        ArrayList<ArticleRecord> list = new ArrayList<ArticleRecord>(
					currentSize);
			int topCount = 0;
			// An exception ends the loop, and the partial list read so far is still cached.
			try {
				for (int i = currentOffset; i < to; i++) {
					cursor.moveToPosition(i);
					Article article = null;
					// mode 1 reads the rows through the lite parser
					if (mode != 1) {
						article = Article.fromCursor(cursor);
					} else {
						article = Article.fromCursorLite(cursor);
					}

					ArticleRecord articleRecord = new ArticleRecord();
					// bindCell puts the cursor row in the cell tag, and onItemClick reports it.
					articleRecord.position = i;
					articleRecord.title = article.title;
					if (TextUtils.isEmpty(articleRecord.title)) {
						articleRecord.title = article.description;
					}

					// pubDate is multiplied by 1000 to get milliseconds for formatTime.
					articleRecord.time = ArticleHelper.formatTime(article.pubDate * 1000L);
					articleRecord.offlined = article.isOfflined();
					articleRecord.read = article.read == 1;
					articleRecord.author = article.author;

					String imageUrl = article.getFirstImageUrl();

					if (!TextUtils.isEmpty(imageUrl)) {
						// The gif flag looks at the end of the whole images field.
						articleRecord.gif = article.images.trim().endsWith(".gif");
						articleRecord.imageUrl = imageUrl;

						// on later pages the first two articles with images move to the front
						if (position > 0 && topCount < 2) {
							list.add(topCount, articleRecord);
						} else {
							list.add(articleRecord);
						}
						// Counts every row with an image on any page. For example, rows a, b, c*,
						// d, e*, f* (where * means it has an image) on a later page end up as c,
						// e, a, b, d, f.
						topCount++;
					} else {
						articleRecord.gif = false;
						list.add(articleRecord);
					}
				}
			} catch (Exception e) {
				LogUtils.logError("ArticleChannelVerticleListAdapter",
						LogUtils.stackTraceToString(e));
			}

			result = new ItemList();
			result.items = list;
			// getTemplateIndex uses the image count to choose between image and no-image templates.
			result.imageCount = topCount;
	        pageCache.put(position, result);

			return result;
		}
	}

	/**
	 * Only views with no parent are cleared, so pages still on screen keep their images.
	 */
	public void recycleViews() {
		int size = templateCount;
		for (int i = 0; i < size; i++) {
			View view = pageViews[i];

			if (view == null) {
				continue;
			}

			if (view.getParent() == null) {
                clearImages(view);
                view.setTag(null);
			}
		}

		System.gc();
	}

	public void onRectChanged(Rect rect) {

	}

	public void loadPageAsync(int position, boolean forward) {

		// The previous task is cancelled even when the new position turns out to be out of range.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}

		if (position < 0 || position >= pageCount) {
			return;
		}

		loadTask = new PagePreloadTask(this, forward, position);
		loadTask.execute();
	}

	/**
	 * Resets the page count so getCount recounts. pageCache and the page tags are left as they
	 * are; clearCache resets them.
	 */
	public void setCursor(Cursor cursor, boolean silent) {
		this.cursor = cursor;
		this.cursorCount = this.cursor.getCount();
		this.pageCount = -1;


		if (!silent) {
			notifyDataSetChanged();
			LogUtils.logDebug("MarkedUread",
					"---------- Update Cursor & NotifyDateSetChanged ----------");
		}

	}

	@Override
	public int getCount() {
		if (pageCount < 0 && cursor != null) {
			int size = cursor.getCount();
			if (size <= 0) {
				pageCount = 0;
			} else if (size <= LAYOUT_TEMPLATES.length) {
				pageCount = 1;
			} else {
				// Example: 23 rows give (23-7+7)/8+1 = 3 pages, and 20 rows give 3 pages, the last
				// holding 5.
				pageCount = (size - LAYOUT_TEMPLATES.length + CELL_IDS.length - 1)
						/ CELL_IDS.length + 1;
			}
		}

		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * convertView is ignored, and the adapter's own view for the chosen template is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getPageView(position);
	}

    /**
     * Dropping the bitmap and tag releases the image, and preloadImages then skips it until
     * bindCell runs again.
     */
    public void clearImages(View view) {
        for (int i = 0; i < CELL_IDS.length; i++) {
        	View cell = view.findViewById(CELL_IDS[i]);
        	if (cell == null) {
				continue;
        	}

            ImageView image = (ImageView) cell.findViewById(
            		R.id.rd_article_snapshot);
            if (image == null) {
            	continue;
            }

            image.setImageBitmap(null);
            image.setTag(null);
        }
    }

	/**
	 * parent is a page view, and the cell tag is the cursor row that bindCell stored.
	 */
	public void onItemClick(View parent, int[] point) {
		View cell = findCellAt(parent, point);
		if (cell != null) {
			if (listener != null) {
				listener.onIndexChanged((Integer) cell.getTag());
			}
		}
	}

	/**
	 * Requests loads for images whose tag is non-empty, page by page, and returns as soon as
	 * paused is set.
	 */
	public void preloadImages(AbsListView parent) {
		if (AppSettings.isImagePreloadDisabled()) {
			return;
		}

		final int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			if (paused) {
				return;
			}

			View page = parent.getChildAt(i);
			if (page.getId() != R.id.rd_article_page) {
				continue;
			}

			for (int j = 0; j < CELL_IDS.length; j++) {
				if (paused) {
					return;
				}

				View cell = page.findViewById(CELL_IDS[j]);
				if (cell == null) {
					break;
				}

				ImageView image = (ImageView) cell.findViewById(
						R.id.rd_article_snapshot);
				if (image == null) {
					break;
				}

				if (!TextUtils.isEmpty((CharSequence) image.getTag())) {
					ArticleHelper.loadImage(activity,
							ArticleListBitmapFactory.getInstance(activity), image);
				}
			}
		}
	}

	/**
	 * Keeps a margin of one position. For example, when moving forward with first visible position
	 * 5, pages tagged below 4 are cleared.
	 */
	public void recycleOffscreen(AbsListView parent, boolean forward) {
		int size = templateCount;
		for (int i = 0; i < size; i++) {
			View view = pageViews[i];
			if (view == null || view.getTag() == null) {
				continue;
			}

			int tag = (Integer) view.getTag();
			boolean old;
			if (forward) {
				// Pages more than one position outside the visible range, behind the scroll
				// direction, lose their images.
				old = tag < parent.getFirstVisiblePosition() - 1;
			} else {
				old = tag > parent.getLastVisiblePosition() + 1;
			}

			if (old) {
    			clearImages(view);
    			view.setTag(null);
			}
		}
	}

	/**
	 * Null tags force getPageView to rebind each page, and passing true also drops the row data
	 * read from the cursor.
	 */
	public void clearCache(boolean clearContentCache) {
		for (View view : pageViews) {
			if (view != null) {
				view.setTag(null);
			}
		}

		if (clearContentCache) {
			pageCache.clear();
		}
	}

	/**
	 * Cancels loading, drops cached rows, then frees images of detached page views.
	 */
	public void release() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}

		pageCache.clear();

		recycleViews();
	}

	/**
	 * While paused, bindCell and preloadImages request no image loads.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;

		if (paused && loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	/**
	 * Adds each ancestor's position minus its scroll, stopping below the view with id
	 * rd_article_lister, so the result is relative to that lister. Without such an ancestor it
	 * climbs to the root.
	 */
	private void computeLocationInLister(View cell, int[] location) {
        location[0] = cell.getLeft();
        location[1] = cell.getTop();

        ViewParent parent = cell.getParent();
        while (parent != null && parent instanceof View) {
        	View parentView = (View) parent;
            if (parentView.getId() == R.id.rd_article_lister) {
                break;
            }

            location[0] += parentView.getLeft() - parentView.getScrollX();
            location[1] += parentView.getTop() - parentView.getScrollY();

            parent = parentView.getParent();
        }
	}

}
