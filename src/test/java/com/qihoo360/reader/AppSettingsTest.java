/*
 * Checks that AppSettings offers several getter and setter names over the same stored preference.
 * A value written under one name, or directly under its raw key, reads back the same through every
 * alias.
 */
package com.qihoo360.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void settingWrittenUnderOneNameIsReadUnderTheOthers() {
        AppSettings.setLockedOrientation(0);
        assertEquals(0, AppSettings.getOrientationLock());
        assertEquals(0, AppSettings.getScreenOrientation());
        assertEquals(0, AppSettings.getOrientationSetting());

        // The settings switches write their raw keys.
        AppSettings.putBoolean("enable_scheduled_offline", true);
        assertTrue(AppSettings.isScheduledOfflineEnabled());
        assertTrue(AppSettings.isOfflineScheduleEnabled());
        assertTrue(AppSettings.isScheduleEnabled());
        AppSettings.setScheduledOfflineEnabled(false);
        assertFalse(AppSettings.isOfflineScheduleEnabled());

        AppSettings.putBoolean("fast_offline", true);
        assertTrue(AppSettings.isFastOfflineEnabled());
        assertTrue(AppSettings.isAutoOfflineEnabled());

        // The UX-plan flag follows whichever of setAboutSwitch and setPlanAgreed was called last,
        // so both write the same setting.
        AppSettings.setAboutSwitch(false);
        assertFalse(AppSettings.isUxPlanJoined());
        AppSettings.setPlanAgreed(true);
        assertTrue(AppSettings.isUxPlanJoined());

        AppSettings.setScheduleAdded(true);
        assertTrue(AppSettings.isOfflineHintSeen());

        // getPrefs and getPreferences reach the same preference file, so a commit through one is
        // read back through the other.
        AppSettings.getPrefs().edit().putBoolean("vertical_scroll_recorded", true).commit();
        assertTrue(AppSettings.getPreferences().getBoolean("vertical_scroll_recorded", false));
    }
}
