/*
 * Robolectric tests for AnotateDreamActivity, which stores dreams locally and sends them to be
 * interpreted. Each test instance starts an InterpretationServer on a free port, backed by a
 * properties file that does not exist yet, and points the two URL settings at it along with a name
 * and an email; the server is stopped after each test. open builds the activity and waits until
 * its progress bar is gone. waitUntil alternates draining the main looper with short sleeps,
 * because the network work finishes on another thread.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view

import android.content.Context
import android.database.DataSetObserver
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.selvofen.raonimotores.ossonhosdeaaz.R
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.Dream
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.DreamRepository
import com.selvofen.raonimotores.ossonhosdeaaz.interpretdream.InterpretDreamDialog
import com.sun.net.httpserver.HttpServer
import interpretationserver.InterpretationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.util.Calendar
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class AnotateDreamActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Same preferences file that the activity reads for the name, the email and the server URLs.
     */
    private val settings = context.getSharedPreferences(context.packageName + ".general_settings", 0)
    private val repository = DreamRepository(context)
    /**
     * createTempFile reserves a unique path, and the file is then deleted so the store starts
     * absent. The empty-send test relies on it still being absent.
     */
    private val store = Files.createTempFile("dreams", ".properties").also { Files.delete(it) }
    /**
     * Port 0 lets the system pick a free port, and address reads back the port that was actually
     * bound.
     */
    private val server: HttpServer = InterpretationServer.start(0, store)
    private val address = "http://localhost:${server.address.port}/interpretations/"
    private lateinit var activity: AnotateDreamActivity

    init {
        // Written in init, before any test opens the activity. commit() stores the values
        // synchronously, so they are in place when the screen first loads.
        settings.edit().putString("prefName", "Ana").putString("prefEmail", "ana@mail.example")
                .putString("dreamsToInterpretUrl", address + "dreamstointerpret.php")
                .putString("dreamsInterpretedsUrl", address + "dreamsinterpreteds.php").commit()
    }

    @After
    fun stopServer() = server.stop(0)

    /** Robolectric's network is up at first; a network with no transport is down for the app. */
    private fun setOnline(online: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // A fresh instance has no transport; only the online case adds Wi-Fi. The result replaces
        // the capabilities of the current active network.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    private fun open() {
        activity = Robolectric.buildActivity(AnotateDreamActivity::class.java).setup().get()
        // Online, the list loads once the server has answered and the progress bar is hidden.
        waitUntil { activity.findViewById<View>(R.id.Pbar).visibility == View.GONE }
    }

    private fun waitUntil(condition: () -> Boolean) {
        // The deadline is ten seconds. Each pass runs the queued main-thread tasks, so results
        // posted from background work are delivered, then sleeps 5 ms so that work can move on.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // Checks once more after the loop, so running out of time fails with "timed out" instead
        // of passing silently.
        assertTrue("timed out", condition())
    }

    private fun list() = activity.findViewById<ListView>(R.id.dreamsList)
    /**
     * A null convertView makes the adapter build a fresh row on every call, so each read reflects
     * the adapter's current data.
     */
    private fun row(position: Int): View = list().adapter.getView(position, null, list())
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    /**
     * Reads the database, not the screen; first() throws if no dream has that id.
     */
    private fun stored(id: Int) = repository.listDreams(1).first { it.dreamId == id }
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Marks a dream as already sent, with its keypub and related text, without going through the
     * server.
     */
    private fun publish(id: Int, keypub: String, related: String) {
        repository.updateField(id, "keypub", keypub)
        repository.updateField(id, "published", "YES")
        repository.updateField(id, "related", related)
    }

    /**
     * Plays the interpreter: it rewrites the store file the server answers from, adding
     * interpreted, interpretation and dateinter under the dream's keypub prefix. Loading needs the
     * file to exist, which an earlier send ensures.
     */
    private fun interpretInStore(keypub: String) {
        val dreams = Properties().apply { Files.newInputStream(store).use { load(it) } }
        dreams.setProperty("$keypub.interpreted", "YES")
        dreams.setProperty("$keypub.interpretation", "A journey is coming.")
        dreams.setProperty("$keypub.dateinter", "2026-12-15")
        Files.newOutputStream(store).use { dreams.store(it, null) }
    }

    private fun openDialog(position: Int): InterpretDreamDialog {
        // Clicks the row; idling lets the fragment transaction commit, so the dialog tagged
        // "dialog" can be found.
        list().performItemClick(row(position), position, position.toLong())
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag("dialog") as InterpretDreamDialog
    }

    @Test
    fun listShowsStoredDreamsNewestFirstWithTheirStatus() {
        repository.insertDream(1, "I flew", "2026-12-01", "08:00:00")
        repository.insertDream(2, "I swam", "2026-12-02", "09:00:00")
        repository.insertDream(3, "I sang", "2026-12-03", "10:00:00")
        publish(2, "2_20261202_090000", "water")
        publish(3, "3_20261203_100000", "music")
        // Dream 3 ends up published and interpreted, dream 2 only published, and dream 1 neither,
        // so the three rows cover the three states.
        repository.updateField(3, "interpreted", "YES")
        open()

        assertEquals(3, list().adapter.count)
        val rows = (0..2).map { row(it) }
        // Inserted as 1, 2, 3 but listed as 3, 2, 1: the newest dream comes first.
        assertEquals(listOf("I sang", "I swam", "I flew"), rows.map { text(it, R.id.youDreamText) })
        assertEquals("2026-12-03", text(rows[0], R.id.datedreamText))
        assertEquals("10:00:00", text(rows[0], R.id.timedreamText))
        val status = rows.map { text(it, R.id.sttInterpreted).trim() to text(it, R.id.sttPublish).trim() }
        assertEquals(listOf(
                context.getString(R.string.interprtedText) to context.getString(R.string.publicyourdreamisinte),
                context.getString(R.string.sentText) to context.getString(R.string.publicyourdreamissent),
                context.getString(R.string.btnsendtext) to context.getString(R.string.publicyourdreamtosend)),
                status)
        // createdFromResId gives the drawable resource behind each background: the two sent rows
        // share one drawable, and the unsent row uses another.
        val backgrounds = rows.map { shadowOf(it.findViewById<View>(R.id.sttInterpreted).background).createdFromResId }
        assertEquals(listOf(R.drawable.background_color_green, R.drawable.background_color_green,
                R.drawable.background_color_orange), backgrounds)
        // The literals do not fit in an Int, so toInt() turns them into the signed ARGB ints that
        // currentTextColor returns. The interpreted row and the only-sent row get different
        // publish colours.
        assertEquals(0xff31e224.toInt(), rows[0].findViewById<TextView>(R.id.sttPublish).currentTextColor)
        assertEquals(0xffe29324.toInt(), rows[1].findViewById<TextView>(R.id.sttPublish).currentTextColor)
    }

    @Test
    fun noteStoresTheTextWithTheDateAndTimeFieldsAndIgnoresABlankOne() {
        open()
        // The time field is prefilled as HH:mm:ss with the current hour, and the date field as
        // yyyy-MM-dd.
        val time = activity.findViewById<EditText>(R.id.timeDreamEdit).text.toString()
        assertTrue(time, time.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), time.substring(0, 2).toInt())
        val date = activity.findViewById<EditText>(R.id.dateDreamEdit).text.toString()
        assertTrue(date, date.matches(Regex("\\d{4}-\\d\\d-\\d\\d")))

        activity.findViewById<EditText>(R.id.edtYourDream).setText("I flew over the sea")
        click(R.id.btn_instointerpret)
        // The second tap, with a blank text, must store nothing, so exactly one dream remains.
        activity.findViewById<EditText>(R.id.edtYourDream).setText("")
        click(R.id.btn_instointerpret)

        val dreams = repository.listDreams(1)
        assertEquals(1, dreams.size)
        // The stored date and time are the prefilled field values read above.
        assertEquals(listOf("I flew over the sea", date, time), listOf(dreams[0].dream, dreams[0].date, dreams[0].time))
        assertEquals(1, list().adapter.count)
        assertEquals("I flew over the sea", text(row(0), R.id.youDreamText))
    }

    @Test
    fun confirmingARowStoresYesThenNotAndBindingItWritesNothing() {
        repository.insertDream(1, "I flew", "2026-12-01", "08:00:00")
        open()
        // The click toggles the box to checked and writes YES for that dream.
        row(0).findViewById<CheckBox>(R.id.sttConfirmed).performClick()
        assertEquals(Dream.YesNo.YES, stored(1).confirmed)

        var changes = 0
        // Counts every data-set change from here on. Building the row below binds the checked
        // state, and a count of 0 shows that the binding wrote nothing that would refresh the
        // list.
        list().adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() { changes++ }
        })
        val confirmedRow = row(0).findViewById<CheckBox>(R.id.sttConfirmed)
        assertTrue(confirmedRow.isChecked)
        assertEquals(0, changes)

        // A second click unchecks the box and stores NOT.
        confirmedRow.performClick()
        assertEquals(Dream.YesNo.NOT, stored(1).confirmed)
    }

    @Test
    fun sendPostsTheDreamAndStoresItAsPublished() {
        // keypub is built from the id, the date without dashes and the time without colons: 1,
        // 20261201 and 150509 give 1_20261201_150509.
        repository.insertDream(1, "I flew", "2026-12-01", "15:05:09")
        open()
        val dialog = openDialog(0).dialog!!
        assertEquals("I flew", dialog.findViewById<TextView>(R.id.qDreamText).text.toString())
        assertEquals("Ana", dialog.findViewById<TextView>(R.id.interName).text.toString())
        assertEquals("ana@mail.example", dialog.findViewById<TextView>(R.id.interEmail).text.toString())
        dialog.findViewById<EditText>(R.id.edtInterpretation).setText("I am moving house")
        dialog.findViewById<View>(R.id.btnSendToInterpret).performClick()
        // The post runs off the main thread, so the test waits until the database shows the dream
        // as published.
        waitUntil { stored(1).published == Dream.YesNo.YES }

        val dream = stored(1)
        assertEquals("1_20261201_150509", dream.keyPub)
        assertEquals("I am moving house", dream.related)
        assertTrue(dream.publishedDate, dream.publishedDate.matches(Regex("\\d{4}-\\d\\d-\\d\\d")))
        // The server saved each posted field under a property named after the keypub.
        val server = Properties().apply { Files.newInputStream(store).use { load(it) } }
        assertEquals("I flew", server.getProperty("1_20261201_150509.dream"))
        assertEquals("ana@mail.example", server.getProperty("1_20261201_150509.email"))
        assertEquals(context.getString(R.string.sentText), text(row(0), R.id.sttInterpreted).trim())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sendWithAnEmptyTextShowsAToastAndSendsNothing() {
        repository.insertDream(1, "I flew", "2026-12-01", "15:05:09")
        open()
        // No related text was entered, so the send is refused with the name-and-email toast.
        openDialog(0).dialog!!.findViewById<View>(R.id.btnSendToInterpret).performClick()
        assertEquals(context.getString(R.string.nameandemail_empty_text), ShadowToast.getTextOfLatestToast())
        // The sleep and the idle give any stray background request time to run; the store file
        // still being absent shows that nothing was posted.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertFalse(Files.exists(store))
        assertEquals(Dream.YesNo.NOT, stored(1).published)
    }

    @Test
    fun dialogShowsTheSentTextOfAPublishedDreamAndTheInterpretationOfAnInterpretedOne() {
        repository.insertDream(1, "I flew", "2026-12-01", "08:00:00")
        repository.insertDream(2, "I swam", "2026-12-02", "09:00:00")
        publish(1, "1_20261201_080000", "my flight")
        publish(2, "2_20261202_090000", "the sea")
        repository.updateField(2, "interpreted", "YES")
        repository.updateField(2, "interpretation", "Calm days ahead.")
        open()
        // Position 0 is dream 2 because the list is newest first. The interpreted dream shows its
        // interpretation and the only-sent dream shows its related text; both hide the editor and
        // disable sending.
        for ((position, shown) in listOf(1 to "my flight", 0 to "Calm days ahead.")) {
            val dialog = openDialog(position)
            val window = dialog.dialog!!
            assertEquals(shown, window.findViewById<TextView>(R.id.tvwInterpretation).text.toString())
            assertEquals(View.GONE, window.findViewById<View>(R.id.edtInterpretation).visibility)
            assertFalse(window.findViewById<View>(R.id.btnSendToInterpret).isEnabled)
            // Dismissing and idling before the next turn removes the old fragment, so the next
            // lookup by the same tag finds the new dialog.
            dialog.dismissDialog()
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun refreshReadsTheInterpretationOfASentDream() {
        repository.insertDream(1, "I flew", "2026-12-01", "15:05:09")
        open()
        // Waiting for the no-dreams toast makes sure the opening load has finished before the send
        // starts.
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.nodreams_found_text) }
        val dialog = openDialog(0).dialog!!
        dialog.findViewById<EditText>(R.id.edtInterpretation).setText("I am moving house")
        dialog.findViewById<View>(R.id.btnSendToInterpret).performClick()
        waitUntil { stored(1).published == Dream.YesNo.YES }
        interpretInStore("1_20261201_150509")

        // Refresh asks the server for interpretations and writes the answer for this keypub into
        // the database.
        click(R.id.btnRefresh)
        waitUntil { stored(1).interpreted == Dream.YesNo.YES }
        val dream = stored(1)
        // pending becomes NOT once the interpretation arrives, while related keeps the text that
        // was sent.
        assertEquals(listOf(Dream.YesNo.NOT, "A journey is coming.", "2026-12-15", "I am moving house"),
                listOf(dream.pending, dream.interpretation, dream.interpretationDate, dream.related))
        // The list can redraw after the database write, so the row's label is awaited separately.
        waitUntil { text(row(0), R.id.sttInterpreted).trim() == context.getString(R.string.interprtedText) }
    }

    @Test
    fun responsesWithoutInterpretationsLeaveTheRowsAsTheyAre() {
        repository.insertDream(1, "I flew", "2026-12-01", "08:00:00")
        publish(1, "1_20261201_080000", "my flight")
        open()
        // An answer with an empty list still rebuilds the list from the database.
        repository.insertDream(2, "I swam", "2026-12-02", "09:00:00")
        // parseResponse is called directly on the main thread; the dream inserted after open shows
        // up, so even an empty answer reloads the list from the database.
        activity.parseResponse("{\"success\":\"1\",\"interpreteds\":[]}")
        assertEquals(2, list().adapter.count)
        // success "0" gives the no-dreams toast, and a body that is not JSON gives the
        // something-wrong toast.
        activity.parseResponse("{\"success\":\"0\"}")
        assertEquals(context.getString(R.string.nodreams_found_text), ShadowToast.getTextOfLatestToast())
        activity.parseResponse("<html>Not found</html>")
        assertEquals(context.getString(R.string.someting_wrong_text), ShadowToast.getTextOfLatestToast())
        // This entry has interpreted set to NOT: interpreted and related stay as they were, but
        // pending becomes YES.
        activity.parseResponse("{\"success\":\"1\",\"interpreteds\":[{\"ID\":\"1\",\"related\":\"x\"," +
                "\"interpreted\":\"NOT\",\"interpretation\":\"y\",\"dateinter\":\"z\",\"keypub\":\"1_20261201_080000\"}]}")
        val dream = stored(1)
        assertEquals(listOf(Dream.YesNo.NOT, "my flight", Dream.YesNo.YES),
                listOf(dream.interpreted, dream.related, dream.pending))
        assertEquals(2, list().adapter.count)
    }

    @Test
    fun unreachableServerGivesAToastAndOfflineOnlyTheLocalListLoads() {
        repository.insertDream(1, "I flew", "2026-12-01", "08:00:00")
        // The server is stopped and the network reported down before the screen opens.
        server.stop(0)
        setOnline(false)
        open()
        // Offline, open still finds the progress bar hidden and the local list loaded.
        assertEquals(1, list().adapter.count)
        click(R.id.btnRefresh)
        assertEquals(1, list().adapter.count)
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        // An offline refresh makes no request, so no toast appears at all.
        assertNull(ShadowToast.getTextOfLatestToast())

        setOnline(true)
        click(R.id.btnRefresh)
        // Online with the server stopped, the request fails and gives the something-wrong toast
        // while the list stays the same.
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.someting_wrong_text) }
        assertEquals(1, list().adapter.count)
    }

    @Test
    fun closeAndTheUpArrowLeaveTheScreen() {
        open()
        click(R.id.btnClose)
        assertTrue(activity.isFinishing)
        // The first activity is already finishing, so a new one is opened to test the up arrow.
        open()
        // clickMenuItem with android.R.id.home stands for a tap on the action bar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
