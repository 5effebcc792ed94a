/*
 * Fetches the current track title of an ICY radio stream over HTTP, choosing among three sources.
 * TrackName picks the source from isError and isError2: first the stream URL's interleaved
 * metadata (retreiveMetadata), then a 7.html status page (GetFrom7Html), then the ';stream/1'
 * path. retreiveMetadata sets isError when no metadata interval is found, so later calls on the
 * same instance go straight to the fallback. Metadata text is reduced to its first quoted value by
 * Cleanup. The 7.html text is reduced to its seventh comma field by GetTheSong.
 */
package com.JaltaVik.cloudradio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class IcyStreamMetaData {

    /**
     * Set by retreiveMetadata when no icy-metaint interval is found; TrackName then skips the
     * direct request and tries 7.html.
     */
    public boolean isError=false;
    /**
     * Set through setError2; together with isError it sends TrackName to the ';stream/1' path.
     */
    public boolean isError2=false;
    public boolean found=false;
    int Counter;
    private final  String TAG = IcyStreamMetaData.class.getSimpleName();


    public IcyStreamMetaData() {
        super();
        Counter=0;
    }

    public void setError(boolean error) {
        this.isError = error;
    }

    public void setError2(boolean error) {
        this.isError2 = error;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setCounter(int counter) {
        this.Counter = counter;
    }

    public boolean isError() {
        return isError;
    }

    public boolean isError2() {
        return isError2;
    }

    public boolean isFound() {
        return found;
    }


    public int getCounter() {
        return Counter;
    }


    public String  TrackName(String path) throws IOException {
        String retval;
        String tmppath;
        if (!isError)
        {
            // Only this branch strips a trailing '/', so the metadata request goes to the bare
            // stream URL.
            if(path.endsWith("/"))
                tmppath = path.substring(0,path.length()-1);
            else tmppath=path;

            retval = retreiveMetadata(new URL(tmppath));
        }
        else if (!isError2)
        {
            System.err.println("ShoutCast 7.html");
            // Appends '7.html' or '/7.html' so that exactly one slash separates it from the path.
            if(path.charAt(path.length()-1)=='/')
                retval = GetFrom7Html(new URL(path+"7.html"));
            else
                retval = GetFrom7Html(new URL(path+"/7.html"));
        } else {
            System.err.println("ShoutCast stream");
            if(path.charAt(path.length()-1)=='/')
                retval = retreiveMetadata(new URL(path+";stream/1"));
            else
                retval = retreiveMetadata(new URL(path+"/;stream/1"));
            if (retval.equals(""))
                isError2=true;
            // Only this branch trims its result before returning.
            return retval.trim();
        }

        return retval;

    }


    private String Cleanup(String data)
    {
        try {
            // Takes the text between the first "='" and the first "';". For StreamTitle='Song
            // A';StreamUrl='';, the start is 11+2=13 and the result is Song A. A missing "';"
            // gives an end of -1, substring throws, and the catch returns "".
            data = data.substring(data.indexOf("='")+2,data.indexOf("';"));
            if(data.endsWith("'"))
                data = data.substring(0,data.length()-1);
            return data.trim();
        } catch (Exception e) {
            return "";
        }
    }


    public String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * The 7.html body is comma-separated and the song is the seventh field, to the end (a title may
     * hold commas). Fewer than seven fields give an empty string.
     */
    private String GetTheSong(String str){
           try {
               String[] ary=str.split(",", 7);

               if(ary.length>5){
                   return ary[6];
               }
           } catch (Exception e) {
           }
        return "";
    }

    private String GetFrom7Html(URL path){
        String retval=null;
        InputStream in = null;

        try {

            URLConnection con;
            con = path.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept-Encoding", "identity");
            con.connect();

            in = con.getInputStream();

            char chr;
            StringBuilder cade = new StringBuilder();
            // Each byte from read() is cast directly to char, giving code points 0-255 with no
            // UTF-8 decoding. The -1 at end of stream becomes (char)-1, which no byte value can
            // produce.
            while ((chr = (char) in.read()) != (char) -1)
            {
                cade.append(chr);
                // The length guard keeps the last-four substring in range. Reading stops at the
                // first blank line or after 1000 characters.
                if(cade.length()>5)
                    if(cade.substring(cade.length()-4,cade.length()).equals("\r\n\r\n"))
                        break;

                if (cade.length() > 1000) {
                    break;
                }
            }

            in.close();
        // Jsoup strips the tags, leaving the comma-separated status text that GetTheSong splits.
        retval = html2text(cade.toString());
            retval= GetTheSong(retval);
        }
        catch (Exception e)
        {
            retval = "";
        }
        finally
        {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
         return retval;
    }

    private String retreiveMetadata(URL path) throws IOException
    {
        URLConnection con = path.openConnection();
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
        con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

        // Icy-MetaData: 1 asks the server to interleave metadata blocks into the audio and to
        // report their spacing in icy-metaint.
        con.setRequestProperty("Icy-MetaData", "1");
        con.setRequestProperty("Connection", "close");
        con.connect();

        Map<String,List<String>> sx        = con.getHeaderFields();
        InputStream             in         = con.getInputStream();

        char chr;

        int metaDataOffset = 0;
        StringBuilder cade = null;
        Charset utf=Charset.forName("UTF-8");

        BufferedReader r=new BufferedReader(new InputStreamReader(in,utf));
        String nxtstr;
        // Without the header, the body is read line by line (up to about 10000 characters) and
        // searched for an icy-metaint entry instead.
        if(!sx.containsKey("icy-metaint"))
        {
            nxtstr = "";
            cade = new StringBuilder();
            while (( nxtstr = r.readLine()) != null) {
                cade.append(nxtstr);
                if (cade.length() > 5)
                    if (cade.substring(cade.length() - 4, cade.length()).equals("\r\n\r\n"))
                        break;
                if (cade.length() > 10000) {
                    break;
                }
            }


            Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
            Matcher matcher = pattern.matcher(cade.toString());

            if (matcher.find()) {
                metaDataOffset = Integer.parseInt(matcher.group(2));
            }
        } else {
            // A non-numeric value throws NumberFormatException out of this method.
            metaDataOffset = Integer.parseInt(sx.get("icy-metaint").get(0));
        }

        // No interval means no inline metadata; isError makes the next TrackName call fall back to
        // 7.html.
        if(metaDataOffset==0) {
            isError=true;
            r.close();
            return "";
        }

        // A length byte is at most 255, and 255 blocks of 16 bytes make 4080, so the buffer holds
        // any block.
        int metaDataLength = 4080; // 4080 is the max length
        int broadcastMetaData;
        String retval = new String();
        byte[] abIcyBuffer = new byte[metaDataLength];
        int countss=0;

        while ((chr = (char) in.read()) != (char) -1)
        {
            countss++;
            // Byte metaDataOffset+1 is the length byte after the first block of audio. With
            // icy-metaint 16000, bytes 1 to 16000 are audio, and a value of 2 at byte 16001 means
            // 32 metadata bytes follow.
            if (countss==metaDataOffset+1)
            {
                broadcastMetaData = Math.min((int)chr*16, abIcyBuffer.length);
                int got = 0;
                // read may return fewer bytes than asked for, so this loops until the block is
                // complete or the stream ends; got then bounds the decoded text.
                while (got < broadcastMetaData) {
                    int n = in.read(abIcyBuffer, got, broadcastMetaData - got);
                    if (n < 0)
                        break;
                    got += n;
                }
                // A zero length byte gives an empty string, which Cleanup turns into "".
                retval =  new String(abIcyBuffer, 0, got,"UTF-8");
                // retval holds the metadata in the format: StreamTitle='title';StreamUrl='url';
                System.out.println(retval);
                break;
            }

            if (countss >metaDataOffset+metaDataLength) {
                break;
            }
        }
        r.close();
        return Cleanup(retval);
    }
}
