/*
 * Lists languages as flag-and-name cells in a `RecyclerView`. Tapping a flag logs an analytics
 * action, stores the language code in `SharedPrefManager`, and then runs the callback. Each cell
 * plays a zoom-in animation with random timing only the first time its position goes past
 * `lastPosition`, so scrolling back does not replay it. Detaching a cell resets its alpha and
 * animation.
 */
package com.galvivik.wequiz.dialogs

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.wequiz.R
import com.galvivik.wequiz.animView
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.model.LanguagesServer
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.analiseAction
import com.galvivik.wequiz.more.getResId
import com.galvivik.wequiz.rand

class FlagsAdapter(
    private val activity: Activity,
    private val languages: List<LanguagesServer> = mutableListOf(),
    private val listener: () -> Unit
) :
    RecyclerView.Adapter<FlagsAdapter.ViewHolder>() {

    class ViewHolder(
        val activity: Activity,
        val view: View,
        val listener: () -> Unit
    ) : RecyclerView.ViewHolder(view) {
        fun bind(language: LanguagesServer) {
            // The drawable name comes from the language code. For example, code "fr" gives
            // "ic_fr". A non-positive id from `getResId` falls back to `ic_earth`.
            val drawableAsString = "ic_${language.code}"
            val id = getResId(drawableAsString, view.context)
            if (id > 0) {
                view.findViewById<AppCompatImageView>(R.id.img_flag).setImageResource(id)
            } else  view.findViewById<AppCompatImageView>(R.id.img_flag).setImageResource(R.drawable.ic_earth)

            view.findViewById<AppCompatTextView>(R.id.txt_flag_name).text = language.name
            view.findViewById<AppCompatImageView>(R.id.img_flag).setOnClickListener {
                analiseAction(activity, action = "language_changed", category = language.code, values = hashMapOf("new_language" to language.code))
                // The selection is saved before the callback runs, so the callback can read the
                // new value.
                SharedPrefManager(view.context).languageSelected = language.code
                listener.invoke()
            }
        }

        fun clearAnimation() {
            view.alpha = 1f
            view.clearAnimation()
        }
    }

    /**
     * This is the highest position animated so far. Starting at -1 lets position 0 animate.
     */
    private var lastPosition = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(languages[position])
        setAnimation(holder, position)
    }

    private fun setAnimation(holder: ViewHolder, position: Int) {
        if (position > lastPosition) {
            // The cell starts fully transparent, and `animView` runs with a duration and delay
            // drawn from `rand` with these bounds.
            holder.itemView.alpha = 0f
            animView(
                Flubber.AnimationPreset.ZOOM_CARD_IN,
                Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
                rand(400,900).toLong(),
                holder.itemView,
                rand(200,1100).toLong()
            )
            lastPosition = position
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A cell detached mid-animation could stay at alpha 0. Rebinding at a position at or below
        // `lastPosition` does not animate again, so alpha must be restored here.
        holder.clearAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each holder gets its own lambda that forwards to the adapter's listener.
        return ViewHolder(activity, LayoutInflater.from(parent.context).inflate(R.layout.flag_placeholder, parent, false)) {
            listener.invoke()
        }
    }

    override fun getItemCount(): Int {
        return languages.size
    }

}
