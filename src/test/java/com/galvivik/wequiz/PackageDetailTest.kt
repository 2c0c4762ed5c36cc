/*
 * Opens the animals package from the menu and checks its header and level buttons. It covers the
 * ways a locked level opens: paying 50 stars, watching a rewarded video, or opening free after two
 * failed videos. It also covers the shop redirect when stars are short, and resetting a finished
 * level. unlockDialog taps the locked second level's normal button and returns the dialog this
 * opens. level2() reads that level's record from TestApp.user, and its !! fails the test if no
 * record was made.
 */
package com.galvivik.wequiz

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.TestApp.user
import com.galvivik.wequiz.dialogs.ReportDialog
import com.galvivik.wequiz.example.Host
import com.galvivik.wequiz.model.LevelPlayedUser
import com.galvivik.wequiz.model.PackageUser
import com.galvivik.wequiz.more.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PackageDetailTest {
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun animals(): PackageDetailActivity {
        TestApp.load()
        // Loads a new player before opening the menu, so each test starts at 60 stars and no
        // progress.
        return TestApp.openPackage(TestApp.openMenu(), 0)
    }

    /** Taps level 2's locked button and returns the unlock dialog. */
    private fun unlockDialog(detail: PackageDetailActivity) =
        TestApp.level(detail, 1).findViewById<View>(R.id.btn_level_normal).performClick().let { TestApp.dialog(detail) }

    /**
     * animals_2 is the package's second level, the one at list position 1.
     */
    private fun level2() = user.package_["animals"]!!.level_played["animals_2"]!!

    @Test
    fun thePackageShowsItsHeaderAndLevels() {
        val detail = animals()
        // Opening a package unpacks its files into animals_v1 under filesDir.
        assertTrue(File(app.filesDir, "animals_v1/names.json").exists())
        assertEquals("Animals", text(detail.window.decorView, R.id.txt_package_name))
        assertEquals("0%  progress", text(detail.window.decorView, R.id.txtProgressPackage))
        assertEquals("60", text(detail.window.decorView, R.id.txt_stars_detail))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.txt_not_language).visibility) // English
        val free = TestApp.level(detail, 0)
        // A free, unplayed level shows 0 of its 4 sub-levels on its normal button.
        assertEquals("0/4", text(free, R.id.btn_level_normal))
        // Free levels hide their price.
        assertEquals(View.GONE, free.findViewById<View>(R.id.ly_coins_level).visibility)
        val locked = TestApp.level(detail, 1)
        assertEquals("Unlock", text(locked, R.id.btn_level_normal))
        // The locked level's price is 50 stars.
        assertEquals("50", text(locked, R.id.txt_coins_level))
        assertTrue(Host.runUntil(10_000) {
            detail.findViewById<ImageView>(R.id.img_package).drawable != null && free.findViewById<ImageView>(R.id.img_level).drawable != null
        })
        // The timed button stays hidden while the level is locked.
        assertEquals(View.GONE, locked.findViewById<View>(R.id.btn_level_timed).visibility)
        detail.findViewById<View>(R.id.img_question).performClick()
        assertTrue(TestApp.dialog(detail) is ReportDialog)
    }

    @Test
    fun levelsNotInAllLanguagesAreMarkedForOtherLanguages() {
        // Set before animals() so the detail screen loads with Spanish selected.
        SharedPrefManager(app).languageSelected = "es"
        val detail = animals()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.txt_not_language).visibility)
        assertEquals(View.GONE, TestApp.level(detail, 0).findViewById<View>(R.id.img_not_language_level).visibility)
        // Level 1 has Spanish text but level 2 does not, so only level 2 carries the mark.
        assertEquals(View.VISIBLE, TestApp.level(detail, 1).findViewById<View>(R.id.img_not_language_level).visibility)
    }

    @Test
    fun unlockingALevelCosts50Stars() {
        val detail = animals()
        TestApp.click(unlockDialog(detail), R.id.btn_right)
        Host.run(1000)
        // 60 − 50 leaves 10 stars.
        assertEquals(10, user.stars)
        assertTrue(level2().isOpen)
        assertTrue(Host.runUntil { text(TestApp.level(detail, 1), R.id.btn_level_normal) == "0/4" })
    }

    @Test
    fun tooFewStarsToUnlockLeadToTheShop() {
        val detail = animals()
        // 49 is one star short of the 50 needed, so the right button changes to the shop link.
        user.stars = 49
        val dialog = unlockDialog(detail)
        assertEquals("Go to shop", text(dialog!!.requireView(), R.id.btn_right))
        TestApp.click(dialog, R.id.btn_right)
        assertEquals(ShopActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // Going to the shop spends nothing.
        assertEquals(49, user.stars)
    }

    @Test
    fun aRewardedVideoUnlocksTheLevelForNoStars() {
        val detail = animals()
        TestApp.click(unlockDialog(detail), R.id.btn_left)
        Host.run(1000)
        assertTrue(level2().isOpen)
        // The video unlock keeps all 60 stars.
        assertEquals(60, user.stars)
    }

    @Test
    fun afterTheVideoFailedTwiceTheLevelIsFree() {
        val detail = animals()
        // Two earlier video failures turn the left button into a free unlock.
        SharedPrefManager(app).videoNotReadyCount = 2
        val dialog = unlockDialog(detail)
        assertEquals("Free", text(dialog!!.requireView(), R.id.btn_left))
        TestApp.click(dialog, R.id.btn_left)
        Host.run(1000)
        assertTrue(level2().isOpen)
        assertEquals(60, user.stars)
        // The free unlock also resets the failure count to zero.
        assertEquals(0, SharedPrefManager(app).videoNotReadyCount)
    }

    @Test
    fun resettingAFinishedLevelDropsItsProgressAndScore() {
        TestApp.load()
        // A level with all 4 normal sub-levels done and 500 normal score.
        val done = LevelPlayedUser("animals_1", completed_normal = 4, score_normal = 500)
        // The package's 4 completed and 500 score match the level, so the reset should bring both
        // down to 0.
        user.package_["animals"] = PackageUser("animals", 4, 500, linkedMapOf("animals_1" to done))
        user.score = 500
        val detail = TestApp.openPackage(TestApp.openMenu(), 0)
        assertEquals("4/4", text(TestApp.level(detail, 0), R.id.btn_level_normal))
        // Tapping a finished level opens a dialog instead of starting a game.
        TestApp.level(detail, 0).findViewById<View>(R.id.btn_level_normal).performClick()
        assertTrue(Host.runUntil { TestApp.dialog(detail) != null })
        TestApp.click(TestApp.dialog(detail), R.id.btn_right)
        assertTrue(Host.runUntil { text(detail.window.decorView, R.id.txtProgressPackage) == "0%  progress" })
        assertEquals(0, done.completed_normal)
        assertEquals(0, user.package_["animals"]!!.score)
        assertEquals(0, user.score)
        assertTrue(Host.runUntil { text(TestApp.level(detail, 0), R.id.btn_level_normal) == "0/4" })
        // Confirming the reset must not start the normal game.
        assertFalse(shadowOf(detail).nextStartedActivity?.component?.className == GameNormalActivity::class.java.name)
    }
}
