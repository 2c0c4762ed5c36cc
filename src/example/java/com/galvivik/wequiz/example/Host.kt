package com.galvivik.wequiz.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galvivik.wequiz.more.BackgroundSoundService
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The part Android plays for the app, done with Robolectric: it starts activities, runs the main
 * looper (animations, delayed posts) while the app's background work runs in real time, and hands
 * on the screens the app starts and the results they return.
 */
object Host {

    /**
     * What the system does before the first activity: the library content providers start, and
     * binding the music service reaches a created service.
     */
    fun start() {
        // Frames come with the clock, as on a device: an endless animation cannot run the clock on.
        ShadowChoreographer.setPaused(true)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val service = Robolectric.buildService(BackgroundSoundService::class.java).create().get()
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, BackgroundSoundService::class.java), service.onBind(Intent())
        )
    }

    /** The launched activities' lifecycles, for moving them on as the system does. */
    val controllers = HashMap<Activity, ActivityController<*>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** Runs the main looper for the given app time, letting background threads run as it goes. */
    fun run(millis: Long) {
        var left = millis
        while (left > 0) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(50L, left)))
            left -= 50
        }
    }

    /** Runs the app until the condition holds; false when it did not within the time given. */
    fun runUntil(timeoutMillis: Long = 60_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            run(50)
        }
        return true
    }

    /**
     * Hands on the next activity that `from` started: it is launched and, when it was started for a
     * result and finishes at once, its result goes back to `from`. Returns the launched activity, or
     * null when `from` started none.
     */
    fun follow(from: Activity): Activity? {
        val started = shadowOf(from).nextStartedActivityForResult ?: return null
        val cls = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        val activity = launch(cls, started.intent)
        if (started.requestCode >= 0 && activity.isFinishing) {
            shadowOf(from).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        }
        return activity
    }
}
