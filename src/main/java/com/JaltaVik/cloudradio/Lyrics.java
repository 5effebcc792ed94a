package com.JaltaVik.cloudradio;

/**
 * Plain holder for one lyric entry. The constructor takes its arguments in a different order than
 * the fields are declared.
 */
public class Lyrics
{
	public String Artist, Song, LyricChecksum, SongUrl, TrackId, ArtistUrl, LyricId;

	/**
	 * Constructor of a lyric
	 * 
	 * @param _LyricChecksum
	 *            lyric checksum
	 * @param _TrackId
	 *            lyric trackId
	 * @param _LyricId
	 *            lyric LyricId
	 * @param _SongUrl
	 *            lyric SongUrl
	 * @param _ArtistUrl
	 *            lyric ArtistUrl
	 * @param _Artist
	 *            lyric Artist
	 * @param _Song
	 *            lyric Song
	 */
	public Lyrics(String _LyricChecksum, String _TrackId, String _LyricId, String _SongUrl, String _ArtistUrl, String _Artist, String _Song)
	{

		LyricChecksum = _LyricChecksum;
		TrackId = _TrackId;
		LyricId = _LyricId;
		SongUrl = _SongUrl;
		ArtistUrl = _ArtistUrl;
		Artist = _Artist;
		Song = _Song;

	}
}
