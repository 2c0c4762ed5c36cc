/*
 * Shows a settings dialog where the user can switch music and sound on or off, choose a difficulty
 * (except in normal mode), open a report dialog, or close. `show` packs the selected mode and
 * report data into the fragment's arguments, and `onCreateView` reads them back to decide whether
 * the difficulty controls appear and to wire every button. Music and sound flags are read and
 * written through `SharedPrefManager` on every click. The host is told about each toggle and about
 * dismissal through a listener, which is captured in `onAttach` and cleared in `onDetach`.
 */
package com.galvivik.wequiz.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.galvivik.wequiz.ConstantsGalvivik
import com.galvivik.wequiz.Controller
import com.galvivik.wequiz.R
import com.galvivik.wequiz.model.ReportData
import com.galvivik.wequiz.more.SharedPrefManager

class SettingsDialog : DialogFragment() {
    /**
     * Non-null only between `onAttach` and `onDetach`, and only when the host context implements
     * `SettingsDialogListener`; every call uses `?.`, so a host without the interface simply gets
     * no callbacks.
     */
    private var listener: SettingsDialogListener? = null

    companion object {
        val TAG = SettingsDialog::class.qualifiedName
        const val ARG_MODE_SELECTED_DATA = "ARG_MODE_SELECTED_DATA"
        const val ARG_REPORT_DATA = "ARG_REPORT_DATA"

        fun show(activity: FragmentActivity,
                    modeSelected:Int,
                    reportData: ReportData) {

            // The mode and report data go into the arguments `Bundle` rather than fields, so
            // `onCreateView` can read them from `arguments`.
            val dialog = SettingsDialog()
            val args = Bundle()
            args.putInt(ARG_MODE_SELECTED_DATA, modeSelected)
            args.putParcelable(ARG_REPORT_DATA, reportData)
            dialog.arguments = args

            // If beginning or committing the transaction throws `IllegalStateException`, the
            // exception is caught and the dialog just does not appear; the fragment is added under
            // the tag "GenericDialog", not `TAG`.
            try {
                val ft = activity.supportFragmentManager.beginTransaction()
                ft?.add(dialog, "GenericDialog")
                ft?.commitAllowingStateLoss()
            }catch (e: IllegalStateException){

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SettingsDialogListener)
            this.listener = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window animation is set here, after `onCreateDialog` has built the dialog, so
        // `dialog?.window` refers to the created window.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before the dialog's content is set, which is why the
        // title bar is removed here and not in `onCreateView`.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.dialog_settings, container, false)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dialogs)

        // If `arguments` is null, this is null and the `else` branch below runs, showing the
        // difficulty controls.
        val modeSelectedData = arguments?.getInt(ARG_MODE_SELECTED_DATA)
        val reportData = arguments?.getParcelable<ReportData>(ARG_REPORT_DATA)

        if (modeSelectedData!=null && modeSelectedData==ConstantsGalvivik.MODE_SELECTED_NORMAL){
            view.findViewById<RadioGroup>(R.id.radioGroupSettings).visibility = RadioGroup.GONE
            view.findViewById<AppCompatTextView>(R.id.txt_difficulty_dialog_settings).visibility =
                AppCompatTextView.GONE
        }else{
            // `activity!!` throws if the fragment is not attached. Inside the callback the
            // checked-change listener is installed before the initial check below, so checking the
            // stored button also fires it and writes the same difficulty back to `user`.
            Controller.getUserData(activity!!) { user ->
                view.findViewById<RadioGroup>(R.id.radioGroupSettings)
                    .setOnCheckedChangeListener { _, checkedId ->
                        when (checkedId) {
                            // Ids are matched in order: `radioEasy` gives `DIFFICULTY_EASY`,
                            // `radioNormal` gives `DIFFICULTY_NORMAL`, and any other checked id
                            // (including `radioHard`) gives `DIFFICULTY_HARD`.
                            view.findViewById<RadioButton>(R.id.radioEasy).id -> user.difficultySelected = ConstantsGalvivik.DIFFICULTY_EASY
                            view.findViewById<RadioButton>(R.id.radioNormal).id -> user.difficultySelected = ConstantsGalvivik.DIFFICULTY_NORMAL
                            else -> user.difficultySelected = ConstantsGalvivik.DIFFICULTY_HARD
                        }
                    }

                // If `difficultySelected` matches none of the three constants, no radio button is
                // checked.
                when (user.difficultySelected) {
                    ConstantsGalvivik.DIFFICULTY_EASY -> view.findViewById<RadioButton>(R.id.radioEasy).isChecked = true
                    ConstantsGalvivik.DIFFICULTY_NORMAL -> view.findViewById<RadioButton>(R.id.radioNormal).isChecked = true
                    ConstantsGalvivik.DIFFICULTY_HARD -> view.findViewById<RadioButton>(R.id.radioHard).isChecked = true
                }
            }
        }

        view.findViewById<AppCompatImageView>(R.id.img_report_settings_dialog).setOnClickListener {
            // `reportData` may be null here and is passed on unchanged.
            activity?.let { ReportDialog.show(it, reportData) }
        }

        view.findViewById<AppCompatImageView>(R.id.btn_settings_quit).setOnClickListener {
            dismiss()
        }

        setSound(view)

        return view
    }

    /**
     * Runs for every dismissal, whether from the quit button or otherwise, so the host hears
     * `onSettingsDialogClose` in each case.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onSettingsDialogClose()
    }

    /**
     * Each click reads the current flag from a new `SharedPrefManager`, stores its opposite, swaps
     * the icon, then notifies the listener. For example, with `musicOn` true, a click stores
     * false, shows `ic_music_off` and calls `onSettingsDialogChangeMusic`.
     */
    private fun setSound(view: View){
                view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).setOnClickListener {
                    if (view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).context.let{ context -> SharedPrefManager(context).musicOn }){
                        view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).context.let{ context -> SharedPrefManager(context).musicOn = false}
                        view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).setImageResource(R.drawable.ic_music_off)
                    }
                    else{
                        view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).context.let{ context -> SharedPrefManager(context).musicOn = true}
                        view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).setImageResource(R.drawable.ic_music_on)
                    }
                    listener?.onSettingsDialogChangeMusic()
                }
                // Sets the icon once at creation to match the stored flag, so it is correct before
                // any click.
                if (view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).context.let{ context -> SharedPrefManager(context).musicOn })
                    view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).setImageResource(R.drawable.ic_music_on)
                else
                    view.findViewById<AppCompatImageView>(R.id.img_music_settings_dialog).setImageResource(R.drawable.ic_music_off)

                // Same toggle pattern as music, applied to `soundOn` and ending with
                // `onSettingsDialogChangeSound`.
                view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).setOnClickListener {
                    if (view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).context.let{context -> SharedPrefManager(context).soundOn }){
                        view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).context.let{ context ->  SharedPrefManager(context).soundOn = false}
                        view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).setImageResource(R.drawable.ic_sound_off)
                    }
                    else{
                        view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).context.let{ context ->  SharedPrefManager(context).soundOn = true}
                        view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).setImageResource(R.drawable.ic_sound_on)
                    }
                    listener?.onSettingsDialogChangeSound()
                }
                        // Initial sound icon, chosen from the stored `soundOn` flag.
                        if (view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).context.let{ context ->  SharedPrefManager(context).soundOn })
                    view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).setImageResource(R.drawable.ic_sound_on)
                else
                    view.findViewById<AppCompatImageView>(R.id.img_sound_settings_dialog).setImageResource(R.drawable.ic_sound_off)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops callbacks from reaching a host that is no longer attached.
        this.listener = null
    }

    /**
     * Implemented by the hosting activity to react to closing and to music or sound changes; the
     * dialog does not say how the host uses these events.
     */
    interface SettingsDialogListener {
        fun onSettingsDialogClose()
        fun onSettingsDialogChangeMusic()
        fun onSettingsDialogChangeSound()
    }
}
