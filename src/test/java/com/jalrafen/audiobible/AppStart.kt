package com.jalrafen.audiobible

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrafen.audiobible.activity.OnDemandSeriesActivity
import com.jalrafen.audiobible.data.ondemand.OnDemandCatalog
import com.jalrafen.audiobible.fragment.OnDemandSeriesFragment

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

/**
 * The app's start under Robolectric, its host here; not a test. It loads a catalog file, opens the
 * series screen for a series id and prints what the screen shows:
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dcatalog=FILE -Dseries=ID
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    companion object {
        fun open(seriesId: Int, extras: Bundle = Bundle()): OnDemandSeriesActivity {
            val intent = Intent(RuntimeEnvironment.getApplication(), OnDemandSeriesActivity::class.java)
                .putExtras(extras).putExtra(OnDemandSeriesFragment.ON_DEMAND_SERIES_ID, seriesId)
            val activity = Robolectric.buildActivity(OnDemandSeriesActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /** The visible texts of the screen, one a line, "[captions]" where the indicator shows. */
        fun screen(view: View): String = when {
            view.visibility != View.VISIBLE -> ""
            view is ViewGroup -> (0 until view.childCount).joinToString("") { screen(view.getChildAt(it)) }
            view is TextView -> if (view.text.isEmpty()) "" else "${view.text}\n"
            view.id == R.id.captions_image_view -> "[captions]\n"
            else -> ""
        }

        fun screen(activity: OnDemandSeriesActivity) = screen(activity.findViewById<View>(android.R.id.content))
    }

    @Test
    fun start() {
        OnDemandCatalog.load(File(System.getProperty("catalog")).readText())
        print(screen(open(System.getProperty("series").toInt())))
    }
}
