/*
 * Adds one star to the fetched user data and shows the new total, formatted by stringCoins(), in
 * the stars text view of the listener's activity.
 */
package com.galvivik.wequiz

import androidx.appcompat.widget.AppCompatTextView
import com.galvivik.wequiz.model.UserData

internal class AnimOutStarsUserDataCallback(
    private val listener: AnimOutStarsAnimationListener
) : (UserData) -> Unit {

    override fun invoke(userData: UserData) {
        userData.stars = userData.stars + 1
        val txtStarsGame: AppCompatTextView = listener.activity.findViewById(R.id.txt_stars_game)
        txtStarsGame.text = userData.stringCoins()
    }

}
