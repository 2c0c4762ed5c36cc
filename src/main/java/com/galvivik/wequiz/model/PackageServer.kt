/*
 * Describes a package as read from the server list, and parcels it by hand. The name map and the
 * level list are each written as a count followed by their entries, and createFromParcel reads the
 * same counts back in the same order. Levels go through LevelServer's own writeToParcel and
 * CREATOR, so the two classes must stay in step.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One package of packages_v<N>.json. name maps a language code to the package's name in it.
 */
@Keep
data class PackageServer(
    val id: String,
    val version: Int,
    val order: Int,
    val name: Map<String, String>,
    val free: Boolean,
    val new_levels_mark: Boolean,
    val level_images: ArrayList<LevelServer>
) : Parcelable {

    /**
     * The folder the package's zip unpacks to (names.json and the level thumbnails), e.g. "animals_v2".
     */
    val packageInternalDir: String
        get() = id + "_v" + version

    /**
     * Sub-levels of all levels: the base of the package's progress.
     */
    fun countNumberLevels(): Int = level_images.sumOf { it.number_levels }

    /**
     * Null when no level has that id; with duplicate ids, the first in list order wins.
     */
    fun getLevelById(levelId: String): LevelServer? = level_images.firstOrNull { it.id == levelId }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(version)
        parcel.writeInt(order)
        // The count tells the reader how many pairs follow; e.g. two languages write 2 and then
        // four strings, each key before its value.
        parcel.writeInt(name.size)
        for (entry in name) {
            parcel.writeString(entry.key)
            parcel.writeString(entry.value)
        }
        parcel.writeInt(if (free) 1 else 0)
        parcel.writeInt(if (new_levels_mark) 1 else 0)
        parcel.writeInt(level_images.size)
        for (level in level_images) {
            level.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageServer> {
        override fun createFromParcel(parcel: Parcel): PackageServer {
            val id = parcel.readString()
            val version = parcel.readInt()
            val order = parcel.readInt()
            // LinkedHashMap keeps the languages in the order they were written.
            val name = LinkedHashMap<String, String>()
            repeat(parcel.readInt()) {
                name[parcel.readString()] = parcel.readString()
            }
            val free = parcel.readInt() != 0
            val newLevelsMark = parcel.readInt() != 0
            val levels = ArrayList<LevelServer>()
            repeat(parcel.readInt()) {
                levels.add(LevelServer.CREATOR.createFromParcel(parcel))
            }
            return PackageServer(id, version, order, name, free, newLevelsMark, levels)
        }

        override fun newArray(size: Int): Array<PackageServer?> {
            return arrayOfNulls(size)
        }
    }
}
