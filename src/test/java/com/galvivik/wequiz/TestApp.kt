package com.galvivik.wequiz

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.wequiz.example.Host
import com.galvivik.wequiz.model.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment

/**
 * Test helpers: a new app process loaded from the stand-in server the way SplashActivity loads it,
 * and the player's moves from screen to screen.
 */
object TestApp {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var user: UserData

    /** Robolectric keeps statics between tests: empty Controller's cache as a new process would. */
    fun newProcess() {
        for (name in listOf("userData", "serverData")) {
            Controller::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        Host.start()
    }

    fun load() {
        newProcess()
        var done = false
        Controller.loadServerData(app, object : Controller.ControllerListener {
            override fun onNoInternet(error: String) = fail(error)
            override fun onProgress(progress: Int) {}
            override fun onGenericError(error: String) = fail(error)
            override fun onOutdatedVersion() = fail("outdated")
            override fun onInitGameDone() = Controller.loadUserData(app) { user = it; done = true }
        })
        assertTrue(Host.runUntil { done })
    }

    fun openMenu(): MenuActivity {
        val menu = Host.launch(MenuActivity::class.java)
        listLoaded(menu.findViewById(R.id.recycler))
        return menu
    }

    fun listLoaded(recycler: RecyclerView) {
        assertTrue(Host.runUntil { recycler.adapter != null && recycler.childCount > 0 })
        Host.run(300)
    }

    /** Taps a package on the menu (0: animals, 1: food) and waits for its level list. */
    fun openPackage(menu: MenuActivity, position: Int): PackageDetailActivity {
        menu.findViewById<RecyclerView>(R.id.recycler).getChildAt(position).performClick()
        val detail = Host.follow(menu) as PackageDetailActivity
        listLoaded(detail.findViewById(R.id.recycler_normal))
        Host.run(1500)
        return detail
    }

    fun level(detail: PackageDetailActivity, position: Int): View =
        detail.findViewById<RecyclerView>(R.id.recycler_normal).getChildAt(position)

    /** Taps a level's normal or timed button and follows to the game once it has set up. */
    fun <T : Activity> play(detail: PackageDetailActivity, position: Int, button: Int): T {
        level(detail, position).findViewById<View>(button).performClick()
        var game: Activity? = null
        assertTrue(Host.runUntil { game = Host.follow(detail); game != null })
        Host.run(3000)
        @Suppress("UNCHECKED_CAST")
        return game as T
    }

    fun animalsLevel1(button: Int): Pair<PackageDetailActivity, Activity> {
        load()
        val detail = openPackage(openMenu(), 0)
        return Pair(detail, play(detail, 0, button))
    }

    fun dialog(activity: FragmentActivity, tag: String = "GenericDialog"): DialogFragment? {
        Host.run(100)
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    }

    fun click(dialog: DialogFragment?, id: Int) {
        dialog!!.requireView().findViewById<View>(id).performClick()
        Host.run(500)
    }
}

/** Runs the app until actual gives expected, at most 10 s, and then compares them. */
fun <T> eventually(expected: T, actual: () -> T) {
    Host.runUntil(10_000) { actual() == expected }
    assertEquals(expected, actual())
}

/** A copy of the stand-in server, changed by edit, that the app reads until the test ends. */
fun serverCopy(edit: (java.io.File) -> Unit) {
    val copy = java.nio.file.Files.createTempDirectory("server").toFile()
    java.io.File("stubs/server").copyRecursively(copy)
    edit(copy)
    System.setProperty("wequiz.server.dir", copy.path)
}
