/*
 * Hosts the offline-download screen: it loads the offline channel list through an
 * OfflineChannelLoader when created, shows the first fragment, and closes the loader's cursor when
 * destroyed. Static helpers let callers elsewhere either start downloads at once or open this
 * screen. They also format the estimated-time text and push further fragments into the root
 * container. Tapping the outer container finishes the activity.
 */
package com.qihoo360.reader.ui.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.ui.SupportBaseActivity;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.DisplayUtils;

/**
 * 离线下载主界面.
 */
public class OfflineActivity extends SupportBaseActivity {
    /**
     * Built with the activity itself as context; onCreate fills it and onDestroy closes its
     * cursor, so it holds data only in between.
     */
    private OfflineChannelLoader offlineController = new OfflineChannelLoader(this);

    /**
     * 格式化提示文字
     * 
     * @param template 带有 %1$d 和 %2$s 的格式化字符串
     * @param channelCnt 频道个数
     * @return 格式化后的文字
     */
    public static String formatEstimatedTime(Context c, int template, int channelCnt) {
        // The template resource receives the channel count as its first argument and the estimate
        // text as its second.
        return c.getString(template, channelCnt, buildEstimateText(channelCnt));
    }

    public static void launchIfNeeded(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // The screen opens if a download is already running, if auto-start did not happen, or if
        // the channel check after starting finds none; isStarted is checked first, so a running
        // download is not started again here.
        if (OfflineManager.isStarted() || !tryStartOfflineDownload(context)
                || !OfflineManager.hasOfflineChannels(context.getContentResolver())) {
            // 弹出离线下载选择
            startOfflineActivity(context, false, false);
        }
    }

    /** 弹出离线下载对话框 */
    public static void startOfflineActivity(Context context, boolean newActivity, boolean fromPush) {
        final Intent intent = new Intent(context, OfflineActivity.class);
        if (newActivity) {
            // Needed when the caller is not an activity, since such a context has no task to start
            // into.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (fromPush) {
            // Put only when true, so a missing extra means the launch did not come from a push.
            intent.putExtra("extra_from_push", fromPush);
        }
        context.startActivity(intent);
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        replaceOrAddFragment(fragmentManager, fragment, false);
    }
    
    public static void replaceOrAddFragment(FragmentManager fragmentManager, Fragment fragment, boolean replace) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both branches add on top of whatever is in root; the first screen is tagged and kept off
        // the back stack, while later ones go on it so Back returns to the previous fragment.
        if (replace) {
            transaction.add(R.id.root, fragment, "tag_fragment_home");
        } else {
            transaction.add(R.id.root, fragment);
            transaction.addToBackStack(null);
        }
        // fade transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    private static String buildEstimateText(int channelCnt) {
        StringBuilder sb = new StringBuilder();
        sb.append("预计下载用时");
        sb.append(DisplayUtils.formatDurationShort(OfflineManager.estimateMillis(channelCnt)));
        return sb.toString();
    }

    private static boolean tryStartOfflineDownload(Context context) {
        boolean ret = false;
        // Starts downloads only when auto-offline is on and at least one channel is marked for it,
        // showing a toast when it does.
        if (!AppSettings.isAutoOfflineEnabled()
                || !OfflineManager.hasOfflineChannels(context.getContentResolver())) {
            ret = false;

        } else {
            OfflineManager.start(context);
            UiUtils.showToastRes(R.string.rd_offline_started);
            ret = true;
        }
        return ret;
    }
    
    public OfflineChannelLoader getOfflineController() {
        return offlineController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rd_offline_main);

        View container = findViewById(R.id.container);
        container.setOnClickListener(new CloseClickListener(this));

        // Filled before the first fragment is added, so getOfflineController already returns a
        // loaded list and cursor when that fragment is attached.
        offlineController.init();

        // Passed true, so the home fragment is added with its tag and no back stack entry.
        replaceOrAddFragment(getSupportFragmentManager(), new OfflineDownloadFragment(), true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offlineController.close();
    }
}
