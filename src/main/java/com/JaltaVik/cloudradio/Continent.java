/*
 * Holds one continent grid entry: a drawable id and its name.
 */
package com.JaltaVik.cloudradio;

class Continent {
    int ImageId;
    String ContinentName;

    public Continent(int _ImageId, String _ContientName) {
        ImageId = _ImageId;
        ContinentName = _ContientName;
    }
}
