/*
 * Shows one fragment inside R.id.container, chosen by the integer extra EXTRA_ACTIVITY_ID in the
 * launching intent. The fragment is created and committed only on first creation; after recreation
 * the fragment manager restores the one already shown.
 */
package com.renvatro.android.smartpanicsNG.features.home.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity
import com.renvatro.android.smartpanicsNG.features.home.fragments.MovilesFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.account.AccountsFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.alerts.AlertsFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.command.CommandFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.empty.EmptyFragment
import com.renvatro.android.smartpanicsNG.features.home.fragments.group.GroupFragment
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosFragment

class FragmentHolderActivity : RenvaTroActivity() {

    companion object {
        /**
         * The ids 0 to 5 below are the values matched, as literals, by the when branches in
         * onCreate.
         */
        const val EXTRA_ACTIVITY_ID = "EXTRA_ACTIVITY_ID"
        const val ACCOUNTS_FRAGMENT = 0
        const val MOVILES_FRAGMENT = 1
        const val GROUP_FRAGMENT = 2
        const val ALERTS_FRAGMENT = 3
        const val VIDEOS_FRAGMENT = 4
        const val COMMAND_FRAGMENT = 5
    }

    /**
     * Left empty; this activity looks up no views of its own.
     */
    override fun findAndInitViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_holder_activity)

        setBackgroundImage()

        // When savedInstanceState is not null, the fragment manager has already restored the
        // fragment, and replacing it here would drop that restored instance.
        if (savedInstanceState == null) {
            // A missing extra reads as 0, so the accounts screen is the default.
            val fragmentId = intent.getIntExtra(EXTRA_ACTIVITY_ID, 0)

            // Any id outside 0 to 5, for example 7, falls to EmptyFragment.
            val fragment: Fragment = when (fragmentId) {
                0 -> AccountsFragment()
                1 -> MovilesFragment()
                2 -> GroupFragment()
                3 -> AlertsFragment()
                4 -> VideosFragment()
                5 -> CommandFragment()
                else -> EmptyFragment()
            }

            // commitNow runs the replace synchronously, so the fragment is attached before
            // onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
        }

    }

}
