/*
 * Hosts the offline settings screens as fragments in R.id.root and picks the first one from the
 * "extra_fragment_name" extra set by start(). An empty name shows OfflineSettingsFragment and
 * ScheduleFragment's class name shows ScheduleFragment, both as home; any other name adds no
 * fragment. It owns an OfflineChannelLoader from construction, initialising it in onCreate() and
 * closing it in onDestroy().
 */
package com.qihoo360.reader.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.SupportBaseActivity;
import com.qihoo360.reader.ui.offline.OfflineChannelLoader;

public class SettingsActivity extends SupportBaseActivity {
    private OfflineChannelLoader offlineController;

    public static void start(Context context, String fragmentName) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("extra_fragment_name", fragmentName);
        context.startActivity(intent);
    }

    public static void switchFragment(FragmentManager fm, Fragment fragment, boolean isHome) {
        FragmentTransaction ft = fm.beginTransaction();
        // A home fragment gets the tag ScheduleFragment checks and stays off the back stack. Any
        // other fragment is pushed onto the back stack so Back and BackClickListener pop it.
        // Fragments are added over the current one rather than replacing it.
        if (isHome) {
            ft.add(R.id.root, fragment, "tag_fragment_home");
        } else {
            ft.add(R.id.root, fragment);
            ft.addToBackStack(null);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    public SettingsActivity() {
        offlineController = new OfflineChannelLoader(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rd_offline_main);

        View root = findViewById(R.id.container);
        root.setOnClickListener(new CloseSettingsClickListener(this));

        String fragmentName = getIntent().getStringExtra("extra_fragment_name");
        // Nothing is added when restoring, because adding here would stack a second copy over the
        // restored fragment.
        if (savedInstanceState != null) {
            // The fragment manager has put back the fragment shown before.
        } else if (TextUtils.isEmpty(fragmentName)) {
            switchFragment(getSupportFragmentManager(), new OfflineSettingsFragment(), true);
        } else if (ScheduleFragment.class.getName().equals(fragmentName)) {
            switchFragment(getSupportFragmentManager(), new ScheduleFragment(), true);
        }

        offlineController.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offlineController.close();
    }
}
