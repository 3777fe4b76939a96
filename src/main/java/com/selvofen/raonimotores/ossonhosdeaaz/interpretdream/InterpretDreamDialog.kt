/*
 * Shows one dream in a dialog with its date and the interpreter's name and email. Depending on the
 * published and interpreted flags, it either lets the user type an interpretation or shows stored
 * text read-only. newInstance packs the values into a Bundle, onCreate unpacks them, onAttach
 * keeps the context and host listener, and onCreateDialog inflates the layout and wires the
 * buttons. Sending builds a date for the device language and a key from id, date and time. A
 * coroutine then hands the fields to HttpGetClient.fetch and, on the main thread, reports to the
 * listener and dismisses.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.interpretdream

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selvofen.raonimotores.ossonhosdeaaz.R
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.DreamRepository
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.HttpGetClient
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InterpretDreamDialog : DialogFragment() {

    private lateinit var mContext: Context
    private var listener: InterpretListener? = null
    /**
     * Root of the inflated layout, set in onCreateDialog; every view lookup goes through it.
     */
    private var window: View? = null

    private var dreamId: String? = null
    private var interpreterName: String? = null
    private var interpreterEmail: String? = null
    private var dreamText: String? = null
    private var dreamDate: String? = null
    private var dreamTime: String? = null
    private var relatedDream: String? = null
    private var interpretationText: String? = null

    /**
     * Both titles are loaded from string resources in onCreate and used in onCreateDialog to label
     * the text area.
     */
    private var interpretationTitle: String = ""
    private var relatedTitle: String = ""
    private var published: Boolean = false
    private var interpreted: Boolean = false

    /**
     * Assigned in onCreateDialog, so submitInterpretation and performTask must only run after the
     * dialog is built.
     */
    private lateinit var mProgressbar: ProgressBar
    private var dreamView: TextView? = null
    private var dateView: TextView? = null
    private var sendButton: TextView? = null

    // Container Activity must implement this interface
    interface InterpretListener {
        /**
         * Called once per successful send from performTask; id is the numeric form of the dream id
         * and success is the fixed "YES".
         */
        fun onInterpret(id: Int, name: String?, email: String?,
                        keypub: String?, interpdate: String?, success: String?, interpretation: String?)
    }

    companion object Factory {

        /**
         * Each key written here must match the one read back in onCreate; a mismatch leaves the
         * field null and later !! uses throw.
         */
        fun newInstance(id: String, name: String, email: String, dream: String,
                        dateDream: String, timeDream: String,
                        published: Boolean, interpreted: Boolean,
                        related: String, interpretation: String): InterpretDreamDialog {

            val fragment = InterpretDreamDialog()
            val b = Bundle()

            b.putString("ID", id)
            b.putString("name", name)
            b.putString("email", email)
            b.putString("dream", dream)
            b.putString("datedream", dateDream)
            b.putString("timedream", timeDream)
            b.putBoolean("published", published)
            b.putBoolean("interpreted", interpreted)
            b.putString("related", related)
            b.putString("interpretation", interpretation)

            fragment.arguments = b

            return fragment
        }
    }

    /**
     * Pads values up to 9 with one leading zero, e.g. 7 gives "07"; 12 and the year 2024 pass
     * through as "12" and "2024".
     */
    private fun digdate(value: Int) : String
    {
        return if(value <= 9) "0$value" else "$value"
    }

    private fun launchJson(id: String, name: String, email: String, dream: String,
                            datedream: String, timedream: String,
                            keypub: String, interpdate: String, interpretation: String) : Job
    {
        // Passed unchanged through performTask to the listener; the fetch result never changes it.
        val querySuccess = "YES"

        // Runs performTask in GlobalScope on the default dispatcher, so the network call stays off
        // the main thread.
        return GlobalScope.launch {
            performTask(id, name, email, dream, datedream, timedream,
                           keypub, interpdate, querySuccess, interpretation)
        }
    }

    //Send the interpretation
    private fun submitInterpretation(interpname: String, interpemail: String, interptext: String) {

        // Current date in the default time zone; only day, month and year are used.
        val ca = Calendar.getInstance()
        val day = digdate(ca.get(Calendar.DAY_OF_MONTH))
        // Calendar.MONTH is zero-based, so March (2) becomes "03".
        val month = digdate(ca.get(Calendar.MONTH) + 1)
        val year = digdate(ca.get(Calendar.YEAR))

        // pt and es give day-month-year and it, fr and en give year-month-day, e.g. 5 March 2024
        // gives "05-03-2024" or "2024-03-05".
        val ptDate = String.format(Locale.getDefault(), "%s-%s-%s", day, month, year)
        val enDate = String.format(Locale.getDefault(), "%s-%s-%s", year, month, day)
        val esDate = String.format(Locale.getDefault(), "%s-%s-%s", day, month, year)
        val itDate = String.format(Locale.getDefault(), "%s-%s-%s", year, month, day)
        val frDate = String.format(Locale.getDefault(), "%s-%s-%s", year, month, day)
        var interpdate = ""

        val default = Locale.getDefault()
        val DefaultSystemLanguage = default.language
        // Only the first two letters of the language code are compared.
        val LanguageSelected = DefaultSystemLanguage.substring(0, 2)

        when (LanguageSelected) {
            "pt" -> interpdate = ptDate
            "es" -> interpdate = esDate
            "it" -> interpdate = itDate
            "fr" -> interpdate = frDate
            "en" -> interpdate = enDate
            else -> {
                // Other languages send an empty interpretation date.
                interpdate = ""
            }
        }

        // @var dreamdate
        val formattedDreamdate = dreamDate!!.replace("-", "")

        // @var dreamtime
        var dr = dreamTime!!.split(":")
        // dreamTime must have three numeric parts separated by colons, e.g. "9:5:0" becomes
        // "090500"; fewer parts or non-digits throw here.
        val dreamhour = digdate(Integer.parseInt(dr[0]))
        val dreamminutes = digdate(Integer.parseInt(dr[1]))
        val dreamseconds = digdate(Integer.parseInt(dr[2]))
        val formattedDreamtime = String.format(Locale.getDefault(), "%s%s%s", dreamhour, dreamminutes, dreamseconds)

        // E.g. id "42", date "2024-03-05", time "09:05:00" gives "42_20240305_090500".
        val keypub = "${dreamId}_${formattedDreamdate}_${formattedDreamtime}"

        // Shown and disabled until performTask hides the bar and re-enables the button after the
        // request.
        mProgressbar.visibility = View.VISIBLE
        sendButton!!.isEnabled = false

        // The !! here throw if the matching argument was missing from the Bundle.
        launchJson(dreamId!!, interpname, interpemail, dreamText!!,
                    dreamDate!!, dreamTime!!, keypub, interpdate, interptext)

    }

    //Close the current dialog
    fun dismissDialog() {
        // Shared by the close button and by performTask after a completed send.
        dismiss()
    }

    //Do the task
    private suspend fun performTask(id: String, name: String, email: String, dream: String,
                                    datedream: String, timedream: String,
                                    keypub: String, interpdate: String, success: String, interpretation: String)
    {
        // The map is built inside the async block, and the fetch result is awaited only for
        // completion, never read.
        val request = GlobalScope.async {

            val map = HashMap<String, String>()

            map["ID"] = id
            map["name"] = name
            map["email"] = email
            map["dream"] = dream
            map["datedream"] = datedream
            map["timedream"] = timedream
            // The "related" key carries the typed interpretation text, not relatedDream.
            map["related"] = interpretation
            map["keypub"] = keypub

            // The URL is read from the "<package>.general_settings" preferences under
            // dreamsToInterpretUrl, with a fixed default when the key is absent.
            HttpGetClient.fetch(
                mContext.getSharedPreferences(mContext.packageName + ".general_settings", Context.MODE_PRIVATE)
                    .getString("dreamsToInterpretUrl",
                        "https://www.dreams-host.example/mobiles/ossonhosdeaaz/interpretations/dreamstointerpret.php")!!,
                map
            )
        }

        // When the request is complete, display the result in the UI
        withContext(Dispatchers.Main) {

            // Suspends until the fetch finishes; if it throws, await rethrows and the code below,
            // including the listener call, never runs.
            request.await()
            // Check that the request has completed
            if (request.isCompleted) {

                mProgressbar.visibility = View.GONE
                // Throws NumberFormatException if the dream id is not a decimal integer.
                val nId = Integer.valueOf(id)
                // listener was set in onAttach; the values sent are the same ones used for the
                // request.
                listener!!.onInterpret(nId, name, email, keypub, interpdate, success, interpretation)
                //Re-enable the interpretation button
                sendButton!!.isEnabled = true
                //Close the current dialog
                dismissDialog()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val repository = DreamRepository(mContext)
    } // end of onActivityCreated

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // A host that does not implement InterpretListener fails here with a clearer message,
        // before the dialog is shown.
        try {
            listener = context as InterpretListener?
        } catch (e: ClassCastException) {
            // The context doesn't implement our interface, throw exception
            throw ClassCastException("$activity must implement InterpretListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built without the Bundle from newInstance.
        dreamId = requireArguments().getString("ID")
        interpreterName = requireArguments().getString("name")
        interpreterEmail = requireArguments().getString("email")
        dreamText = requireArguments().getString("dream")
        dreamDate = requireArguments().getString("datedream")
        dreamTime = requireArguments().getString("timedream")
        published = requireArguments().getBoolean("published")
        interpreted = requireArguments().getBoolean("interpreted")
        relatedDream = requireArguments().getString("related")
        interpretationText = requireArguments().getString("interpretation")
        // Frameless style with the app's DialogTheme, applied before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
        interpretationTitle = getString(R.string.interpretation_dream_title_text)
        relatedTitle = getString(R.string.related_dream_title_text)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Inflated with no parent because AlertDialog attaches it later, which is why the lint
        // warning is suppressed.
        window = requireActivity().layoutInflater.inflate(R.layout.layout_interpretdream, null)

        mProgressbar = window!!.findViewById(R.id.Pbar)
        dateView = window!!.findViewById<TextView>(R.id.datepubItView)
        dateView!!.text = dreamDate
        dreamView = window!!.findViewById<TextView>(R.id.qDreamText)
        dreamView!!.text = dreamText

        val interpName = window!!.findViewById<TextView>(R.id.interName)
        interpName.text = interpreterName
        val interpEmail = window!!.findViewById<TextView>(R.id.interEmail)
        interpEmail.text = interpreterEmail

        val interpText = window!!.findViewById<EditText>(R.id.edtInterpretation)
        val nestedScroll = window!!.findViewById<ScrollView>(R.id.scvInterpretation)
        val interpretationView = window!!.findViewById<TextView>(R.id.tvwInterpretation)
        val titleRelatedDream = window!!.findViewById<TextView>(R.id.rlateddream_title)
        sendButton = window!!.findViewById<TextView>(R.id.btnSendToInterpret)

        // The three branches cover every flag combination. Unpublished allows editing whatever
        // interpreted says. Published but not interpreted shows relatedDream read-only. Published
        // and interpreted shows interpretationText.
        when {
            //dream not published
            published == false -> {
                sendButton!!.isEnabled = true
                interpText.visibility = View.VISIBLE
                nestedScroll.visibility = View.GONE
                titleRelatedDream.text = relatedTitle
            }
            //dream published, not interpreted
            interpreted == false && published == true -> {
                sendButton!!.isEnabled = false
                interpText.visibility = View.GONE
                nestedScroll.visibility = View.VISIBLE
                interpretationView.text = relatedDream
                titleRelatedDream.text = interpretationTitle
            }
            //dream published, interpreted
            interpreted == true && published == true -> {
                sendButton!!.isEnabled = false
                interpText.visibility = View.GONE
                nestedScroll.visibility = View.VISIBLE
                interpretationView.text = interpretationText
                titleRelatedDream.text = interpretationTitle
            }
        }

        sendButton!!.setOnClickListener {
            // Only a completely empty field is rejected; whitespace alone still gets sent.
            if (interpText.text.toString() != "") {
                submitInterpretation(interpName.text.toString(), interpEmail.text.toString(), interpText.text.toString())
            } else {
                Toast.makeText(mContext, getString(R.string.nameandemail_empty_text), Toast.LENGTH_LONG).show()
            }
        }

        //Closing dialog
        val closeInterpret = window!!.findViewById<TextView>(R.id.btnCloseInterpret)

        closeInterpret.setOnClickListener { dismissDialog() }

        // The builder adds no buttons of its own, so closing relies on the close view or the usual
        // cancel gestures.
        val alert = AlertDialog.Builder(mContext)
        alert.setView(window)
        return alert.create()
    }
}
