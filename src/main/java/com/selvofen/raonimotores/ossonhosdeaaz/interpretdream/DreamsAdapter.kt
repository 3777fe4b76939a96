/*
 * Backs a list of Dream records. Rows come from the in-memory items list, which addItem and clear
 * change before asking the view to redraw. getView inflates a new row on each call and fills in
 * the date, time and text. It derives the status labels and colours from the published and
 * interpreted flags. It also binds the confirmed checkbox so that toggling it stores the new value
 * through DreamRepository and redraws the list.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.interpretdream

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.selvofen.raonimotores.ossonhosdeaaz.R
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.Dream
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.Dream.YesNo
import com.selvofen.raonimotores.ossonhosdeaaz.dreams.DreamRepository

class DreamsAdapter(private val mContext: Context) : BaseAdapter() {

    private val items:ArrayList<Dream> = ArrayList()
    /**
     * Holds the row most recently built by getView; the shown code only writes it.
     */
    private var currentView: RelativeLayout? = null

    /**
     * Resolves a drawable by its resource name at runtime. From API 21 it uses the overload with a
     * null theme, and on older versions the single-argument form.
     */
    private fun loadDrawable(name:String): Drawable {
        val res = mContext.resources
        val resId = res.getIdentifier(name, "drawable", mContext.packageName)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            res.getDrawable(resId, null)
        } else {
            res.getDrawable(resId)
        }
    }

    fun addItem(item:Dream){
        items.add(item)
        notifyDataSetChanged()
    }
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new row is inflated on every call and the recycled view is not used, which is why the
     * ViewHolder lint warning is suppressed.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // Get view for row item
        val dream = getItem(position) as Dream

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView =
                inflater.inflate(R.layout.dreams_items, null) as RelativeLayout
        currentView = rowView

        var textDt = rowView.findViewById(R.id.datedreamText) as TextView
        var textTm = rowView.findViewById(R.id.timedreamText) as TextView
        var textDr = rowView.findViewById(R.id.youDreamText) as TextView
        var checkBoxPending = rowView.findViewById(R.id.sttPending) as CheckBox
        checkBoxPending.isClickable = false
        var textStatusInterpreted = rowView.findViewById(R.id.sttInterpreted) as TextView
        var switchConfirmation = rowView.findViewById(R.id.sttConfirmed) as CheckBox
        var textStatusPublished = rowView.findViewById(R.id.sttPublish) as TextView

        textDt.text = dream.date
        textTm.text = dream.time
        textDr.text = dream.dream

        var interpreted: YesNo? = dream.interpreted
        var published: YesNo? = dream.published
        val yes = Dream.YesNo.YES
        val no = Dream.YesNo.NOT
        // sent means published is YES. interpretedok also requires interpreted to be YES, so a
        // dream that is interpreted but unpublished counts as not interpreted here.
        val sent:Boolean = published == yes
        val interpretedok:Boolean = sent && interpreted == yes

        //-> Interpreted
        var interprtedText = mContext.resources.getString(R.string.interprtedText)

        // The interpreted label is used only when interpretedok holds; otherwise the sent label is
        // shown.
        var sentText:String = if (!interpretedok){
           mContext.resources.getString(R.string.sentText)
        } else {
            interprtedText
        }

        var btnsendtext = mContext.resources.getString(R.string.btnsendtext)

        var btnTextSent:String = if(!sent) {
            btnsendtext
        } else {
            mContext.resources.getString(R.string.sentText)
        }

        // When interpreted is NOT, the column shows the send state (btnsendtext or sentText). Any
        // other value, including null, shows sentText or interprtedText. For example, published
        // YES with interpreted NOT gives sentText.
        var columntxtsentText = if (interpreted == no) {
            "     $btnTextSent     "
        } else {
            "     $sentText     "
        }

        textStatusInterpreted.text = columntxtsentText

        // The background depends only on published: green when it is YES, orange otherwise.
        if (sent) {
            textStatusInterpreted.background = loadDrawable("background_color_green")
        } else {
            textStatusInterpreted.background = loadDrawable("background_color_orange")
        }

        //-> Published
        var publicyourdreamisinte = mContext.resources.getString(R.string.publicyourdreamisinte)
        var publicyourdreamtosend = mContext.resources.getString(R.string.publicyourdreamtosend)
        var publicyourdreamissent = mContext.resources.getString(R.string.publicyourdreamissent)

        var interpretedMsg:String = if (!interpretedok) {
            publicyourdreamissent
        } else {
            publicyourdreamisinte
        }

        var ok:String  = if (!sent) {
            publicyourdreamtosend
        } else {
            publicyourdreamissent
        }

        // This uses the same split as the interpreted column: NOT chooses by send state, and
        // anything else chooses by interpretedok.
        var publicyourdreamisinteText = if (interpreted == no) {
            " $ok"
        } else {
            " $interpretedMsg"
        }

        textStatusPublished.text = publicyourdreamisinteText

        // The text is green only when the dream is both published and interpreted.
        if (interpretedok) {
            textStatusPublished.setTextColor(Color.parseColor("#31e224"))
        } else {
            textStatusPublished.setTextColor(Color.parseColor("#e29324"))
        }

        checkBoxPending.requestLayout()
        textStatusInterpreted.requestLayout()
        switchConfirmation.requestLayout()
        textStatusPublished.requestLayout()

        //-> Confirmed
        // The stored state is set before the listener is attached, so binding a row writes nothing.
        switchConfirmation.isChecked = (dream.confirmed == yes)
        // Each toggle saves the confirmed flag as the enum's string form into the "confirmed"
        // field, keyed by dreamId, using a new repository each time. It then redraws, so the row
        // is rebuilt from the updated dream.
        switchConfirmation.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                dream.confirmed = YesNo.YES
            } else {
                dream.confirmed = YesNo.NOT
            }
            val mRepository = DreamRepository(mContext)
            mRepository.updateField(dream.dreamId, "confirmed", dream.confirmed.toString())
            notifyDataSetChanged()
        }

        //-> Sets the buttons according the status
        textStatusPublished.isEnabled = false
        checkBoxPending.isChecked = dream.pending == yes

        return rowView
    }

}
