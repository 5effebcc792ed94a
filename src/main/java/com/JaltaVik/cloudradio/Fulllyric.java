package com.JaltaVik.cloudradio;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Activities.BaseActivity;

/**
 * One lyric as AllLyrics sends it: artist, song and text from the extras named after the OneLyric
 * fields. The close icon ends the screen.
 */
public class Fulllyric extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout Container = findViewById(R.id.Container);
		getLayoutInflater().inflate(R.layout.fragment_lyrics_viewer, Container);

		((TextView) findViewById(R.id.Lyrics_artist)).setText(getIntent().getStringExtra("LyricArtist"));
		((TextView) findViewById(R.id.Lyrics_song)).setText(getIntent().getStringExtra("LyricSong"));
		((TextView) findViewById(R.id.Lyrics_data)).setText(getIntent().getStringExtra("Lyric"));
		findViewById(R.id.closeLyrics).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
