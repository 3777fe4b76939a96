/*
 * Holds one stored dream: its id, author name and email, text, submission date and time, and its
 * interpretation and publishing state. The constructor sets every field, and setConfirmed is the
 * only way to change one afterwards. toString joins the fields with the platform line separator.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.dreams;

final public class Dream {
    /**
     * DreamRepository turns the stored text "YES" or "NOT" into these constants with valueOf, so
     * the constant names must match that text exactly.
     */
    public enum YesNo {
        YES, NOT
    }
    /**
     * Read once per instance and used only by toString.
     */
    final private String lineSeparator = System.getProperty("line.separator");
    private int dreamId;
    private String name;
    private String email;
    private String dream;
    private String date;
    private String time;
    private YesNo pending;
    private String related;
    private YesNo interpreted;
    private String interpretation;
    private String interpretationDate;
    private String keyPub;
    private YesNo confirmed;
    private YesNo published;
    private String publishedDate;

    /**
     * Arguments map by position: data becomes date, hora becomes time, dateinter becomes
     * interpretationDate and datepub becomes publishedDate. DreamRepository.listDreams passes its
     * columns in this same order.
     */
    public Dream(int id, String name, String email, String dream, String data, String hora,
           YesNo pending, String related, YesNo interpreted,
           String interpretation, String dateinter, String keypub, YesNo confirmed,
           YesNo published, String datepub){
        dreamId = id;
        this.name = name;
        this.email = email;
        this.dream = dream;
        date = data;
        time = hora;
        this.pending = pending;
        this.related = related;
        this.interpreted = interpreted;
        this.interpretation = interpretation;
        interpretationDate = dateinter;
        this.keyPub = keypub;
        this.confirmed = confirmed;
        this.published = published;
        publishedDate = datepub;
    }

    public final YesNo getConfirmed() {
        return confirmed;
    }

    public final String getDate() { return date;}

    public final String getKeyPub() {
        return keyPub;
    }

    public final String getInterpretationDate() {
        return interpretationDate;
    }

    public final String getPublishedDate() {
        return publishedDate;
    }

    public final String getDream() {
        return dream;
    }

    public final  String getEmail() {
        return email;
    }

    public final int getDreamId() {
        return dreamId;
    }

    public final String getInterpretation() {
        return interpretation;
    }

    public final YesNo getInterpreted() {
        return interpreted;
    }

    public final String getName() {
        return name;
    }

    public final YesNo getPending() {
        return pending;
    }

    public final YesNo getPublished() {
        return published;
    }

    public final String getRelated() {
        return related;
    }

    public final String getTime() {
        return time;
    }

    /**
     * Changes only this in-memory object; the code here writes nothing to the database.
     */
    public final void setConfirmed(YesNo confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public String toString() {
        // Date and time share one line, joined by a space. dreamId and related are left out, and a
        // null field prints as "null".
        return name + lineSeparator + email + lineSeparator + dream + lineSeparator +
               date + " " + time + lineSeparator +
                pending + lineSeparator + interpreted + lineSeparator +
               interpretation + lineSeparator + interpretationDate + lineSeparator +
               keyPub + lineSeparator + confirmed + lineSeparator +
               published + lineSeparator + publishedDate;
    }
}
