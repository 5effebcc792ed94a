package com.JaltaVik.cloudradio.data;

import java.util.ArrayList;

/**
 * One section of the suggestion list: a header title and the stations shown under it.
 */
public class SectionDataModelGenre {
    private String headerTitle;
    private ArrayList<Station> allItemInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ArrayList<Station> getAllItemInSection() {
        return allItemInSection;
    }

    public void setAllItemInSection(ArrayList<Station> allItemInSection) {
        this.allItemInSection = allItemInSection;
    }
}
