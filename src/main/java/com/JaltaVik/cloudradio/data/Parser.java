/*
 * Resolves a radio link into a playable stream URL by downloading the start of the target and
 * inspecting it on an AsyncTask, while the caller blocks for the answer. A raw Shoutcast reply
 * returns the link itself; an ASX playlist, or a link naming a .pls or .m3u file, is searched for
 * candidate URLs, and the first that answers HTTP 200 is chosen. Any other link is returned if it
 * answers 200. Every failure path yields the string "-1". The reader field is shared between the
 * outer object and its task.
 */
package com.JaltaVik.cloudradio.data;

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
    String Result;

    /**
     * Runs the task and waits for it with get(), so the calling thread is blocked until the
     * network work finishes. On interruption or execution failure the stack trace is printed and
     * the previous Result is returned, which is null on the first call.
     */
    public String FileParser(String url) {
        try {
            Result = new AsynFileParser().execute(url).get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return Result;
    }

    class AsynFileParser extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // Only the first argument is used, and surrounding whitespace is trimmed before it is
            // parsed as a URL.
            String link = url[0].trim();

            Log.i("FROM PARSER==>", link);

            try {
                URL urlObject = new URL(link);
                URLConnection urlConnection = urlObject.openConnection();
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line).append("\n");
                        Log.i("FROM PARSER", line + "\n");


                        // This check if Shoutcast
                        if (line.toLowerCase().trim().equals("icy 200 ok")) {
                            return link;
                        }
                        // Stop reading once enough of the response is buffered
                        if (sb.length() > 3000) {
                            break;
                        }
                    }

                    String data = sb.toString().trim().toLowerCase();
                    //check if it is asx file
                    String SubString = (String) data.subSequence(0, 4);
                    if (SubString.equals("<asx")) {
                        return GetAsxLinks(data);
                    } else if (link.toLowerCase().contains(".pls".toLowerCase()) || link.toLowerCase().contains(".m3u".toLowerCase())) {
                        return GetHttpLinks(data);
                    } else if (getResponseCode(link) == HttpURLConnection.HTTP_OK) {
                        // if is link then get response
                        return link;
                    }
                    return "-1";
                } catch (Exception e) {
                    return "-1";
                } finally {
                    // Closes the shared reader whatever the outcome; a failure to close is only
                    // printed.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                return "-1";

            } catch (IOException e) {
                return "-1";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Assigned by the task and closed in its finally block; it lives on the Parser object rather
     * than on the task.
     */
    private BufferedReader reader = null;

    private static String GetAsxLinks(String html) {

        String OutPut = "-1";
        // Find Link Using below ===> href=.......mp3 || href = ".....mp3" || href="...mp3".....
        Pattern p = Pattern.compile("href[ ]?+=[ ]?+\"([\\S]+)\"");
        Matcher m = p.matcher(html);

        while (m.find()) {
            String Url = m.group(1).replace("\"", "");
            try {
                if (getResponseCode(Url) == HttpURLConnection.HTTP_OK) {
                    OutPut = Url;
                    break;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return OutPut;
    }

    /**
     * Picks out matches of http or https followed by non-space characters and one final character
     * that is not a double quote, tests them in order, and returns the first that answers 200, or
     * "-1" if none does.
     */
    private static String GetHttpLinks(String html) {
        String OutPut = "-1";

        Pattern p = Pattern.compile("https?://\\S+[^\"]");
        Matcher m = p.matcher(html);

        while (m.find()) {
            String Url = m.group();
            try {
                if (getResponseCode(Url) == HttpURLConnection.HTTP_OK) {
                    OutPut = Url;
                    break;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return OutPut;
    }

    /**
     * Sends a GET with a fixed desktop-browser User-Agent and returns the HTTP status code; the
     * connection is disconnected in finally even when reading the code fails. A URL whose scheme
     * does not give an HttpURLConnection fails at the cast.
     */
    public static int getResponseCode(String urlString) throws IOException {
        URL u = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();

        huc.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
        huc.setRequestMethod("GET");

        huc.connect();

        try {
            return huc.getResponseCode();
        } finally {
            huc.disconnect();
        }
    }
}
