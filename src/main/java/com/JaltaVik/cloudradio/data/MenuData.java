/*
 * Holds one menu entry's numeric id, title and reference id.
 */
package com.JaltaVik.cloudradio.data;

public class MenuData {
    public int Id;
    public String Title;
    public String ref_id;

}
