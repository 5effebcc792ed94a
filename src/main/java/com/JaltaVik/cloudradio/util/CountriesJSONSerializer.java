/*
 * Saves a list of Country objects as one JSON array in an app-private file and reads such a file
 * back into a list. Each element is written with Country.toJson and rebuilt with the
 * Country(JSONObject) constructor.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.util.Log;

import com.JaltaVik.cloudradio.data.Country;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class CountriesJSONSerializer {

    private Context mContext;
    private String mFilename;

    public CountriesJSONSerializer(Context c, String f) {
        mContext = c;
        mFilename = f;
    }

    /**
     * Replaces the file's whole contents, since MODE_PRIVATE without append overwrites; an empty
     * list writes [].
     */
    public void SaveCountries(ArrayList<Country> countries) throws JSONException, IOException {

        JSONArray array = new JSONArray();
        for (Country c : countries)
            array.put(c.toJson());

        Writer writer = null;
        try {
            FileOutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Reads the file named by this parameter, which hides the field set in the constructor. A
     * missing file is logged and gives an empty list; content whose top value is not an array
     * fails the cast with ClassCastException.
     */
    public ArrayList<Country> LoadCountries(String mFilename) throws IOException, JSONException {

        ArrayList<Country> save = new ArrayList<>();

        BufferedReader reader = null;
        try {
            FileInputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line;
            // Lines are joined without separators, which the JSON tokenizer does not need between
            // tokens.
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }

            JSONArray array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < array.length(); i++) {
                save.add(new Country(array.getJSONObject(i)));
            }

        } catch (FileNotFoundException e) {
            Log.i("LoadCountries", e.getMessage());
        } finally {
            if (reader != null)
                reader.close();
        }

        return save;
    }
}
