package com.JaltaVik.cloudradio.recording;

import android.media.MediaMetadataRetriever;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The host's part: Robolectric's MediaMetadataRetriever has no embedded picture; this one reads the
 * ID3v2 picture of a file given by path, as the device's retriever does.
 */
@Implements(MediaMetadataRetriever.class)
public class EmbeddedPictureShadow extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        try {
            Mp3File mp3 = new Mp3File(path);
            return mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
