/*
 * Holds a genre id with a language, or an original genre name, and looks up drawable resources by
 * name.
 */
package com.JaltaVik.cloudradio.data;

import android.content.Context;
import android.util.Log;

public class Genre {
    public String genre_id;
    public String lang;
    int ImageId;
    public String Original_Genre;

    public Genre(String cname, String lang) {
        genre_id = cname;
        this.lang = lang;


    }


    public Genre(String original_genre, Context context) {
        Original_Genre = original_genre;
    }

    /**
     * Turns a genre name into a drawable-style name: "Classic Rock" becomes "classic_rock", while
     * the six decade names such as "80s" get a leading underscore instead and become "_80s".
     */
    private String GetDrawableString(String s) {
        String OutPutvalue;
        if (!s.equals("00s") && !s.equals("50s") && !s.equals("60s") && !s.equals("70s") && !s.equals("80s")&& !s.equals("90s")) {
            OutPutvalue = s.toString().toLowerCase().replace(" ", "_");
        }
        else{
            OutPutvalue = "_" + s;
            Log.i("GetDrawableString++++",s);
        }
        return OutPutvalue;
    }

    /**
     * Returns the resource id of the drawable with this name in the app's package, or 0 when no
     * such drawable exists.
     */
    public static int getDrawable(String name, Context context) {

        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


}
