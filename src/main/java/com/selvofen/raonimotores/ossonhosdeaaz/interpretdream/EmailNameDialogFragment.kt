/*
 * A dialog that collects a name and an email address. onCreateDialog inflates the form and
 * attaches the send handler. When both fields pass the check, the hosting activity, which must
 * implement EmailAndNameListener, receives the values and the dialog closes. Otherwise the tap
 * does nothing and the dialog stays open.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.interpretdream

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selvofen.raonimotores.ossonhosdeaaz.R

class EmailNameDialogFragment : DialogFragment() {

    private var emailField:EditText ? = null
    private var nameField:EditText ? = null
    private var sendButton:TextView ? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the layout inflater
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        // Pass null as the parent view because its going in the dialog layout
        val view = inflater.inflate(R.layout.layout_fillemailandname, null)
        nameField = view.findViewById(R.id.kname)
        emailField = view.findViewById(R.id.kemail)
        sendButton = view.findViewById(R.id.btnsend)

        builder.setView(view)

        sendButton!!.setOnClickListener(View.OnClickListener {
            val isFilled = if (nameField!!.text.isNotEmpty() && emailField!!.text.isNotEmpty()) {
                emailField!!.text.toString().contains("@") && emailField!!.text.toString().contains(".")
            } else {
                false
            }
            // The cast throws if the host activity does not implement EmailAndNameListener.
            if (isFilled) {
                (activity as EmailAndNameListener).onEmailAndNameFilled(
                        nameField!!.text.toString(),
                        emailField!!.text.toString())
                this.dismiss()
            }
        })

        return builder.create()
    }

    /**
     * The host activity implements this to receive the validated name and email.
     */
    interface EmailAndNameListener {
        fun onEmailAndNameFilled(name:String, email:String)
    }
}
