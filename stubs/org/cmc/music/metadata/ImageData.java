// Stand-in for org.cmc.music.metadata.ImageData (MyID3 library, not served): a picture to put in a tag.
package org.cmc.music.metadata;

public class ImageData {

    public final byte[] imageData;
    public final String mimeType;
    public final String description;
    public final int pictureType;

    public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
    }
}
