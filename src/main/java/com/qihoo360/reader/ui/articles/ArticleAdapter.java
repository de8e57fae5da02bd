/*
 * Supplies the article viewer's pages from a cursor of articles. newView builds a page's list with
 * its header and footer. bindView fills that list through a new ArticleListAdapter and calls
 * loadArticle when the article's body is not yet downloaded. loadArticle wraps the work in a
 * LoadTask and tags the page with it. It then posts the task, or queues it in pendingTasks while
 * the first load is unfinished. createLoadListener chooses the callback by the same loaded flag.
 * The static textSize and recycleBin are shared by every page and every row adapter.
 */
package com.qihoo360.reader.ui.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.store.LoadListener;
import com.qihoo360.reader.ui.GallaryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细页的文章适配器
 *
 * Cursor-backed pages of the article viewer. Each page holds the list
 * rd_article_detail_content (header, body rows, footer with the source link), the navigation
 * bar and the loading view of the body load.
 */
public class ArticleAdapter extends CursorAdapter {

    /**
     * Body text size in sp, shared by all pages and saved by the viewer.
     */
    static int textSize = 23;
    /**
     * Limits and step of textSize in sp. From the default 23, four steps up reach 31 and four
     * steps down reach 15.
     */
    static final int TEXT_SIZE_MIN = 15;
    static final int TEXT_SIZE_MAX = 31;
    static final int TEXT_SIZE_STEP = 2;

    /**
     * Row views taken from lists that are off screen, reused by the rows of any page.
     */
    static List recycleBin = new ArrayList();

    /**
     * Used to build headers and to start the gallery activity.
     */
    final Activity activity;
    final ArticleHeaderBinder headerBinder;
    /**
     * Set by bindChannel; null before it.
     */
    ChannelStore channel;
    OnArticleListener articleListener;
    OnToggleListener toggleListener;
    Handler handler;

    /**
     * False until the first body load has finished; until then later loads wait in pendingTasks.
     */
    boolean loaded = false;
    boolean locked = false;
    /**
     * Null until the first load is posted. After that, while loaded is false, it holds every later
     * load instead of posting it.
     */
    List<Runnable> pendingTasks = null;
    PendingLoadRunnable pendingGalleryOpen;

    public ArticleAdapter(Activity activity, Cursor cursor) {
        // autoRequery is false, so changes to the cursor's content do not requery it by
        // themselves.
        super(activity, cursor, false);
        this.activity = activity;
        this.headerBinder = new ArticleHeaderBinder(this);
    }

    /**
     * The channel's cursor is queried again after each body load, so pages bound later read the
     * stored body. loaded tells whether the first body load counts as done already.
     */
    public void bindChannel(ChannelStore channel, Handler handler, boolean loaded) {
        this.channel = channel;
        this.handler = handler;
        this.loaded = loaded;
    }

    public void setOnArticleListener(OnArticleListener listener) {
        this.articleListener = listener;
    }

    /**
     * Whether the text size has reached its upper (or lower) limit.
     */
    public boolean isFontSizeAtLimit(boolean upper) {
        // Example: at 31, isFontSizeAtLimit(true) is true, so no step up is left. At 29 it is
        // false, and 15 is the matching floor for false.
        return upper ? textSize >= TEXT_SIZE_MAX : textSize <= TEXT_SIZE_MIN;
    }

    /**
     * A new touch within the double-tap timeout cancels the image tap waiting to open the
     * gallery.
     */
    public void onTouchDown() {
        // The null checks make this do nothing before bindChannel sets handler, or when no image
        // tap has set a gallery open.
        if (pendingGalleryOpen != null && handler != null) {
            handler.removeCallbacks(pendingGalleryOpen);
        }
    }

