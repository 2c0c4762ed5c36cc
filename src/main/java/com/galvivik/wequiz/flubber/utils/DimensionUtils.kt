/*
 * Reads the display metrics from the given context's resources.
 */
package com.galvivik.wequiz.flubber.utils

import android.content.Context
import android.util.DisplayMetrics

object DimensionUtils {
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics
}
