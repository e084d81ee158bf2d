/*
 * Puts OnDemandSeriesFragment into the content view, with the Intent's extras as the fragment's
 * arguments.
 */
package com.jalrafen.audiobible.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.jalrafen.audiobible.fragment.OnDemandSeriesFragment

/**
 * Hosts OnDemandSeriesFragment, whose arguments are this activity's extras.
 */
class OnDemandSeriesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the restored fragment is already there, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, OnDemandSeriesFragment::class.java, intent.extras)
                .commit()
        }
    }
}
