/*
 * Shows the About dialog: it sizes its container for the current orientation, fills in the
 * version, underlines the two agreement links and binds the UX plan checkbox to its saved setting.
 * Clicks on the update button, the agreement links, the cancel button or the root view all go
 * through one onClick. applyTheme recolors the same views for night or day mode and relies on the
 * fields that onCreate assigns.
 */
package com.qihoo360.reader.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.appinfo.AppInfo;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.updater.UpdateChecker;
import com.qihoo360.reader.util.DisplayUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate; applyTheme dereferences all four fields, so it must not run before
	 * onCreate has set them.
	 */
	private CheckBox uxPlanCheckBox;
	private TextView privateAgreementView;
	private TextView softwareAgreementView;
	private Button cancelButton;

	/**
	 * Height is 330 dp in both branches; only the width changes, 560 dp in landscape and 490 dp
	 * for any other orientation value, including portrait. The container must already be inflated,
	 * which is why callers run this after setContentView.
	 */
	private void resizeContainer(int orientation) {
		View container = findViewById(R.id.about_container);
		android.view.ViewGroup.LayoutParams params = container.getLayoutParams();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.height = DisplayUtils.dpToPx(this, 330.0F);
			params.width = DisplayUtils.dpToPx(this, 560.0F);
		} else {
			params.height = DisplayUtils.dpToPx(this, 330.0F);
			params.width = DisplayUtils.dpToPx(this, 490.0F);
		}
		container.setLayoutParams(params);

	}

	@Override
	public void applyTheme() {
		super.applyTheme();

		boolean isNightMode = AppSettings.isNightMode();
		int bgColor = isNightMode ? getResources().getColor(R.color.rd_night_bg) : getResources().getColor(
				R.color.rd_ivory);
		int textColor = isNightMode ? getResources().getColor(R.color.rd_article_cell_title_unread_night) : getResources()
				.getColor(R.color.rd_feedback_color);
		int exTextColor = isNightMode ? getResources().getColor(R.color.rd_night_text) : getResources().getColor(R.color.rd_gray);
		int buttonBgRes = isNightMode ? R.drawable.button_right_bg_nightly : R.drawable.button_right_bg;
		ColorStateList buttonTextColor = isNightMode ? getResources().getColorStateList(R.color.rd_button_text_color_nightly)
				: getResources().getColorStateList(R.color.rd_button_text_color);

		findViewById(R.id.about_container).setBackgroundColor(bgColor);
		((TextView) findViewById(R.id.title)).setTextColor(textColor);
		findViewById(R.id.line).setBackgroundColor(exTextColor);
		((TextView) findViewById(R.id.copyright)).setTextColor(exTextColor);
		((TextView) findViewById(R.id.version)).setTextColor(exTextColor);
		uxPlanCheckBox.setTextColor(textColor);
		privateAgreementView.setTextColor(exTextColor);
		softwareAgreementView.setTextColor(exTextColor);

		cancelButton.setBackgroundResource(buttonBgRes);
		cancelButton.setTextColor(buttonTextColor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logs the statistics event before starting a manual update check with this activity as
		// context.
		case R.id.checkupdate_btn:
			StatisticsManager.getInstance().record(UXKeys.KEY_2003001, 1);
			UpdateChecker updateChecker = new UpdateChecker(this);
			updateChecker.checkManually(this);
			break;
		// Tapping the root view closes the screen, the same as the cancel button.
		case R.id.root:
			finish();
			break;
		// Both agreement links open the same viewer, differing only in the string resource passed
		// under the "url" extra.
		case R.id.private_agreement_btn:
			Intent intent = new Intent(this, PrivateStateActivity.class);
			intent.putExtra("url", getString(R.string.user_privacy_html_path_start));
			startActivity(intent);
			break;
		case R.id.software_agreement_btn:
			Intent intent1 = new Intent(this, PrivateStateActivity.class);
			intent1.putExtra("url", getString(R.string.user_statement_html_path_start));
			startActivity(intent1);
			break;
		case R.id.cancel_btn:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resizes before delegating to super so the container matches the new orientation.
		resizeContainer(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Runs right after setContentView, since resizeContainer looks up the inflated container.
		resizeContainer(getResources().getConfiguration().orientation);
		((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version, AppInfo.getVersionName()));
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		View checkUpdate = findViewById(R.id.checkupdate_btn);
		checkUpdate.setOnClickListener(this);
		findViewById(R.id.root).setOnClickListener(this);
		privateAgreementView = (TextView) findViewById(R.id.private_agreement_btn);
		SpannableString privateContent = new SpannableString(getString(R.string.private_agreement));
		// The underline covers the whole string, from 0 to its length; an empty string gets a
		// zero-length span.
		privateContent.setSpan(new UnderlineSpan(), 0, privateContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		privateAgreementView.setText(privateContent);
		privateAgreementView.setOnClickListener(this);
		softwareAgreementView = (TextView) findViewById(R.id.software_agreement_btn);
		SpannableString softContent = new SpannableString(getString(R.string.software_agreement));
		softContent.setSpan(new UnderlineSpan(), 0, softContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		softwareAgreementView.setText(softContent);
		softwareAgreementView.setOnClickListener(this);
		uxPlanCheckBox = (CheckBox) findViewById(R.id.cb_join_ux_plan);
		// The checked state is restored before the listener is attached, so restoring it does not
		// trigger the listener.
		uxPlanCheckBox.setChecked(AppSettings.isUxPlanJoined());
		uxPlanCheckBox.setOnCheckedChangeListener(new AboutCheckedListener(AboutActivity.this));
	}
}
