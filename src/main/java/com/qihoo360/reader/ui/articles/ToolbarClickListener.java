package com.qihoo360.reader.ui.articles;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;

/**
 * Handles toolbar clicks where each horizontal and vertical id pair maps to one action: close,
 * share, font increase or font decrease. Each action also records its own usage key through
 * StatisticsManager.
 */
class ToolbarClickListener implements View.OnClickListener {

    final ArticleViewerActivity activity;

    ToolbarClickListener(ArticleViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rd_viewer_close_horizonal:
            case R.id.rd_viewer_close_vertical:
                StatisticsManager.getInstance().record(UXKeys.KEY_3001020, 1);
                // The close statistic is recorded before finish is called, unlike share, which
                // records after its action.
                activity.finish();
                break;

            case R.id.rd_viewer_share_horizonal:
            case R.id.rd_viewer_share_vertical:
                activity.share();
                StatisticsManager.getInstance().record(UXKeys.KEY_3001003, 1);
                break;

            case R.id.rd_viewer_font_increase_horizonal:
            case R.id.rd_viewer_font_increase_vertical:
                // changeFontSize(true) and changeFontSize(false) match the increase and decrease
                // buttons. updateFontButtons(false) is called after either change so the buttons
                // can reflect the new size.
                activity.viewPager.changeFontSize(true);
                activity.updateFontButtons(false);
                StatisticsManager.getInstance().record(UXKeys.KEY_3001001, 1);
                break;

            case R.id.rd_viewer_font_decrease_horizonal:
            case R.id.rd_viewer_font_decrease_vertical:
                activity.viewPager.changeFontSize(false);
                activity.updateFontButtons(false);
                StatisticsManager.getInstance().record(UXKeys.KEY_3001002, 1);
                break;

            // Any other view id is ignored.
            default:
                break;
        }
    }

}
