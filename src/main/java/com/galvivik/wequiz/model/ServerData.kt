/*
 * Holds the server catalogue (an images-package file string, the available languages and the
 * packages) and moves it through an Android Parcel. writeToParcel writes the string, then each
 * list as a count followed by its elements. CREATOR.createFromParcel reads back in exactly that
 * order, so the two must change together. orderPackagesByOrder sorts the package list in place.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable

data class ServerData(
    val file_images_packages: String,
    val languages_available: List<LanguagesServer>,
    val packages: ArrayList<PackageServer>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(file_images_packages)
            // Lists are written as a size followed by each element's own parcel data
            writeInt(languages_available.size)
            for (language in languages_available) {
                language.writeToParcel(this, 0)
            }
            writeInt(packages.size)
            for (packageServer in packages) {
                packageServer.writeToParcel(this, 0)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Sorts in place by each package's order value; sortBy is stable, so packages with equal order
     * keep their current relative position.
     */
    fun orderPackagesByOrder() {
        if (packages.size > 1)
            packages.sortBy { it.order }
    }

    companion object CREATOR : Parcelable.Creator<ServerData> {
        override fun createFromParcel(parcel: Parcel): ServerData {
            // The field is non-null, so a null string read here throws instead of building a
            // ServerData.
            val fileImagesPackages = parcel.readString()!!
            val languagesCount = parcel.readInt()
            // Capacity is preset from the count written by writeToParcel; the list comes back as
            // an ArrayList even though the field is typed List.
            val languages = ArrayList<LanguagesServer>(languagesCount)
            repeat(languagesCount) {
                languages.add(LanguagesServer.CREATOR.createFromParcel(parcel))
            }
            // This count must be read only after every language is consumed, or the parcel
            // position would be off.
            val packagesCount = parcel.readInt()
            val packages = ArrayList<PackageServer>(packagesCount)
            repeat(packagesCount) {
                packages.add(PackageServer.CREATOR.createFromParcel(parcel))
            }
            return ServerData(fileImagesPackages, languages, packages)
        }

        override fun newArray(size: Int): Array<ServerData?> = arrayOfNulls(size)

    }
}
