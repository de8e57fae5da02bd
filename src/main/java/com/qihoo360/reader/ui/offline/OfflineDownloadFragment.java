/*
 * Drives the offline-download screen, which has idle, in-progress and complete panes inside one
 * inflated layout and switches among them by visibility. onAttach keeps the OfflineActivity and
 * picks day or night status colors. onCreateView then binds the views, wires the click listeners,
 * registers DownloadProgressCallback with OfflineManager and calls updateView, which reads
 * OfflineManager's static state to choose a pane. Later download events come through that callback
 * into the show methods, and onDestroyView unregisters it. Every show method sets the visibility
 * of all three panes, so any of them may follow any other.
 */
package com.qihoo360.reader.ui.offline;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.offline.OfflineDownloadManager;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.store.OfflineProgressListener;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.DisplayUtils;
import com.qihoo360.reader.util.NetUtil;
import com.qihoo360.reader.util.NetworkState;

public class OfflineDownloadFragment extends Fragment implements OfflineHomeFragment {

    /**
     * Set in onAttach. The listeners read it directly, so the fragment must be attached before any
     * of them or any view method runs.
     */
    OfflineActivity activity;
    private TextView statusView;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;
    private LinearLayout idleLayout;
    private Button okButton;
    private TextView lastDownloadView;
    /**
     * Package-visible so StartClickListener can compare its current label with the retry text.
     */
    Button startButton;
    private TextView hintView;


    /**
     * One instance serves both the idle pane's finish button and the complete pane's ok button.
     */
    private View.OnClickListener finishClickListener = new FinishClickListener(this);

    /**
     * Created with the fragment and registered with OfflineManager only between onCreateView and
     * onDestroyView.
     */
    private OfflineProgressListener progressCallback = new DownloadProgressCallback(this);

    /**
     * Resolved once in onAttach. The status uses titleColor for normal states and errorColor for
     * the no-channel, no-connection, no-SD-card and failure states.
     */
    private int titleColor;
    private int errorColor;
    private LinearLayout completeLayout;
    private Button setScheduleButton;

    /**
     * Shows the idle pane with the start button disabled. The three blocked states differ only in
     * their status text.
     */
    private void showNoChannelState() {
        statusView.setTextColor(errorColor);
        statusView.setText(R.string.rd_offline_prepare_no_channel);
        hintView.setText(R.string.rd_offline_prepare_hint);
        progressBar.setProgress(0);
        idleLayout.setVisibility(View.VISIBLE);
        startButton.setText(R.string.rd_start_download);
        startButton.setEnabled(false);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
    }

    /**
     * Same layout as showNoChannelState, but the status shows the no-connection message.
     */
    private void showNotConnectedState() {
        statusView.setTextColor(errorColor);
        statusView.setText(R.string.rd_offline_status_failure_hint_not_conn);
        hintView.setText(R.string.rd_offline_prepare_hint);
        progressBar.setProgress(0);
        idleLayout.setVisibility(View.VISIBLE);
        startButton.setText(R.string.rd_start_download);
        startButton.setEnabled(false);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
    }

    /**
     * Same layout as showNoChannelState, but the status shows the no-SD-card message.
     */
    private void showNoSdCardState() {
        statusView.setTextColor(errorColor);
        statusView.setText(R.string.rd_offline_status_failure_hint_not_sdcard);
        hintView.setText(R.string.rd_offline_prepare_hint);
        progressBar.setProgress(0);
        idleLayout.setVisibility(View.VISIBLE);
        startButton.setText(R.string.rd_start_download);
        startButton.setEnabled(false);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
    }

    /**
     * The hint checks the network at the moment this runs, not at the moment of failure. It tells
     * a lost connection apart from any other error.
     */
    final void showFailureState() {
        statusView.setTextColor(errorColor);
        statusView.setText(R.string.rd_offline_status_failure);
        if (!NetUtil.isNetworkAvailable()) {
            hintView.setText(R.string.rd_offline_status_failure_hint_not_conn);
        } else {
            hintView.setText(R.string.rd_offline_status_failure_hint_error);
        }
        progressBar.setProgress(0);
        idleLayout.setVisibility(View.VISIBLE);
        // StartClickListener compares the button against this retry label to decide whether to
        // record a retry statistic.
        startButton.setText(R.string.rd_retry_download);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        // Runs only after the failure views are filled. The manager is reset right after a final
        // state is shown here, in onComplete and in updateView.
        OfflineManager.reset();
    }

