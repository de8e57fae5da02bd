/*
 * One slot of the article pager. Each page inflates its own container and adds it to the pager's
 * frame; the container holds the article view supplied by the adapter, a loading overlay and a
 * screenshot ImageView. bindPage gets the view for an adapter position and records the article
 * title. showScreenshot swaps a page's live content for a low-quality bitmap, and hideScreenshot
 * brings the content back. Pages are placed by scrolling their container by the offset the pager
 * computes for the page's index, and size changes on a page that is not current schedule a delayed
 * screenshot.
 */
package com.qihoo360.reader.ui.articles;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.ui.view.ReportSizeChangeListView;
import com.qihoo360.reader.util.LogUtils;

/**
 * This class represents page in the view pager.
 */
public class ArticlePage implements OnSizeChangedListener {

    /**
     * The owning pager, which supplies the context, layout params, adapter, position bounds and
     * scroll offsets.
     */
    final ArticleViewPaper pager;

    /**
     * Adapter position currently bound, or -1 before the first binding. bindPage asks the adapter
     * for a new view only when this differs.
     */
    int position;

    /**
     * This page's fixed slot in pager.pages, used to compute its scroll offset.
     */
    private int index;
    /**
     * Mirrors the loading view's visibility, so showLoading and hideLoading act only on a real
     * change.
     */
    private boolean loading;

    /**
     * Set when a new view is bound and cleared by setNavigationTitles, so the indicator fades in
     * once per binding.
     */
    private boolean animateIndicator;
    private FrameLayout container;
    private ImageView screenshot;
    private View loadingView;

    View pageView;
    /**
     * The article title. Neighbouring pages show it as navigation text.
     */
    String title;

    public ArticlePage(ArticleViewPaper pager, int index, FrameLayout container) {
        this.pager = pager;
        this.loading = false;
        this.container = null;
        this.screenshot = null;
        this.pageView = null;
        this.position = -1;
        this.loadingView = null;
        this.title = null;
        this.animateIndicator = false;

        this.index = index;
        // The field is replaced by the inflated layout, while the unqualified container below is
        // the constructor parameter, the pager's frame, that receives it.
        this.container = (FrameLayout) LayoutInflater.from(this.pager.context).inflate(R.layout.rd_article_detail_internal, null);
        this.loadingView = this.container.findViewById(R.id.rd_article_detail_process);
        this.screenshot = (ImageView) this.container.findViewById(R.id.rd_article_detail_screenshot);

        this.container.setLayoutParams(this.pager.layoutParams);
        container.addView(this.container);
    }

