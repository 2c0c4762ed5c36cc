package com.galvivik.wequiz

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.more.BlurImage
import com.galvivik.wequiz.more.SharedPrefManager
import com.galvivik.wequiz.more.getLanguageLetters
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Locale
import java.util.Random

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

private val TAG = "FirebaseController"

fun animView(
    animationProvider: Flubber.AnimationProvider,
    interpolatorProvider: Flubber.InterpolatorProvider,
    duration: Long,
    view: View,
    delay: Long = 0L,
    repeatCount: Int = 0,
    repeatMode: Int = ValueAnimator.REVERSE,
    forceToShow: Boolean = false,
    onEnd: () -> Unit = {}
) {

    if (forceToShow || shouldAnim()) {
        val bouncer: Animator = Flubber.with().animation(animationProvider)
            .interpolator(interpolatorProvider)
            .duration(duration)
            .repeatCount(repeatCount)
            .repeatMode(repeatMode)
            .delay(delay)
            .createFor(view)
        bouncer.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {
            }

            // With a repeat count this fires once after the last repeat; Android also calls it
            // after a cancel.
            override fun onAnimationEnd(p0: Animator) {
                onEnd()
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationStart(p0: Animator) {
            }

        })
        bouncer.start()
    } else {
        // Animations are skipped: show the view right away
        view.visibility = View.VISIBLE
        view.alpha = 1f
        onEnd()
    }
}

fun rand(from: Int, to: Int): Int {
    val random = Random()
    // Result lies in [from, to); nextInt throws unless to is greater than from.
    return random.nextInt(to - from) + from
}

fun randAnim(from: Long, to: Long): Long {
    // Both bounds are scaled by 0.75, so 400..800 becomes 300..600.
    return rand((from * 0.75).toInt(), (to * 0.75).toInt()).toLong()
}

fun animSpeed(millis: Int): Long {
    // For example, 1000 ms becomes 750 ms.
    return (millis * 0.75).toLong()
}

fun ImageView.loadImageFromMemory(dir: String, idImage: String) {
    val filepath = File(context.filesDir, "$dir/$idImage.jpg")

    if (filepath.exists()) {

        Picasso.get().load(filepath).into(this)

    } else {
        setImageResource(R.drawable.ic_empty)
    }
}

fun bitmapFromMemory(
    context: Context,
    dir: String,
    idImage: String,
    listener: (bitmap: Bitmap?) -> Unit
) {
    // The listener always runs on the UI thread, receiving null when the file is absent.
    context.doAsync {
        val filepath = File(context.filesDir, "$dir/$idImage.jpg")
        if (filepath.exists()) {
            val bmOptions = BitmapFactory.Options()
            bmOptions.inPreferredConfig =
                Bitmap.Config.ARGB_8888
            uiThread {
                listener(BitmapFactory.decodeFile(filepath.absolutePath, bmOptions))
            }
        } else {
            uiThread {
                listener(null)
            }
        }
    }
}

fun getCurrentLanguage(context: Context?): String {
    // A stored non-empty selection wins; otherwise the device's language code is used.
    return if (context != null && SharedPrefManager(context).languageSelected != "") {
        SharedPrefManager(context).languageSelected
    } else {
        Locale.getDefault().language
    }

}

fun AppCompatTextView.loadName(name: Map<String, String>) {
    text = getTextInLanguage(getCurrentLanguage(context), name)
}


// Falls back to English when the language is missing or its text is empty
fun getTextInLanguage(language: String, name: Map<String, String>): String? {
    return if (name.containsKey(language)) {
        if (name[language]?.isNotEmpty()!!) name[language] else name["en"]
    } else {
        name["en"]
    }
}

fun blurImage(
    context: Context,
    sendBitmap: Bitmap,
    scale: Float,
    radius: Int,
    listener: (Bitmap) -> Unit
) {
    context.doAsync {
        BlurImage.fastblur(sendBitmap, scale, radius, BlurImage.BlurImageListener { blurImage ->
            uiThread {
                listener(blurImage)
            }
        })
    }
}

// Returns the given word plus five other distinct random words, shuffled
fun getRandomWords(words: ArrayList<String>, thisSubLevelWord: String): ArrayList<String> {
    val tempWords = ArrayList<String>(6)
    tempWords.add(thisSubLevelWord)
    // The words list needs at least five distinct entries besides thisSubLevelWord, or this retry
    // loop never ends.
    for (x in 0..4) {
        // The entity is replaced before the duplicate check, so words differing only in that
        // encoding count as one.
        var name = words[rand(0, words.size)].replace("&#39;","'")
        while (tempWords.contains(name)) {
            name = words[rand(0, words.size)].replace("&#39;","'")
        }
        tempWords.add(name)
    }
    return tempWords.shuffled() as ArrayList<String>
}

// Returns the letters of the text padded with distinct random letters of the language, shuffled
fun getRandomLetters(context: Context, textToAdd: String): ArrayList<Char> {
    // The list size grows in steps of four with the text length; a five-letter text gets 8, a
    // six-letter text 12.
    val sizeLetters =
        if (textToAdd.length + 4 > 17) 20 else if (textToAdd.length + 4 > 13) 16 else if (textToAdd.length + 4 > 9) 12 else 8

    val tempLetters = ArrayList<Char>(sizeLetters)
    val listLetters = getLanguageLetters(context).toUpperCase(Locale.getDefault())

    for (letter in textToAdd) {
        tempLetters.add(letter)
    }
    // Padding letters never repeat any letter already present, though the text's own letters may
    // repeat; listLetters must supply enough new letters or this loop never ends.
    for (x in textToAdd.length until sizeLetters) {

        var name = listLetters[rand(0, listLetters.length)]
        while (tempLetters.contains(name)) {
            name = listLetters[rand(0, listLetters.length)]
        }
        tempLetters.add(name)
    }

    return tempLetters.shuffled() as ArrayList<Char>
}

fun shouldAnim(): Boolean {
    return true
}
