/*
 * Pairs a language id with its display name.
 */
package com.JaltaVik.cloudradio.data;

public class Langs {
    public String lang_id;
    public String lang_name;

    public Langs(String lang_id, String lang_name) {
        this.lang_id = lang_id;
        this.lang_name = lang_name;
    }
}
