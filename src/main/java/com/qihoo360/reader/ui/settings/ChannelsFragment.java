/*
 * Shows the channels as a checkable grid for choosing which are downloaded offline, with a
 * select-all box and a hint line. The grid adapter is built on the cursor of an
 * OfflineChannelLoader, either the one passed in or one this fragment creates in onCreateView()
 * and closes in onDestroyView(). Listeners in the same package read the package-private activity
 * and adapter fields, change the selection, and call back into updateSelectAllState(),
 * showChangedTipOnce() and updateHintText(). Night mode colors are applied when the view is built
 * and again on each applyTheme() call.
 */
package com.qihoo360.reader.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.ui.offline.OfflineChannelLoader;

public class ChannelsFragment extends Fragment {
    /**
     * Set in onAttach(), which runs before onCreateView(), so it is available when a loader has to
     * be created there.
     */
    Activity activity;
    ChannelGridAdapter adapter;
    GridView gridView;
    private CheckBox selectAllBox;
    private TextView hintView;
    private OfflineChannelLoader offlineController;
    /**
     * False only when this fragment created the loader itself and must close it in
     * onDestroyView().
     */
    private boolean sharedController;
    private View rootView;
    /**
     * Limits the changed-selection toast to once per fragment instance.
     */
    private boolean tipShown;

    /**
     * With no loader passed, onCreateView() creates one.
     */
    public ChannelsFragment() {
        this(null);
    }

    public ChannelsFragment(OfflineChannelLoader offlineController) {
        sharedController = true;
        tipShown = false;
        this.offlineController = offlineController;
    }

    final void showChangedTipOnce() {
        // The toast needs OfflineManager.isStarted() to be true; while it is false tipShown stays
        // false, so a later change can still show the tip.
        if (!tipShown && OfflineManager.isStarted()) {
            UiUtils.showToastRes(R.string.rd_changed_tip);
            tipShown = true;
        }
    }

    final void updateHintText() {
        boolean isNightMode = AppSettings.isNightMode();
        // An empty channel list shows a red warning in place of the estimate, with a different red
        // for the night theme.
        if (adapter.channels.size() == 0) {
            hintView.setText(R.string.rd_offline_settings_channels_no_channel);
            hintView.setTextColor(getResources().getColor(
                    isNightMode ? R.color.rd_red_nightly : R.color.rd_red));
        } else {
            // The estimate is built from the number of entries in adapter.channels.
            hintView.setText(OfflineActivity.formatEstimatedTime(activity,
                    R.string.rd_offline_settings_channels_hint, adapter.channels.size()));
            hintView.setTextColor(getResources().getColor(
                    isNightMode ? R.color.rd_article_cell_title_unread_night : R.color.rd_hint));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // without a shared loader, this fragment creates and later closes its own
        if (offlineController == null) {
            offlineController = new OfflineChannelLoader(activity);
            offlineController.init();
            sharedController = false;
        }

        View root = inflater.inflate(R.layout.rd_offline_channels, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(R.string.rd_offline_settings_channels);
        root.findViewById(R.id.backable_title).setOnClickListener(new BackClickListener(this));

        gridView = (GridView) root.findViewById(R.id.offline_list);
        // The adapter takes the loader's cursor, so the loader must already be initialised; a
        // loader created here gets init() just above.
        adapter = new ChannelGridAdapter(this, offlineController.getCursor());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ChannelItemClickListener(this));

        selectAllBox = (CheckBox) root.findViewById(R.id.select_all);
        selectAllBox.setOnClickListener(new SelectAllClickListener(this));

        hintView = (TextView) root.findViewById(R.id.hint);

        rootView = root;
        // rootView must be set before applyTheme(), which does nothing while it is null.
        applyTheme();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is refreshed first so the select-all state and hint are computed from
        // current data each time the screen returns.
        adapter.refresh();
        updateSelectAllState();
        updateHintText();
    }

    @Override
    public void onDestroyView() {
        // Closing and nulling a created loader and resetting sharedController make the next
        // onCreateView() build a fresh loader rather than reuse a closed one.
        if (!sharedController) {
            offlineController.close();
            offlineController = null;
            sharedController = true;
        }

        adapter.release();
        super.onDestroyView();
    }

    void updateSelectAllState() {
        selectAllBox.setChecked(adapter.isAllSelected());
    }

    /**
     * Re-reads the night mode setting on every call; before onCreateView() has set rootView it
     * does nothing.
     */
    public void applyTheme() {
        if (rootView != null) {
            boolean isNightMode = AppSettings.isNightMode();
            Context context = ReaderApplication.getAppContext();
            int textColor = context.getResources().getColor(isNightMode ? R.color.rd_article_cell_title_unread_night : R.color.rd_black);
            int bgColor = context.getResources().getColor(isNightMode ? R.color.rd_night_bg : R.color.rd_ivory);

            rootView.setBackgroundColor(bgColor);
            rootView.findViewById(R.id.backable_title).setBackgroundResource(isNightMode ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((ImageView) rootView.findViewById(R.id.back)).setImageResource(isNightMode ? R.drawable.rd_rss_scan_right_arrow_nightly : R.drawable.rd_rss_scan_right_arrow);
            ((TextView) rootView.findViewById(R.id.title)).setTextColor(textColor);
            rootView.findViewById(R.id.line_0).setBackgroundColor(context.getResources().getColor(isNightMode ? R.color.rd_night_text : R.color.rd_light_gray));
            ((CheckBox) rootView.findViewById(R.id.select_all)).setTextColor(textColor);

            View hint = rootView.findViewById(R.id.hint);
            ((TextView) hint).setTextColor(textColor);
            hint.setBackgroundResource(isNightMode ? R.drawable.rd_hint_bg_nightly : R.drawable.rd_hint_bg);
            // Padding is set after the background because a background drawable that carries its
            // own padding replaces the view's padding.
            hint.setPadding(20, 5, 20, 5);
        }
    }
}
