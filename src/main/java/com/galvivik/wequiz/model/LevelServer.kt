/*
 * Holds one level entry's id, version, counts and two flags, and makes it Parcelable so it can be
 * passed between Android components. writeToParcel writes the fields in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order, with each Boolean stored as an Int
 * of 1 or 0.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LevelServer(
    val id: String,
    val version: Int,
    val number_levels: Int,
    val first_sub_level: Int,
    val free: Boolean,
    val not_all_languages: Boolean
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<LevelServer> {
            override fun createFromParcel(parcel: Parcel): LevelServer {
                // Reads must follow the exact write order, and any nonzero Int becomes true.
                // readString()!! throws if the parcel holds a null id.
                return LevelServer(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<LevelServer?> {
                return arrayOfNulls(size)
            }
            
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(version)
        dest.writeInt(number_levels)
        dest.writeInt(first_sub_level)
        dest.writeInt(if (free) 1 else 0)
        dest.writeInt(if (not_all_languages) 1 else 0)
    }
}
