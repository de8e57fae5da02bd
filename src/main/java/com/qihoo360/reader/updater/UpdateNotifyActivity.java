/*
 * Shows the update prompt with the server's release notes and, when the user accepts, runs the
 * download and install through notifications. It reads apkname, downloadpath, updateinfo and md5
 * from the launching intent. ApkDownloadThread, UpdateNotifyHandler and ApkMd5VerifyTask read and
 * write this instance's package-private fields even after the screen has finished. Notification id
 * 4 is the ongoing progress notice and id 0 the failure notice. The static isUpdating flag is set
 * when a download starts and cleared by the handler on success or failure, and UpdateChecker reads
 * it to avoid a second check.
 */
package com.qihoo360.reader.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.DisplayUtils;

import java.io.File;
import java.io.IOException;

public class UpdateNotifyActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    String apkName;

    String downloadPath;

    NotificationManager notificationManager;

    Notification notification;

    /**
     * Percentage written by the download thread and read by the handler when it redraws
     * notification 4.
     */
    int progress;

    /**
     * Bound to the looper of the thread constructing the activity, so download messages are
     * handled there rather than on the download thread.
     */
    Handler handler = new UpdateNotifyHandler(this);

    /**
     * Set by the download thread; null until a download has started, and needed by
     * installDownloadedApk.
     */
    String downloadDir;

    private String updateInfo;

    String md5;
    
    /**
     * Static so it outlives this activity, which finishes right after the download starts.
     */
    public static boolean isUpdating = false;

    private void applyDialogLayout(int mode) {
        View layout = findViewById(R.id.about_container);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Both orientations use a 330 dp height; only the width differs, 560 dp in landscape and
        // 490 dp otherwise.
        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = DisplayUtils.dpToPx(this, 330.0F);
            lp.width = DisplayUtils.dpToPx(this, 560.0F);
        } else {
            lp.height = DisplayUtils.dpToPx(this, 330.0F);
            lp.width = DisplayUtils.dpToPx(this, 490.0F);
        }
        layout.setLayoutParams(lp);
    }

    final void showUpdateFailedNotification() {
        Notification notification;

        Intent fail_intent = new Intent(ReaderApplication.getInstance(), ChannelMainActivity.class);
        fail_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added only from Android 12 (API S), where a mutability flag is
        // required.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                ReaderApplication.getInstance(), 1321354, fail_intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

        notification = new Notification();
        notification.icon = R.drawable.rd_icon;
        notification.tickerText = getString(R.string.update_fail);
        // Auto-cancel removes the failure notice once it is tapped, which reopens
        // ChannelMainActivity.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = new RemoteViews(ReaderApplication.getInstance().getPackageName(),
                R.layout.notify_update_error);
        notification.contentIntent = pendingIntent;

        notificationManager.notify(0, notification);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        View container= findViewById(R.id.about_container);
        // Theming is skipped entirely when the dialog container is not in the layout.
        if (container != null){
            final boolean nightMode = AppSettings.isNightMode();
            int titleColor= getResources().getColor(nightMode ?R.color.rd_article_cell_title_unread_night:R.color.rd_black);
            int  bgcolor = getResources().getColor(nightMode ? R.color.rd_night_bg : R.color.rd_ivory);
            ColorStateList textColor = getResources().getColorStateList(
                    nightMode ? R.color.rd_button_text_color_nightly : R.color.rd_button_text_color);
            container.setBackgroundColor(bgcolor);
            ((TextView)findViewById(R.id.title)).setTextColor(titleColor);
            findViewById(R.id.icon).setBackgroundResource(nightMode?R.drawable.line_nightly:R.drawable.line);
            ((TextView)findViewById(R.id.update_content_textview)).setTextColor(titleColor);
            ((Button)findViewById(R.id.cancel_btn)).setTextColor(textColor);
            findViewById(R.id.cancel_btn).setBackgroundResource(nightMode?R.drawable.button_left_bg_nightly:R.drawable.button_left_bg);
            ((Button)findViewById(R.id.update_btn)).setTextColor(textColor);
            findViewById(R.id.update_btn).setBackgroundResource(nightMode?R.drawable.button_right_bg_nightly:R.drawable.button_right_bg);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the outer container closes the dialog like Cancel.
        case R.id.container:
            finish();
            break;
        case R.id.cancel_btn:
            finish();
            break;
        
        case R.id.update_btn:
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0 );

            // notificationManager and notification are only assigned here, so the handler and
            // download thread rely on this branch having run first.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.icon = R.drawable.rd_icon;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_update_content);
            notification.contentIntent = pendingIntent;
            notificationManager.notify(4, notification);
            startApkDownload();
            // The activity finishes at once, but the thread and handler keep using its fields
            // until the download ends.
            finish();
            
            isUpdating = true;
            // Any earlier failure notice is removed when a new download begins.
            notificationManager.cancel(0);
            break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes the dialog to the new orientation's dimensions without rebuilding the layout.
        applyDialogLayout(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_notify);

        Intent intent = getIntent();

        apkName = intent.getStringExtra("apkname");
        downloadPath = intent.getStringExtra("downloadpath");
        updateInfo = intent.getStringExtra("updateinfo");
        md5 = intent.getStringExtra("md5");

        Configuration config = getResources().getConfiguration();
        applyDialogLayout(config.orientation);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.update_btn).setOnClickListener(this);
        findViewById(R.id.container).setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.update_content_textview);
        // The updateinfo text is rendered as HTML markup.
        tv.setText(Html.fromHtml(updateInfo));
    }

    private void startApkDownload() {
        UiUtils.showToastRes(R.string.download_new_reader_bg);
        new ApkDownloadThread(this).start();
    }

    /**
     * Verifies the file only if it exists and still resolves inside downloadDir; otherwise nothing
     * happens and no failure notice is shown.
     */
    final void installDownloadedApk() {
        File file = new File(downloadDir, apkName);

        if (file.exists() && isInDownloadDir(file)) {
            String filePath = file.toString();
            new ApkMd5VerifyTask(this, filePath).execute();
        }
    }

    private boolean isInDownloadDir(File file) {
        try {
            // Uses the same canonical-path test as the download thread; any resolution error
            // counts as outside.
            String dirPath = new File(downloadDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
}
