// Stand-in for org.cmc.music.metadata.MusicMetadataSet (MyID3 library, not served): what MyID3.read found.
package org.cmc.music.metadata;

public class MusicMetadataSet {

    /** The values of the file's ID3v2 tag; all null when the file has none. */
    public final MusicMetadata id3v2Clean;

    public MusicMetadataSet(MusicMetadata id3v2Clean) {
        this.id3v2Clean = id3v2Clean;
    }
}
