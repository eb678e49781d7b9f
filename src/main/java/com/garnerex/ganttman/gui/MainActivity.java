/*
 * On each creation, after the library activity's own setup, shows a donation dialog when the
 * stored launch counter is a multiple of ten and donating is enabled; it also supplies the app's
 * privacy policy link.
 */
package com.garnerex.ganttman.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garnerex.ganttman.R;
import com.garnerex.ganttman_lib.gui.DonateDialogFragment;

public class MainActivity extends com.garnerex.ganttman_lib.gui.MainActivity {

    private static final int DONATE_DIALOG_FREQ = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        int countExec = pref.getInt("countExec", 0);
        // A missing counter reads as 0, and 0 % 10 == 0, so this passes; a missing "donate"
        // preference counts as true.
        if (countExec % DONATE_DIALOG_FREQ == 0)
            if (pref.getBoolean("donate", true)) {
                new DonateDialogFragment().show(
                        getSupportFragmentManager(), getString(R.string.donate)
                );
            }
    }

    @Override
    protected String getUrlPrivacyPolicy() {
        return getString(R.string.privacy_policy_url);
    }
}
