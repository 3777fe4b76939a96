/*
 * Robolectric tests for MainActivity. The find, search and clear buttons and the grid letters each
 * load an HTML page into the WebView off the main thread, and pageAfter detects that page because
 * the identity of the last loaded data changes. Other tests cover the floating button's timed
 * index, the WebView client's link routing, the help links, and the name-and-email dialog that
 * comes before the notebook screen.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import com.selvofen.raonimotores.ossonhosdeaaz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val input = activity.findViewById<EditText>(R.id.find_dream)
    private val index = activity.findViewById<View>(R.id.layoutIndex)
    private val fallback = activity.getString(R.string.htmlDreamForgot)

    /** Runs the action, then waits for the page that the search loads off the main thread. */
    private fun pageAfter(action: () -> Unit): String {
        val web = shadowOf(activity.findViewById<WebView>(R.id.dreamView))
        val before = web.lastLoadDataWithBaseURL
        action()
        val deadline = System.currentTimeMillis() + 10_000
        // === compares identity, so a page counts as new once it is loaded again, even if its HTML
        // is the same as before.
        while (web.lastLoadDataWithBaseURL === before && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // Fails instead of returning the old page when nothing loads within ten seconds.
        assertTrue("no page was loaded", web.lastLoadDataWithBaseURL !== before)
        return web.lastLoadDataWithBaseURL.data
    }

    private fun search(button: Int, text: String): String {
        input.setText(text)
        return pageAfter { activity.findViewById<View>(button).performClick() }
    }

    private fun nextStarted(): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun findShowsTopicsWhoseCodeStartsWithTheText() {
        // find matches topic codes by prefix: "AN" picks tp_angel and all of its dreams, but not
        // tp_apple.
        val page = search(R.id.btn_find, "AN")
        assertTrue(page.contains("Dreams under the letter A"))
        assertTrue(page.contains("id='tp_angel'"))
        assertTrue(page.contains("To dream of an angel foretells peace at home."))
        assertTrue(page.contains("An angel speaking to you brings good news."))
        assertFalse(page.contains("tp_apple"))
    }

    @Test
    fun searchShowsEachTopicWhoseDreamsHoldTheWordOnce() {
        val page = search(R.id.btn_search, "Water")
        for (topic in listOf("bird", "house", "water")) {
            // Splitting on the opening div gives one more piece than there are occurrences, so
            // size - 1 counts them. Each topic must appear once even when several of its dreams
            // hold the word.
            assertEquals(topic, 1, page.split("<div class='col-sm-8' id='tp_$topic'>").size - 1)
        }
        assertFalse(page.contains("tp_angel"))
        assertTrue(page.contains("A singing bird brings joy."))
        assertTrue(page.contains("Dreams under the letter W"))

        // An empty search gives the fallback body under the first forgot title.
        val empty = search(R.id.btn_search, "")
        assertTrue(empty.contains(fallback))
        assertTrue(empty.contains(activity.resources.getStringArray(R.array.htmlTitleForgot)[0]))
    }

    @Test
    fun clearEmptiesTheInputAndShowsTheFallbackPage() {
        // A bird page is loaded first, so the page that clear loads must differ from it.
        search(R.id.btn_find, "bird")
        input.setText("bird")
        val page = pageAfter { activity.findViewById<View>(R.id.btn_clear).performClick() }
        assertEquals("", input.text.toString())
        assertTrue(page.contains(fallback))
        assertFalse(page.contains("tp_bird"))
    }

    @Test
    fun gridLetterShowsItsCitationAndTopicsAndHidesTheIndex() {
        val grid = activity.findViewById<GridView>(R.id.gridViewIndex)
        // Position 0 is the letter A; the page lists all of its topics with their dreams and
        // closes the index.
        val page = pageAfter { grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0) }
        assertTrue(page.contains("Dreams under the letter A"))
        assertTrue(page.contains("tp_angel") && page.contains("tp_apple"))
        assertTrue(page.contains("Eating a sweet apple means a wish fulfilled."))
        assertFalse(page.contains("tp_bird"))
        assertEquals(View.GONE, index.visibility)
    }

    @Test
    fun floatingButtonShowsTheIndexForFourSecondsOrHidesIt() {
        val fab = activity.findViewById<View>(R.id.fab)
        // The index starts visible, so the first tap hides it and the second shows it again.
        fab.performClick()
        assertEquals(View.GONE, index.visibility)
        fab.performClick()
        assertEquals(View.VISIBLE, index.visibility)
        // idleFor moves the looper clock forward: at 3.9 s the index is still shown, and at 4.1 s
        // in total the delayed hide has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertEquals(View.VISIBLE, index.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, index.visibility)
    }

    /**
     * A hand-built request, so that shouldOverrideUrlLoading can be called directly with a chosen
     * URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun networkLinksStayInThePageAndOtherSchemesGoToAnApp() {
        val web = activity.findViewById<WebView>(R.id.dreamView)
        val client = web.webViewClient
        // false leaves an https link to the WebView itself, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://dreams.example/a")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Any other scheme returns true and starts an ACTION_VIEW intent that carries the same
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:someone@mail.example")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mailto:someone@mail.example", intent.dataString)
    }

    @Test
    fun linkThatNoAppTakesGivesAToast() {
        // checkActivities(true) makes startActivity throw when no activity takes the intent, so
        // the code that handles a missing app runs.
        shadowOf(activity.application).checkActivities(true)
        val web = activity.findViewById<WebView>(R.id.dreamView)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, request("nothing:here")))
        assertEquals("Appropriate app not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpTextsOpenTheirScreens() {
        activity.findViewById<View>(R.id.advertises).performClick()
        assertEquals(HelpAdvertises::class.java.name, nextStarted())
        // Both the advertises text and its help text lead to the same screen.
        activity.findViewById<View>(R.id.help_advertises).performClick()
        assertEquals(HelpAdvertises::class.java.name, nextStarted())
        activity.findViewById<View>(R.id.help_anotations).performClick()
        assertEquals(HelpActivity::class.java.name, nextStarted())
    }

    @Test
    fun anotationsAsksForNameAndEmailOnceThenOpensTheNotebook() {
        val anotations = activity.findViewById<View>(R.id.anotations)
        anotations.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("fillemailandname") as DialogFragment).dialog!!
        dialog.findViewById<EditText>(R.id.kname).setText("Ana")
        val email = dialog.findViewById<EditText>(R.id.kemail)
        val send = dialog.findViewById<View>(R.id.btnsend)
        // One address lacks the @ and the other lacks a dot after it; each keeps the dialog open
        // and starts nothing.
        for (bad in listOf("ana.mail.example", "ana@mailexample")) {
            email.setText(bad)
            send.performClick()
            ShadowLooper.idleMainLooper()
            assertTrue(bad, dialog.isShowing)
            assertNull(nextStarted())
        }
        email.setText("ana@mail.example")
        send.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(AnotateDreamActivity::class.java.name, nextStarted())
        // The accepted values are saved in general_settings, the same file that the notebook
        // screen reads them from.
        val prefs = activity.getSharedPreferences(activity.packageName + ".general_settings", Context.MODE_PRIVATE)
        assertEquals("Ana", prefs.getString("prefName", null))
        assertEquals("ana@mail.example", prefs.getString("prefEmail", null))

        // With a name and an email already saved, the second tap goes straight to the notebook and
        // shows no dialog.
        anotations.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(AnotateDreamActivity::class.java.name, nextStarted())
        assertNull(activity.supportFragmentManager.findFragmentByTag("fillemailandname"))
    }
}
