package com.galvivik.wequiz.example

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.wequiz.MenuActivity
import com.galvivik.wequiz.R
import com.galvivik.wequiz.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the game as a player would: the launcher's SplashActivity, its consent screen, the load
 * from the stand-in server, then the menu; prints what the menu shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartGame {
    @Test
    fun start() {
        Host.start()
        val splash = Host.launch(SplashActivity::class.java)
        Host.follow(splash) // the consent screen returns its result
        var menu: MenuActivity? = null
        Host.runUntil { menu = Host.follow(splash) as MenuActivity?; menu != null }
        val recycler = menu!!.findViewById<RecyclerView>(R.id.recycler)
        Host.runUntil { recycler.adapter != null && recycler.childCount == recycler.adapter!!.itemCount }
        Host.run(2000)
        println("Stars: " + menu!!.findViewById<TextView>(R.id.txt_stars_menu).text)
        for (i in 0 until recycler.childCount) {
            val item = recycler.getChildAt(i)
            val label = item.findViewById<TextView>(R.id.txt_package_free)
            println("Package: " + item.findViewById<TextView>(R.id.txt_package_name).text +
                    if (label.visibility == android.view.View.VISIBLE) " (" + label.text + ")" else "")
        }
    }
}
