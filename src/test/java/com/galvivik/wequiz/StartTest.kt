/*
 * Runs the real start path from SplashActivity against copies of the server that each test edits.
 * splash() begins a new process, launches the splash and follows past the consent screen it opens
 * first. dialogTitle waits for the GenericDialog and reads its title. serverCopy points the app at
 * the edited copy through the wequiz.server.dir property. defaultServer clears that property after
 * every test, so later tests read the unchanged server.
 */
package com.galvivik.wequiz

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.galvivik.wequiz.TestApp.app
import com.galvivik.wequiz.example.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun defaultServer() {
        // Without this, the edited server copy would stay in effect for tests that run later in
        // the same JVM.
        System.clearProperty("wequiz.server.dir")
    }

    private fun splash(): SplashActivity {
        TestApp.newProcess()
        val splash = Host.launch(SplashActivity::class.java)
        Host.follow(splash) // consent
        return splash
    }

    private fun dialogTitle(splash: SplashActivity): String {
        assertTrue(Host.runUntil { TestApp.dialog(splash) != null })
        return TestApp.dialog(splash)!!.requireView().findViewById<TextView>(R.id.txt_title_generic_dialog).text.toString()
    }

    @Test
    fun startLoadsTheServerAndUserDataThenOpensTheMenu() {
        val splash = splash()
        var menu: Activity? = null
        // Polls follow until the splash starts its next activity.
        assertTrue(Host.runUntil { menu = Host.follow(splash); menu != null })
        assertTrue(menu is MenuActivity)
        assertTrue(splash.isFinishing)
        Host.run(500)
        assertEquals("60", menu!!.findViewById<TextView>(R.id.txt_stars_menu).text.toString())
        assertTrue(File(app.filesDir, "user_data.json").exists())
        // Start-up writes both the user save and the package images into filesDir.
        assertTrue(File(app.filesDir, "packages_images/animals.jpg").exists())
    }

    @Test
    fun anOutdatedAppAsksForTheUpdate() {
        // A server app_version of 2 makes the start path report the app as outdated.
        serverCopy { File(it, "database.json").writeText("""{"wequiz": {"app_version": 2}}""") }
        val splash = splash()
        assertEquals(app.getString(R.string.update_app_title), dialogTitle(splash))
        TestApp.click(TestApp.dialog(splash), R.id.btn_right)
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The update button opens the store listing for this app's package.
        assertEquals("market://details?id=com.galvivik.wequiz", store.dataString)
    }

    @Test
    fun aCorruptPackagesFileShowsTheErrorAndRetryStartsAgain() {
        serverCopy { File(it, "storage/packages_v1.json").writeText("{ not json") }
        val splash = splash()
        assertEquals(app.getString(R.string.title_generic_error), dialogTitle(splash))
        TestApp.click(TestApp.dialog(splash), R.id.btn_right)
        assertTrue(splash.isFinishing)
        // Retry finishes the splash and starts a new one, which runs the whole start path again.
        assertEquals(SplashActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnreadableSavedGameStartsANewPlayer() {
        File(app.filesDir, "user_data.json").writeText("{ not json")
        TestApp.load()
        // An unreadable save is replaced by a new player with the initial stars.
        assertEquals(ConstantsGalvivik.INITIAL_STARS, TestApp.user.stars)
    }

    @Test
    fun aMissingPackagesVersionFallsBackToTheFirstFile() {
        // This database.json has no packages version entry, so the app downloads packages_v1.json.
        serverCopy { File(it, "database.json").writeText("""{"wequiz": {"app_version": 1}}""") }
        TestApp.load()
        assertTrue(File(app.filesDir, "packages_v1.json").exists())
    }
}
