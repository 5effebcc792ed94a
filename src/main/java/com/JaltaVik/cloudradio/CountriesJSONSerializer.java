/*
 * Stores lists of Country objects as one JSON array in app-private storage and reads them back.
 * SaveCountries writes to the file name given to the constructor, while LoadCountries reads the
 * file named by its argument, so a round trip only matches when the caller passes that same name.
 * A missing file is logged and yields an empty list instead of an exception. Other I/O or JSON
 * errors propagate to the caller.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class CountriesJSONSerializer {
    private Context mContext;
    private String mFilename;

    public CountriesJSONSerializer(Context context, String Filename)
    {
        mContext=context;
        mFilename=Filename;
    }

    public void SaveCountries(ArrayList<Country> Countries) throws JSONException,IOException
    {
        JSONArray jsonArray =new JSONArray();
        for(Country c :Countries)
            jsonArray.put(c.toJson());
        Writer writer = null;
        try
        {
            // MODE_PRIVATE creates or overwrites the file, and the whole array is written as a
            // single string.
            OutputStream out=mContext.openFileOutput(mFilename,mContext.MODE_PRIVATE);
            writer=new OutputStreamWriter(out);
            writer.write(jsonArray.toString());
        }
        finally {
            // The writer is null only if openFileOutput threw before it was created. Closing it
            // also flushes and closes the underlying stream.
            if(writer!=null)
                writer.close();
        }
    }

    public ArrayList<Country> LoadCountries(String Continent) throws IOException,JSONException
    {
        ArrayList<Country> Countries = new ArrayList<Country>();
        BufferedReader reader=null;
        try
        {
            InputStream in=mContext.openFileInput(Continent);
            reader=new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String Line=null;
            // Line breaks are dropped while joining, which JSON tolerates because they are only
            // whitespace between tokens.
            while ((Line=reader.readLine())!=null)
                jsonString.append(Line);
            // The cast throws ClassCastException if the top-level value is not an array, for
            // example a single object.
            JSONArray jsonArray=(JSONArray) new JSONTokener(jsonString.toString()).nextValue();
            for (int i=0;i<jsonArray.length();i++)
                Countries.add(new Country(jsonArray.getJSONObject(i)));
        }
        catch (FileNotFoundException e)
        {
            // The file does not exist yet, so the empty list built above is returned.
            Log.i("LoadCountries",e.getMessage());
        }
        finally
        {
            if(reader!=null)
                reader.close();
        }
        return Countries;
    }
}
