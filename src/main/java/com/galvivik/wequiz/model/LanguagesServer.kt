/*
 * Pairs a language code with a name and makes it Parcelable so Android can pass it between
 * components.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable

data class LanguagesServer(val code: String, val name: String) : Parcelable {

    /**
     * The write order must match createFromParcel, which reads code first and then name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LanguagesServer> {
        override fun createFromParcel(parcel: Parcel): LanguagesServer {
            // The !! throws if the Parcel yields a null string.
            return LanguagesServer(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LanguagesServer?> {
            return arrayOfNulls(size)
        }
    }

}
