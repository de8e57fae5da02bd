/*
 * Builds an offscreen, white, vertical layout of an article and draws it into a bitmap.
 * bindArticle splits the description into ordered text and image parts and inflates one view per
 * part into the views list. That list runs: a snapshot header, an article header, the parts, then
 * a bottom view. addPartViews then attaches these views as children. The caller must run
 * bindArticle, addPartViews, measure, layout and captureBitmap in that order, as SnapshotHelper
 * does. parts and views are created in initView and nothing here clears them, so binding a second
 * time appends to the earlier content.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.cache.BitmapDecoder;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 生成文章快照所使用的视图（快照与正文分离）
 *
 */
public class ArticleSnapshotView extends LinearLayout {

    private ArrayList parts = null;
    private ArrayList views = null;

    public ArticleSnapshotView(Context context) {
        this(context, null);
    }

    public ArticleSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns false only when the description is empty, and then adds nothing. With no images,
     * every "<img>" marker is stripped and the whole HTML becomes one text part. Otherwise the
     * HTML is split at each marker and image i follows paragraph i. Example: "A<img>B" with images
     * "x;y;z" gives A, x, B, y, and the second loop then appends z.
     */
    private boolean buildParts(Article article) {
        boolean success = false;
        String rawHtml = article.description;
        if (!TextUtils.isEmpty(rawHtml)) {
            success = true;

            if (TextUtils.isEmpty(article.images)) {
                ArticlePart ap = new ArticlePart();
                rawHtml = rawHtml.replaceAll("<img>", "");
                ap.text = rawHtml;
                parts.add(ap);
            } else {
                String[] images = article.images.split(";");
                // split drops trailing empty strings, so "A<img>" yields only ["A"]. The image for
                // a trailing marker is then placed by the second loop rather than the first.
                String[] paraArray = rawHtml.split("\\<img\\>");
                for (int p = 0; p < paraArray.length; p++) {
                    // A paragraph that is blank after removing newlines is skipped, but its
                    // matching image is still added, so images keep their marker order.
                    if (!TextUtils.isEmpty(paraArray[p].replaceAll("\n", "").trim())) {
                        ArticlePart ap = new ArticlePart();
                        ap.text = paraArray[p];
                        parts.add(ap);
                    }
                    if (p < images.length) {
                        String img = ArticleHelper.firstUrl(images[p]);
                        // An entry whose first URL is empty or "*" produces no image part for that
                        // slot.
                        if (!TextUtils.isEmpty(img) && !img.equals("*")) {
                            ArticlePart ap = new ArticlePart();
                            ap.imagePath = img;
                            ap.type = 1;
                            parts.add(ap);
                        }
                    }
                }
                // 图片多于段落时，把剩余的图片追加到末尾
                for (int p = paraArray.length; p < images.length; p++) {
                    String img = ArticleHelper.firstUrl(images[p]);
                    if (!TextUtils.isEmpty(img) && !img.equals("*")) {
                        ArticlePart ap = new ArticlePart();
                        ap.imagePath = img;
                        ap.type = 1;
                        parts.add(ap);
                    }
                }
            }
        }

        return success;
    }

