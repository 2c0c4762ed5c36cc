/*
 * Shows a configurable question dialog with a title, a description, one or two buttons, an
 * optional close icon, top text and icon, and reports the user's choice to the hosting activity.
 * Callers go through one of the two companion show() overloads; the resource-id overload resolves
 * its strings and calls the string overload, which packs everything into the fragment arguments
 * and adds the fragment. onCreateView reads those arguments back, fills and animates the views,
 * and wires the buttons. Clicks and dismissal are sent to the activity through
 * GenericDialogListener, each carrying the launchTheListener tag the caller passed in.
 */
package com.galvivik.wequiz.dialogs

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.galvivik.wequiz.R
import com.galvivik.wequiz.flubber.Flubber
import com.galvivik.wequiz.more.crashReport

/**
 * Dialog fragment used to make questions with the possibility to show the user
 * different options (one or two buttons inside the app, plus an optional top text and icon)
 */
class GenericDialog : DialogFragment() {

    /*
        Attach and Detach the activity to use
     */
    private var listener: GenericDialogListener? = null

    /**
     * Only a host activity that implements GenericDialogListener gets callbacks; otherwise
     * listener stays null and the buttons just dismiss the dialog.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is GenericDialogListener) {
            listener = context
        }
    }

    /**
     * Setup the animation used in the dialog
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after the dialog exists, so its window can take the enter and exit animation style.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    /**
     * Remove the title from the dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Window features must be requested before content is set, which is why this happens here
        // rather than in onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    /**
     * Holds the caller's tag so every callback can say which dialog fired it; it stays empty until
     * onCreateView reads it.
     */
    private var launchTheListener: String = ""