    /**
     * The article at position, or null outside the cursor.
     */
    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // moveToPosition is false outside 0..count-1, for example for -1 or for count itself.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return Article.fromCursor(cursor);
    }

    /**
     * A page whose body load is still running is not reused for another article.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // loadArticle tags a page with its LoadTask. Dropping such a convertView makes
        // super.getView call newView for a fresh page instead of rebinding the busy one.
        if (convertView != null && convertView.getTag() != null) {
            convertView = null;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rd_article_detail_page, null);
        ListView listView = (ListView) view.findViewById(R.id.rd_article_detail_content);
        // Header and footer are added once per page and are not selectable, so item clicks come
        // only from body rows. List positions are offset by the one header.
        listView.addHeaderView(inflater.inflate(R.layout.rd_article_detail_list_header, listView, false), null, false);
        View footer = inflater.inflate(R.layout.rd_article_detail_list_footer, listView, false);
        // One LinkClickListener serves the page's link view; bindView puts the current article's
        // link in that view's tag.
        footer.findViewById(R.id.rd_article_detail_link).setOnClickListener(new LinkClickListener(this));
        listView.addFooterView(footer, null, false);

        // Taps on the page stop here, so they don't reach the viewer's close handler.
        view.setOnClickListener(new EmptyClickListener(this));
        view.findViewById(R.id.rd_viewer_expand).setOnClickListener(new ExpandClickListener(this));
        view.findViewById(R.id.rd_viewer_collapse).setOnClickListener(new CollapseClickListener(this));
        return view;
    }

    /**
     * Shows the article's header and rows; a body not yet downloaded starts loading.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor position is the page's position, which is handed to the item click listener
        // and to loadArticle.
        int position = cursor.getPosition();
        Article article = Article.fromCursor(cursor);
        ListView listView = (ListView) view.findViewById(R.id.rd_article_detail_content);
        View loadingView = view.findViewById(R.id.rd_article_detail_loading);
        // A new row adapter on every bind, so a reused page drops the previous article's rows.
        ArticleListAdapter listAdapter = new ArticleListAdapter(context);

        // The header has to be bound first because updateArticle reads the container's tag.
        // bindListHeader sets that tag to NO_PIC_T1, so no image is skipped here.
        bindListHeader(listView, article, false);
        View headerContainer = listView.findViewById(R.id.rd_article_list_header_container);
        listAdapter.updateArticle(article, headerContainer.getTag());
        listView.findViewById(R.id.rd_article_detail_link).setTag(article.link);
        listView.findViewById(R.id.rd_article_detail_list_footer)
                .setVisibility(article.downloaded ? View.VISIBLE : View.GONE);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this, listAdapter, position));
        listView.setOnScrollListener(new ScrollListener(this, listAdapter));

        // A downloaded body needs no load, so only the loading view is hidden.
        if (article.downloaded) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadArticle(article, view, listView, loadingView, listAdapter, position, false, false);
        }
    }

    /**
     * Binds the article into the list's header; rebuild inflates the header anew, for an article
     * whose body has just loaded.
     */
    void bindListHeader(ListView listView, Article article, boolean rebuild) {
        ViewGroup container = (ViewGroup) listView.findViewById(R.id.rd_article_list_header_container);
        // A reused page keeps its header view and only rebinds it, unless rebuild is set or the
        // container is still empty.
        if (rebuild || container.getChildCount() == 0) {
            container.removeAllViews();
            container.addView(headerBinder.createHeaderView(activity, article, 0));
        }
        // The bind and the tag use the same template, so the header and ArticleListAdapter's
        // first-image skip always agree.
        headerBinder.bindHeader(activity, article, container.getChildAt(0), 0, "NO_PIC_T1");
        container.setTag("NO_PIC_T1");
    }

    /**
     * Tells the adapter's observers that the pages changed.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Starts the body load of a page with the loading view showing. The container's tag marks the
     * load as running. Until the first load has finished, later ones wait in pendingTasks.
     */
    void loadArticle(Article article, View container, ListView listView, View loadingView,
                     ArticleListAdapter listAdapter, int position, boolean refresh, boolean reload) {
        // Shows the progress bar and hides the failure view, which resets a page that showed a
        // failed load earlier.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.rd_article_detail_progressBar).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.rd_article_detail_load_failure_view).setVisibility(View.GONE);

        LoadTask task = new LoadTask(this, loadingView, article, listView, container, listAdapter,
                position, refresh, reload);
        // The tag must be in place before posting, because getView checks it to avoid reusing this
        // page while its task is pending.
        container.setTag(task);
        // Three cases. While loaded is false, the first call creates pendingTasks and posts its
        // task, and each later call only queues its task. Once loaded is true, every task is
        // posted. Example: three pages bound before the first load ends; page one posts, and pages
        // two and three wait.
        if (!loaded && pendingTasks != null) {
            pendingTasks.add(task);
        } else {
            if (!loaded) {
                pendingTasks = new ArrayList<Runnable>();
            }
            // Posting on the page view defers the task until after the current bind returns.
            container.post(task);
        }
    }

    /**
     * The first load reports through ArticleLoadCallback, which then starts the waiting ones;
     * later loads report through ListLoadCallback.
     */
    LoadListener createLoadListener(Article article, View loadingView, ListView listView,
                                    View container, ArticleListAdapter listAdapter, int position,
                                    boolean refresh, boolean reload) {
        if (!loaded) {
            return new ArticleLoadCallback(this, loadingView, article, container, listView,
                    listAdapter, position, refresh);
        }
        return new ListLoadCallback(this, loadingView, article, container, listView, listAdapter,
                position, refresh, reload);
    }

    /**
     * Opens the gallery on the tapped image of the article at position.
     */
    void openGallery(int position, String url) {
        // A null list means there are no images to show, so nothing opens.
        List<String> imageUrls = ArticleHelper.imageUrls((Article) getItem(position));
        if (imageUrls == null) {
            return;
        }
        Intent intent = new Intent(activity, GallaryActivity.class);
        // Copied because putStringArrayListExtra accepts only an ArrayList.
        intent.putStringArrayListExtra("image_urls", new ArrayList<String>(imageUrls));
        // indexOf gives -1 for a url missing from the list, which max turns into 0, the first
        // image. Example: the third url in the list gives position 2.
        intent.putExtra("position", Math.max(imageUrls.indexOf(url), 0));
        activity.startActivity(intent);
    }
}
