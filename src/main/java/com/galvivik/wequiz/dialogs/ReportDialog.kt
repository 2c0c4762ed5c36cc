package com.galvivik.wequiz.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.galvivik.wequiz.getCurrentLanguage
import com.galvivik.wequiz.R
import com.galvivik.wequiz.model.ReportData
import com.galvivik.wequiz.more.analiseAction

/**
 * Let the user report a word for many reasons, add a comment and send this report
 */
class ReportDialog : androidx.fragment.app.DialogFragment() {
    companion object {
        val TAG: String? = ReportDialog::class.qualifiedName

        const val ARG_REPORT_DATA = "ARG_REPORT_DATA"

        /**
         * View's clients should call this to show a dialog window
         *
         * @param activity The activity that launches this dialog. the activity should implement [ReportDialogListener] to receive the result
         * @param reportData If this dialog is launched by a level screen, the activity has to pass the information about the current level
         */
        fun show(activity: androidx.fragment.app.FragmentActivity, reportData: ReportData? = null) {
            val dialog = ReportDialog()

            //Save the level information to be reported, so we can use it for the communication dialog
            if(reportData != null){
                val args = Bundle()
                args.putParcelable(ARG_REPORT_DATA, reportData)
                dialog.arguments = args
            }

            try {
                val ft = activity.supportFragmentManager.beginTransaction()
                ft.add(dialog, "GenericDialog")
                // Lets the dialog be added even after the activity saved its state. In that case
                // it may be lost if the activity is recreated.
                ft.commitAllowingStateLoss()
            } catch (e: IllegalStateException) {
            }
        }
    }

    private var listener: ReportDialogListener? = null

    /**
     * Interface to communicate the result to the client activity
     */
    interface ReportDialogListener {
        /**
         * reported is true after a report is sent and false when the quit button closes the
         * dialog.
         */
        fun onReportDialogClose(reported: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is only set when the host activity implements ReportDialogListener.
        // Otherwise, results of both buttons are dropped.
        if (context is ReportDialogListener)
            listener = context
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window exists by this point, so the animation style can be applied to it.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature must be requested before the dialog gets its content, which happens
        // after onCreateDialog returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_report, container, false)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dialogs)

        // No arguments means this is the general menu report: only a comment and the game language
        // are sent, with no level fields.
        val reportData: ReportData? = this@ReportDialog.arguments?.getParcelable(ARG_REPORT_DATA)

        if (reportData == null) {
            //Report Menu

            //hide the radio buttons, the user only writes a comment
            view.findViewById<RadioGroup>(R.id.radioGroupReport).visibility = View.GONE

            view.findViewById<AppCompatButton>(R.id.btn_report).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //Send this report
                    analiseAction(activity!!,
                            "report menu",
                            "Comment: ${view.findViewById<EditText>(R.id.report_comment_edit).text}",
                            "language game: ${getCurrentLanguage(activity)}",
                            0,
                            hashMapOf("report_comment" to view.findViewById<EditText>(R.id.report_comment_edit).text.toString(),
                                    "report_language_game" to getCurrentLanguage(activity)))

                    //Finish this dialog and send the result to the client for final work
                    listener?.onReportDialogClose(true)
                    dismiss()
                }
            })

        } else {

            view.findViewById<RadioGroup>(R.id.radioGroupReport).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // Any checked id other than radioMatch or radioMisspelling maps to "Other".
                    if (checkedId == view.findViewById<RadioButton>(R.id.radioMatch).id)
                        reportData.report_type = "Word and image do not match"
                    else if (checkedId == view.findViewById<RadioButton>(R.id.radioMisspelling).id)
                        reportData.report_type = "Misspelling"
                    else
                        reportData.report_type = "Other"
                }
            })

            // Checking this button fires the listener registered just above, so report_type is
            // already "Word and image do not match" if the user sends without touching the radio
            // group. Keep the listener registration before this line.
            view.findViewById<RadioButton>(R.id.radioMatch).isChecked = true

            view.findViewById<AppCompatButton>(R.id.btn_report).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The comment and language are read at click time, so the sent report holds
                    // the final text, not what was typed when the dialog opened.
                    reportData.comment = view.findViewById<EditText>(R.id.report_comment_edit).text.toString()
                    reportData.language_game = getCurrentLanguage(activity)

                    val params = hashMapOf("report_comment" to reportData.comment,
                            "report_language_game" to reportData.language_game,
                            "report_level_id" to reportData.level_id,
                            "report_package_id" to reportData.package_id,
                            "report_type" to reportData.report_type,
                            "report_sublevel_id" to reportData.sublevel_id)

                    //Send this report
                    analiseAction(activity!!,
                            "report",
                            "report_level_id ${reportData.level_id}",
                            "report_sublevel_id: ${reportData.sublevel_id} report_type ${reportData.report_type}, language: ${reportData.language_game} Comment: ${reportData.comment}",
                            0,
                            params)

                    //Finish this dialog and send the result to the client for final work
                    listener?.onReportDialogClose(true)
                    dismiss()
                }
            })
        }

        view.findViewById<AppCompatImageView>(R.id.btn_report_quit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onReportDialogClose(false)
                dismiss()
            }
        })

        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps this fragment from holding the detached activity.
        listener = null
    }
}
