/*
 * Resolves this package's launch intent through the package manager, loads the activity class it
 * names by reflection, and drives it through Robolectric setup. It then checks the first screen: a
 * 26-cell letter grid ending in Z, a visible index layout, and a welcome page in the WebView that
 * holds both forgot titles, the fallback body and the footer.
 */
package com.selvofen.raonimotores.ossonhosdeaaz

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app as its host does: the activity that the manifest's launcher entry names. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherActivityOpensWithLetterGridAndWelcomePage() {
        val context = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when the manifest declares no launcher entry, so
        // the !! fails the test at once in that case.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Drains tasks that setup posted to the main looper, so any work queued there has run
        // before the checks read the views.
        ShadowLooper.idleMainLooper()

        assertEquals("com.selvofen.raonimotores.ossonhosdeaaz.view.MainActivity", type.name)
        val grid = activity.findViewById<GridView>(R.id.gridViewIndex)
        assertEquals(26, grid.adapter.count)
        // Position 25 is the last of the 26 zero-based cells, so its letter must be Z.
        val cell = grid.adapter.getView(25, null, grid).findViewById<TextView>(R.id.gridCell_tv)
        assertEquals("Z", cell.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutIndex).visibility)
        // lastLoadDataWithBaseURL holds the arguments of the most recent loadDataWithBaseURL call,
        // and the checks read its raw HTML string.
        val page = shadowOf(activity.findViewById<WebView>(R.id.dreamView)).lastLoadDataWithBaseURL.data
        val titles = activity.resources.getStringArray(R.array.htmlTitleForgot)
        for (text in listOf(titles[0], titles[1], activity.getString(R.string.htmlDreamForgot),
                activity.getString(R.string.FOOTER))) {
            // The missing text itself is the failure message, so a failure names the piece that is
            // absent from the page.
            assertTrue(text, page.contains(text))
        }
    }
}
