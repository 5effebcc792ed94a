/*
 * Resolves a radio URL to a playable stream address, or "-1" when none is found. FileParser runs
 * AsynFileParser in the background and blocks until it returns. The task reads up to about 3000
 * characters from the URL and returns one of three things: the URL itself, the first reachable
 * link from an ASX body or a .pls/.m3u playlist, or "-1". A body line reading ICY 200 OK accepts
 * the URL at once; otherwise a URL is accepted only when getResponseCode reports HTTP 200.
 */
package com.JaltaVik.cloudradio;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
	
	/**
	 * Shared with the inner task, which assigns it and closes it in its finally block.
	 */
	private BufferedReader reader = null;
	String Result;
	public String FileParser(String url)
	{
		try
		{
			 AsynFileParser FileParser = new AsynFileParser(); 
			 // get() waits for the background task, so this returns only after every network check
			 // is done. On failure it returns "-1".
			 Result = FileParser.execute(url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Result = "-1";
		} catch (ExecutionException e) {
			e.printStackTrace();
			Result = "-1";
		}

		return Result;
		
	}
	
	/**
	 * Scans the ASX text for href values and returns the first one that answers with HTTP 200, or
	 * "-1" if none does.
	 */
	private static String GetAsxLinks(String SourceCodeAsString)
    {



        // Matches href, optional spaces, =, optional spaces, then a quoted value without
        // whitespace; matching ignores case.
        String pattern = "href[ ]?+=[ ]?+\"([\\S]+)\"";


        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(SourceCodeAsString);

        while (m.find())
        {
            String Str = m.group();

            Str = Str.replaceFirst("(?i)href", "");
            Str = Str.replaceFirst("[ ]*=[ ]*", "");
            Str = Str.replace("\"", "");

            try {
                // A malformed or unreachable candidate is logged and skipped; the scan goes on to
                // the next match.
                int responseCode=getResponseCode(Str);
                if (responseCode==200)
                {
                    return Str;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        return "-1";

    }

	private static String GetHttpLinks(String SourceCodeAsString) {

		String pattern = "https?://\\S+[^\\s\"]";


		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(SourceCodeAsString);

		while (m.find())
		{
			String Str = m.group();

			try {
                int responseCode=getResponseCode(Str);

                if (responseCode==200)
                {
                    return Str;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

		}



		return "-1";
	}
	
	class AsynFileParser extends AsyncTask<String, Void,String>
	{


		@Override
		protected String doInBackground(String... params) {

			String content="-1";

			// Only the first parameter is used.
			String urlstring = params[0];
			urlstring=urlstring.trim();
			Log.i("FROM PARSER==>",""+urlstring);
			URLConnection urlConnection;
			try {
				urlConnection = new URL(urlstring).openConnection();
			} catch (MalformedURLException e) {
				return "-1";
			} catch (IOException e) {
				return "-1";
			}
			try {


				// read the stream until it ends or holds more than 3000 characters
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line + "\n");
					Log.i("FROM PARSER",""+line + "\n");

					// A line of ICY 200 OK means the server answered with the stream itself, so
					// the URL is returned without any other check; the finally block still closes
					// the reader.
					if (line.toLowerCase().trim().equals("icy 200 ok"))
					{
						content = urlstring;
						return content;
					}



					if (builder.length()>3000)
					{
						break;
					}


				}

				content=builder.toString();
				content = content.trim();
				String lowerContent = content.toLowerCase();

				// This takes the first four characters of the trimmed body. A body shorter than
				// four characters makes subSequence throw, and the catch below turns that into
				// "-1".
				String AsxFile = lowerContent.subSequence(0, 4).toString();      //ASX FILE

				String PLS = ".pls";																//PLS FILE // if the link is .pls file
				String M3U = ".m3u";

				if (AsxFile.equals("<asx"))
				{
					// The original-case text is passed so that the extracted links keep their
					// case.
					content = Parser.GetAsxLinks(content);
				}
				else if (urlstring.toLowerCase().contains(PLS.toLowerCase())||urlstring.toLowerCase().contains(M3U.toLowerCase()))
				{
					content = Parser.GetHttpLinks(content);
				}
				else
				{
                    // The URL is neither ASX nor a playlist, so it is checked with a separate GET
                    // request.
                    int rescode=getResponseCode(urlstring);

                    if (rescode==200)
                    {
                        content = urlstring;
                    }
                    else
                    {
                        content = "-1";
                    }


				}


			}

			catch (Exception e)
			{
				// Any failure here, in reading or in classifying the body, becomes "-1".
				return "-1";
			}
			finally
			{
				if (reader != null)
				{
					try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				if (urlConnection instanceof HttpURLConnection)
				{
					((HttpURLConnection) urlConnection).disconnect();
				}
			}
			return content;



		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

		}


	}

    /**
     * Opens a new GET connection with a desktop-browser User-Agent, returns the status code and
     * disconnects in finally. The cast requires an http or https URL.
     */
    public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
        URL u = new URL(urlString);
        HttpURLConnection huc =  (HttpURLConnection)  u.openConnection();
        huc.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
        huc.setRequestMethod("GET");

        try {
            huc.connect();
            return huc.getResponseCode();
        } finally {
            huc.disconnect();
        }
    }
	
	
	

}
