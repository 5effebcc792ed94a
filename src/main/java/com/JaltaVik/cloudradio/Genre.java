/*
 * Holds either a genre id and language or an original name, and maps genre names to drawable
 * resource ids by first building a resource-style name.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.util.Log;

import junit.framework.Assert;

public class Genre {
	String genre_id;
	String lang;
	int ImageId;
	String Original_Genre;

	public Genre(String _genre_id,  String _lang) {
		super();
		genre_id = _genre_id;
		lang = _lang;
	}

	/**
	 * Sets only Original_Genre; genre_id and lang stay null.
	 */
	public Genre(String _Genre_name, Context context) {
		Original_Genre = _Genre_name;

	}

	// Decade genres get a leading underscore, since drawable names cannot start with a digit
	private String GetDrawableString(String S) {
		String Temp = S;
		if (S.equals("00s") || S.equals("50s") || S.equals("60s")
				|| S.equals("70s") || S.equals("80s") || S.equals("90s")) {
			Temp = "_" + S;
			Log.i("GetDrawableString++++", S);

		}
		else {
			// Other names are lowercased with spaces turned into underscores, so "Hard Rock" gives
			// "hard_rock".
			Temp = S.toString().toLowerCase().replace(" ", "_");
		}
		return Temp;

	}
	
	/**
	 * Returns 0 when no drawable has that name; a null argument fails an assertion and throws.
	 */
	public static int getDrawable(String name, Context context) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);

		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

}
