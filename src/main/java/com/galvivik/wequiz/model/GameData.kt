/*
 * Parcels a level's settings field by field so they can travel in an Intent extra.
 * createFromParcel reads them back in exactly the order they were written, so a field added on one
 * side must be added at the same place on the other.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What a game screen needs of the level being played; built in PackageDetailActivity.loadLevel and
 * handed to the game as EXTRA_GAME_DATA. names holds the package's words, one per sub-level.
 */
data class GameData(
    val packageId: String,
    val packageVersion: Int,
    val numberLevels: Int,
    val levelId: String,
    val levelVersion: Int,
    val firstSubLevel: Int,
    val modeSelected: Int,
    val names: ArrayList<String>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageId)
        parcel.writeInt(packageVersion)
        parcel.writeInt(numberLevels)
        parcel.writeString(levelId)
        parcel.writeInt(levelVersion)
        parcel.writeInt(firstSubLevel)
        parcel.writeInt(modeSelected)
        // The string list keeps its order through the parcel, so names[n - 1] still matches
        // sub-level n on the other side.
        parcel.writeStringList(names)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up the static field of that name to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<GameData> {
        override fun createFromParcel(parcel: Parcel): GameData {
            return GameData(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                ArrayList<String>().apply { parcel.readStringList(this) }
            )
        }

        override fun newArray(size: Int): Array<GameData?> {
            return arrayOfNulls(size)
        }
    }
}
