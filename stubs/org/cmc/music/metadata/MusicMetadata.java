// Stand-in for org.cmc.music.metadata.MusicMetadata (MyID3 library, not served): the tag values read
// from a file or to be written to it; null means not set.
package org.cmc.music.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only artist, title, album, comment and pictures; MyID3's class carries more tag values,
 * such as year and genre.
 */
public class MusicMetadata {

    private final String name;
    private String artist;
    private String songTitle;
    private String album;
    private String comment;
    private final List<ImageData> pictures = new ArrayList<>();

    public MusicMetadata(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void addPicture(ImageData picture) {
        pictures.add(picture);
    }

    public List<ImageData> getPictures() {
        return pictures;
    }

    @Override
    public String toString() {
        return name + ": " + artist + " - " + songTitle;
    }
}
