/*
 * Holds one menu entry's id, title and reference id as package-level fields.
 */
package com.JaltaVik.cloudradio;

public class MenuData {
    int Id;
    String Title;
    String ref_id;
}
