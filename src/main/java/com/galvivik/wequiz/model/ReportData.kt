/*
 * Carries one report about a package, level or sublevel, and moves it through Android Parcels as
 * six strings in constructor order.
 */
package com.galvivik.wequiz.model

import android.os.Parcel
import android.os.Parcelable

data class ReportData(val package_id : String,
                      val level_id : String = "",
                      val sublevel_id : String = "",
                      var report_type : String = "",
                      var comment : String = "",
                      var language_game:String = "") : Parcelable {

    /**
     * Must write in the exact order createFromParcel reads; reordering either side shifts every
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(package_id)
        parcel.writeString(level_id)
        parcel.writeString(sublevel_id)
        parcel.writeString(report_type)
        parcel.writeString(comment)
        parcel.writeString(language_game)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportData> {
        override fun createFromParcel(parcel: Parcel): ReportData {
            // Each !! turns a null string read from the parcel into a NullPointerException instead
            // of a null field.
            return ReportData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ReportData?> {
            return arrayOfNulls(size)
        }
    }
}
