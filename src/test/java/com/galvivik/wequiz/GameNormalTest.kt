/*
 * Robolectric tests that play animals level 1 in normal mode through the real screens, driven by
 * Host, and check progress, score, stars and saving. Shared state lives in TestApp's app and user.
 * Each test first waits for a board that is set up. It then taps cover, letter and button views,
 * and lets the main looper run so animations and delayed posts finish before it asserts.
 */
package com.galvivik.wequiz

import android.view.View
import android.widget.TextView
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.TestApp.user
import com.galvivik.wequiz.example.Host
import com.galvivik.wequiz.model.LevelPlayedUser
import com.galvivik.wequiz.model.PackageUser
import com.galvivik.wequiz.model.readUserDataJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameNormalTest {
    /**
     * Ids are built as names, e.g. char_option_2_9, and resolved in view: 20 option views and 20
     * slot views.
     */
    private val options = (1..2).flatMap { row -> (0..9).map { "char_option_${row}_$it" } }
    private val slots = (1..2).flatMap { row -> (0..9).map { "char_solved_${row}_$it" } }

    private fun view(game: GameNormalActivity, name: String) =
        game.findViewById<TextView>(app.resources.getIdentifier(name, "id", app.packageName))

    private fun sublevel(game: GameNormalActivity) = game.findViewById<TextView>(R.id.txt_sublevel).text.toString()

    /** Plays animals level 1 in normal mode once its board (covers and letters) is set up. */
    private fun game(): GameNormalActivity {
        val game = TestApp.animalsLevel1(R.id.btn_level_normal).second as GameNormalActivity
        // Waiting for both a letter button and the skip price ensures the board and its star
        // prices are shown before any tap.
        assertTrue(Host.runUntil { view(game, "char_option_1_4").visibility == View.VISIBLE && game.findViewById<View>(R.id.txt_stars_skip_to_set).visibility == View.VISIBLE })
        return game
    }

    private fun level() = user.package_["animals"]!!.level_played["animals_1"]!!

    private fun type(game: GameNormalActivity, word: String) {
        for (letter in word) {
            // Picks the first visible, still clickable option with that letter, so a repeated
            // letter uses a fresh button; first throws NoSuchElementException when none is left.
            options.map { view(game, it) }.first { it.isClickable && it.visibility == View.VISIBLE && it.text == letter.toString() }
                .performClick()
            // Runs 600 ms of app time so the tapped letter's animation and posts finish before the
            // next tap.
            Host.run(600)
        }
    }

    /**
     * Hidden slots are skipped; the test reads an unfilled slot as an underscore, so three empty
     * slots give ___.
     */
    private fun placed(game: GameNormalActivity) =
        slots.map { view(game, it) }.filter { it.visibility == View.VISIBLE }.joinToString("") { it.text }

    @Test
    fun eachFoundWordCreditsAStarPerClosedCoverAndItsPointsOnce() {
        val game = game()
        assertEquals("1 / 4", sublevel(game))
        // One cover is opened before answering, so one fewer cover stays closed for the score.
        game.findViewById<View>(R.id.cover_1_1).performClick()
        Host.run(1500)
        type(game, "CAT")
        assertTrue(Host.runUntil { sublevel(game) == "2 / 4" })
        assertEquals(1, level().completed_normal)
        // Points come from closed covers: seven stayed closed after one was opened, giving 7 ×
        // SCORE_FACTOR.
        assertEquals(7 * ConstantsGalvivik.SCORE_FACTOR, level().score_normal)
        assertEquals(67, user.stars)
        assertEquals("67", game.findViewById<TextView>(R.id.txt_stars_game).text.toString())
        assertTrue(Host.runUntil { placed(game) == "___" }) // DOG
        type(game, "DOG")
        assertTrue(Host.runUntil { sublevel(game) == "3 / 4" })
        // Scores add up across words: DOG is found with 8 covers closed, so 7 + 8 = 15 factors.
        // Package and player scores equal it because no other level was played.
        assertEquals(15 * ConstantsGalvivik.SCORE_FACTOR, level().score_normal)
        assertEquals(level().score_normal, user.package_["animals"]!!.score)
        assertEquals(level().score_normal, user.score)
    }

    @Test
    fun aWrongWordStaysAndItsLettersGoBackWhenTapped() {
        val game = game()
        type(game, "ACT")
        eventually("ACT") { placed(game) }
        // Three seconds of app time show that a wrong word is neither cleared nor counted as a
        // sub-level.
        Host.run(3000)
        assertEquals(0, level().completed_normal)
        // Tapping a placed letter sends it back and leaves its slot empty, so typing C again fills
        // the same place.
        slots.map { view(game, it) }.first { it.text == "C" }.performClick()
        eventually("A_T") { placed(game) }
        type(game, "C")
        eventually("ACT") { placed(game) }
    }

    @Test
    fun theLastWordEndsWithTheCongratsAndTheScore() {
        TestApp.load()
        // Starts from a saved record with three of four words done and 100 points, so the next
        // word is the last one.
        val almost = LevelPlayedUser("animals_1", completed_normal = 3, score_normal = 100)
        user.package_["animals"] = PackageUser("animals", 3, 0, linkedMapOf("animals_1" to almost))
        val detail = TestApp.openPackage(TestApp.openMenu(), 0)
        val game = TestApp.play<GameNormalActivity>(detail, 0, R.id.btn_level_normal)
        assertTrue(Host.runUntil { view(game, "char_option_1_4").visibility == View.VISIBLE })
        assertEquals("4 / 4", sublevel(game))
        type(game, "HORSE")
        assertTrue(Host.runUntil { TestApp.dialog(game) != null })
        val text = TestApp.dialog(game)!!.requireView().findViewById<TextView>(R.id.txt_desc_generic_dialog).text
        // The last word is found with all 8 covers closed, so the dialog shows 100 + 8 ×
        // SCORE_FACTOR.
        assertEquals("4/4 completed\nScore: " + (100 + 8 * ConstantsGalvivik.SCORE_FACTOR), text)
        assertEquals(4, user.package_["animals"]!!.totalLevelsCompleted)
    }

    @Test
    fun hintSuperHintAndSkipCostTheirStars() {
        val game = game()
        game.findViewById<View>(R.id.ly_hint_normal).performClick()
        // Each assertion is the balance after that action: the super hint costs 10 stars and the
        // skip costs 20.
        assertEquals(55, user.stars)
        eventually("CA _ ") { game.findViewById<TextView>(R.id.txt_hint).text.toString() }
        game.findViewById<View>(R.id.ly_super_hint_normal).performClick()
        assertEquals(45, user.stars)
        eventually("ACT") { options.map { view(game, it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }.sorted().joinToString("") }
        game.findViewById<View>(R.id.ly_skip_normal).performClick()
        assertTrue(Host.runUntil { sublevel(game) == "2 / 4" })
        assertEquals(25, user.stars)
        assertEquals(1, level().completed_normal)
        // A skipped word counts as done but earns no points.
        assertEquals(0, level().score_normal)
    }

    @Test
    fun tooFewStarsForAHintOfferTheShop() {
        val game = game()
        // With too few stars, the stars stay as they are and a dialog offers the shop; accepting
        // it starts the shop for a result and finishes the game.
        user.stars = 4
        game.findViewById<View>(R.id.ly_hint_normal).performClick()
        Host.run(500)
        assertEquals(4, user.stars)
        TestApp.click(TestApp.dialog(game), R.id.btn_right)
        assertEquals(ShopActivity::class.java.name, shadowOf(game).nextStartedActivityForResult.intent.component!!.className)
        assertTrue(game.isFinishing)
    }

    @Test
    fun progressStarsAndOpenedCoversAreSavedAndReadBack() {
        val game = game()
        game.findViewById<View>(R.id.cover_1_1).performClick()
        game.findViewById<View>(R.id.cover_3_3).performClick()
        Host.run(1500)
        user.stars = 42
        // Pausing and stopping the game leads to the save; the wait below covers a write that
        // lands later.
        Host.controllers[game]!!.pause().stop()
        val file = File(app.filesDir, "user_data.json")
        assertTrue(Host.runUntil { file.readText().contains("\"stars\" : 42") })
        TestApp.load()
        assertEquals(42, user.stars)
        // Opened covers are saved as indexes: cover_1_1 is 0 and cover_3_3 is 8.
        assertEquals(listOf(0, 8), level().cleared_covers_normal)
        var read: com.galvivik.wequiz.model.UserData? = null
        // Reads the file with the app's own reader and checks that every field matches the user in
        // memory.
        readUserDataJson(file) { read = it }
        assertEquals(user, read)
    }
}
