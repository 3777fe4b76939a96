package com.selvofen.raonimotores.ossonhosdeaaz

import android.app.Activity
import android.view.View
import android.widget.GridView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app as its host does: the activity that the manifest's launcher entry names. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherActivityOpensItsScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        ShadowLooper.idleMainLooper()

        assertEquals("com.selvofen.raonimotores.ossonhosdeaaz.view.MainActivity", type.name)
        val grid = activity.findViewById<GridView>(ViewIds.gridViewIndex)
        assertEquals(26, grid.adapter.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.layoutIndex).visibility)
        val page = shadowOf(activity.findViewById<android.webkit.WebView>(ViewIds.dreamView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains(activity.getString(R.string.FOOTER)))
    }
}