    /**
     * A stored time of 0 hides the line. Any other value is shown as the label followed by
     * DisplayUtils.formatRelativeDate of that time.
     */
    private void updateLastDownloadTime() {
        long time = AppSettings.getLastOfflineTime();
        if (time == 0) {
            lastDownloadView.setVisibility(View.GONE);
        } else {
            lastDownloadView.setVisibility(View.VISIBLE);
            lastDownloadView.setText(activity.getString(R.string.rd_offline_lastest_offline_time)
                    + DisplayUtils.formatRelativeDate(time));
        }
    }

    /**
     * Appends the formatted duration to the status and fills the bar to 100. The schedule button
     * shows only while AppSettings.isScheduleEnabled returns true.
     */
    void showCompleteState(long duration) {
        statusView.setTextColor(titleColor);
        statusView.setText(getResources().getString(R.string.rd_offline_status_complete) + DisplayUtils.formatDuration(duration));
        hintView.setText(R.string.rd_offline_status_complete_hint);
        progressBar.setProgress(100);
        idleLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.VISIBLE);
        setScheduleButton.setVisibility(AppSettings.isScheduleEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Delegates the status text and the bar to updateProgress. onStart (percentage 0) and
     * updateView (current progress) therefore share one path.
     */
    void showProgressState(int percentage) {
        statusView.setTextColor(titleColor);
        hintView.setText(R.string.rd_offline_status_progressing_hint);
        idleLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        updateProgress(percentage);
    }

    /**
     * Runs on every progress event and leaves pane visibility alone, so it relies on
     * showProgressState having already shown the progress pane.
     */
    void updateProgress(int percentage) {
        long remainTime = OfflineManager.estimateRemainingMillis();
        String remainStr = "";
        // The remaining-time part stays empty when the estimate is 0 or formats to an empty
        // string. For example, 40% with an estimate of 0 ms formats the progress string with 40
        // and "".
        if (remainTime != 0 && !TextUtils.isEmpty(DisplayUtils.formatDurationShort(remainTime))) {
            remainStr = getString(R.string.rd_offline_status_progressing_remain, DisplayUtils.formatDurationShort(remainTime));
        }
        statusView.setText(getString(R.string.rd_offline_status_progressing, percentage, remainStr));
        progressBar.setProgress(percentage);
    }


    /** If no offline task is running, decide which state should show */
    final void updateState() {
        // The checks run in a fixed order: no channel wins over a missing SD card, which wins over
        // no network. Only when all three pass does showPreparingState enable the start button.
        if (activity.getOfflineController().getOfflineChannels().size() == 0) {
            showNoChannelState();
        } else if (!NetworkState.isSdCardAvailable()) {
            showNoSdCardState();
        } else if (!NetUtil.isNetworkAvailable()) {
            showNotConnectedState();
        } else {
            showPreparingState();
        }
    }

    /**
     * OfflineActivity.formatEstimatedTime builds the status from the number of chosen channels.
     */
    private void showPreparingState() {
        statusView.setTextColor(titleColor);
        statusView.setText(OfflineActivity.formatEstimatedTime(activity,
                R.string.rd_offline_prepare, activity.getOfflineController().getOfflineChannels().size()));
        hintView.setText(R.string.rd_offline_prepare_hint);
        progressBar.setProgress(0);
        idleLayout.setVisibility(View.VISIBLE);
        startButton.setText(R.string.rd_start_download);
        startButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.rd_offline, container, false);

        view.findViewById(R.id.settings).setOnClickListener(new OpenSettingsClickListener(this));

        statusView = (TextView) view.findViewById(R.id.status);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        progressLayout = (LinearLayout) view.findViewById(R.id.in_progress);
        // Stop and background sit in the progress pane. Stop cancels the download, while
        // background only finishes the activity.
        view.findViewById(R.id.stop).setOnClickListener(new CancelClickListener(this));
        view.findViewById(R.id.background).setOnClickListener(new BackgroundClickListener(this));

        idleLayout = (LinearLayout) view.findViewById(R.id.in_idle);
        startButton = (Button) view.findViewById(R.id.start);
        startButton.setOnClickListener(new StartClickListener(this));
        view.findViewById(R.id.finish).setOnClickListener(finishClickListener);

        completeLayout = (LinearLayout) view.findViewById(R.id.in_complete);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(finishClickListener);
        setScheduleButton = (Button) view.findViewById(R.id.set_schedule);
        setScheduleButton.setOnClickListener(new ScheduleClickListener(this));

        lastDownloadView = (TextView) view.findViewById(R.id.last_download);
        hintView = (TextView) view.findViewById(R.id.hint);

        // The last-download line is set only here, on view creation, and not on later state
        // changes.
        updateLastDownloadTime();
        // Registered before updateView so that later progress events update these views. It is
        // cleared again in onDestroyView().
        OfflineManager.setListener(progressCallback);
        updateView();
        // Assigned after updateView and before applyTheme, because applyTheme returns early while
        // rootView is null.
        this.rootView = view;
        applyTheme();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not an OfflineActivity.
        this.activity = (OfflineActivity) activity;
        // Night mode is read once per attach for these two colors, whereas applyTheme looks it up
        // again on every call.
        titleColor = this.activity.getResources().getColor(AppSettings.isNightMode() ?
                R.color.rd_article_cell_title_unread_night : R.color.rd_black);
        errorColor = this.activity.getResources().getColor(AppSettings.isNightMode() ?
                R.color.rd_red_nightly : R.color.rd_red);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity is already set here, because onAttach runs before onCreate in the fragment
        // lifecycle.
        OfflineDownloadManager.getInstance(activity).refresh();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView. progressCallback writes to this fragment's
        // views, which go away after this call.
        OfflineManager.setListener(null);
        super.onDestroyView();
    }

