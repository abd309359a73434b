/*
 * Sets up orientation handling for the home screen. On non-phones the drawer lock follows the
 * screen orientation, and on phones below Oreo the activity is fixed to portrait.
 */
package org.welbetia.cc.views;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import org.welbetia.cc.base.HomeActivityBase;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.DelayedRunner;

public class HomeActivity extends HomeActivityBase {
    private void setUpOrientation() {
        Configuration config;
        // Phones running Oreo or newer match neither branch, so their orientation is left
        // unchanged.
        if (!DeviceUtils.isPhone(this)) {
            config = getResources().getConfiguration();
            updateDrawerLockMode(config);
        } else if (!DeviceUtils.isOreoOrNewer()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateDrawerLockMode(Configuration config) {
        // The orientation is captured now, so the task passed to DelayedRunner with the argument 2
        // uses the value from call time.
        final int orientation = config.orientation;

        DelayedRunner.runAfterSeconds(new Runnable() {
            @Override
            public void run() {
                // Any orientation other than portrait or landscape leaves the lock mode as it was.
                switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                }
            }
        }, 2);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // This runs for every device type, so phones also get their drawer lock updated here.
        updateDrawerLockMode(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
