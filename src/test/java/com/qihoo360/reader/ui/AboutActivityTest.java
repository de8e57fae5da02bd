/*
 * Checks the About screen under Robolectric: it shows the version text, each agreement button
 * starts PrivateStateActivity and that page loads the button's URL, and the UX plan checkbox keeps
 * its state. Each started intent is captured and used to build the page, so the page gets the
 * extras the button sent. AppInfo.init has to run before About is built. A fresh About instance
 * confirms that the checkbox choice was stored and not only shown.
 */
package com.qihoo360.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.appinfo.AppInfo;
import com.qihoo360.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutShowsTheVersionOpensTheAgreementsAndKeepsTheUxPlanSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen, from whose menu About opens, has set the app up.
        AppInfo.init(app);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version string is the about_version format filled with "1.0".
        assertEquals(app.getString(R.string.about_version, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());

        // links and urls are parallel: the button at index i must open the URL string at index i.
        int[] links = { R.id.private_agreement_btn, R.id.software_agreement_btn };
        int[] urls = { R.string.user_privacy_html_path_start, R.string.user_statement_html_path_start };
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(PrivateStateActivity.class.getName(), intent.getComponent().getClassName());
            PrivateStateActivity page = Robolectric.buildActivity(PrivateStateActivity.class, intent).setup().get();
            assertFalse(page.isFinishing());
            assertEquals(app.getString(urls[i]), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // An empty url extra makes the page finish at once instead of loading anything.
        Intent empty = new Intent(app, PrivateStateActivity.class).putExtra("url", "");
        assertTrue(Robolectric.buildActivity(PrivateStateActivity.class, empty).setup().get().isFinishing());

        CheckBox plan = (CheckBox) about.findViewById(R.id.cb_join_ux_plan);
        // The starting state is read rather than assumed, so the check holds whichever value an
        // earlier run stored.
        boolean joined = plan.isChecked();
        plan.performClick();
        // A new instance can only show the flipped state if the click stored it; state held only
        // in the old view would not carry over.
        AboutActivity reopened = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(!joined, ((CheckBox) reopened.findViewById(R.id.cb_join_ux_plan)).isChecked());
    }
}
