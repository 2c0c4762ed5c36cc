/*
 * Shows a congratulations dialog that cannot be cancelled. It is launched through the companion
 * `show`, which puts only non-blank texts into the arguments and adds the fragment with
 * `commitAllowingStateLoss`. `onAttach` takes the host as the listener if it implements
 * `CongratsDialogListener`, and `onDetach` clears it. `onCreateView` uses the arguments to choose
 * between the stars line and the generic description. Both buttons notify the listener before
 * dismissing.
 */
package com.galvivik.wequiz.dialogs

import android.app.Dialog
import android.content.Context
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
import com.galvivik.wequiz.animView
import com.galvivik.wequiz.flubber.Flubber

class CongratsDialog: DialogFragment() {

    /**
     * This is null when the host activity does not implement the interface. The button handlers
     * then just dismiss.
     */
    private var listener: CongratsDialogListener? = null

    interface CongratsDialogListener {
        fun onCongratsDialogClose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CongratsDialogListener) {
            listener = context
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By this point the dialog's window exists. The style set here supplies the window's enter
        // and exit animations.
        val window = dialog?.window
        window?.attributes?.windowAnimations =
            R.style.DialogAnimation
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // `requestFeature` must run before content is added to the window, so it is called here
        // before the view is created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not dismiss the dialog. The two buttons close it, and
        // they tell the listener first.
        this.isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_congrats, container, false)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dialogs)
        val subText = arguments?.getString(ARG_SUBTEXT_DATA)
        val starsText = arguments?.getString(ARG_STARSTEXT_DATA)
        // `show` drops blank values, so `starsText` is null whenever `stars` was blank. For
        // example, `show(activity, "Well done")` takes the else branch.
        if (starsText != null) {
            // `INVISIBLE` keeps the description's space in the layout, while the unused stars text
            // in the else branch is `GONE` and takes no space.
            root.findViewById<AppCompatTextView>(R.id.txt_desc_generic_dialog).visibility = View.INVISIBLE
            root.findViewById<AppCompatTextView>(R.id.txt_stars_congrats).visibility = View.VISIBLE
            root.findViewById<AppCompatTextView>(R.id.txt_stars_congrats).text = starsText
        } else {
            root.findViewById<AppCompatTextView>(R.id.txt_desc_generic_dialog).visibility = View.VISIBLE
            root.findViewById<AppCompatTextView>(R.id.txt_stars_congrats).visibility = View.GONE
        }
        // This runs in both branches. A blank `subText` was never stored, so null is set and the
        // description shows no text.
        root.findViewById<AppCompatTextView>(R.id.txt_desc_generic_dialog).text = subText
        animView(
            Flubber.AnimationPreset.MORPH,
            Flubber.Curve.BZR_EASE_IN_OUT_SINE,
            1500,
            root.findViewById<AppCompatImageView>(R.id.imgIconDialogCompleted),
            1000,
            -1,
            1
        )
        // The quit image and the close button behave the same way.
        root.findViewById<AppCompatImageView>(R.id.btn_completed_quit).setOnClickListener {
            listener?.onCongratsDialogClose()
            dismiss()
        }
        root.findViewById<AppCompatButton>(R.id.btn_completed_close).setOnClickListener {
            listener?.onCongratsDialogClose()
            dismiss()
        }
        return root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    companion object {
        const val ARG_SUBTEXT_DATA = "ARG_SUBTEXT_DATA"
        const val ARG_STARSTEXT_DATA = "ARG_STARSTEXT_DATA"
        val TAG = CongratsDialog::class.qualifiedName

        fun show(activity: FragmentActivity, subText: String = "", stars: String = ""){
            val dialog = CongratsDialog()
            val args = Bundle()
            if (!subText.isBlank()) {
                args.putString(ARG_SUBTEXT_DATA, subText)
            }
            if (!stars.isBlank()) {
                args.putString(ARG_STARSTEXT_DATA, stars)
            }
            dialog.arguments = args
            // The existing comment describes the catch. `commitAllowingStateLoss` still allows the
            // add after the activity has saved its state, although the dialog may then be lost on
            // restore.
            try {
                activity.supportFragmentManager.beginTransaction()?.apply {
                    add(dialog, "GenericDialog")
                }?.commitAllowingStateLoss()
            } catch (e: IllegalStateException){
                // the dialog is simply not shown
            }

        }
    }
}