    private void hideNavigationHints() {
        if (pageView != null && pageView.getVisibility() == View.VISIBLE) {
            TextView prev = (TextView) pageView.findViewById(R.id.rd_viewer_previous);
            TextView next = (TextView) pageView.findViewById(R.id.rd_viewer_next);

            if (prev != null) {
                prev.clearAnimation();
                prev.setVisibility(View.GONE);
            }

            if (next != null) {
                next.clearAnimation();
                next.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works only on a laid-out view at a valid position. It forces measure and layout at the
     * current size, then copies the drawing cache as RGB_565 because the cache is disabled right
     * afterwards. The content is hidden as INVISIBLE so it keeps its layout. Any exception, such
     * as a null drawing cache, is logged and ignored.
     */
    public void showScreenshot() {
        if (pageView != null && pageView.getWidth() > 0 && pageView.getHeight() > 0) {
            if (position >= 0 && position <= pager.getLastPosition()) {
                try {
                    View zoomedView = pageView.findViewById(R.id.rd_article_detail_content);
                    zoomedView.measure(
                            View.MeasureSpec.makeMeasureSpec(zoomedView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(zoomedView.getHeight(), View.MeasureSpec.EXACTLY));
                    zoomedView.layout(0, 0, zoomedView.getMeasuredWidth(), zoomedView.getMeasuredHeight());
                    zoomedView.setDrawingCacheEnabled(true);
                    zoomedView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                    Bitmap bitmap = zoomedView.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
                    screenshot.setImageBitmap(bitmap);
                    screenshot.setVisibility(View.VISIBLE);
                    zoomedView.setDrawingCacheEnabled(false);
                    zoomedView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    LogUtils.logDebug("ArticleViewPaper", "show screenshot failed!!!");
                }
            }
        }
    }

    /**
     * Detaches the current view, asks the adapter for a new one only when the position changed
     * (passing the old view for reuse), and always refreshes the title from the adapter item. An
     * out-of-range position, or an empty gallery, makes the page invisible.
     */
    public void bindPage(int position) {
        final View oldPageView = pageView;

        title = null;
        animateIndicator = false;

        if (pageView != null) {
            container.removeView(pageView);
        }

        if (pager.adapter != null) {
            if (position >= 0 && position <= pager.getLastPosition() && pager.getGalleryCount() > 0) {
                if (pageView == null || this.position != position) {
                    hideNavigationHints();
                    pageView = pager.adapter.getView(position, pageView, container);
                    animateIndicator = true;
                    this.position = position;
                }

                Object obj = pager.adapter.getItem(position);
                if (null != obj && obj instanceof Article) {
                    Article article = (Article) obj;
                    this.title = article.title;
                }
                hideLoading();
                setContainerVisibility(View.VISIBLE, position < 0);
            } else {
                setContainerVisibility(View.INVISIBLE, position < 0);
            }

            scrollToTop();
        }

        if (pageView != null) {
            // Inserting at index 0 keeps the loading and screenshot overlays drawn above the
            // article content.
            container.addView(pageView, 0, pager.layoutParams);

            // The size listener is registered only when the page held no view before this call.
            if (oldPageView == null) {
                ReportSizeChangeListView listView = (ReportSizeChangeListView) pageView.findViewById(R.id.rd_article_detail_content);
                listView.setOnSizeChangedListener(this);
            }
        }
    }

    /**
     * Only pages other than the current one take a screenshot, 500 ms after the size change.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        if (position != pager.currentPosition) {
            pager.postDelayed(new ShowScreenshotRunnable(this), 500L);
        }
    }

    /**
     * The pager's slot offset for this page plus xValue, which lets a drag move the page with the
     * finger.
     */
    public void scrollToOffset(int xValue, int yValue, int offsetPages) {
        container.scrollTo(pager.scrollOffsetOf(index, offsetPages) + xValue, yValue);
    }

    /**
     * GONE is treated as INVISIBLE. With ignoreChild, an invisible request hides the whole
     * container. Otherwise the container stays visible and only the article view changes, so the
     * loading and screenshot overlays can still show.
     */
    public void setContainerVisibility(int visibility, boolean ignoreChild) {
        if (visibility != View.VISIBLE) {
            visibility = View.INVISIBLE;
        }

        if (visibility == View.INVISIBLE && ignoreChild) {
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            if (pageView != null) {
                pageView.setVisibility(visibility);
            }
        }
    }

    /**
     * Also removes any screenshot. An empty str keeps whatever tip text was shown before.
     */
    public void showLoading(String str) {
        if (!loading) {
            loadingView.setVisibility(View.VISIBLE);
            loading = true;
        }

        hideScreenshot();
        if (!(TextUtils.isEmpty(str))) {
            TextView tipsView = (TextView) loadingView.findViewById(R.id.rd_article_detail_loading_tips);
            tipsView.setText(str);
        }
    }

    /**
     * Acts only while the page view is visible. A null title hides and disables its link;
     * otherwise the link shows the title with a "previous:" or "next:" prefix.
     */
    public void setNavigationTitles(String prevTitle, String nextTitle) {
        if (pageView != null && pageView.getVisibility() == View.VISIBLE) {
            TextView prev = (TextView) pageView.findViewById(R.id.rd_viewer_previous);
            TextView next = (TextView) pageView.findViewById(R.id.rd_viewer_next);
            if (prev != null) {
                prev.setText((prevTitle == null) ? "" : "上一篇：" + prevTitle.trim());
                prev.setVisibility((prevTitle == null) ? View.GONE : View.VISIBLE);
                prev.setEnabled(prevTitle != null);
            }

            if (next != null) {
                next.setText((nextTitle == null) ? "" : "下一篇：" + nextTitle.trim());
                next.setVisibility((nextTitle != null) ? View.VISIBLE : View.GONE);
                next.setEnabled(nextTitle != null);
            }

            if ((prevTitle != null || nextTitle != null) && animateIndicator) {
                animateIndicator = false;
                Animation indicatorAnimation = new AlphaAnimation(0.f, 1.0f);
                indicatorAnimation.setDuration(pager.context.getResources()
                        .getInteger(R.integer.rd_view_animation_duration));
                pageView.findViewById(R.id.rd_viewer_indicator_container).setAnimation(indicatorAnimation);
                indicatorAnimation.start();
            }
        }
    }

    /**
     * Drops the bitmap reference and makes the live content visible again.
     */
    public void hideScreenshot() {
        screenshot.setImageBitmap(null);
        screenshot.setVisibility(View.INVISIBLE);
        if (pageView != null) {
            pageView.findViewById(R.id.rd_article_detail_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a ScrollView page can scroll; the call is posted so it runs after pending layout.
     */
    public void scrollToTop() {
        if (pageView != null && (pageView instanceof ScrollView)) {
            pager.post(new ScrollToTopRunnable(this));
        }
    }

    public void hideLoading() {
        if (loading) {
            loadingView.setVisibility(View.GONE);
            loading = false;
        }
    }

    /**
     * Current horizontal scroll of the container, which PageScrollState uses as the starting point
     * of a settle animation.
     */
    public int getScrollOffset() {
        return container.getScrollX();
    }

}