    /**
     * Here is where all the interaction magic gets into place
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
            R.layout.dialog_generic,
            container,
            false)

        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dialogs)

        // The argument keys are crossed in both places: show() stores the title under
        // ARG_DESC_TEXT and the description under ARG_TITLE_TEXT, so each text still lands in its
        // matching view.
        view.findViewById<AppCompatTextView>(R.id.txt_title_generic_dialog).text = arguments?.getString(ARG_DESC_TEXT)
        view.findViewById<AppCompatTextView>(R.id.txt_desc_generic_dialog).text = arguments?.getString(ARG_TITLE_TEXT)
        view.findViewById<AppCompatButton>(R.id.btn_right).text = arguments?.getString(ARG_BTN_RIGHT_TEXT)

        // The dialog is non-cancelable only when arguments exist and the flag is false; with no
        // arguments it stays cancelable and the close icon is shown.
        if(arguments != null && arguments?.getBoolean(ARG_CANCELABLE) == false) {
            isCancelable = false
            view.findViewById<AppCompatImageView>(R.id.btn_quit).visibility = View.GONE
        } else {
            isCancelable = true
            view.findViewById<AppCompatImageView>(R.id.btn_quit).visibility = View.VISIBLE
        }

        // Only an exactly empty string, which is show()'s default, hides the left button; any
        // other value shows it and zooms it in after the entrance delay.
        if (arguments?.getString(ARG_BTN_LEFT_TEXT) != "") {
            view.findViewById<AppCompatButton>(R.id.btn_left).text = arguments?.getString(ARG_BTN_LEFT_TEXT)
            // The button starts transparent so it stays hidden until the zoom animation begins.
            view.findViewById<AppCompatButton>(R.id.btn_left).alpha = 0f
            Flubber.with()
                .animation(Flubber.AnimationPreset.ZOOM_IN) // animation preset.
                .interpolator(Flubber.Curve.BZR_EASE_IN_OUT_CUBIC) // interpolator.
                .duration(200) // duration per cycle in ms.
                .delay(view.resources.getInteger(R.integer.delay_for_entrance).toLong())
                .createFor(view.findViewById<AppCompatButton>(R.id.btn_left))
                .start()
        } else {
            view.findViewById<AppCompatButton>(R.id.btn_left).visibility = View.GONE
        }

        // The top text uses the same empty-string rule as the left button.
        if (arguments?.getString(ARG_TOP_TEXT) != "") {
            view.findViewById<AppCompatTextView>(R.id.txt_top_title_generic_dialog).visibility = View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.txt_top_title_generic_dialog).text = arguments?.getString(ARG_TOP_TEXT)
        } else {
            view.findViewById<AppCompatTextView>(R.id.txt_top_title_generic_dialog).visibility = View.GONE
        }

        val idImage = arguments?.getInt(ARG_IMAGE)
        // A missing or zero image id keeps whatever icon the layout already defines.
        if (idImage != null && idImage != 0) {
            view.findViewById<AppCompatImageView>(R.id.imgIconDialog)
                .setImageResource(idImage)
        }

        // Falls back to an empty tag when arguments or the key are missing.
        launchTheListener = arguments?.getString(ARG_LAUNCH_THE_LISTENER, "") ?: ""

        view.findViewById<AppCompatButton>(R.id.btn_right).setOnClickListener {
            listener?.onGenericDialogRightClicked(launchTheListener)
            // dismiss() also triggers onDismiss, so a button click reaches the listener twice:
            // once as the click and once as the dismissal.
            dismiss()
        }

        view.findViewById<AppCompatButton>(R.id.btn_left).setOnClickListener {
            listener?.onGenericDialogLeftClicked(launchTheListener)
            dismiss()
        }

        // The close icon only dismisses, so the listener hears only onGenericDialogDismiss.
        view.findViewById<AppCompatImageView>(R.id.btn_quit).setOnClickListener {
            dismiss()
        }

        // The right button enters 100 ms after the left one; for example, if delay_for_entrance
        // were 300, the left button would start at 300 ms and the right at 400 ms.
        view.findViewById<AppCompatButton>(R.id.btn_right).alpha = 0f
        Flubber.with()
            .animation(Flubber.AnimationPreset.ZOOM_IN) // animation preset.
            .interpolator(Flubber.Curve.BZR_EASE_IN_OUT_CUBIC) // interpolator.
            .duration(200) // duration per cycle in ms.
            .delay((view.resources.getInteger(R.integer.delay_for_entrance) + 100).toLong())
            .createFor(view.findViewById<AppCompatButton>(R.id.btn_right))
            .start()

        // The icon wobbles in 1000 ms cycles, repeating with reversed direction, and starts
        // together with the left button.
        Flubber.with()
            .animation(Flubber.AnimationPreset.WOBBLE) // animation preset.
            .interpolator(Flubber.Curve.BZR_EASE_IN_OUT_CUBIC) // interpolator.
            .duration(1000) // duration per cycle in ms.
            .repeatCount(3) // adjusts the repeat count for the repeat mode.
            .repeatMode(ValueAnimator.REVERSE) // adjust the repeat mode.
            .delay(view.resources.getInteger(R.integer.delay_for_entrance).toLong())
            .createFor(view.findViewById(R.id.imgIconDialog))
            .start()

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // This fires on every dismissal, whether from a button, the close icon or a cancel, so
        // listeners should expect it after the click callbacks too.
        listener?.onGenericDialogDismiss(launchTheListener)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the fragment from holding on to a detached activity.
        listener = null
    }

    /**
     * Interface used to make possible to use options in the app
     */
    interface GenericDialogListener {
        /**
         * Each callback receives the launchTheListener tag given to show(), so one activity can
         * handle several dialogs.
         */
        fun onGenericDialogRightClicked(launchTheListener: String)
        fun onGenericDialogLeftClicked(launchTheListener: String)
        fun onGenericDialogDismiss(launchTheListener: String)
    }

