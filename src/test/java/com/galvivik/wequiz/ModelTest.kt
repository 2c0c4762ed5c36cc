/*
 * Checks the model layer and helpers directly, without driving any screen. It covers Parcel and
 * JSON round trips and reading the packages file. It also covers per-mode level bookkeeping and
 * reset, language fallback, answer choices, cover positions and unzipping. The fixtures are
 * linked: user holds level under animals_2, and game points at animals_2 in timed mode. JUnit
 * builds a new instance for each test, so the changes the reset test makes to level and user do
 * not carry into other tests.
 */
package com.galvivik.wequiz

import android.os.Parcel
import android.os.Parcelable
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.model.GameData
import com.galvivik.wequiz.model.LevelPlayedUser
import com.galvivik.wequiz.model.PackageUser
import com.galvivik.wequiz.model.ServerData
import com.galvivik.wequiz.model.UserData
import com.galvivik.wequiz.model.readServerDataJson
import com.galvivik.wequiz.model.readUserDataJson
import com.galvivik.wequiz.model.writeUserDataJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.TreeMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /**
     * The checks below read this as 2 normal and 1 timed sub-levels done, 1 timed wrong, and the
     * level open. Its scores are 300 normal and 120 timed, and its cleared covers are [0, 8]
     * normal and [5] timed.
     */
    private val level = LevelPlayedUser("animals_2", 2, 1, 1, true, 300, 120, arrayListOf(0, 8), arrayListOf(5))
    /**
     * The package totals, 3 completed and 420 score, equal the level's 2 + 1 and 300 + 120. This
     * lets the reset check subtract the normal share exactly.
     */
    private val user = UserData(TreeMap(mapOf("animals" to PackageUser("animals", 3, 420, linkedMapOf("animals_2" to level)))), 17, 420, 2)
    private val game = GameData("animals", 1, 4, "animals_2", 1, 5, ConstantsGalvivik.MODE_SELECTED_TIMED, arrayListOf("Cat", "Dog"))

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds the parcel so the creator reads from the start. Without this, reading would
        // begin after the written data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel)
    }

    private fun server(): ServerData {
        var server: ServerData? = null
        // The reader answers through a callback; if the callback has not run by the time the
        // function returns, server!! fails.
        readServerDataJson(File("stubs/server/storage/packages_v1.json")) { server = it }
        return server!!
    }

    @Test
    fun modelsComeBackWholeFromAParcel() {
        // These are equality checks on every field, so a field that is dropped or written in the
        // wrong order fails them.
        assertEquals(game, roundTrip(game, GameData.CREATOR))
        assertEquals(user, roundTrip(user, UserData.CREATOR))
        val server = server()
        assertEquals(server, roundTrip(server, ServerData.CREATOR))
    }

    @Test
    fun userDataComesBackWholeFromJsonAndACorruptFileGivesNone() {
        val file = File(app.filesDir, "user_data.json")
        writeUserDataJson(file, user)
        var read: UserData? = null
        readUserDataJson(file) { read = it }
        assertEquals(user, read)
        // Truncated JSON stands for a half-written save.
        file.writeText("{\"stars\": ")
        readUserDataJson(file) { read = it }
        // A failed read calls back with null, which overwrites the value from the good read above.
        assertNull(read)
    }

    @Test
    fun thePackagesFileGivesPackagesLevelsAndTheProgressBase() {
        val server = server()
        // Sorts the packages by their order field before the list is checked.
        server.orderPackagesByOrder()
        assertEquals(listOf("animals", "food"), server.packages.map { it.id })
        val animals = server.packages[0]
        assertEquals(8, animals.countNumberLevels())
        assertEquals(5, animals.getLevelById("animals_2")!!.first_sub_level)
        assertNull(animals.getLevelById("food_1"))
        // This name matches the animals_v1 folder that PackageDetailTest finds on disk after
        // opening the package.
        assertEquals("animals_v1", animals.packageInternalDir)
    }

    @Test
    fun aLevelKeepsEachModeApartAndResetsOneMode() {
        assertEquals(6, level.getActualSublevel(game)) // timed: first sub-level 5 + 1 done
        // Normal mode has 2 sub-levels done, so 5 + 2 = 7, while timed mode gives 6 from its
        // single done sub-level.
        assertEquals(7, level.getActualSublevel(game.copy(modeSelected = ConstantsGalvivik.MODE_SELECTED_NORMAL)))
        // Adds 2 × SCORE_FACTOR to the timed score only; the normal score stays 300.
        level.addScorePlusFactor(2, ConstantsGalvivik.MODE_SELECTED_TIMED)
        assertEquals(120 + 2 * ConstantsGalvivik.SCORE_FACTOR, level.getScoreForMode(ConstantsGalvivik.MODE_SELECTED_TIMED))
        assertEquals(300, level.getScoreForMode(ConstantsGalvivik.MODE_SELECTED_NORMAL))
        assertEquals("2/4", level.getNormalCompleted(4))
        // One timed wrong out of 4 sub-levels gives 25%.
        assertEquals("25% wrong", level.getWrongTimedPercentage(app, 4))
        val packageUser = user.package_["animals"]!!
        // Resetting normal mode clears only the normal counters and covers. It also takes the
        // level's normal share out of the package and user totals.
        level.reset(ConstantsGalvivik.MODE_SELECTED_NORMAL, packageUser, user)
        assertEquals(0, level.completed_normal)
        assertEquals(1, level.completed_timed)
        assertEquals(listOf(5), level.cleared_covers_timed)
        assertTrue(level.cleared_covers_normal.isEmpty())
        // 3 − 2 normal sub-levels leaves 1 completed.
        assertEquals(1, packageUser.totalLevelsCompleted)
        // 420 − 300 normal score leaves 120, and the same holds for the user total.
        assertEquals(120, packageUser.score)
        assertEquals(120, user.score)
    }

    @Test
    fun textsFallBackToEnglish() {
        assertEquals("Gato", getTextInLanguage("es", mapOf("en" to "Cat", "es" to "Gato")))
        // An empty translation counts as missing and falls back to English.
        assertEquals("Cat", getTextInLanguage("es", mapOf("en" to "Cat", "es" to "")))
        assertEquals("Cat", getTextInLanguage("fr", mapOf("en" to "Cat", "es" to "Gato")))
    }

    @Test
    fun choicesHoldTheAnswerAmongDistinctOthers() {
        // Seven candidates go in, and six come out with the answer among them.
        val words = getRandomWords(arrayListOf("Cat", "Dog", "Lion", "Horse", "Zebra", "Tiger", "Sheep"), "Cat")
        assertEquals(6, words.distinct().size)
        assertTrue("Cat" in words)
        val letters = getRandomLetters(app, "HORSE")
        // The five letters of HORSE are padded to 8 distinct letters, while a six-letter word gets
        // 12.
        assertEquals(8, letters.size)
        assertEquals(8, letters.distinct().size)
        assertTrue(letters.containsAll("HORSE".toList()))
        assertEquals(12, getRandomLetters(app, "ZEBRAS").size)
    }

    @Test
    fun openCoversAreSavedByPositionAndMappedBack() {
        val stillClosed = arrayListOf(R.id.cover_1_2, R.id.cover_2_1, R.id.cover_2_3, R.id.cover_3_1, R.id.cover_3_2, R.id.cover_1_3)
        val opened = saveOpenCovers(stillClosed)
        // Covers are numbered row by row on the 3 × 3 grid as (row − 1) × 3 + (column − 1). So
        // cover_1_1 gives 0 and cover_3_3 gives 8, the two covers missing from the still-closed
        // list.
        assertEquals(listOf(0, 8), opened)
        assertEquals(listOf(R.id.cover_1_1, R.id.cover_3_3), opened.map { getOpenCoverId(it) })
    }

    @Test
    fun unzippingSkipsEntriesThatWouldLeaveTheFilesFolder() {
        val zip = File(app.cacheDir, "evil.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for (name in listOf("level_v1/1.jpg", "../outside.jpg")) {
                out.putNextEntry(ZipEntry(name))
                out.write(1)
                out.closeEntry()
            }
        }
        var done = false
        // Unzipping finishes asynchronously and signals through the callback, so the test waits on
        // done.
        Controller.unzip(app, zip) { done = true }
        assertTrue(com.galvivik.wequiz.example.Host.runUntil { done })
        assertTrue(File(app.filesDir, "level_v1/1.jpg").exists())
        assertFalse(File(app.filesDir.parentFile, "outside.jpg").exists())
        // The zip is deleted once it has been unpacked.
        assertFalse(zip.exists())
    }
}
