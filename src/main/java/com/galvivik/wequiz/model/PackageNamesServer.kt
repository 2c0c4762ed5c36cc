/*
 * Holds a list of maps from a language code to a display name, and picks one name from each map
 * for the device's current language. It is Parcelable: writeToParcel writes the list size, then
 * each map's size followed by its key and value strings, and CREATOR rebuilds the same nesting
 * from those counts.
 */
package com.galvivik.wequiz.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.galvivik.wequiz.getCurrentLanguage

@Keep
data class PackageNamesServer(
    val languages_available: ArrayList<Map<String, String>>
): Parcelable {

    /**
     * Returns one entry per map, in list order, so its indexes line up with languages_available.
     * For example, with currentLang "fr", the map {"en":"Animals","fr":"Animaux"} gives "Animaux"
     * and the map {"en":"Sports"} gives "Sports"; a map with neither key adds an empty string, so
     * no index is skipped.
     */
    fun getLocaleNames(context: Context): ArrayList<String> {
        val list = ArrayList<String>(languages_available.size)
        val currentLang = getCurrentLanguage(context)

        for (map in languages_available) {

            when {
                map.containsKey(currentLang) -> {
                    // Currently locale is also compatible
                    map[currentLang]?.let {
                        list.add(it)
                    }
                }
                map.containsKey("en") -> {
                    // Locale is not compatible but English yes. So English translations.
                    map["en"]?.let {
                        list.add(it)
                    }
                }
                else -> {
                    // Seems it is not translated into English either.
                    list.add("")
                }
            }
        }

        return list
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<PackageNamesServer> {
            override fun createFromParcel(parcel: Parcel): PackageNamesServer {
                // The outer count is read first; it sizes the list and bounds the loop, and
                // this@with refers to that count, not to the list.
                val list = with(parcel.readInt()) {
                    ArrayList<Map<String, String>>(this).apply {
                        for (i in 0 until this@with) {
                            val map = with(parcel.readInt()) {
                                // The inner count works the same way, and LinkedHashMap keeps the
                                // key order that writeToParcel used. readString()!! throws if a
                                // null string was stored.
                                LinkedHashMap<String, String>(this).apply {
                                    for (j in 0 until this@with) {
                                        put(parcel.readString()!!, parcel.readString()!!)
                                    }
                                }
                            }

                            add(map)
                        }
                    }
                }


                return PackageNamesServer(list)
            }

            override fun newArray(size: Int): Array<PackageNamesServer?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            val list = languages_available

            // Sizes are written before contents so that createFromParcel knows how many maps and
            // pairs to read back.
            writeInt(list.size)

            for (hashMap in list) {
                writeInt(hashMap.size)

                for (pair in hashMap.entries) {
                    writeString(pair.key)
                    writeString(pair.value)
                }
            }
        }
    }
}
