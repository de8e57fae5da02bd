/*
 * Turns one article's body into the rows of an article page. updateArticle splits the body on
 * <img> markers, interleaves the article's ';'-separated images, and stores the rows in items.
 * getView renders text rows as rich text at ArticleAdapter.textSize and image rows through the
 * ImageLoader. A row view comes from convertView, then from the shared ArticleAdapter.recycleBin
 * that recycleViews fills, and is inflated only as a last resort. setPaused and preloadImages work
 * together to defer image loads during a fling.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.cache.ImageLoader;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.util.LinkOpener;
import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one article page: the text parts of the body with its images in place. Each row is an
 * ArticleState whose type is 0 for text (text holds it) and 1 for an image (source holds its
 * url).
 */
class ArticleListAdapter extends BaseAdapter {

    private final Context context;
    private final ImageLoader imageLoader;
    private final ArrayList items = new ArrayList();

    /**
     * The body the rows were built from; null before the first build.
     */
    private String body = null;
    private boolean paused = false;

    ArticleListAdapter(Context context) {
        this.context = context;
        // One loader, taken from BaseBitmapFactory.getInstance, serves both the memory check in
        // getView and every load.
        this.imageLoader = BaseBitmapFactory.getInstance(context);
    }

    /**
     * Moves the list's rows into the bin, where the next layout of any list takes them back.
     */
    static void recycleViews(ListView listView, List recycleBin) {
        // reclaimViews moves the list's current and scrap views into the bin. requestLayout then
        // makes the list lay out again, so it builds rows anew, partly from that bin.
        listView.reclaimViews(recycleBin);
        listView.requestLayout();
    }

    /**
     * Builds the rows from the article's body: the i-th image follows the i-th "<img>" marker, and
     * images past the last marker go at the end. When the header shows a picture (its tag is not
     * a NO_PIC template), the first image is left out. Returns false when the body is empty or
     * unchanged.
     */
    boolean updateArticle(Article article, Object headerTag) {
        String description = article.description;
        // An empty description leaves the earlier rows in place. A description equal to the last
        // one also returns early, so rebinding an unchanged body keeps its rows.
        if (TextUtils.isEmpty(description) || description.equals(body)) {
            return false;
        }
        body = description;
        items.clear();

        // With no images the array is empty, and only text rows are built.
        String[] images = TextUtils.isEmpty(article.images) ? new String[0] : article.images.split(";");
        // The pattern matches the literal text <img>. Example: "A<img>B" with images "u1;u2" gives
        // text A, the image from u1, text B, then the image from u2.
        String[] paras = description.split("\\<img\\>");
        // A tag that does not start with NO_PIC makes the first usable image be skipped. A null
        // tag skips none.
        boolean skipImage = headerTag != null && !headerTag.toString().startsWith("NO_PIC");
        for (int p = 0; p < Math.max(paras.length, images.length); p++) {
            // A paragraph made only of newlines and spaces gives no row; a kept paragraph keeps
            // its own newlines.
            if (p < paras.length && !TextUtils.isEmpty(paras[p].replaceAll("\n", "").trim())) {
                ArticleState text = new ArticleState();
                text.text = paras[p];
                items.add(text);
            }
            if (p < images.length) {
                // Entries whose url is empty or "*" give no row and do not use up the header's
                // skip.
                String img = ArticleHelper.firstUrl(images[p]);
                if (!TextUtils.isEmpty(img) && !img.equals("*")) {
                    if (skipImage) {
                        skipImage = false;
                        // continue only ends this pass early; the text row for this p was already
                        // added.
                        continue;
                    }
                    ArticleState image = new ArticleState();
                    image.type = 1;
                    image.source = img;
                    items.add(image);
                }
            }
        }
        return true;
    }

    /**
     * While paused (during a fling) rows show only images already in memory.
     */
    void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Loads the images of the rows on screen.
     */
    void preloadImages(AbsListView listView) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Text rows have no image view and return null here, so only image rows are loaded.
            View image = listView.getChildAt(i).findViewById(R.id.iv_artical_detail_list_item_image);
            if (image != null) {
                ArticleHelper.loadImage(context, imageLoader, image);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The row's ArticleState, or null outside the rows (as for -1).
     */
    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types match ArticleState.type 0 and 1, so the list's own recycler hands text
        // views only to text rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ArticleState) items.get(position)).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleState item = (ArticleState) items.get(position);
        // A convertView from the list already has the right type. Otherwise a view of the right
        // kind is taken from the bin before falling back to inflation.
        View view = (convertView != null) ? convertView : takeRecycled(item.type == 0);
        boolean nightMode = AppSettings.isNightMode();

        if (item.type == 0) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.rd_article_detail_text_parts, parent, false);
            }
            TextView text = (TextView) view;
            // The colour is picked on each bind, so a change to night mode shows in rows bound
            // after it.
            int color = context.getResources().getColor(nightMode ? R.color.rd_night_text : R.color.rd_black);
            text.setText(LogUtils.applyRichText(context, Html.fromHtml(ArticleHelper.formatBody(item.text)), color,
                    ArticleAdapter.textSize, new LinkOpener(context), text));
            // Size and colour are set on the TextView too, matching what applyRichText was given,
            // so text outside any span looks the same.
            text.setTextSize(ArticleAdapter.textSize);
            text.setTextColor(color);
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.rd_article_detail_image_parts, parent, false);
            }
            ImageView image = (ImageView) view.findViewById(R.id.iv_artical_detail_list_item_image);
            // Clearing the drawable keeps a reused view from showing the previous row's picture.
            // The tag puts the url on the view itself, and preloadImages later hands over only the
            // view.
            image.setImageDrawable(null);
            image.setTag(item.source);
            // During a fling only images already in memory are shown; preloadImages loads the
            // rest once it stops.
            if (!paused || imageLoader.getCached(item.source) != null) {
                ArticleHelper.loadImage(context, imageLoader, image);
            }
        }
        return view;
    }

    /**
     * A text (or image) row view from the shared bin, or null when it holds none.
     */
    private View takeRecycled(boolean text) {
        List bin = ArticleAdapter.recycleBin;
        for (int i = 0; i < bin.size(); i++) {
            View view = (View) bin.get(i);
            // Text rows are TextViews and image rows are not, which is how the bin is split by
            // kind. Removing inside the loop is fine because the method returns at once.
            if ((view instanceof TextView) == text) {
                bin.remove(i);
                return view;
            }
        }
        return null;
    }
}
