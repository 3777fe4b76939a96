/*
 * Builds HTML fragments of dream listings from a read-only database reached through
 * AssetDatabaseHelper. Table names end with the first two letters of the language code. Each
 * public method returns three strings in order: index letter, citation and HTML body. searchDreams
 * and searchTopics replace empty results with localized defaults loaded in the constructor, while
 * findByIndex returns whatever it found, even empty strings. loadTopicDreams supplies the
 * paragraphs for each topic the other methods render, and each call opens the database again.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.dreams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvofen.raonimotores.ossonhosdeaaz.R;
import com.selvofen.raonimotores.ossonhosdeaaz.database.AssetDatabaseHelper;

import java.util.ArrayList;

public final class DreamSearch {
  /**
   * The fallbacks are the first two items of the htmlTitleForgot array and the htmlDreamForgot
   * string.
   */
  private String title, citation, defaultDream;
  private Context context;

  public DreamSearch(Context context) {
    this.context = context;
    title = "";
    citation = "";
    defaultDream = "";
    title = context.getResources().getStringArray(R.array.htmlTitleForgot)[ 0 ];
    citation = context.getResources().getStringArray(R.array.htmlTitleForgot)[ 1 ];
    defaultDream = context.getResources().getString(R.string.htmlDreamForgot);
  }


  /**
   * Returns each dream of TOPIC as one tab-indented <p> line, in the order SQLite yields them. A
   * topic with no rows gives an empty list.
   */
  private ArrayList<String> loadTopicDreams(String LANG, String TOPIC) {
    ArrayList<String> dreams = new ArrayList<>();
    Cursor cursor;
    SQLiteDatabase db;
    db = (new AssetDatabaseHelper(context)).getReadableDatabase();
    cursor = db.query("vdreams_" + LANG, new String[]{"dreams"}, "topic = ?",
            new String[]{TOPIC}, null, null, null, null);
    // An empty result makes moveToFirst return false, which skips the do-while; otherwise the loop
    // would read a row that does not exist.
    if (cursor.moveToFirst()) do {
      dreams.add("\t\t<p>" + cursor.getString(cursor.getColumnIndex("dreams")) + "</p>\n");
    } while (cursor.moveToNext());
    cursor.close();
    return dreams;
  }

  // Returns index letter, citation and the HTML of every topic whose dreams contain the filter text.
  @SuppressLint("DefaultLocale")
  public final ArrayList<String> searchDreams(String LANG, String FILTER) {
    ArrayList<String> retval = new ArrayList<>();
    String html = "", vtable, previousTopic, sidx = "", scitation = "";
    String keyfilter;
    // LANG needs at least two characters, for example "pt_BR" becomes "pt". A shorter value throws
    // StringIndexOutOfBoundsException.
    LANG = LANG.substring(0, 2);
    SQLiteDatabase db;
    Cursor record;
    Cursor cursor;
    db = (new AssetDatabaseHelper(context)).getReadableDatabase();
    keyfilter = FILTER.toLowerCase();
    // An empty filter skips every query, so all three defaults are returned.
    if (!keyfilter.equals("")) {
      // The header row is chosen by the filter's first letter in upper case, for example "casa"
      // looks up "C".
      cursor = db.query("headers_" + LANG,
              new String[]{"idx", "citation"}, "idx = ?",
              new String[]{ keyfilter.substring(0, 1).toUpperCase() }, null, null, null, null);
      // A first letter with no header row leaves both empty, so they fall back below.
      if (cursor.moveToFirst()) {
        sidx = cursor.getString(cursor.getColumnIndex("idx"));
        scitation = cursor.getString(cursor.getColumnIndex("citation"));
      }
      cursor.close();
      vtable = "vdreams_" + LANG;
      // Matches any dream that contains the filter. Rows are sorted by topic, so all the rows of
      // one topic arrive together.
      record = db.query(vtable, new String[]{"topic", "title"}, "dreams LIKE ?",
              new String[]{"%" + keyfilter + "%"}, null, null, "topic ASC", null);
      previousTopic = "";
      while (record.moveToNext()) {
        String TOPIC = record.getString(record.getColumnIndexOrThrow("topic"));
        // Each topic is rendered once, even when several of its dreams match
        if (!previousTopic.equals(TOPIC)) {
          String TITLE = record.getString(record.getColumnIndexOrThrow("title"));
          html += "\t\t<div class='col-sm-8' id='tp_" + TOPIC + "'>\n";
          html += "\t\t\t<p class='titp'><b><em> - " + TITLE + "</em></b>.</p>\n";
          // The topic is rendered with all of its dreams, including those that do not contain the
          // filter.
          ArrayList<String> dreams = loadTopicDreams(LANG, TOPIC);
          for (String dream : dreams) { html += dream; }
          html += "\t\t\t</div> <!-- end div topic[tp_" + TOPIC + "] -->\n";
        }
        // Repeats are caught only because the rows arrive sorted.
        previousTopic = record.getString(record.getColumnIndexOrThrow("topic"));
      }
      record.close();
    }
    // Any empty part falls back to the default from the constructor.
    retval.add( sidx.equals("") ? title : sidx );
    retval.add( scitation.equals("") ? citation : scitation );
    retval.add( html.equals("") ? defaultDream : html );
    return retval;
  }

  /**
   * FILTER is used as given, with no lower-casing, and must equal idx exactly. For each header row
   * found, every topic whose code starts with that idx is appended. If no header matches, three
   * empty strings are returned with no defaults.
   */
  public final ArrayList<String> findByIndex(String LANG, String FILTER) {
    ArrayList<String> retval = new ArrayList<>();
    String html = "", sidx = "", scitation = "";
    String keyfilter;
    // Same rule as in searchDreams: LANG must have at least two characters.
    LANG = LANG.substring(0, 2);
    ArrayList<String> tmp;
    SQLiteDatabase db;
    Cursor record;
    Cursor record2;
    db = (new AssetDatabaseHelper(context)).getReadableDatabase();
    keyfilter = FILTER;
    record = db.query("headers_" + LANG,
            new String[]{"idx", "citation"}, "idx = ?",
            new String[]{keyfilter}, null, null, null, null);
    while (record.moveToNext()){
      sidx = record.getString(record.getColumnIndexOrThrow("idx"));
      scitation = record.getString(record.getColumnIndexOrThrow("citation"));
      // sidx is pasted into the LIKE pattern. With no ORDER BY, SQLite decides the topic order.
      record2 = db.query("topics_" + LANG,
              new String[]{"topic", "title"}, "topic LIKE '" + sidx + "%'",
              null, null, null, null, null);
        while (record2.moveToNext()) {
          String TOPIC = record2.getString(record2.getColumnIndexOrThrow("topic"));
          String TITLE = record2.getString(record2.getColumnIndexOrThrow("title"));
          html += "\t\t<div class='col-sm-8' id='tp_" + TOPIC + "'>\n";
          html += "\t\t\t<p class='titp'><b><em> - " + TITLE + "</em></b>.</p>\n";
          tmp = loadTopicDreams(LANG, TOPIC);
          for (String dream : tmp) {
            html += dream;
          }
          html += "\t\t\t</div> <!-- end div topic[tp_" + TOPIC + "] -->\n";
        }
        record2.close();
      }
    record.close();
    retval.add(sidx);
    retval.add(scitation);
    retval.add(html);
    return retval;
  }

  @SuppressLint("DefaultLocale")
  public final ArrayList<String> searchTopics(String LANG, String FILTER) {
    ArrayList<String> retval = new ArrayList<>();
    String html = "", sidx = "", scitation = "";
    LANG = LANG.substring(0, 2);
    ArrayList<String> tmp;
    SQLiteDatabase db;
    Cursor cursor;
    db = (new AssetDatabaseHelper(context)).getReadableDatabase();
    FILTER = FILTER.toLowerCase();
    if (!FILTER.equals("")) {
      cursor = db.query("headers_" + LANG, new String[]{"idx", "citation"}, "idx = ?",
              new String[]{FILTER.substring(0, 1).toUpperCase()}, null, null, null, null);
      if (cursor.moveToFirst()) {
        sidx = cursor.getString(cursor.getColumnIndexOrThrow("idx"));
        scitation = cursor.getString(cursor.getColumnIndexOrThrow("citation"));
      }
      cursor.close();
      cursor = db.query("topics_" + LANG, new String[]{"topic", "title"},
              "topic LIKE ?", new String[]{FILTER + "%"},
              null, null, "topic ASC", null);
      while (cursor.moveToNext()) {
        String TOPIC = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
        String TITLE = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        html += "\t\t<div class='col-sm-8' id='tp_" + TOPIC + "'>\n";
        html += "\t\t\t<p class='titp'><b><em> - " + TITLE + "</em></b>.</p>\n";
        tmp = loadTopicDreams(LANG, TOPIC);
        for (String dream : tmp) {
          html += dream;
        }
        html += "\t\t\t</div> <!-- end div topic[tp_" + TOPIC + "] -->\n";
      }
      cursor.close();
    }


    // Empty parts fall back to the constructor's defaults, as in searchDreams.
    retval.add(sidx.equals("") ? title : sidx);
    retval.add(scitation.equals("") ? citation : scitation);
    retval.add(html.equals("") ? defaultDream : html);
    return retval;
  }
}
