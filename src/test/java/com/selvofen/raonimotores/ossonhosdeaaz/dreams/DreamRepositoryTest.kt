/*
 * Robolectric tests for DreamRepository against the app database. They check that nextId gives 1
 * on an empty table and one past the highest stored id, and that every column written through
 * updateField is read back by a second repository instance that opens the database again.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.dreams

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DreamRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun nextIdStartsAtOneAndFollowsTheHighestId() {
        val repository = DreamRepository(context)
        assertEquals(1, repository.nextId())
        repository.insertDream(7, "I flew", "2026-12-01", "08:00:00")
        // Only id 7 is stored, so nextId gives 7 + 1 = 8; it follows the highest id rather than
        // counting rows, which would give 2.
        assertEquals(8, repository.nextId())
    }

    @Test
    fun rebuildingTheTableOnOpenKeepsEveryColumn() {
        val values = mapOf("name" to "Ana", "email" to "ana@mail.example", "pending" to "NOT",
                "related" to "my flight", "interpreted" to "YES", "interpretation" to "A journey.",
                "dateinter" to "2026-12-15", "keypub" to "1_20261201_080000", "confirmed" to "YES",
                "published" to "YES", "datepub" to "2026-12-02")
        // run scopes the calls to one instance: the row is inserted first, then each entry of the
        // map is written as a separate field update.
        DreamRepository(context).run {
            insertDream(1, "I flew", "2026-12-01", "08:00:00")
            values.forEach { (field, value) -> updateField(1, field, value) }
        }
        // A fresh instance opens the database again; single() fails unless exactly one dream comes
        // back.
        val dream = DreamRepository(context).listDreams(1).single()
        // Expected values follow the insertion order that mapOf keeps, then the three insert
        // arguments. Enum fields are compared by name so that "NOT" and "YES" match the stored
        // strings.
        assertEquals(values.values.toList() + listOf("I flew", "2026-12-01", "08:00:00"), listOf(
                dream.name, dream.email, dream.pending.name, dream.related, dream.interpreted.name,
                dream.interpretation, dream.interpretationDate, dream.keyPub, dream.confirmed.name,
                dream.published.name, dream.publishedDate, dream.dream, dream.date, dream.time))
    }
}