    /**
     * This companion object allows the fragment to be created in different ways.
     */
    companion object {
        /**
         * These keys link show() to onCreateView, and both sides must use the same constant for
         * each value.
         */
        const val ARG_DESC_TEXT = "text"
        const val ARG_TITLE_TEXT = "title"
        const val ARG_BTN_RIGHT_TEXT = "btn_right"
        const val ARG_BTN_LEFT_TEXT = "btn_left"
        const val ARG_IMAGE = "arg_image"
        const val ARG_LAUNCH_THE_LISTENER = "launch_the_listener"
        const val ARG_TOP_TEXT = "ARG_TOP_TEXT"
        const val ARG_CANCELABLE = "ARG_CANCELABLE"

        /**
         * Reference used for the fragment
         */
        val TAG: String? = GenericDialog::class.qualifiedName

        /**
         * There are two different magic spells for the show(). This is the first one.
         * Here all the texts are provided as strings; missing ones default to empty strings.
         */
        fun show(
            activity: FragmentActivity,
            description: String,
            cancelable: Boolean,
            title: String = "",
            btnRightText: String = "",
            btnLeftText: String = "",
            launchTheListener: String = "",
            throwableError: Throwable? = null,
            textError: String? = null,
            image: Int = 0,
            topText: String = ""
        ) {
            // Everything the view needs travels in the arguments bundle, so it is still there when
            // the fragment is recreated.
            val dialog = GenericDialog()
            val args = Bundle()
            args.putString(
                ARG_DESC_TEXT,
                title
            )
            args.putString(
                ARG_TITLE_TEXT,
                description
            )
            args.putString(
                ARG_BTN_RIGHT_TEXT,
                btnRightText
            )
            args.putString(
                ARG_BTN_LEFT_TEXT,
                btnLeftText
            )
            args.putString(
                ARG_LAUNCH_THE_LISTENER, launchTheListener
            )
            args.putInt(
                ARG_IMAGE, image
            )
            args.putString(
                ARG_TOP_TEXT, topText
            )
            args.putBoolean(
                ARG_CANCELABLE, cancelable
            )
            dialog.arguments = args

            // The fragment is added under the literal tag "GenericDialog", and
            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state; any IllegalStateException that still occurs is reported instead of
            // thrown.
            try {
                val ft = activity.supportFragmentManager.beginTransaction()
                ft?.add(dialog,
                    "GenericDialog"
                )
                ft?.commitAllowingStateLoss()
            } catch (e: IllegalStateException) {
                crashReport(
                    e
                )
            }

            // Errors are reported after the dialog is queued, and for a throwable only its message
            // is sent.
            throwableError?.let { crashReport(it.message) }
            textError?.let { crashReport(it) }
        }

        /**
         * There are two different magic spells for the show(). This is the second one.
         * Here the texts are provided as string resource ids (0 meaning empty), which are
         * resolved and passed to the first one.
         */
        fun show(
            activity: FragmentActivity,
            description: Int,
            cancelable: Boolean,
            title: Int = 0,
            btnRightText: Int = 0,
            btnLeftText: Int = 0,
            launchTheListener: String = "",
            throwableError: Throwable? = null,
            textError: String? = null,
            image: Int = 0,
            topText: Int = 0
        ) {
            // An id of 0 stands for an empty string, which then hides the matching optional view;
            // the description has no such fallback and must be a real resource id.
            val titleString: String =
                if (title == 0) "" else activity.getString(
                    title
                )
            val btnRightString: String =
                if (btnRightText == 0) "" else activity.getString(
                    btnRightText
                )
            val btnLeftString: String =
                if (btnLeftText == 0) "" else activity.getString(
                    btnLeftText
                )
            val btnTopString: String =
                if (topText == 0) "" else activity.getString(
                    topText
                )
            val descString: String =
                activity.getString(
                    description
                )

            // Delegates to the string overload, so both entry points build their arguments the
            // same way.
            show(
                activity, descString, cancelable, titleString, btnRightString, btnLeftString,
                launchTheListener, throwableError, textError, image,
                btnTopString
            )
        }
    }
}
