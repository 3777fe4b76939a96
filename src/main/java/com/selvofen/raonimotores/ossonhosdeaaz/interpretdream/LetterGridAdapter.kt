/*
 * Supplies the letters A to Z to a grid. The list is filled once during construction and never
 * changed afterwards, so the count is always 26 and each position doubles as its item id. Each
 * cell is inflated fresh, shows its letter and stores that letter as the view's tag.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.interpretdream

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.selvofen.raonimotores.ossonhosdeaaz.R

class LetterGridAdapter : BaseAdapter() {

    private val lettersList:MutableList<String> = mutableListOf()

    // Fills the grid with the letters A to Z
    private fun populateLetters() {
        for (letter in 'A'..'Z') {
            lettersList.add(letter.toString())
        }
    }

    override fun getCount(): Int {
        return lettersList.size
    }

    override fun getItem(position: Int): Any {
        return lettersList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // If parent is null, the cast of the null result to LayoutInflater throws.
        val inflater = parent?.context
                ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val gridCell = inflater.inflate(
                R.layout.screen_gridcell, parent, false)!!

        var textLetter = gridCell.findViewById(R.id.gridCell_tv) as TextView
        var letter = lettersList[position]

        textLetter.text = letter
        // The tag lets a click handler read the letter straight from the cell view.
        textLetter.tag = letter

        return gridCell
    }


    /**
     * Runs after lettersList is initialised, since it is declared after that property.
     */
    init {
        populateLetters()
    }

}
