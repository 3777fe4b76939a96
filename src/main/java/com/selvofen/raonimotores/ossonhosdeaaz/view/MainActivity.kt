/*
 * Shows dream search results in a WebView by filling one HTML template and loading it against the
 * app's asset folder. The find, search and clear buttons and the letter grid each start a
 * coroutine: it disables the controls, runs a DreamSearch query and formats the template on the IO
 * dispatcher, then displays the page on Main and turns the controls back on. onCreate must run
 * first because it sets every lateinit field, and onStart shows the default page each time the
 * activity becomes visible. Opening annotations requires a stored name and email; if they are
 * missing, a dialog collects them and its callback saves them. In the page, network links stay in
 * the WebView and all other links go to an ACTION_VIEW intent.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

import com.selvofen.raonimotores.ossonhosdeaaz.R
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.DreamSearch
import com.selvofen.raonimotores.ossonhosdeaaz.interpretdream.EmailNameDialogFragment
import com.selvofen.raonimotores.ossonhosdeaaz.interpretdream.LetterGridAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

class MainActivity : AppCompatActivity(), View.OnClickListener, EmailNameDialogFragment.EmailAndNameListener {
	
	//strings
	private var pageHtml = ""
	/**
	 * Six %s slots, filled in order: lang attribute, index heading, index title, dream items,
	 * footer, extra scripts. ${'$'} writes a literal $ for jQuery, since a bare $ in a Kotlin raw
	 * string starts a template. A literal % added here would be read by String.format as a format
	 * specifier. The script hides the footer while the page scrolls and shows it again 10 seconds
	 * after the last scroll event.
	 */
	private val htmlTemplate = """<!DOCTYPE html>
<html lang='%s'>
	<head>
		<title>Os Sonhos de A a Z</title>
		<meta name='viewport' content='width=device-width, initial-scale=1.0'
		charset='utf-8'>
		<link rel='stylesheet' href='../bootstrap/css/bootstrap.min.css'>
		<script src='../bootstrap/jquery-3.4.1.min.js'></script>
		<script src='../bootstrap/js/bootstrap.min.js'></script>
		<link href='../bootstrap/css/bootstrap.min.css' rel='stylesheet'>
		<link href='main.css' rel='stylesheet'>
	</head>
	<body>
		<div id='back-in'>
			<div id='back'>
				<img src='images/bg.jpg' alt=''/>
			</div>
		</div>
		<input type='hidden' id='control' value='control'/>
		<div id='site'>
			<div class='container-fluid' id='index'>
				<div class='row col-sm-12' id='lindex'>
					<p><strong>%s</strong></p> <!-- **** index ****-->
					<p><strong>%s</strong></p> <!-- **** index title **** -->
				</div>
			</div>
			<div class='container' id='page-wrap'>
				<!-- **** items list **** -->
			<div class='row dream' id='dream'>				%s			</div><!-- end div dream -->
			</div><!-- end div container-->
			<div class='footer' id='footer'>
				<p class='pfooter'>%s</p>
			</div><!-- end div footer-->
			<input type='hidden' id='control-msg' value='control'/>
		%s <!-- ************* eventuais scripts ************* -->
		</div>
<script>
	var scrolling;
	${'$'}(window).scroll(function() {
		clearTimeout(scrolling);
		${'$'}('#footer').hide();
		scrolling = setTimeout(function(){${'$'}('#footer').show();},10000);
	})</script>
	</body>
</html>"""
	/**
	 * Indexed by grid position, so position 0 gives "A" and position 25 gives "Z". The grid's item
	 * order must match this array, and any position above 25 would throw.
	 */
	private val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z")
	private lateinit var htmlTitles: Array<String>
	private lateinit var dreamSearch: DreamSearch
	
	/**
	 * Runs on the main dispatcher and is cancelled in onDestroy, which stops pending searches from
	 * reaching views after the activity is gone.
	 */
	private val scope = MainScope()
	private lateinit var language: String
	private lateinit var findButton: ImageView
	private lateinit var searchButton: ImageView
	private lateinit var clearButton: ImageView
	private lateinit var dreamInput: EditText
	private lateinit var advertisesView: TextView
	private lateinit var helpAdvertisesView: TextView
	private lateinit var helpAnnotationView: TextView
	private lateinit var anotationsView: TextView
	
	
	private fun showNameDialog() {
		val fm = supportFragmentManager
		EmailNameDialogFragment().show(fm, "fillemailandname")
	}
	
	/**
	 * mode 0 calls searchTopics, 1 calls searchDreams and any other value calls findByIndex. The
	 * controls and the FAB are disabled before the work starts and are re-enabled only by
	 * displayHtml.
	 */
	private fun launchDreamTask(mode: Int, text: String) : Job {
		return scope.launch(Dispatchers.Main) {
			val fab: FloatingActionButton = findViewById(R.id.fab)
			fab.visibility = View.GONE
			findButton.isEnabled = false
			searchButton.isEnabled = false
			clearButton.isEnabled = false
			dreamInput.isEnabled = false
			performTask(mode, text)
		}
	}
	
	/**
	 * Hides the keyboard through the focused view's window token, if any view has focus. It also
	 * sets the soft input mode so the keyboard stays hidden when the window regains focus.
	 */
	private fun hideKeyboard(activity: AppCompatActivity) {
		val view: View? = activity.currentFocus
		view?.let {
			val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
		}
		activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
	}
	
	private fun openAnnotations() {
		val anotateIntent = Intent(this, AnotateDreamActivity::class.java)
		anotateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		startActivity(anotateIntent)
	}
	
	
	/**
	 * The base URL lets relative links in the template, such as main.css and ../bootstrap, resolve
	 * inside assets/html. The last argument is the history URL. The progress overlay is hidden,
	 * and the controls are restored after loading.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private fun displayHtml(html: String) {
		val progressbar: FrameLayout = findViewById(R.id.progressbar)
		progressbar.visibility = View.GONE
		val dreamView: WebView = findViewById(R.id.dreamView)
		dreamView.webViewClient = DreamWebViewClient()

		val webSettings = dreamView.settings
	    webSettings.javaScriptEnabled = true

		findViewById<WebView>(R.id.dreamView).loadDataWithBaseURL(
				"file:///android_asset/html/", html, "text/html", "UTF-8",
				"file:///android_asset/html/iamdreamwhat.html")
		
		hideKeyboard(this)
		val fab: FloatingActionButton = findViewById(R.id.fab)
		fab.visibility = View.VISIBLE
		findButton.isEnabled = true
		searchButton.isEnabled = true
		clearButton.isEnabled = true
		dreamInput.isEnabled = true
	}
	
	/**
	 * result must hold at least three strings: result[0] and result[1] fill the two headings and
	 * result[2] the items body. The footer comes from resources and the script slot stays empty.
	 */
	private suspend fun performTask(mode: Int, text: String) {
		val post = withContext(Dispatchers.IO) {
			val result =
					when (mode) {
						0 -> dreamSearch.searchTopics(language, text)
						1 -> dreamSearch.searchDreams(language, text)
						else -> dreamSearch.findByIndex(language, text)
					}
			String.format(
					htmlTemplate, language, result[0], result[1], result[2],
					resources.getString(R.string.FOOTER), "")
		}
		// Switching back to Main is required because displayHtml touches views.
		withContext(Dispatchers.Main) {
			displayHtml(post)
		}
	}
	
	/*
	EmailAndNameListener interface
	 */
	override fun onEmailAndNameFilled(name: String, email: String) {
		// Uses the same preferences file that onClick reads when it checks whether annotations may
		// open.
		val sharedPrefs = getSharedPreferences(packageName + ".general_settings", Context.MODE_PRIVATE)
		with (sharedPrefs.edit()) {
			putString("prefName", name)
			putString("prefEmail", email)
			apply()
		}
		openAnnotations()
	}
	
	/*
	OnClickListener interface
	 */
	
	override fun onClick(view: View) {
		
		// Each branch is a separate if, but a given view matches at most one of them.
		if (view == findButton) {
			val text = dreamInput.text.toString()
			val progressbar: FrameLayout = findViewById(R.id.progressbar)
			progressbar.visibility = View.VISIBLE
			launchDreamTask(0, text)
		}
		if (view == searchButton) {
			val text = dreamInput.text.toString()
			val progressbar: FrameLayout = findViewById(R.id.progressbar)
			progressbar.visibility = View.VISIBLE
			launchDreamTask(1, text)
		}
		// Clear empties the input and then reruns a mode 1 search with an empty string, so the
		// page shows whatever DreamSearch returns for no text.
		if (view == clearButton) {
			dreamInput.text?.clear()
			val progressbar: FrameLayout = findViewById(R.id.progressbar)
			progressbar.visibility = View.VISIBLE
			launchDreamTask(1, "")
		}
		// advertisesView and helpAdvertisesView both open HelpAdvertises.
		if (view === advertisesView) {
			val helpAdvertisesIntent = Intent(this, HelpAdvertises::class.java)
			helpAdvertisesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			startActivity(helpAdvertisesIntent)
		}
		if (view === helpAdvertisesView) {
			val helpAdvertisesIntent = Intent(this, HelpAdvertises::class.java)
			helpAdvertisesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			startActivity(helpAdvertisesIntent)
		}
		if (view === helpAnnotationView) {
			val helpIntent = Intent(this, HelpActivity::class.java)
			helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			startActivity(helpIntent)
		}

		if (view === anotationsView) {
			val sharedPreferences = getSharedPreferences("$packageName.general_settings", Context.MODE_PRIVATE)
			val prefName = sharedPreferences.getString("prefName", "none")
			val prefEmail = sharedPreferences.getString("prefEmail", "noemail@mail.example")
			// The defaults act as markers for "never set": if either value is missing, the dialog
			// asks for both. If the stored values happen to equal these markers, the dialog is
			// shown as well.
			if (prefName.equals("none") || prefEmail.equals("noemail@mail.example"))
				showNameDialog()
			else openAnnotations()
		}
	}
	
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		// Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this)
		
		val currentLocale = Locale.getDefault()
		language = currentLocale.language
		dreamSearch = DreamSearch(this)
		// Must hold at least two entries, because indexes 0 and 1 fill the headings of the default
		// page.
		htmlTitles = resources.getStringArray(R.array.htmlTitleForgot)
		// Built once here and shown by onStart; it carries the "forgot" text and no search result.
		pageHtml = String.format(
				htmlTemplate,
				language,
				htmlTitles[0],
				htmlTitles[1],
				resources.getString(R.string.htmlDreamForgot),
				resources.getString(R.string.FOOTER), "")
		
		findButton = findViewById(R.id.btn_find)
		findButton.setOnClickListener(this)
		searchButton = findViewById(R.id.btn_search)
		searchButton.setOnClickListener(this)
		clearButton = findViewById(R.id.btn_clear)
		clearButton.setOnClickListener(this)
		advertisesView = findViewById(R.id.advertises)
		advertisesView.setOnClickListener(this)
		helpAdvertisesView = findViewById(R.id.help_advertises)
		helpAdvertisesView.setOnClickListener(this)
		helpAnnotationView = findViewById(R.id.help_anotations)
		helpAnnotationView.setOnClickListener(this)
		anotationsView = findViewById(R.id.anotations)
		anotationsView.setOnClickListener(this)
		dreamInput = findViewById(R.id.find_dream)
		
		val adapter= LetterGridAdapter()
		// Hides the letter index and looks up dreams by the chosen letter in mode 2.
		val clickListener = AdapterView.OnItemClickListener { parent, view, pos, id ->
			val text = letters[pos]
			val layout = findViewById<LinearLayout>(R.id.layoutIndex)
			layout.visibility = View.GONE
			launchDreamTask(2, text)
		}
		val  gridView: GridView = findViewById(R.id.gridViewIndex)
		gridView.adapter = adapter
		gridView.onItemClickListener = clickListener
		
		// The FAB toggles the letter index. When it opens the index, it also schedules a hide 4000
		// ms later.
		findViewById<FloatingActionButton>(R.id.fab)
				.setOnClickListener {
					val layoutindex = findViewById<LinearLayout>(R.id.layoutIndex)
					if (layoutindex!!.visibility == View.GONE) {
						findViewById<LinearLayout>(R.id.layoutIndex).visibility = View.VISIBLE
						DelayHelper.postDelayed(4000) { layoutindex.visibility = View.GONE }
					} else
						layoutindex.visibility = View.GONE
				}
		// Keeps the keyboard closed at startup even if the input field takes focus.
		hideKeyboard(this)
		
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// Cancels any running search coroutine, so performTask never calls displayHtml after
		// destroy.
		scope.cancel()
    
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	override fun onStart() {
		super.onStart()
		// Runs on every start, so coming back from help or annotations replaces any search result
		// with the default page.
		displayHtml(pageHtml)
	}
	
	/**
	 * Each call creates a Handler on the main looper, so process runs on the UI thread. No token
	 * is kept, so a posted task cannot be cancelled.
	 */
	class DelayHelper {
		companion object {
			
			fun postDelayed(delay: Long, process: () -> Unit) {
				Handler(Looper.getMainLooper()).postDelayed({ process() }, delay)
			}
		}
	}
	
	/**
	 * Returning false lets the WebView load http/https links itself. Any other scheme goes to an
	 * ACTION_VIEW intent, and returning true stops the WebView from loading it. If no app can
	 * handle the intent, a toast is shown instead.
	 */
	inner class DreamWebViewClient : WebViewClient() {
		override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
			val url = request?.url.toString()
			if (URLUtil.isNetworkUrl(url))
				return false
			try {
				val intent = Intent()
				intent.action = Intent.ACTION_VIEW
				intent.data = Uri.parse(url)
				startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				Toast.makeText(this@MainActivity, "Appropriate app not found",
						Toast.LENGTH_LONG).show()
				Log.e("AndroidRide", e.toString())
			}
			return true
		}
		
		/**
		 * Overload for older platform levels that pass the URL as a string. It follows the same
		 * rules as the overload above but does not log the failure.
		 */
		@SuppressWarnings("deprecation")
		override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
			if (URLUtil.isNetworkUrl(url)) {
				return false
			}
			
			try {
				val intent = Intent()
				intent.action = Intent.ACTION_VIEW
				intent.data = Uri.parse(url)
				startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				Toast.makeText(this@MainActivity, "Appropriate app not found",
						Toast.LENGTH_LONG).show()
			}
			return true
		}
	}
}