    /**
     * The saved channel choice changes the idle state, so the view is updated again.
     */
    @Override
    public void onOfflineChannelsChanged() {
        updateView();
    }

    /**
     * Picks a pane in priority order: running, then finished, then failed, then the idle checks. A
     * finished download shows the complete pane only when the intent's "extra_from_push" extra is
     * true; otherwise it falls through to the later branches.
     */
    public void updateView() {
        if (OfflineManager.isStarted()) {
            showProgressState(OfflineManager.getProgress());
        } else if (OfflineManager.isFinished() && activity.getIntent().getBooleanExtra("extra_from_push", false)) {
            showCompleteState(OfflineManager.getTotalDuration());
            OfflineManager.reset();
        } else if (OfflineManager.isFailed()) {
            showFailureState();
        } else {
            updateState();
        }
    }

    void startDownload() {
        // When OfflineManager.start returns false, a toast is shown and no pane changes. On
        // success nothing changes here either, and the panes follow the callback's events.
        if (!OfflineManager.start(activity)) {
            UiUtils.showToastRes(R.string.rd_offline_stoping_tips);
        }
    }

    void cancelDownload() {
        // Only asks the manager to cancel. The views are left for the registered callback to
        // update.
        OfflineManager.cancel();
    }

    /**
     * Update the color of this fragment's views.
     * Also, this only update the colors of the over view of this page, not the settings page.
     */
    public void applyTheme() {
        // Callers may run this before the view exists, because it does nothing until onCreateView
        // has stored rootView.
        if (rootView == null) return;

        // Read afresh on each call, so an existing view can be recolored after a night-mode
        // switch.
        final boolean isNightly = AppSettings.isNightMode();
        final int textColor = activity.getResources().getColor(isNightly ?
                R.color.rd_article_cell_title_unread_night : R.color.rd_black);
        final int backgroundColor = activity.getResources().getColor(isNightly ?
                R.color.rd_night_bg : R.color.rd_ivory);
        final int lastDownloadColor = activity.getResources().getColor(isNightly ?
                R.color.rd_night_text : R.color.rd_gray);

        final int lineColor = activity.getResources().getColor(isNightly ?
                R.color.rd_night_text : R.color.rd_light_gray);
        final int hintBg = isNightly ? R.drawable.rd_hint_bg_nightly : R.drawable.rd_hint_bg;
        final int hintTxtColor = isNightly ?
                getResources().getColor(R.color.rd_article_cell_title_unread_night) : getResources().getColor(R.color.rd_hint);
        final int itemBg = isNightly ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item;
        final int settingsDrawableId = isNightly ? R.drawable.rd_settings_button_nightly : R.drawable.rd_settings_button;
        final int leftButtonBgId = isNightly ? R.drawable.button_left_bg_nightly : R.drawable.button_left_bg;
        final int rightButtonBgId = isNightly ? R.drawable.button_right_bg_nightly : R.drawable.button_right_bg;
        final Drawable offlineProgressBg = activity.getResources().getDrawable(isNightly ? R.drawable.rd_offline_progress_nightly : R.drawable.rd_offline_progress);
        final ColorStateList buttonTextColor = activity.getResources().getColorStateList(
                isNightly ? R.color.rd_button_text_color_nightly : R.color.rd_button_text_color);

        // Padding comes from DisplayUtils.pxToDp with inputs 20 and 5, for the horizontal and
        // vertical sides of the hint.
        final int hintPaddingLf = DisplayUtils.pxToDp(activity, 20.0F);
        final int hintPaddingTb = DisplayUtils.pxToDp(activity, 5.0F);

        rootView.setBackgroundColor(backgroundColor);

        ((TextView) rootView.findViewById(R.id.textView1)).setTextColor(textColor);
        View settingsView = rootView.findViewById(R.id.settings);
        settingsView.setBackgroundResource(itemBg);
        ((TextView)settingsView).setTextColor(textColor);
            ((TextView)settingsView).setCompoundDrawablesWithIntrinsicBounds(settingsDrawableId, 0, 0, 0);

        rootView.findViewById(R.id.line).setBackgroundColor(lineColor);

        ((TextView) rootView.findViewById(R.id.status)).setTextColor(textColor);
        ((ProgressBar) rootView.findViewById(R.id.progress)).setProgressDrawable(offlineProgressBg);
        ((TextView) rootView.findViewById(R.id.last_download)).setTextColor(lastDownloadColor);
        ((Button) rootView.findViewById(R.id.finish)).setTextColor(buttonTextColor);
        // Each pane has one left and one right button. Finish, background and ok take the left
        // background; start, stop and set_schedule take the right one.
        rootView.findViewById(R.id.finish).setBackgroundResource(leftButtonBgId);
        ((Button) rootView.findViewById(R.id.start)).setTextColor(buttonTextColor);
        rootView.findViewById(R.id.start).setBackgroundResource(rightButtonBgId);
        ((Button) rootView.findViewById(R.id.background)).setTextColor(buttonTextColor);
        rootView.findViewById(R.id.background).setBackgroundResource(leftButtonBgId);
        ((Button) rootView.findViewById(R.id.stop)).setTextColor(buttonTextColor);
        rootView.findViewById(R.id.stop).setBackgroundResource(rightButtonBgId);
        ((Button) rootView.findViewById(R.id.ok)).setTextColor(buttonTextColor);
        rootView.findViewById(R.id.ok).setBackgroundResource(leftButtonBgId);
        ((Button) rootView.findViewById(R.id.set_schedule)).setTextColor(buttonTextColor);
        rootView.findViewById(R.id.set_schedule).setBackgroundResource(rightButtonBgId);


        ((TextView) rootView.findViewById(R.id.hint)).setTextColor(hintTxtColor);
        rootView.findViewById(R.id.hint).setBackgroundResource(hintBg);
        // Padding is set after the background, because setting a background drawable can replace a
        // view's padding.
        rootView.findViewById(R.id.hint).setPadding(hintPaddingLf, hintPaddingTb, hintPaddingLf, hintPaddingTb);
    }

    /**
     * Stays null until the end of onCreateView. applyTheme does nothing while it is null.
     */
    private View rootView;
}
