package com.galvivik.wequiz.more

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.analytics.HitBuilders

/**
 * Sends one analytics event through the application's tracker.
 */
fun analiseAction(
    activity: Activity,
    type: String = "",
    category: String = "",
    action: String = "",
    value: Long = 0,
    values: Map<String, String> = emptyMap()
) {
    (activity.application as MyApplication).getDefaultTracker()?.send(
        HitBuilders.EventBuilder()
            .setCategory(type)
            .setAction(action)
            .setLabel(category)
            .setValue(value)
            .setAll(values)
            .build()
    )
}

fun crashReport(throwable: Throwable) {
    Log.e("crashReport", throwable.toString(), throwable)
}

fun crashReport(message: String?) {
    Log.e("crashReport", message.toString())
}

/**
 * The id of the drawable with this name, or 0 when there is none.
 */
fun getResId(name: String, context: Context): Int =
    context.resources.getIdentifier(name, "drawable", context.packageName)

/**
 * The alphabet of the current language (string letters_<code>), English's when it has none.
 */
fun getLanguageLetters(context: Context): String {
    val id = context.resources.getIdentifier(
        "letters_" + com.galvivik.wequiz.getCurrentLanguage(context), "string", context.packageName
    )
    return context.getString(if (id != 0) id else com.galvivik.wequiz.R.string.letters_en)
}

/**
 * Puts the same space around every item of a grid or list.
 */
class GridSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
    }
}
