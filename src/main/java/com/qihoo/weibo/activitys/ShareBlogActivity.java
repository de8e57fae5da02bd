/*
 * Screen for writing and posting a short weibo message, optionally with a picture, built from the
 * picture path, text and URL passed as intent extras. onCreate binds the views and calls
 * initViews, which fills the editor, shows either the login or the account button, asks
 * WeiboClient about the URL's share status and either requests a snapshot image or shows the given
 * picture. Each network request hands this activity to a separate callback class, and
 * package-private methods such as fetchShareCount and showImage are left open to them. Sending
 * from onClick opens a progress dialog, and sendContent picks a text-only or an upload request;
 * finish removes a snapshot temp file.
 */
package com.qihoo.weibo.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.graphics.BitmapUtil;
import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo.weibo.SessionStore;
import com.qihoo.weibo.WeiboClient;
import com.qihoo.dialog.context.ProgressDialog;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.ui.articles.SnapshotHelper;
import com.qihoo360.reader.ui.UiUtils;
import com.weibo.auth.AuthManager;

import java.io.File;

public class ShareBlogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the colored share count written by showCount.
     */
    private TextView countView = null;

    private ViewGroup imageContainer;
    /**
     * When visible and checked, sending also issues a follow request; onCreate makes it INVISIBLE,
     * so that branch in onClick stays off unless something shows it again.
     */
    CheckBox syncCheckBox;
    /**
     * Only matters for snapshot pictures: initViews hides it when there is no local id, and
     * sendContent uploads a snapshot only while it is visible and checked.
     */
    CheckBox longWeiboCheckBox;

    /**
     * Created on first use by showLoading and then reused for every later message.
     */
    private ProgressDialog loadingDialog = null;

    private int shareCount = 0;

    private SessionStore accountManager = null;

    private TextView closeButton;
    ImageView picView;
    EditText contentEdit;
    TextView loginButton;
    TextView accountButton;
    Button sendButton;
    TextView limitView;
    /**
     * Read from intent extras in onCreate; picPath may be null or empty, meaning there is no
     * picture.
     */
    String picPath, contentUrl, content;
    /**
     * Static, so one value is shared by every instance for the life of the process; while true,
     * initViews skips the following check.
     */
    static boolean followed = false;

    /**
     * Set by initViews when the intent carries an "_id" extra; it controls both the upload choice
     * in sendContent and whether deleteTempFile deletes anything.
     */
    boolean hasLocalId = false;

    /**
     * Formats the share_count string with the count and colors just the number, which must start
     * at character 2 of the formatted text.
     */
    void showCount(int count) {
        String str = getResources().getString(R.string.share_count);
        String countStr = String.valueOf(count);
        SpannableString span = new SpannableString(String.format(str, count));
        // Worked example: for count 15, countStr is "15", so the span covers characters 2 to 4
        // with an exclusive end.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#187ba0")), 2, 2 + countStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(span);
    }

    /**
     * The context is used only the first time, when the dialog is created; later calls just change
     * the message and show it again.
     */
    private void showLoading(Context context, int resId) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        loadingDialog.setMessage(resId);
        loadingDialog.show();
    }

    /**
     * Empty content sends nothing. Without a picture path, or when the file is missing, text alone
     * is posted. A snapshot picture (hasLocalId) is uploaded only when the long weibo box is
     * visible and checked; any other existing picture is always uploaded.
     */
    private void sendContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(picPath)) {
                sendWithoutPic(content);
            } else {
                File file = new File(picPath);
                if (file.exists()) {
                    if (hasLocalId) {
                        // 除非是点长微博上传
                        if (longWeiboCheckBox.getVisibility() != View.VISIBLE || !longWeiboCheckBox.isChecked()) {
                            sendWithoutPic(content);
                        } else {
                            sendWithPic(content);
                        }
                    } else {
                        sendWithPic(content);
                    }
                } else {
                    sendWithoutPic(content);
                }
            }
        }
    }

    /**
     * Detects socket failures by searching the exception's lowercased toString, which starts with
     * its class name, for "socketexception"; on a match it also shows the network toast. A null
     * exception returns false.
     */
    boolean isNetworkError(Exception e) {
        String errorStr = null;
        boolean ret = false;
        if (e != null) {
            errorStr = e.toString();
            if (errorStr != null && errorStr.toLowerCase().contains("socketexception")) {
                UiUtils.showToastRes(R.string.network_invalid);
                ret = true;
            }
        }
        return ret;
    }

    private void sendWithoutPic(String content) {
        new WeiboClient().requestPostStatus(this, content, new ShareBlogSendCallback(this));
    }

    private void initViews() {
        // The watcher is attached before setText, so it also sees the initial text put into the
        // editor below.
        watchContentInput();
        showCount(shareCount);
        StringBuffer b = new StringBuffer();
        // The buffer turns a null content extra into empty text; setSelection then puts the cursor
        // at the end.
        b.append(content == null ? "" : content);
        contentEdit.setText(b.toString());
        contentEdit.setSelection(b.length());
        // 已有微博用户id时才查询分享状态
        if (accountManager.hasWeiboUid()) {
            if (!TextUtils.isEmpty(contentUrl)) {
                checkShareStatus(contentUrl);
            }
            // 勾选时默认关注官方账号
            if (syncCheckBox.isChecked() && !followed) {
                checkFollowing("1000000000");
            }
            loginButton.setVisibility(View.GONE);
            accountButton.setVisibility(View.VISIBLE);
            accountButton.setText(SessionStore.getInstance(this).nickname);
        } else {
            accountButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        // The progress bar stays up on the snapshot branch; only the other branch calls showImage
        // here.
        showProgress();
        // -1 is the default, so it means the extra is absent and the picture, if any, is the given
        // file.
        int localId = this.getIntent().getIntExtra("_id", -1);
        if (localId != -1) {
            hasLocalId = true;
            SnapshotHelper.getInstance().createSnapshot(this, localId, new ShareImageCallback(this));
        } else {
            showImage();
            longWeiboCheckBox.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(picPath)) {
                Bitmap bitmap = BitmapUtil.decodeFile(new File(picPath), 64, 64);
                // A failed decode leaves the image view without a bitmap, but it stays visible.
                if (bitmap != null) {
                    picView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private void sendWithPic(String content) {
        new WeiboClient().requestUpload(this, picPath, content, new ShareBlogSendLoggingCallback(this));
    }

    private void showProgress() {
        picView.setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Deletes only when hasLocalId is set, so a picture file passed in by the caller is never
     * removed. Returns false for an empty path, a missing file or a failed delete.
     */
    final boolean deleteTempFile(String path) {
        boolean deleted = false;
        if (hasLocalId) {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    deleted = f.delete();
                }
            }
        }

        return deleted;
    }

    final void showImage() {
        picView.setVisibility(View.VISIBLE);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * The URL is shortened first; the callback is given the original URL as well.
     */
    final void checkShareStatus(String url) {
        new WeiboClient().requestShortenUrl(this, url, new ShareBlogShortUrlCallback(this, url));
    }

    final void fetchShareCount(String shortUrl) {
        new WeiboClient().requestShareCounts(this, shortUrl, new ShareBlogCountCallback(this));
    }

    final void checkFollowing(String uid) {
        new WeiboClient().checkFriendship(this, uid, new ShareBlogCheckCallback(this));
    }

    /**
     * Sends a follow request for uid, with the result going to ShareBlogFollowCallback.
     */
    private void followUser(final String uid) {
        new WeiboClient().requestFollow(this, uid, new ShareBlogFollowCallback(this));
    }

    private void watchContentInput() {
        contentEdit.addTextChangedListener(new ShareBlogTextWatcher(this));
    }

    /**
     * Does nothing if showLoading never created the dialog.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // The login button being visible means no weibo account is signed in, so sending is
        // refused.
        final int id = v.getId();

        if (id == R.id.btnSend) {
            // 尝试发微博
            if (loginButton.getVisibility() == View.VISIBLE) {
                UiUtils.showToastRes(R.string.please_login);
            } else {
                // Length is counted in UTF-16 characters after trimming: 140 passes, 141 shows the
                // length toast. The repeated null and trim checks do not change the result.
                String msg = contentEdit.getText().toString().trim();
                if (msg != null && !TextUtils.isEmpty(msg.trim())) {
                    if (msg != null && msg.length() > 140) {
                        UiUtils.showToastRes(R.string.length_limit);
                    } else {

                        showLoading(this, R.string.sending);
                        sendContent(msg);
                        // The follow request starts right after the send request and does not wait
                        // for its result.
                        if (syncCheckBox.getVisibility() == View.VISIBLE && syncCheckBox.isChecked()) {
                            followUser("1000000000");
                        }
                    }
                } else {
                    UiUtils.showToastRes(R.string.send_weibo_empty_tips);
                }
            }
        } else if (id == R.id.btnAccount) {
            StatisticsManager.getInstance().onEvent(UXKeys.KEY_3001008, 1);
            // Id 0 is built by onCreateDialog below.
            showDialog(0);
        } else if (id == R.id.btnClose) {
            finish();
        } else if (id == R.id.btnLogin) {
            StatisticsManager.getInstance().onEvent(UXKeys.KEY_3001005, 1);
            new WeiboClient().login(this, new ShareBlogAuthListener(this));
        } else if (id == R.id.ivImageView) {
            // 点到图片进入大图
            Intent intent = new Intent(this, ViewerImageActivity.class);
            // The viewer gets the same local id and picture path, so it opens the snapshot file
            // when one was made.
            intent.putExtra("_id", getIntent().getIntExtra("_id", -1));
            intent.putExtra("path", picPath);
            startActivity(intent);

        }
    }

    /**
     * With managed dialogs, Android builds each id once and reuses it, so the night or day layout
     * chosen here stays until the activity is recreated.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

        case 0:
            dialog = new Dialog(ShareBlogActivity.this, R.style.dialog);
            dialog.setTitle(R.string.share_exit_account_title);

            dialog.setContentView(AppSettings.isNightMode() ? R.layout.count_exit_dialog_nightly
                    : R.layout.count_exit_dialog);
            dialog.setCanceledOnTouchOutside(true);
            View cancelBtn = dialog.findViewById(R.id.cancel_btn);
            // Both buttons are given the dialog so their listeners can close it.
            cancelBtn.setOnClickListener(new ShareBlogDismissClickListener(this, dialog));
            View exitBtn = dialog.findViewById(R.id.exit_btn);
            exitBtn.setOnClickListener(new ShareBlogLogoutClickListener(this, dialog));
            break;

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_blog_view);

        final Intent intent = getIntent();
        picPath = intent.getStringExtra("weibo.pic.uri");
        content = intent.getStringExtra("weibo.content");
        contentUrl = intent.getStringExtra("weibo.content.url");

        countView = (TextView) findViewById(R.id.btn_sharecount);
        limitView = (TextView) findViewById(R.id.tv_text_limit);
        contentEdit = (EditText) findViewById(R.id.etEdit);
        accountButton = (TextView) findViewById(R.id.btnAccount);
        loginButton = (TextView) findViewById(R.id.btnLogin);
        closeButton = (TextView) findViewById(R.id.btnClose);
        sendButton = (Button) findViewById(R.id.btnSend);
        picView = (ImageView) findViewById(R.id.ivImageView);
        imageContainer = (ViewGroup) findViewById(R.id.image_content);
        syncCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        longWeiboCheckBox = (CheckBox) findViewById(R.id.long_weibo_checkbox);
        syncCheckBox.setVisibility(View.INVISIBLE);
        sendButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        picView.setOnClickListener(this);
        // Must be set before initViews, which reads it to choose between the login and account
        // buttons.
        accountManager = SessionStore.getInstance(this);
        initViews();
    }

    @Override
    public void finish() {
        // 关闭的时候删掉产生的临时文件
        deleteTempFile(picPath);
        super.finish();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        View layout = findViewById(R.id.share_root);
        // If the root view is not found, nothing is restyled.
        if (null != layout) {
            boolean isNighly = AppSettings.isNightMode();
            final int textColor = getResources().getColor(
                    isNighly ? R.color.rd_article_cell_title_unread_night : R.color.rd_black);
            final int bgColor = getResources().getColor(isNighly ? R.color.rd_night_bg : R.color.rd_ivory);
            final ColorStateList colorButton = getResources().getColorStateList(
                    isNighly ? R.color.rd_button_text_color_nightly : R.color.rd_button_text_color);
            layout.setBackgroundColor(bgColor);
            View titleBar = findViewById(R.id.rlTitle);
            titleBar.setBackgroundResource(isNighly ? R.drawable.rd_browser_title_bg_nightly
                    : R.drawable.rd_browser_title_bg);

            View title = findViewById(R.id.btnClose);
            ((TextView) title).setCompoundDrawablesWithIntrinsicBounds(
                    isNighly ? R.drawable.rd_rss_scan_right_arrow_nightly : R.drawable.rd_rss_scan_right_arrow, 0, 0, 0);
            title.setBackgroundResource(isNighly ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((TextView) title).setTextColor(textColor);

            title = findViewById(R.id.btnAccount);
            title.setBackgroundResource(isNighly ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((TextView) title).setTextColor(textColor);

            title = findViewById(R.id.btnLogin);
            title.setBackgroundResource(isNighly ? R.drawable.rd_pressable_item_nightly : R.drawable.rd_pressable_item);
            ((TextView) title).setTextColor(textColor);

            ((TextView) findViewById(R.id.btn_sharecount)).setTextColor(textColor);

            ((CheckBox) findViewById(R.id.checkBox1)).setTextColor(textColor);
            title = findViewById(R.id.etEdit);
            ((EditText) title).setTextColor(textColor);
            title.setBackgroundResource(isNighly ? R.drawable.input_box_bg_nightly : R.drawable.input_box_bg);
            ((CheckBox) findViewById(R.id.long_weibo_checkbox)).setTextColor(textColor);
            title = findViewById(R.id.btnSend);
            ((Button) title).setTextColor(colorButton);
            title.setBackgroundResource(isNighly ? R.drawable.rd_browser_src_btn_drawable_nightly
                    : R.drawable.rd_browser_src_btn_drawable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so a changed orientation setting takes effect when the user
        // comes back.
        setRequestedOrientation(AppSettings.getOrientationSetting());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logDebug("info", "------------------on WeiBo custom activity result");
        // Only acts while no account is signed in: it swaps in a disabled account button with a
        // fixed placeholder label and passes the result on to AuthManager.
        if (accountManager == null || !accountManager.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            accountButton.setVisibility(View.VISIBLE);
            accountButton.setText("\u767b\u5f55\u4e2d...");
            accountButton.setEnabled(false);
            AuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

    }
}
