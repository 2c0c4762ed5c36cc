package com.galvivik.wequiz.more

import android.graphics.Bitmap

/**
 * A box blur: the bitmap is scaled by scale, then each pixel becomes the mean of the pixels within
 * radius of it, first along rows, then along columns.
 */
object BlurImage {

    fun interface BlurImageListener {
        fun onBlurred(bitmap: Bitmap)
    }

    fun fastblur(sentBitmap: Bitmap, scale: Float, radius: Int, listener: BlurImageListener) {
        val width = Math.max(1, Math.round(sentBitmap.width * scale))
        val height = Math.max(1, Math.round(sentBitmap.height * scale))
        val bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true)
        if (radius < 1) {
            listener.onBlurred(bitmap)
            return
        }
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        blurPass(pixels, width, height, radius, 1, width)
        blurPass(pixels, height, width, radius, width, 1)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        listener.onBlurred(bitmap)
    }

    /**
     * Blurs lines of length `length`; a line's pixels are `step` apart, lines `lineStep` apart.
     */
    private fun blurPass(pixels: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) line[i] = pixels[l * lineStep + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                val from = Math.max(0, i - radius)
                val to = Math.min(length - 1, i + radius)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                }
                val n = to - from + 1
                pixels[l * lineStep + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
