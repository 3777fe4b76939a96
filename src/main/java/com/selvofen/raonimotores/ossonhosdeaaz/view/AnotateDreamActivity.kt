/*
 * Lets the user write down a dream with its date and time, keeps it in a local DreamRepository,
 * lists the stored dreams, and pulls interpretations from a server. onCreate reads the user's name
 * and email from shared preferences and prefills the date and time fields. If a network is up it
 * starts launchJson, which runs performTask and then parseResponse; otherwise it fills the list
 * with loadDreams. parseResponse copies interpreted results into the database by their keypub and
 * rebuilds the list, and tapping an item opens InterpretDreamDialog, whose onInterpret callback
 * writes fields back. Because loadDreams only appends, each caller clears the adapter first.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.selvofen.raonimotores.ossonhosdeaaz.R
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.Dream
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.Dream.YesNo
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.DreamRepository
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.HttpGetClient
import com.selvofen.raonimotores.ossonhosdeaaz.interpretdream.DreamsAdapter
import com.selvofen.raonimotores.ossonhosdeaaz.interpretdream.InterpretDreamDialog
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the click listener for its own interpret, refresh and close views, and as the listener
 * that receives InterpretDreamDialog's result.
 */
class AnotateDreamActivity : AppCompatActivity(), View.OnClickListener, InterpretDreamDialog.InterpretListener {

    /**
     * The toolbar's Up arrow behaves like the back button, and returning true marks the navigation
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private lateinit var timeEdit: EditText
    private lateinit var dreamEdit: EditText
    private lateinit var interpretButton: ImageView
    private lateinit var closeButton: TextView
    private lateinit var dateEdit: EditText
    /**
     * Set in onCreate to the first two letters of the default locale's language, and used only to
     * choose the order of the date fields.
     */
    private var language: String = "en"

    private lateinit var database: DreamRepository
    /**
     * These hold the text prefilled into the date and time fields; timeStamp is rebuilt again
     * whenever a dream is saved.
     */
    private var dateStamp: String = ""
    private var timeStamp: String = ""
    /**
     * These hold zero-padded date parts built in onCreate and joined into dateStamp.
     */
    private var day: String = ""
    private var month: String = ""
    private var year: String = ""

    private lateinit var preferences: SharedPreferences
    /**
     * Both are read in onCreate with fallback values, and later uses force them non-null with !!.
     */
    private var userName: String? = null
    private var userEmail: String? = null
    /**
     * Read from preferences on every access, so a stored override takes effect without restarting
     * the screen; the literal is used only when the key is absent.
     */
    private val url: String get() = preferences.getString("dreamsInterpretedsUrl",
            "https://www.dreamsapp.example/mobiles/ossonhosdeaaz/interpretations/dreamsinterpreteds.php")!!

    /**
     * Holds one string map per server entry, keyed by the JSON field names; parseResponse appends
     * to it and then reads the maps back to update the database.
     */
    private lateinit var dreams: ArrayList<HashMap<String, String>>
    private lateinit var interpretedArray: JSONArray
    private lateinit var progressBar: ProgressBar
    private lateinit var dreamsList: ListView
    /**
     * Holds the last result of listDreams; loadDreams copies each entry into the adapter.
     */
    private var dreamItems: ArrayList<Dream>? = null
    private lateinit var adapter: DreamsAdapter
    private lateinit var refreshButton: TextView
    /**
     * A SupervisorJob parent, so one failed fetch does not cancel the others, while cancelling it
     * stops every coroutine started by launchJson.
     */
    private val jsonJobs = SupervisorJob()

