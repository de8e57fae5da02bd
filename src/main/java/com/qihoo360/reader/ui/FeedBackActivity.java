/*
 * A feedback form with a content box, an optional contact box, and cancel and send buttons.
 * onCreate binds the views and sizes the container for the current orientation;
 * BaseActivity.onResume then calls the overridden applyTheme, which restyles every view for day or
 * night and relies on the fields set in onCreate. Sending checks the network and the trimmed
 * content, shows one reused progress dialog, and hands the text, contact and version code to a
 * FeedbackTask; hideProgress is the package-visible way to close that dialog. Tapping around the
 * form hides the keyboard first and closes the screen only when no keyboard was up.
 */
package com.qihoo360.reader.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dialog.context.ProgressDialog;
import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.updater.UpdateChecker;
import com.qihoo360.reader.util.DisplayUtils;
import com.qihoo360.reader.util.NetUtil;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackContent;
    private EditText contactWay;
    private Button cancelButton;
    private Button feedbackButton;
    /**
     * Created lazily on the first send and reused on later sends.
     */
    private ProgressDialog progressDialog = null;


    /**
     * Height stays 340dp in both orientations; only the width changes, 560dp in landscape versus
     * 490dp otherwise, each converted to pixels for the screen density.
     */
    private void adjustLayoutSize(int orientation) {
        View feedBack = findViewById(R.id.feedback_container);
        ViewGroup.LayoutParams lp = feedBack.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = DisplayUtils.dpToPx(FeedBackActivity.this, 340.0F);
            lp.width = DisplayUtils.dpToPx(FeedBackActivity.this, 560.0F);
        } else {
            lp.height = DisplayUtils.dpToPx(FeedBackActivity.this, 340.0F);
            lp.width = DisplayUtils.dpToPx(FeedBackActivity.this, 490.0F);
        }
        feedBack.setLayoutParams(lp);
    }

    private void showProgress(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(R.string.feedback_posting);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if no send has happened yet, since only showProgress creates the dialog.
     */
    final void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Checks run in order: no network shows the network-error toast, content empty after trimming
     * shows the empty-content toast, and only then does the task start. The contact text is
     * trimmed but may be empty.
     */
    private void submitFeedback() {
        if (!NetUtil.isNetworkAvailable()) {
            UiUtils.showToastRes(R.string.rd_article_network_expception);
        } else {
            String content = feedbackContent.getText().toString()
                    .trim();
            if (TextUtils.isEmpty(content)) {
                UiUtils.showToastRes(R.string.feedback_empty_tips);
            } else {
                String contactWayText = contactWay.getText().toString().trim();
                int versionCode = UpdateChecker.getVersionCode(FeedBackActivity.this);
                // The dialog is shown here; closing it is left to hideProgress.
                showProgress(FeedBackActivity.this);
                new FeedbackTask(FeedBackActivity.this, content, contactWayText, versionCode).execute();
            }
        }
    }

    @Override
    public void applyTheme() {
        // The base call sets brightness and the night mask before the views are recoloured.
        super.applyTheme();
        boolean night = AppSettings.isNightMode();
        int textColor;
        if (night) {
            textColor = getResources().getColor(R.color.rd_article_cell_title_unread_night);
        } else {
            textColor = getResources().getColor(R.color.rd_feedback_color);
        }

        // Every colour and drawable below is picked by the same night flag, so the day and night
        // styles stay paired.
        int bottomLineColor = (night ? getResources().getColor(R.color.rd_night_text) : getResources().getColor(
                R.color.rd_light_gray));
        int textBackground = night ? R.drawable.input_box_bg_nightly : R.drawable.input_box_bg;
        int hintBackground = night ? R.drawable.rd_hint_bg_nightly : R.drawable.rd_hint_bg;
        int hintTextColor = night ? getResources().getColor(R.color.rd_article_cell_title_unread_night)
                : getResources().getColor(R.color.rd_hint);

        int cancelBtnBackground = night ? R.drawable.button_left_bg_nightly : R.drawable.button_left_bg;
        int okBtnBackground = night ? R.drawable.button_right_bg_nightly : R.drawable.button_right_bg;
        ColorStateList buttonTextColor = night ? getResources().getColorStateList(
                R.color.rd_button_text_color_nightly) : getResources().getColorStateList(R.color.rd_button_text_color);


        // Applied after the hint's background, since setting a background drawable can replace a
        // view's padding with the drawable's own.
        int hintPadding = DisplayUtils.dpToPx(this, 10.0F);
        View feedbackContainer = findViewById(R.id.feedback_container);
        if (night) {
            feedbackContainer.setBackgroundColor(getResources().getColor(R.color.rd_night_bg));
        } else {
            feedbackContainer.setBackgroundResource(R.drawable.more_bg_n);
        }
        ((TextView) findViewById(R.id.title)).setTextColor(textColor);
        findViewById(R.id.line).setBackgroundColor(bottomLineColor);

        View feedbackHint = findViewById(R.id.contact_tips);
        feedbackHint.setBackgroundResource(hintBackground);
        feedbackHint.setPadding(hintPadding, hintPadding, hintPadding, hintPadding);
        ((TextView) feedbackHint).setTextColor(hintTextColor);

        feedbackContent.setTextColor(textColor);
        feedbackContent.setBackgroundResource(textBackground);
        contactWay.setTextColor(textColor);
        contactWay.setBackgroundResource(textBackground);

        cancelButton.setBackgroundResource(cancelBtnBackground);
        cancelButton.setTextColor(buttonTextColor);
        feedbackButton.setBackgroundResource(okBtnBackground);
        feedbackButton.setTextColor(buttonTextColor);
        // Hint colours change only in night mode; the day branch leaves them as they are.
        if (night) {
            feedbackContent.setHintTextColor(getResources().getColor(R.color.rd_night_text));
            contactWay.setHintTextColor(getResources().getColor(R.color.rd_night_text));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.feedback_btn:
                // Counted before submitFeedback runs, so taps blocked by no network or empty
                // content are counted too.
                StatisticsManager.getInstance().record(UXKeys.KEY_2002001, 1);
                submitFeedback();
                break;
            // Tap outside the form: hideSoftInputFromWindow returns true only when it actually hid
            // the keyboard, so the content box's token is tried, then the contact box's, and the
            // screen closes only when both return false.
            case R.id.container:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean hasHidden = inputMethodManager.hideSoftInputFromWindow(feedbackContent.getWindowToken(), 0);
                if (hasHidden)
                    break;
                hasHidden = inputMethodManager.hideSoftInputFromWindow(contactWay.getWindowToken(), 0);
                if (hasHidden)
                    break;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Resizes before handing the new configuration to the base class.
        adjustLayoutSize(config.orientation);
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        contactWay = (EditText) findViewById(R.id.contact_way);
        // Sized right after setContentView, since feedback_container exists only once the layout
        // is set.
        adjustLayoutSize(getResources().getConfiguration().orientation);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        feedbackButton = (Button) findViewById(R.id.feedback_btn);
        feedbackButton.setOnClickListener(this);
        // The outer container takes clicks so taps outside the form reach the container case in
        // onClick.
        findViewById(R.id.container).setOnClickListener(this);
    }

}
