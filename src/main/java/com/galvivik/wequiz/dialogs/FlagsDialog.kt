/*
 * Built only through show, which puts the ServerData into the fragment's arguments so it survives
 * re-creation. onCreateView reads the data back and fills a vertical list through FlagsAdapter.
 * The adapter's pick callback notifies the hosting activity when that activity implements
 * FlagsDialogListener, then dismisses.
 */
package com.galvivik.wequiz.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.wequiz.R
import com.galvivik.wequiz.model.ServerData

/**
 * Lists the server's languages; picking one stores it, tells the host and closes the dialog.
 */
class FlagsDialog : DialogFragment() {
    /**
     * Set in onAttach only when the host activity implements the interface, and cleared in
     * onDetach; while null, a pick just closes the dialog.
     */
    private var listener: FlagsDialogListener? = null

    interface FlagsDialogListener {
        fun onFlagDialogChanged()
    }

    companion object {
        const val ARG_SERVER_DATA = "ARG_SERVER_DATA"

        fun show(activity: FragmentActivity, serverData: ServerData) {
            val dialog = FlagsDialog()
            dialog.arguments = Bundle().apply { putParcelable(ARG_SERVER_DATA, serverData) }
            // commitAllowingStateLoss lets show run after the activity has saved its state, at the
            // cost that the dialog may be lost if that state is restored.
            activity.supportFragmentManager.beginTransaction().add(dialog, "FlagsDialog").commitAllowingStateLoss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FlagsDialogListener) listener = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before the dialog's content is set, which is why this
        // happens here and not in onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_flags, container, false)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dialogs)
        val serverData = requireArguments().getParcelable<ServerData>(ARG_SERVER_DATA)!!
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_flags)
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = FlagsAdapter(requireActivity(), serverData.languages_available) {
            listener?.onFlagDialogChanged()
            dismiss()
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
