/*
 * Holds player progress: per-package state in a key-sorted TreeMap, a star count, a score and the
 * selected difficulty. It can travel through an Android Parcel. writeToParcel writes the map size,
 * then each key followed by its PackageUser, then stars, score and difficulty. createFromParcel
 * reads in that same order.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable
import java.util.TreeMap

data class UserData(
    val package_: TreeMap<String, PackageUser> = TreeMap(),
    var stars: Int,
    var score: Int = 0,
    var difficultySelected: Int = 1
) : Parcelable {
    /**
     * Returns the star count as text, e.g. 42 becomes "42".
     */
    fun stringCoins(): String = stars.toString()

    /**
     * Adds points to score; negative points lower it, and nothing stops the Int from wrapping on
     * overflow.
     */
    fun addScore(points: Int) {
        score += points
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The entry count comes first so the reader knows how many key and value pairs follow.
            writeInt(package_.size)
            for (item in package_) {
                writeString(item.key)
                item.value.writeToParcel(this, 0)
            }
            writeInt(stars)
            writeInt(score)
            writeInt(difficultySelected)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            // A TreeMap keeps keys sorted, so write order is the same for equal maps.
            val packages = TreeMap<String, PackageUser>()
            repeat(parcel.readInt()) {
                // Each key is read before its PackageUser, mirroring writeToParcel.
                packages.put(parcel.readString()!!, PackageUser.CREATOR.createFromParcel(parcel))
            }
            val stars = parcel.readInt()
            val score = parcel.readInt()
            val difficultySelected = parcel.readInt()
            return UserData(packages, stars, score, difficultySelected)
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}