    /**
     * Draws the children straight onto the canvas, so the view must already be measured and laid
     * out. RGB_565 costs 2 bytes per pixel; for example, 660×2000 needs about 2.6 MB. If the
     * allocation throws OutOfMemoryError, null is returned.
     */
    public Bitmap captureBitmap(int width, int height) {
        // 防止OOM
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.WHITE);
            Canvas c = new Canvas(bitmap);
            dispatchDraw(c);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LogUtils.logDebug("snaphelper", "----------- OOM ------------ ");
        }

        return bitmap;
    }

    /**
     * Returns null for an empty src. Otherwise it maps src to the BaseBitmapFactory cache path and
     * decodes that file only if it exists; a missing file also gives null.
     */
    public Bitmap loadImage(String src) {
        String path = "";
        if(!TextUtils.isEmpty(src)) {
            path = BaseBitmapFactory.getCachePath(src);
        }else {
            return null;
        }
        Bitmap b = null;
        File f = new File(path);
        if(f.exists()) {
            b = BitmapDecoder.decodeFile(path);
        }
        return b;
    }

    /**
     * getYear counts from 1900 and getMonth is zero-based, hence the offsets. Fields are not
     * padded, so month index 2 and day 5 print as "-3-5".
     */
    protected String formatDate(long time) {
        Date date = new Date(time);
        return (date.getYear() + 1900) + "-" + (date.getMonth() + 1)
                + "-" + date.getDate();
    }

    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        parts = new ArrayList();
        views = new ArrayList();
        setBackgroundColor(Color.WHITE);
    }

    /**
     * A null article or an empty description leaves views empty. addPartViews relies on the
     * snapshot header being first and the bottom view being last.
     */
    public void bindArticle(Article artical) {
        // 将所有的View都添加进去
        if(artical == null) {
            return;
        }

        boolean success = buildParts(artical);
        if(!success) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());   
        View header = inflate(getContext(), R.layout.rd_snapshot_header, null);

        views.add(header);
        View detailHeader = createHeader(artical);
        if(detailHeader != null) {
            views.add(detailHeader);
        }

        for(Iterator<ArticlePart> iter = parts.iterator(); iter.hasNext();) {
            ArticlePart part = iter.next();
            View view = null;
            if(part.type == 0) {
                view = inflater.inflate(R.layout.rd_article_detail_text_parts, null);
                ((TextView) view).setText(Html.fromHtml(ArticleHelper.formatBody(part.text)));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
            } else {
                view = inflater.inflate(R.layout.rd_article_detail_image_parts, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_artical_detail_list_item_image);
                // The in-memory cache is tried first, then the disk cache through loadImage. If
                // both miss, the image part is dropped from the snapshot.
                Bitmap bitmap = BaseBitmapFactory.getInstance(getContext()).getBitmap(part.imagePath);
                if (bitmap == null) {
                    bitmap = loadImage(part.imagePath);
                }
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    LogUtils.logDebug("snaphelper", "---------- img Not found ------------- ");
                    view = null;
                }
            }

            if(view != null) {
                views.add(view);
            }
        }

        View bottom = inflate(getContext(), R.layout.rd_snapshot_bottom, null);
        views.add(bottom);
    }

    /**
     * pubDate is multiplied by 1000L, so it is treated as seconds, and the long literal makes the
     * product a long. The author line is lowercased and prefixed, or left empty when there is no
     * author.
     */
    public View createHeader(Article artical) {
        int mResourceIds = R.layout.rd_article_detail_header_nopic_t1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(mResourceIds, null);

        TextView title = (TextView) view.findViewById(R.id.rd_article_title);
        TextView time = (TextView) view.findViewById(R.id.rd_article_time);
        TextView author = (TextView) view.findViewById(R.id.rd_article_author);

        title.setText(Html.fromHtml(artical.title));
        time.setText(formatDate(artical.pubDate * 1000L));
        String from = "";
        if (!TextUtils.isEmpty(artical.author)) {
            from = "来源于：" + artical.author.toLowerCase();
        }

        author.setText(from);
        return view;
    }

    /**
     * The first and last views get 23 px side margins, and each must contain R.id.textView1 or
     * findViewById returns null. Middle views are inserted at index i, which equals the current
     * child count at that point, so they are appended in list order.
     */
    public void addPartViews() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        for(int i = 0; i < views.size(); ++i) {
            if(i == 0 || i == views.size() - 1) {
                LayoutParams dParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                dParams.setMargins(23, 0, 23, 0);
                addView((View)views.get(i), dParams);
                ((View)views.get(i)).findViewById(R.id.textView1).setBackgroundColor(Color.WHITE);
            } else {
                addView((View)views.get(i), i, params);
            }
        }
    }
}
