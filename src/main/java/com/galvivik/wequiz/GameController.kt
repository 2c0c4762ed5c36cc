/*
 * Helpers for the normal game screen. Two functions look up or create the user's record for a
 * package and a level. Two more map between the eight cover views of a 3x3 grid and their numeric
 * positions. The last drops a star toward the bottom of the screen. The level lookup runs inside
 * the package lookup, which runs inside Controller.getUserData's callback, so results arrive
 * through listeners rather than return values.
 */
package com.galvivik.wequiz

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation

import com.galvivik.wequiz.flubber.utils.DimensionUtils
import com.galvivik.wequiz.model.LevelPlayedUser
import com.galvivik.wequiz.model.PackageUser
import com.galvivik.wequiz.model.UserData
import com.galvivik.wequiz.more.__AnimationListener

/**
 * Passes the level record to listener. When levelSelectedId is absent from the package's
 * level_played map, an empty LevelPlayedUser is created and put there first.
 */
fun getUserLevelSelected(activity:Activity, packageSelectedId:String, levelSelectedId:String, listener:(LevelPlayedUser)->Unit){
    lateinit var levelPlayed: LevelPlayedUser
    getUserPackageSelected(activity, packageSelectedId) {packageUserPlayed->

        if (packageUserPlayed.level_played.containsKey(levelSelectedId)){
            packageUserPlayed.level_played[levelSelectedId]?.let { levelPlayed = it }
        }else{
            // The new record is added to the map before the listener runs, so the listener already
            // sees it attached to the package.
            levelPlayed = LevelPlayedUser(levelSelectedId)
            packageUserPlayed.level_played.put(levelSelectedId, levelPlayed)
        }

        listener(levelPlayed)
    }
}

/**
 * Resolves the package record inside the user-data callback. A missing key, or a key mapped to
 * null, gets a new PackageUser with 0 as its second argument, stored in userData.package_ before
 * the listener runs.
 */
fun getUserPackageSelected(activity:Activity, packageSelectedId:String, listener:(PackageUser)->Unit){
    Controller.getUserData(activity) { userData ->

        val packageSelected = if (userData.package_.containsKey(packageSelectedId)){
            // The trailing () invokes the lambda after ?: at once, so a null entry is replaced the
            // same way as a missing key.
            userData.package_[packageSelectedId] ?:
            {
                val ob = PackageUser(packageSelectedId, 0)
                userData.package_.put(packageSelectedId, ob)
                ob
            }()
        }else{
            val ob = PackageUser(packageSelectedId, 0)
            userData.package_.put(packageSelectedId, ob)
            ob
        }

        listener(packageSelected)
    }
}

// Grid positions (0..8, centre excluded) whose cover view id is not in the given list
fun saveOpenCovers(coversBgViewIdList: ArrayList<Int>): ArrayList<Int> {
    // Capacity 8 matches the eight covers checked below.
    val coversClearedList = ArrayList<Int>(8)
    // Positions are row-major from 0 to 8, and 4 is never added. For example, a list holding only
    // cover_1_1 and cover_3_3 yields [1, 2, 3, 5, 6, 7].
    if (!coversBgViewIdList.contains(R.id.cover_1_1)) coversClearedList.add(0)
    if (!coversBgViewIdList.contains(R.id.cover_1_2)) coversClearedList.add(1)
    if (!coversBgViewIdList.contains(R.id.cover_1_3)) coversClearedList.add(2)
    if (!coversBgViewIdList.contains(R.id.cover_2_1)) coversClearedList.add(3)
    if (!coversBgViewIdList.contains(R.id.cover_2_3)) coversClearedList.add(5)
    if (!coversBgViewIdList.contains(R.id.cover_3_1)) coversClearedList.add(6)
    if (!coversBgViewIdList.contains(R.id.cover_3_2)) coversClearedList.add(7)
    if (!coversBgViewIdList.contains(R.id.cover_3_3)) coversClearedList.add(8)
    return coversClearedList
}

/**
 * Tilts the star 25 degrees while dropping it, then calls listener. Both parts start after 50 ms,
 * with durations from rand(100, 200) and rand(500, 700).
 */
fun animationFallGame(viewStar: View, listener:()->Unit = {}) {

    // The pivot is the view's own centre.
    val rotate1 = RotateAnimation(0f, 25f, Animation.RELATIVE_TO_SELF,.5f, Animation.RELATIVE_TO_SELF,.5f)
    rotate1.interpolator = AccelerateInterpolator()
    rotate1.duration = rand(100, 200).toLong()
    rotate1.startOffset = 50

    // The drop is the screen height in pixels minus the view's y, so the star ends near the bottom
    // edge, e.g. 1920 - 400 = 1520 px.
    val displayHeight = DimensionUtils.getDisplayMetrics(viewStar.context).heightPixels
    val translate1 = TranslateAnimation(0f, 0f, 0f, displayHeight - viewStar.y)
    translate1.duration = rand(500, 700).toLong()
    translate1.interpolator = AccelerateInterpolator()
    translate1.startOffset = 50

    // Passing true makes the set's AccelerateInterpolator apply to both child animations in place
    // of their own.
    val animation = AnimationSet(true)
    animation.interpolator = AccelerateInterpolator()
    animation.addAnimation(rotate1)
    animation.addAnimation(translate1)

    // Only the end callback is used, and listener defaults to a no-op.
    val animationListener = __AnimationListener()
    animationListener.onAnimationEnd { listener() }
    animation.setAnimationListener(animationListener)
    viewStar.startAnimation(animation)
}

// Maps a grid position (0..8, centre excluded) to its cover view id
fun getOpenCoverId(coverPosition: Int):Int{
    // This is the inverse of the numbering in saveOpenCovers. Position 4 and any out-of-range
    // value fall back to cover_1_1.
    return when(coverPosition) {
        0 -> R.id.cover_1_1
        1 -> R.id.cover_1_2
        2 -> R.id.cover_1_3
        3 -> R.id.cover_2_1
        5 -> R.id.cover_2_3
        6 -> R.id.cover_3_1
        7 -> R.id.cover_3_2
        8 -> R.id.cover_3_3
        else -> R.id.cover_1_1
    }
}