    /**
     * Hides the keyboard for the focused view, if there is one, and also sets the window to keep
     * the soft keyboard hidden.
     */
    private fun hideKeyboard(activity: AppCompatActivity) {
        val view = activity.currentFocus
        view?.let { v ->
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Runs in GlobalScope as a child of jsonJobs, which onDestroy cancels, so no answer reaches a
     * destroyed screen.
     */
    private fun launchJson(userEmail: String): Job {
        return GlobalScope.launch(jsonJobs) {
            performTask(userEmail)
        }
    }

    private fun showDialog(
            dreamId: String,
            dream: String,
            date: String,
            time: String,
            published: Boolean,
            interpreted: Boolean,
            related: String,
            interpretedDream: String
    ) {
        val ft = supportFragmentManager.beginTransaction()
        val newFragment = InterpretDreamDialog.newInstance(
                dreamId,
                userName!!,
                userEmail!!,
                dream,
                date,
                time,
                published,
                interpreted,
                related,
                interpretedDream
        )
        newFragment.show(ft, "dialog")
    }

    /**
     * Pads only single digits, so 7 becomes "07" and 12 stays "12"; values of 100 or more pass
     * through unchanged.
     */
    private fun padTwoDigits(num: Int): String {
        return StringBuilder()
            .append(if (num < 10) "0" else "")
            .append(num)
            .toString()
    }

    /**
     * Counts only Wi-Fi, cellular or Ethernet as usable on API 23 and above, and only Wi-Fi or
     * mobile on older versions; a missing ConnectivityManager gives false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                // getNetworkCapabilities can return null, for example when there is no active
                // network, and that case falls through to false.
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (networkCapabilities != null &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))
                    return true
            }
        } else {
            if (connectivityManager != null) {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null &&
                        (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI ||
                                activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE))
                    return true
            }
        }
        return false
    }

    /**
     * Appends the stored dreams to the adapter without clearing it, so callers clear the adapter
     * first or entries appear twice.
     */
    private fun loadDreams() {
        hideKeyboard(this)
        dreamItems = database.listDreams(1)
        for (myDream in dreamItems!!) {
            val dreamId = myDream.dreamId
            val theName = myDream.name
            val theEmail = myDream.email
            val theDream = myDream.dream
            val theDate = myDream.date
            val theTime = myDream.time
            // Each flag is turned back into a YesNo by its name, so a value whose name is not a
            // YesNo constant throws IllegalArgumentException.
            val thePending = YesNo.valueOf(myDream.pending.toString())
            val theRelated = myDream.related
            val theInterpreted = YesNo.valueOf(myDream.interpreted.toString())
            val theInterpretation = myDream.interpretation
            val theInterpretDate = myDream.interpretationDate
            val theConfirmed = YesNo.valueOf(myDream.confirmed.toString())
            val thePublished = YesNo.valueOf(myDream.published.toString())
            // Throws a NullPointerException if a stored dream has no published date.
            val thePublishedDate = myDream.publishedDate!!
            adapter.addItem(Dream(
                    dreamId,
                    theName,
                    theEmail,
                    theDream,
                    theDate,
                    theTime,
                    thePending,
                    theRelated,
                    theInterpreted,
                    theInterpretation,
                    theInterpretDate,
                    myDream.keyPub,
                    theConfirmed,
                    thePublished,
                    thePublishedDate
                    )
            )
        }
    }

    /**
     * Expects a JSON object whose "success" field is not "0" and whose "interpreteds" array holds
     * objects with ID, related, interpreted, interpretation, dateinter and keypub.
     */
    fun parseResponse( result: String) {
        progressBar.visibility = View.GONE
        try {
            val jsonObject = JSONObject(result)
            val success: String = jsonObject.getString("success")
            if (success != "0") {
                interpretedArray = jsonObject.getJSONArray("interpreteds")
                val len = interpretedArray.length()
                for (i in 0 until len) {
                    val d = interpretedArray.getJSONObject(i)
                    // Each get call throws JSONException when a key is missing or has the wrong
                    // type, which sends control to the catch block.
                    val dreamId: Int = d.getInt("ID")
                    val theRelated: String = d.getString("related")
                    val theInterpretedDream: String = d.getString("interpreted")
                    val theInterpretation: String = d.getString("interpretation")
                    val dateInterpreted: String = d.getString("dateinter")
                    val keyOfPub: String = d.getString("keypub")
                    val mapDream = HashMap<String, String>()
                    mapDream["ID"] = dreamId.toString()
                    mapDream["related"] = theRelated
                    mapDream["interpreted"] = theInterpretedDream
                    mapDream["interpretation"] = theInterpretation
                    mapDream["dateinter"] = dateInterpreted
                    mapDream["keypub"] = keyOfPub
                    dreams.add(mapDream)
                }
                // With no entries there is nothing to update, and the list is still rebuilt below.
                if (dreams.size <= 0) {
                    adapter.clear()
                } else {
                    // performTask calls this method on the main thread, and runOnUiThread runs its
                    // block at once there, so the database writes finish before the adapter is
                    // cleared and reloaded below.
                    runOnUiThread {
                        for (d in dreams) {
                            val related = d["related"]!!
                            val keyPub = d["keypub"]!!
                            val interpretedDream = d["interpreted"]!!
                            val theInterpretation = d["interpretation"]!!
                            val interpretationDate = d["dateinter"]!!
                            // Only entries marked "YES" are written, and they find their local row
                            // by matching keypub, not by ID.
                            if (interpretedDream == "YES") {
                                database.updateWhere(keyPub, "related", "keypub", related)
                                database.updateWhere(keyPub, "interpretation", "keypub", theInterpretation)
                                database.updateWhere(keyPub, "dateinter", "keypub", interpretationDate)
                                database.updateWhere(keyPub, "pending", "keypub", "NOT")
                                // For the same keypub, pending becomes "NOT" and interpreted
                                // becomes "YES", so loadDreams then reads those flags.
                                database.updateWhere(keyPub, "interpreted", "keypub", "YES")
                            }
                        }
                    }
                    adapter.clear()
                }
            } else {
                // A "0" success value means the server returned no interpretations, and the
                // locally stored list is still shown.
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.nodreams_found_text),
                    Toast.LENGTH_SHORT
                ).show()
                adapter.clear()
            }
            // Every path above clears the adapter before this call, so the list is rebuilt once
            // from the database.
            loadDreams()
        } catch (e: JSONException) {
            Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.someting_wrong_text),
                    Toast.LENGTH_SHORT
            ).show()
            adapter.clear()
            loadDreams()
            e.printStackTrace()
        }
    }

    /**
     * Converts the YesNo flags into booleans for the dialog, and only a flag equal to YES becomes
     * true.
     */
    fun openDreamDialog(dreamItem: Dream) {
        val dreamId: String = dreamItem.dreamId.toString()
        val theDream: String = dreamItem.dream
        val theDate: String = dreamItem.date
        val theTime: String = dreamItem.time
        val theInterpreted: Boolean = dreamItem.interpreted == YesNo.YES
        val thePublished: Boolean = dreamItem.published == YesNo.YES
        val theRelated: String = dreamItem.related
        val theInterpretedDream: String = dreamItem.interpretation
        showDialog(
                dreamId = dreamId,
                dream = theDream,
                date = theDate,
                time = theTime,
                published = thePublished,
                interpreted = theInterpreted,
                related = theRelated,
                interpretedDream = theInterpretedDream
        )
    }

    /**
     * Runs the HTTP request on a separate async coroutine, then switches to the main thread to
     * wait for it and parse the response.
     */
    private suspend fun performTask(userEmail: String) {
        var result = "0"
        val request = GlobalScope.async {
            val params = HashMap<String, String>()
            params["email"] = userEmail
            // Assigned inside the async block; once await returns, the new value is what
            // parseResponse receives.
            result = HttpGetClient.fetch(url, params)
        }
        // The response is handled on the main thread because it updates the views
        withContext(Dispatchers.Main) {
            request.await()
            if (request.isCompleted) {
                parseResponse(result)
            }
        }
    }

    /**
     * Called by InterpretDreamDialog; each string is forced non-null, so a null argument throws
     * before later fields are written.
     */
    override fun onInterpret(
        dreamid: Int,
        userName: String?,
        userEmail: String?,
        dreamKey: String?,
        interpdate: String?,
        success: String?,
        interpretation: String?
    ) {
        database.updateField(dreamid, "email", userEmail!!)
        database.updateField(dreamid, "name", userName!!)
        database.updateField(dreamid, "keypub", dreamKey!!)
        database.updateField(dreamid, "datepub", interpdate!!)
        database.updateField(dreamid, "published", success!!)
        // The interpretation argument is stored in the "related" column, and then the list is
        // rebuilt from the database.
        database.updateField(dreamid, "related", interpretation!!)
        adapter.clear()
        loadDreams()
    }

    /**
     * Decides the action by comparing the clicked view with the three stored views; any other view
     * is ignored.
     */
    override fun onClick(v: View) {
        if (v == interpretButton) {
            val nextId = database.nextId()
            // An empty dream text saves nothing and leaves the list untouched.
            if (dreamEdit.text.toString() != "") {
                val calendar = Calendar.getInstance()
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minute = calendar.get(Calendar.MINUTE)
                val second = calendar.get(Calendar.SECOND)
                timeStamp = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second)
                // Saves the contents of the date and time fields, which the user may have edited,
                // under the id from nextId.
                database.insertDream(nextId, dreamEdit.text.toString(), dateEdit.text.toString(), timeEdit.text.toString())
                dreamEdit.setText("")
                adapter.clear()
                loadDreams()
            }
        } else if (v == closeButton) {
            this.finish()
        } else if (v == refreshButton) {
            // Offline, refresh only reloads the local list; online, the list is rebuilt later,
            // when parseResponse runs.
            if (isNetworkAvailable()) {
                launchJson(userEmail!!)
            } else {
                adapter.clear()
                loadDreams()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anotations)
        // The database, preferences and adapter are set up before launchJson or loadDreams runs,
        // since both use them.
        database = DreamRepository(this)
        preferences = getSharedPreferences(
                packageName + ".general_settings",
                Context.MODE_PRIVATE
        )
        userName = preferences.getString("prefName", "none")
        userEmail = preferences.getString("prefEmail", "noemail@dreamsapp.example")
        language = Locale.getDefault().language.substring(0,2)
        val calendar = Calendar.getInstance()
        day = padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH))
        month = padTwoDigits(calendar.get(Calendar.MONTH) + 1)
        // A four-digit year never gets a leading zero, because padTwoDigits pads only values below
        // 10.
        year = padTwoDigits(calendar.get(Calendar.YEAR))
        timeStamp = padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(calendar.get(Calendar.MINUTE)) + ":" + padTwoDigits(calendar.get(Calendar.SECOND))

        // English, French and Italian use year-month-day, and Spanish and Portuguese use
        // day-month-year; any other language keeps the field's initial value.
        dateStamp = when (language) {
            "en" -> year + "-" + month + "-" + day
            "es" -> day + "-" + month + "-" + year
            "pt" -> day + "-" + month + "-" + year
            "fr" -> year + "-" + month + "-" + day
            "it" -> year + "-" + month + "-" + day
            else -> dateStamp
        }

        progressBar = findViewById(R.id.Pbar)
        dateEdit = findViewById(R.id.dateDreamEdit)
        dateEdit.setText(dateStamp)
        timeEdit = findViewById(R.id.timeDreamEdit)
        timeEdit.setText(timeStamp)
        dreamEdit = findViewById(R.id.edtYourDream)
        // The text and hint get the same fixed color, parsed from a hex string.
        dreamEdit.setTextColor(Color.parseColor("#cbcdfc"))
        dreamEdit.setHintTextColor(Color.parseColor("#cbcdfc"))
        dreamEdit.requestLayout()

        interpretButton = findViewById(R.id.btn_instointerpret)
        interpretButton.setOnClickListener(this)

        dreamsList = findViewById(R.id.dreamsList)
        dreamsList.adapter = null
        adapter = DreamsAdapter(applicationContext)
        dreams = ArrayList()
        // On startup the progress bar is shown only while a fetch runs, and parseResponse hides
        // it.
        if (isNetworkAvailable()) {
            progressBar.visibility = View.VISIBLE
            launchJson(userEmail!!)
        } else {
            loadDreams()
        }

        dreamsList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes the adapter's items, which are Dream objects added by
                // loadDreams.
                val clickedDream: Dream = adapter.getItem(position) as Dream
                openDreamDialog(clickedDream)
            }
        }
        // Items may already have been added to the adapter above; attaching it here makes the list
        // show them.
        dreamsList.setAdapter(adapter)

        refreshButton = findViewById(R.id.btnRefresh)
        refreshButton.setOnClickListener(this)
        closeButton = findViewById(R.id.btnClose)
        closeButton.setOnClickListener(this)

        hideKeyboard(this)

    }

    /**
     * Cancelling jsonJobs before the superclass call stops pending fetches, so parseResponse does
     * not run on a destroyed screen.
     */
    override fun onDestroy() {
        jsonJobs.cancel()
        super.onDestroy()
    }
}
