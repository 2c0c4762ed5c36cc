/*
 * A small builder over ObjectAnimator: AnimationBody collects settings, and createFor asks the
 * chosen preset for an animator on the view. It then applies the optional easing curve, the
 * duration, the start delay and, for a ValueAnimator, the repeat settings. Presets say what
 * changes, as keyframe values of view properties, and Curve says how it eases, through a
 * PathInterpolator. Both plug in through the two provider interfaces, so other presets or curves
 * can be supplied. Nothing runs until the caller starts the returned animator.
 */
package com.galvivik.wequiz.flubber

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.util.Property
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * Builds view animations from a preset (what moves) and a curve (how it eases):
 * Flubber.with().animation(preset).interpolator(curve).duration(ms).createFor(view).start().
 */
object Flubber {

    interface AnimationProvider {
        fun createAnimationFor(view: View): Animator
    }

    interface InterpolatorProvider {
        fun createInterpolator(): Interpolator
    }

    /**
     * Each call gives a fresh builder, so settings never carry over from one animation to the
     * next.
     */
    fun with(): AnimationBody = AnimationBody()

    class AnimationBody {
        // Defaults when a setter is not called: fade in over 300 ms, with no delay and no repeat.
        private var animationProvider: AnimationProvider = AnimationPreset.FADE_IN
        private var interpolatorProvider: InterpolatorProvider? = null
        private var duration = 300L
        private var delay = 0L
        private var repeatCount = 0
        private var repeatMode = ValueAnimator.RESTART

        fun animation(provider: AnimationProvider) = apply { animationProvider = provider }
        fun interpolator(provider: InterpolatorProvider) = apply { interpolatorProvider = provider }
        fun duration(millis: Long) = apply { duration = millis }
        fun delay(millis: Long) = apply { delay = millis }
        fun repeatCount(count: Int) = apply { repeatCount = count }
        fun repeatMode(mode: Int) = apply { repeatMode = mode }

        fun createFor(view: View): Animator {
            val animator = animationProvider.createAnimationFor(view)
            // Skipped when no curve was set, so the animator keeps the interpolator it already
            // has.
            interpolatorProvider?.let { animator.interpolator = it.createInterpolator() }
            animator.duration = duration
            animator.startDelay = delay
            // The presets return ObjectAnimators, which are ValueAnimators, but a custom provider
            // may return another Animator, which has no repeat settings.
            if (animator is ValueAnimator) {
                animator.repeatCount = repeatCount
                animator.repeatMode = repeatMode
            }
            return animator
        }
    }

    /**
     * One animator drives all the holders together, so every property shares one duration and one
     * curve.
     */
    private fun animate(view: View, vararg holders: PropertyValuesHolder): Animator =
        ObjectAnimator.ofPropertyValuesHolder(view, *holders)

    /**
     * With more than two values, the duration is split evenly between the keyframes; e.g. 1f,
     * 1.2f, 1f grows for the first half and shrinks back in the second.
     */
    private fun property(property: Property<View, Float>, vararg values: Float) = PropertyValuesHolder.ofFloat(property, *values)

    enum class AnimationPreset : AnimationProvider {
        ZOOM_IN {
            override fun createAnimationFor(view: View) = animate(
                view, property(View.SCALE_X, 0f, 1f), property(View.SCALE_Y, 0f, 1f), property(View.ALPHA, 0f, 1f)
            )
        },
        ZOOM_CARD_IN {
            override fun createAnimationFor(view: View) = animate(
                view, property(View.SCALE_X, 0.7f, 1f), property(View.SCALE_Y, 0.7f, 1f), property(View.ALPHA, 0f, 1f)
            )
        },
        FADE_IN {
            override fun createAnimationFor(view: View) = animate(view, property(View.ALPHA, 0f, 1f))
        },
        FADE_OUT {
            override fun createAnimationFor(view: View) = animate(view, property(View.ALPHA, 1f, 0f))
        },
        SLIDE_UP {
            // view.height is read when the animator is created, so a view not yet laid out has
            // height 0 and only fades.
            override fun createAnimationFor(view: View) = animate(
                view, property(View.TRANSLATION_Y, view.height.toFloat(), 0f), property(View.ALPHA, 0f, 1f)
            )
        },
        SQUEEZE_OUT_DOWN {
            override fun createAnimationFor(view: View) = animate(
                view, property(View.SCALE_Y, 1f, 0.2f), property(View.TRANSLATION_Y, 0f, view.height.toFloat()),
                property(View.ALPHA, 1f, 0f)
            )
        },
        POP {
            override fun createAnimationFor(view: View) = animate(
                view, property(View.SCALE_X, 1f, 1.2f, 1f), property(View.SCALE_Y, 1f, 1.2f, 1f)
            )
        },
        WOBBLE {
            override fun createAnimationFor(view: View): Animator {
                // The sway is a tenth of the width and shrinks with each swing: a 200 px view
                // moves to -20, 16, -12, 8 and -4 px, then back to 0.
                val w = view.width / 10f
                return animate(
                    view, property(View.TRANSLATION_X, 0f, -w, w * 0.8f, -w * 0.6f, w * 0.4f, -w * 0.2f, 0f),
                    property(View.ROTATION, 0f, -5f, 3f, -3f, 2f, -1f, 0f)
                )
            }
        },
        MORPH {
            // X and Y scale in opposite directions, so the view squashes and stretches; both end
            // at 1, leaving the view unchanged.
            override fun createAnimationFor(view: View) = animate(
                view, property(View.SCALE_X, 1f, 1.25f, 0.75f, 1.15f, 1f), property(View.SCALE_Y, 1f, 0.75f, 1.25f, 0.85f, 1f)
            )
        };
    }

    /**
     * Cubic Bézier easing curves, given by their two control points.
     */
    enum class Curve(private val x1: Float, private val y1: Float, private val x2: Float, private val y2: Float) :
        InterpolatorProvider {
        BZR_EASE_IN_CUBIC(0.55f, 0.055f, 0.675f, 0.19f),
        BZR_EASE_IN_OUT_CUBIC(0.645f, 0.045f, 0.355f, 1f),
        BZR_EASE_OUT_SINE(0.39f, 0.575f, 0.565f, 1f),
        BZR_EASE_IN_OUT_SINE(0.445f, 0.05f, 0.55f, 0.95f);

        /**
         * Gives a new interpolator on each call; the curve's end points are fixed at (0,0) and
         * (1,1), and only the two control points vary.
         */
        override fun createInterpolator(): Interpolator = PathInterpolator(x1, y1, x2, y2)
    }
}
