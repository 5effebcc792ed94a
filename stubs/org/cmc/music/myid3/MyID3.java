// Stand-in for org.cmc.music.myid3.MyID3 (MyID3 library, not served): reads and writes ID3v2 tags of mp3
// files through mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {

    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3 = open(file);
        MusicMetadata clean = new MusicMetadata(file.getName());
        if (mp3.hasId3v2Tag()) {
            ID3v2 tag = mp3.getId3v2Tag();
            clean.setArtist(tag.getArtist());
            clean.setSongTitle(tag.getTitle());
            clean.setAlbum(tag.getAlbum());
            clean.setComment(tag.getComment());
        }
        return new MusicMetadataSet(clean);
    }

    /**
     * Writes the values set in meta into the file's ID3v2 tag (made if missing); the tag's other values,
     * which src was read from, stay. The first picture becomes the tag's picture.
     */
    public void update(File file, MusicMetadataSet src, MusicMetadata meta) throws IOException, ID3WriteException {
        Mp3File mp3 = open(file);
        ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        if (meta.getArtist() != null) {
            tag.setArtist(meta.getArtist());
        }
        if (meta.getSongTitle() != null) {
            tag.setTitle(meta.getSongTitle());
        }
        if (meta.getAlbum() != null) {
            tag.setAlbum(meta.getAlbum());
        }
        if (meta.getComment() != null) {
            tag.setComment(meta.getComment());
        }
        if (!meta.getPictures().isEmpty()) {
            ImageData picture = meta.getPictures().get(0);
            tag.setAlbumImage(picture.imageData, picture.mimeType, (byte) picture.pictureType, picture.description);
        }
        mp3.setId3v2Tag(tag);
        // mp3agic cannot save over the file it reads, so it writes a copy that then replaces the file.
        File tmp = new File(file.getPath() + ".id3tmp");
        try {
            mp3.save(tmp.getPath());
        } catch (NotSupportedException e) {
            tmp.delete();
            throw new ID3WriteException("cannot write the tag of " + file, e);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot replace " + file);
        }
    }

    private static Mp3File open(File file) throws IOException {
        try {
            return new Mp3File(file);
        } catch (BaseException e) {
            throw new IOException("not a readable mp3 file: " + file, e);
        }
    }
}
