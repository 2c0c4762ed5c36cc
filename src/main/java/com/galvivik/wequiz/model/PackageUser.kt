/*
 * Holds one player's progress in a package (completed-level count, score and per-level records
 * keyed by string) and carries it through Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

data class PackageUser(val package_id: String, var totalLevelsCompleted: Int, var score: Int = 0, val level_played: LinkedHashMap<String, LevelPlayedUser> = linkedMapOf()) : Parcelable {

    fun addScore(points:Int) {
        score += points
    }

    /**
     * Integer percentage that counts two completions per level. For example, 3 completed of 5
     * levels gives 300 / 10 = 30. A numberLevels of 0 throws ArithmeticException.
     */
    fun getProgress(numberLevels: Int) = totalLevelsCompleted * 100 / (numberLevels * 2)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(package_id)
        parcel.writeInt(totalLevelsCompleted)
        parcel.writeInt(score)
        // The count is written before the pairs so the reader knows how many key/value records
        // follow; the linked map keeps their order.
        parcel.writeInt(level_played.size)
        level_played.iterator().forEach {
            parcel.writeString(it.key)
            it.value.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageUser> {
        override fun createFromParcel(parcel: Parcel): PackageUser {
            return PackageUser(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    linkedMapOf<String, LevelPlayedUser>().apply {
                        for (i in 0 until parcel.readInt())
                            put(parcel.readString(), LevelPlayedUser.CREATOR.createFromParcel(parcel))
                    }
            )
        }

        override fun newArray(size: Int): Array<PackageUser?> {
            return arrayOfNulls(size)
        }
    }
}
