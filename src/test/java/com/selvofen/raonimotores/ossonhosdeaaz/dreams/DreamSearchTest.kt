/*
 * Robolectric tests for DreamSearch, whose search calls return three strings: the letter, its
 * heading and an HTML body. They cover the fallbacks when a filter matches nothing or starts with
 * a character that has no heading row, the HTML built for a topic with no dreams, the choice of
 * per-language tables from a locale code, and the copy of the bundled database into the app's
 * database path. That copy is kept across searches until the ttdreams value in the general
 * settings is reset.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.dreams

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.selvofen.raonimotores.ossonhosdeaaz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DreamSearchTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val search = DreamSearch(context)
    /**
     * Fallback body text that the assertions expect whenever a search finds nothing to show.
     */
    private val fallback = context.getString(R.string.htmlDreamForgot)

    @Test
    fun filterMatchingNothingKeepsItsLetterButFallsBackToTheDefaultBody() {
        // "xylophone" starts with x, so the letter X and its heading are kept; no topic matches,
        // so only the body falls back.
        assertEquals(listOf("X", "Dreams under the letter X", fallback), search.searchTopics("en", "xylophone"))
        assertEquals(listOf("Z", "Dreams under the letter Z", fallback), search.searchDreams("en", "zebra"))
        // findByIndex has no fallback: a letter without topics gives an empty body.
        assertEquals(listOf("Q", "Dreams under the letter Q", ""), search.findByIndex("en", "Q"))
        // A first character with no header row falls back on all three.
        val forgot = context.resources.getStringArray(R.array.htmlTitleForgot).toList() + fallback
        // "7" has no heading row, so all three entries fall back: the two htmlTitleForgot strings,
        // then the fallback body.
        assertEquals(forgot, search.searchTopics("en", "7"))
        assertEquals(forgot, search.searchDreams("en", "7 horses"))
    }

    @Test
    fun topicWithoutDreamsShowsOnlyItsTitle() {
        // Searching first makes sure the database has been copied into place, so the direct open
        // below edits that copy.
        search.searchTopics("en", "bird")
        SQLiteDatabase.openDatabase(context.getDatabasePath("ttdreams.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("INSERT INTO topics_en VALUES (?, ?)", arrayOf("bat", "Bat"))
        }
        // A topic with no dream rows yields only its div and title line, and the closing comment
        // repeats the tp_ id.
        assertEquals("\t\t<div class='col-sm-8' id='tp_bat'>\n\t\t\t<p class='titp'><b><em> - Bat</em></b>.</p>\n" +
                "\t\t\t</div> <!-- end div topic[tp_bat] -->\n", search.searchTopics("en", "bat")[2])
    }

    @Test
    fun languageCodeSelectsItsTablesByItsFirstTwoLetters() {
        // Only the first two letters of "pt_BR" select the tables. The search looks inside dream
        // texts, so "casa" also turns up tp_anjo, while tp_agua has no dream that holds it.
        val result = search.searchDreams("pt_BR", "casa")
        assertEquals("Sonhos da letra C", result[1])
        assertTrue(result[2].contains("tp_anjo") && result[2].contains("tp_casa"))
        assertFalse(result[2].contains("tp_agua"))

        // The accented first letter is kept as Á in both the letter and the heading; it is not
        // folded to A.
        val accented = search.searchDreams("pt_BR", "água")
        assertEquals(listOf("Á", "Sonhos da letra Á"), accented.subList(0, 2))
        assertTrue(listOf("tp_agua", "tp_casa", "tp_passaro").all { accented[2].contains(it) })
        assertFalse(accented[2].contains("tp_anjo"))
    }

    @Test
    fun assetDatabaseIsCopiedOnceUntilItsVersionIsRaised() {
        // The first search copies the bundled file; the bee rows are then added straight into that
        // copy.
        search.searchTopics("en", "bird")
        val copied = context.getDatabasePath("ttdreams.db")
        SQLiteDatabase.openDatabase(copied.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("INSERT INTO topics_en VALUES (?, ?)", arrayOf("bee", "Bee"))
            it.execSQL("INSERT INTO vdreams_en VALUES (?, ?, ?)", arrayOf("bee", "Bee", "A bee at work."))
        }
        // The bee dream shows up, so the second search read the edited copy and did not copy the
        // file again.
        assertTrue(search.searchTopics("en", "bee")[2].contains("A bee at work."))

        // commit() writes synchronously, so the next search already sees ttdreams set to 0. It
        // copies the bundled file again, the bee rows are gone, and the body falls back.
        context.getSharedPreferences(context.packageName + ".general_settings", 0).edit().putInt("ttdreams", 0).commit()
        assertEquals(fallback, search.searchTopics("en", "bee")[2])
    }
}
