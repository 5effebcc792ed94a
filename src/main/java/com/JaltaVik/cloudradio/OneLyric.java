/*
 * Holds eight public strings describing one lyric entry for a track. The constructor assigns each
 * from the argument in the same order, with no checks or derived values.
 */
package com.JaltaVik.cloudradio;

public class OneLyric {

	public String TrackChecksum;
	public String TrackId;
	public String LyricId;
	public String LyricSong;
	public String LyricArtist;
	public String LyricUrl;
	public String LyricCovertArtUrl;
	public String Lyric;
	
	public OneLyric(String _TrackChecksum, String _TrackId, String _LyricId,
			String _LyricSong, String _LyricArtist, String _LyricUrl,
			String _LyricCovertArtUrl, String _Lyric) {
		this.TrackChecksum=_TrackChecksum;
		this.TrackId=_TrackId;
		this.LyricId=_LyricId;
		this.LyricSong=_LyricSong;
		this.LyricArtist=_LyricArtist;
		this.LyricUrl=_LyricUrl;
		this.LyricCovertArtUrl=_LyricCovertArtUrl;
		this.Lyric=_Lyric;
	}

	
}
