package com.JaltaVik.cloudradio;

/**
 * Plain holder for artist, song and lyric URL.
 */
public class LyricsV2
{
	public String Artist, Song, LyricUrl;

	/**
	 * Constructor of a lyric
	 * 
	 * @param _Artist
	 *            lyric Artist
	 * @param _Song
	 *            lyric song
	 * @param _LyricUrl
	 *            LyricUrl
	 */
	public LyricsV2(String _Artist, String _Song, String _LyricUrl)
	{

		Artist = _Artist;
		Song = _Song;
		LyricUrl = _LyricUrl;
	}
}
