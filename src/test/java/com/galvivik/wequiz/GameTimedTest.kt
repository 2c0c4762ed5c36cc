/*
 * Plays the timed mode of animals level 1 under Robolectric and checks the result on screen and in
 * the saved record. Each test reaches a running round through game(), then acts on the six word
 * buttons or the hint, pause and settings controls. It moves the clock forward with Host and
 * checks the sub-level and countdown texts. It also checks the counters in the shared TestApp.user
 * record that level() reads by package and level id. The !! in level() fails the test if the game
 * has not yet made a record for animals_1.
 */
package com.galvivik.wequiz

import android.view.View
import android.widget.TextView
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.TestApp.user
import com.galvivik.wequiz.example.Host
import com.galvivik.wequiz.more.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameTimedTest {
    /**
     * Builds the names char_option_timed_1_0 through char_option_timed_3_1 (rows 1 to 3, columns 0
     * and 1) and resolves each id by name at run time. If the layout renames any of these six
     * buttons, getIdentifier finds no id and every test here fails.
     */
    private fun options(game: GameTimedActivity) = (1..3).flatMap { row -> (0..1).map { "char_option_timed_${row}_$it" } }
        .map { game.findViewById<TextView>(app.resources.getIdentifier(it, "id", app.packageName)) }

    private fun text(game: GameTimedActivity, id: Int) = game.findViewById<TextView>(id).text.toString()

    /** Plays animals level 1 in timed mode once its six words are shown; the first word is "Cat". */
    private fun game(): GameTimedActivity {
        val game = TestApp.animalsLevel1(R.id.btn_level_timed).second as GameTimedActivity
        // Waits until every button has a word and full alpha, so the round is fully shown and no
        // option is faded. runUntil returns false when it times out, and the assertion then fails.
        assertTrue(Host.runUntil { options(game).all { it.text.isNotEmpty() && it.alpha == 1f } })
        return game
    }

    private fun level() = user.package_["animals"]!!.level_played["animals_1"]!!

    @Test
    fun theRightWordAmongSixScoresAndTheNextWordComes() {
        val game = game()
        val words = options(game).map { it.text.toString() }
        // Six distinct words means the answer plus five different distractors.
        assertEquals(6, words.distinct().size)
        assertTrue("Cat" in words)
        // The range 13..15 allows for ticks that already passed while game() waited for the
        // buttons to fill.
        assertTrue(text(game, R.id.txt_countdown).toInt() in 13..15) // normal difficulty: 15 s
        options(game).first { it.text == "Cat" }.performClick()
        // The sub-level text reads current / 4, so one right answer moves it from 1 / 4 to 2 / 4.
        assertTrue(Host.runUntil { text(game, R.id.txt_sublevel) == "2 / 4" })
        assertEquals(1, level().completed_timed)
        assertEquals(0, level().wrong_timed)
        assertTrue(level().score_timed > 0)
    }

    @Test
    fun aWrongWordAndATimeOutCountAsWrong() {
        val game = game()
        options(game).first { it.text != "Cat" }.performClick()
        assertTrue(Host.runUntil { text(game, R.id.txt_sublevel) == "2 / 4" })
        assertEquals(1, level().wrong_timed)
        // Sixteen seconds is past the 15 s normal limit, so the second word times out with no
        // answer and counts as a second wrong.
        Host.run(16_000)
        assertTrue(Host.runUntil { text(game, R.id.txt_sublevel) == "3 / 4" })
        assertEquals(2, level().wrong_timed)
        assertEquals(2, level().completed_timed)
        // Two wrong answers out of the level's four sub-levels gives 2 / 4 = 50%.
        assertEquals("50% wrong", level().getWrongTimedPercentage(game, 4))
    }

    @Test
    fun anAnswerInTheLastTickCountsOnce() {
        val game = game()
        assertTrue(Host.runUntil { text(game, R.id.txt_countdown) == "0" }) // the tick with 900 ms left
        Host.run(700) // past the last tick, before the end
        // An answer in this window must count as one completion and not also as a time-out.
        options(game).first { it.text == "Cat" }.performClick()
        // Runs past the end of the round, so a second, time-out record would show in the counters
        // if one were made.
        Host.run(4000)
        assertEquals(1, level().completed_timed)
        assertEquals(0, level().wrong_timed)
    }

    @Test
    fun theHintHidesThreeWrongWordsAndThePauseStopsTheClock() {
        val game = game()
        game.findViewById<View>(R.id.ly_hint_timed).performClick()
        // A new player starts with 60 stars, and this check runs right after the hint tap.
        assertEquals(54, user.stars)
        // Three of the five wrong words fade out, which leaves three options at full alpha, and
        // one of them is the answer.
        eventually(3) { options(game).count { it.alpha == 1f } }
        assertTrue(options(game).first { it.text == "Cat" }.alpha == 1f)
        game.findViewById<View>(R.id.ly_pause_timed).performClick()
        Host.run(500)
        // These totals are pinned after both the hint and the pause have run.
        assertEquals(42, user.stars)
        val left = text(game, R.id.txt_countdown)
        Host.run(5000)
        // While paused, the countdown text stays the same for 5 s.
        assertEquals(left, text(game, R.id.txt_countdown))
    }

    @Test
    fun theSettingsDialogChangesTheDifficultyAndTheMusic() {
        val game = game()
        game.findViewById<View>(R.id.img_settings).performClick()
        val settings = TestApp.dialog(game)!!
        settings.requireView().findViewById<View>(R.id.radioHard).performClick()
        // The difficulty choice is written to the shared user record as soon as the radio button
        // is tapped.
        assertEquals(ConstantsGalvivik.DIFFICULTY_HARD, user.difficultySelected)
        settings.requireView().findViewById<View>(R.id.img_music_settings_dialog).performClick()
        // Music is on in a new process, so one tap turns it off.
        assertFalse(SharedPrefManager(app).musicOn)
        TestApp.click(settings, R.id.btn_settings_quit)
        options(game).first { it.text == "Cat" }.performClick()
        game.findViewById<View>(R.id.img_settings).performClick() // after the answer the clock stays stopped
        TestApp.click(TestApp.dialog(game), R.id.btn_settings_quit)
        val left = text(game, R.id.txt_countdown)
        Host.run(1000)
        // The countdown text stays the same for a full second while the answer is shown.
        assertEquals(left, text(game, R.id.txt_countdown))
        assertTrue(Host.runUntil { text(game, R.id.txt_sublevel) == "2 / 4" })
        // The new difficulty only takes effect from the next word.
        assertTrue(Host.runUntil { text(game, R.id.txt_countdown).toInt() in 8..10 }) // hard: 10 s
    }
}
