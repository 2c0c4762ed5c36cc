package com.galvivik.wequiz.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.galvivik.wequiz.ConstantsGalvivik
import com.galvivik.wequiz.R

/**
 * The player's record of one level, kept per mode (normal, timed) in user_data.json: sub-levels
 * done, score, wrong timed answers and the covers already cleared on the card being played.
 */
data class LevelPlayedUser(
    val level_id: String,
    var completed_normal: Int = 0,
    var completed_timed: Int = 0,
    var wrong_timed: Int = 0,
    var isOpen: Boolean = false,
    var score_normal: Int = 0,
    var score_timed: Int = 0,
    var cleared_covers_normal: ArrayList<Int> = ArrayList(),
    var cleared_covers_timed: ArrayList<Int> = ArrayList()
) : Parcelable {

    private fun isNormal(mode: Int) = mode == ConstantsGalvivik.MODE_SELECTED_NORMAL

    private fun completed(mode: Int) = if (isNormal(mode)) completed_normal else completed_timed

    fun getSubLevelsCompleted(gameData: GameData): Int = completed(gameData.modeSelected)

    /**
     * The 1-based number of the sub-level to play: its word is names[n - 1] and its image n.jpg.
     */
    fun getActualSublevel(gameData: GameData): Int = gameData.firstSubLevel + getSubLevelsCompleted(gameData)

    fun setNextSubLevel(mode: Int) {
        if (isNormal(mode)) completed_normal++ else completed_timed++
    }

    fun setWrongSubLevel() {
        wrong_timed++
    }

    fun getScoreForMode(mode: Int): Int = if (isNormal(mode)) score_normal else score_timed

    /**
     * Each cover still closed when the word is found is worth SCORE_FACTOR points; returns the points won.
     */
    fun addScorePlusFactor(coversClosed: Int, mode: Int): Int {
        val points = coversClosed * ConstantsGalvivik.SCORE_FACTOR
        if (isNormal(mode)) score_normal += points else score_timed += points
        return points
    }

    fun getClearedCovers(mode: Int): ArrayList<Int> = if (isNormal(mode)) cleared_covers_normal else cleared_covers_timed

    fun setClearedCovers(covers: ArrayList<Int>, mode: Int) {
        if (isNormal(mode)) cleared_covers_normal = covers else cleared_covers_timed = covers
    }

    /**
     * Starts the mode again: its sub-levels leave the package progress and its score leaves the
     * package and player scores.
     */
    fun reset(mode: Int, packageUser: PackageUser, userData: UserData) {
        val score = getScoreForMode(mode)
        packageUser.totalLevelsCompleted -= completed(mode)
        packageUser.score -= score
        userData.score -= score
        if (isNormal(mode)) {
            completed_normal = 0
            score_normal = 0
        } else {
            completed_timed = 0
            score_timed = 0
            wrong_timed = 0
        }
        setClearedCovers(ArrayList(), mode)
    }

    fun getNormalCompleted(numberLevels: Int): String = "$completed_normal/$numberLevels"

    fun getTimedCompleted(numberLevels: Int): String = "$completed_timed/$numberLevels"

    fun getWrongTimedPercentage(context: Context, numberLevels: Int): String =
        context.getString(R.string.wrong_timed, wrong_timed * 100 / numberLevels)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(level_id)
        parcel.writeInt(completed_normal)
        parcel.writeInt(completed_timed)
        parcel.writeInt(wrong_timed)
        parcel.writeInt(if (isOpen) 1 else 0)
        parcel.writeInt(score_normal)
        parcel.writeInt(score_timed)
        parcel.writeList(cleared_covers_normal)
        parcel.writeList(cleared_covers_timed)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LevelPlayedUser> {
        override fun createFromParcel(parcel: Parcel): LevelPlayedUser {
            return LevelPlayedUser(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                readCovers(parcel),
                readCovers(parcel)
            )
        }

        private fun readCovers(parcel: Parcel): ArrayList<Int> =
            ArrayList<Int>().apply { parcel.readList(this, Int::class.java.classLoader) }

        override fun newArray(size: Int): Array<LevelPlayedUser?> {
            return arrayOfNulls(size)
        }
    }
}
