/*
 * Opens MenuActivity on freshly loaded data and checks the package rows, the language picker, the
 * sound and music toggles and the leaderboard flow. leaderboard() is the shared setup for the two
 * leaderboard tests. It sets a score, opens LeaderboardActivity and returns the sign-in intent
 * that activity started. Each test can then hand back a sign-in result with receiveResult and
 * check what the board does next.
 */
package com.galvivik.wequiz

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.example.Host
import com.galvivik.wequiz.model.PackageUser
import com.galvivik.wequiz.more.SharedPrefManager
import com.google.android.gms.games.LeaderboardsClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.content.Intent
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * getChildAt indexes the laid-out children, not adapter positions, so this helper only works
     * for rows visible without scrolling.
     */
    private fun row(menu: MenuActivity, position: Int) = menu.findViewById<RecyclerView>(R.id.recycler).getChildAt(position)
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun theMenuShowsThePackagesInOrderWithTheirMarks() {
        TestApp.load()
        val menu = TestApp.openMenu()
        // A newly loaded player shows 60 stars.
        assertEquals("60", text(menu.window.decorView, R.id.txt_stars_menu))
        val animals = row(menu, 0)
        assertEquals("Animals", text(animals, R.id.txt_package_name))
        assertEquals("Free", text(animals, R.id.txt_package_free))
        assertEquals(View.VISIBLE, animals.findViewById<View>(R.id.txt_new_levesl_mark).visibility)
        // The package image loads asynchronously, so this waits up to 10 s instead of the default.
        assertTrue(Host.runUntil(10_000) { animals.findViewById<ImageView>(R.id.img_package).drawable != null })
        val food = row(menu, 1)
        assertEquals("Food", text(food, R.id.txt_package_name))
        // A package that is not free hides both the Free label and the new-levels mark.
        assertEquals(View.GONE, food.findViewById<View>(R.id.txt_package_free).visibility)
        assertEquals(View.GONE, food.findViewById<View>(R.id.txt_new_levesl_mark).visibility)
    }

    @Test
    fun aPlayedPackageShowsItsProgressInsteadOfFree() {
        TestApp.load()
        // Replaces the animals record before the menu opens, so the row is bound with 4 as its
        // completed count.
        TestApp.user.package_["animals"] = PackageUser("animals", 4)
        val menu = TestApp.openMenu()
        assertEquals("25%", text(row(menu, 0), R.id.txt_package_free)) // 4 of 2 modes x 8 sub-levels
    }

    @Test
    fun pickingALanguageRenamesThePackages() {
        TestApp.load()
        val menu = TestApp.openMenu()
        menu.findViewById<View>(R.id.img_flag).performClick()
        // The flag picker is found by its own tag, FlagsDialog, not the default GenericDialog tag.
        val flags = TestApp.dialog(menu, "FlagsDialog")!!
        val list = flags.requireView().findViewById<RecyclerView>(R.id.recycler_flags)
        TestApp.listLoaded(list)
        assertEquals("Español", text(list.getChildAt(1), R.id.txt_flag_name))
        // Position 1 of the flag list is Spanish, whose code es is checked below.
        list.getChildAt(1).findViewById<View>(R.id.img_flag).performClick()
        // Picking a language rebinds the menu list, so this waits for it before reading the new
        // names.
        TestApp.listLoaded(menu.findViewById(R.id.recycler))
        assertEquals("es", SharedPrefManager(app).languageSelected)
        assertNull(TestApp.dialog(menu, "FlagsDialog"))
        assertEquals("Animales", text(row(menu, 0), R.id.txt_package_name))
    }

    @Test
    fun soundAndMusicToggleWithTheirIconsAndTheMusicService() {
        TestApp.load()
        val menu = TestApp.openMenu()
        // createdFromResId tells which drawable resource the icon was last set from.
        fun icon(id: Int) = shadowOf(menu.findViewById<ImageView>(id).drawable).createdFromResId
        // A bound service connection on the application means the music service was bound when the
        // menu started.
        assertTrue(shadowOf(app).boundServiceConnections.isNotEmpty()) // music is on at first
        menu.findViewById<View>(R.id.img_music).performClick()
        assertFalse(SharedPrefManager(app).musicOn)
        assertEquals(R.drawable.ic_music_off, icon(R.id.img_music))
        menu.findViewById<View>(R.id.img_music).performClick()
        assertTrue(SharedPrefManager(app).musicOn)
        assertEquals(R.drawable.ic_music_on, icon(R.id.img_music))
        menu.findViewById<View>(R.id.img_sound).performClick()
        assertFalse(SharedPrefManager(app).soundOn)
        assertEquals(R.drawable.ic_sound_off, icon(R.id.img_sound))
    }

    private fun leaderboard(): Pair<LeaderboardActivity, Intent> {
        TestApp.load()
        TestApp.user.score = 1234
        val menu = TestApp.openMenu()
        menu.findViewById<View>(R.id.img_leaderboard).performClick()
        val board = Host.follow(menu) as LeaderboardActivity
        // The board first asks for Google sign-in through startActivityForResult, and this picks
        // up that request.
        val signIn = shadowOf(board).nextStartedActivityForResult.intent
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.action)
        return Pair(board, signIn)
    }

    @Test
    fun theLeaderboardSignsInSubmitsTheScoreAndOpensTheBoard() {
        val (board, signIn) = leaderboard()
        // RESULT_OK with an empty intent is fed back as a successful sign-in.
        shadowOf(board).receiveResult(signIn, Activity.RESULT_OK, Intent())
        Host.run(200)
        val shown = shadowOf(board).nextStartedActivity
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shown.action)
        // The submitted score is stored in the leaderboards preferences file under the key
        // leaderboard, so 1234 here proves the submission happened.
        assertEquals(1234, app.getSharedPreferences("leaderboards", Context.MODE_PRIVATE).getInt("leaderboard", 0))
        shadowOf(board).receiveResult(shown, Activity.RESULT_CANCELED, null) // the player closes the board
        assertTrue(board.isFinishing)
    }

    @Test
    fun aCancelledSignInOpensNoBoard() {
        val (board, signIn) = leaderboard()
        shadowOf(board).receiveResult(signIn, Activity.RESULT_CANCELED, null)
        Host.run(200)
        // Drains every started intent and checks that none of them shows the leaderboard.
        // generateSequence stops at the first null.
        assertNull(generateSequence { shadowOf(board).nextStartedActivity }.firstOrNull { it.action == LeaderboardsClient.ACTION_SHOW_LEADERBOARD })
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
