/*
 * Binds a list of Station objects to list-view rows and lets the user mark any row as a favourite.
 * Each row shows the name with its language, a description line, a logo loaded through the
 * Universal Image Loader singleton, and a star. The star shows whether the station is in
 * StationsIds, a cached list of favourite station/link id pairs. That list is loaded from Database
 * when the adapter is built and reloaded after every star click. A click inserts the station into
 * the local "station" SQLite table, or deletes it from there, and writes the logo bitmap the image
 * listener stored on the Station as a PNG blob.
 */
package com.JaltaVik.cloudradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SingleListViewStation2 extends BaseAdapter
{
    /**
     * A new helper is created on each star click and closed at the end of that click.
     */
    StationSqlHelper stationSqlHelper;
    Context context;
    /**
     * Row positions index straight into this list, both in getView and in the star click
     * listeners.
     */
    List<Station> Stations;
    /**
     * Cached favourite id pairs, searched by AlreadyFavStation and replaced from the database
     * after each star click so later lookups see the change.
     */
    List<BothId> StationsIds;
    ImageView StationLogo;
    ImageView ImageView_favourites;
    private ImageLoader imageLoader;
    /**
     * Fades in an image only the first time its URI finishes loading, tracked through a static
     * list shared by every instance.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    DisplayImageOptions options;
    public SingleListViewStation2 (Context _context , List<Station> _Stations)
    {
        context=_context;
        Stations=_Stations;
        // Loaded before any row is bound, so star states are correct on the first draw.
        StationsIds=Database.LoadIDFavouriteStation(context);
        // default logo
        try
        {
            // Any error while decoding is swallowed and Default stays null.
            Default= BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        }catch (OutOfMemoryError oom){}catch (Exception ex){}
        //IMAGE LOADER
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_radio_logo) // resource or drawable
                .showImageOnFail(R.drawable.default_radio_logo) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        // Settings for the shared ImageLoader, which is initialised at the end of the constructor.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps one decoded size per image URI in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        // Files in the disk cache are named by the MD5 hash of their URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the newest requests first, so rows just scrolled into view get their logos
        // before rows that have left the screen.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

    }
    /**
     * Linear scan in which both ids must match. For example, station 7 with link 2 against
     * favourites [(7,1)] gives false. An empty list always gives false.
     */
    boolean AlreadyFavStation(int station_id,int link_id)
    {
        boolean ret=false;
        for(int i=0;i<StationsIds.size();i++)
        {
            if(StationsIds.get(i).Station_id==station_id && StationsIds.get(i).Link_id==link_id)
            {
                ret=true;
                break;
            }
        }
        return ret;
    }
    /**
     * Logo bitmap decoded in the constructor, null if decoding failed.
     */
    Bitmap Default=null;
    @Override
    public int getCount()
    {
        return Stations.size();
    }

    @Override
    public Object getItem(int i)
    {
        return Stations.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row position doubles as the item id.
        return i;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {

        View row = view;
        ViewHolder holder=null;
        // A layout is inflated only when there is no recycled row; its ViewHolder is kept in the
        // row tag so later binds skip the findViewById lookups.
        if(row== null)
        {
            //get the Layout Inflater Service
            LayoutInflater MyInflater=(LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //inflate the layout
            row=MyInflater.inflate(R.layout.single_station_layout2,viewGroup,false);
            holder=new ViewHolder(row);
            row.setTag(holder);
        }
        else
        {
            holder= (ViewHolder) row.getTag();
        }
        Station Temp =Stations.get(position);
        String GetStationLogoUrl =Temp.logo;
        // The star is tagged with the current position because recycled rows get rebound to other
        // positions, and the click handler reads the station index from this tag.
        ImageView_favourites=(ImageView)row.findViewById(R.id.ImageView_favourites);
        ImageView_favourites.setTag(position);
        Log.i("stationname",Stations.get(position).name+":"+Stations.get(position).StationId);
        // The star image comes from the cached id list, not from a database query.
        if(AlreadyFavStation(Stations.get(position).StationId,Stations.get(position).link_id))
        {
            Log.i("AlreadyFavStation",Stations.get(position).StationId+" "+Stations.get(position).name );
            ImageView_favourites.setImageResource(R.drawable.star);
        }
        else
        {
            ImageView_favourites.setImageResource(R.drawable.star_grey);
        }
        // Each bind sets a new listener, which replaces the one left on a recycled star.
        ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stationSqlHelper = new StationSqlHelper(context);
                SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
                // The tag holds the position of the row at its latest bind, which is boxed and
                // then unboxed by the cast.
                int GetStationId = Stations.get((int)view.getTag()).StationId;
                int GetStationLinkid = Stations.get((int)view.getTag()).link_id;
                // Toggles the favourite. If the station is present, the star turns grey and its
                // row is deleted; otherwise the star turns gold and the station is inserted
                // together with any logo already loaded.
                if (AlreadyFavStation(GetStationId,GetStationLinkid))
                {
                    ((ImageView)view).setImageResource(R.drawable.star_grey);
                    DeleteStationFromLocalDatabase(sqLiteDatabase,Stations.get((int)view.getTag()).StationId,Stations.get((int)view.getTag()).link_id);

                }
                else
                {
                    ((ImageView)view).setImageResource(R.drawable.star);
                    InsertDataIntoLocalDataBase(sqLiteDatabase,Stations.get((int)view.getTag()));

                }
                stationSqlHelper.close();
                // Reloading keeps AlreadyFavStation in step with the table for the next bind and
                // the next click.
                StationsIds=Database.LoadIDFavouriteStation(context);
            }
        });

        // For example, name "Radio X" with language "English" shows as "Radio X(English)".
        holder.StationName.setText(Temp.name+"("+Temp.language+")");
        // For example, "MP3", "128", "Paris", region "Nord" and genre "Jazz" give
        // "MP3(128)-Paris(Nord)-Jazz". A null or empty region or genre is left out together with
        // its separator.
        String Result =Temp.media_type+"("+Temp.bitrate+")-"+Temp.location;
        if( !(Temp.region_name==null || Temp.region_name.isEmpty()))
        {
            Result+="("+Temp.region_name+")";
        }
        if( !(Temp.genre_name==null || Temp.genre_name.isEmpty()))
        {
            Result+="-"+Temp.genre_name;
        }
        holder.StationDiscrption.setText(Result);
        // A final copy lets the anonymous listener find this row's station.
        final int CurrentIndex=position;
        // The listener writes the loaded bitmap back onto the Station, so a later star click can
        // store it in the database.
        ImageLoader.getInstance().displayImage(GetStationLogoUrl,holder.StationLogo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                // Clears any earlier bitmap when loading starts, so a favourite added before
                // loading finishes is saved with a null logo.
                Stations.get(CurrentIndex).StationLogo=null;
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {

            }

            // Belongs to this listener object, and a new one is built on every getView call, so
            // the list is empty at each completion. Every non-null load therefore fades in and
            // stores its bitmap.
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay)
                        {
                            // do animation here
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(imageUri);
                            // Kept on the Station so InsertDataIntoLocalDataBase can compress it
                            // into the StationLogo column.
                            Stations.get(CurrentIndex).StationLogo=loadedImage;
                        }
                    }
                }

            @Override
            public void onLoadingCancelled(String s, View view)
            {

            }
        });
        return row;
    }
    /**
     * Holds the child views of one row so they are looked up only once, when the row is inflated.
     */
    class ViewHolder
    {
        TextView StationName;
        TextView StationDiscrption;
        ImageView StationLogo;
        public ViewHolder(View V)
        {
            StationName =(TextView)V.findViewById(R.id.textVie_station_name);
            // The station name uses the typeface supplied by Database.
            StationName.setTypeface(Database.GetFont(context));

            StationDiscrption =(TextView)V.findViewById(R.id.textVie_station_description);
            StationLogo=(ImageView)V.findViewById(R.id.ImageViewCountry);
            // Shows a placeholder logo until the image loader replaces it.
            StationLogo.setImageResource(R.drawable.default_radio_logo);
        }

    }



    // Opens an HTTP GET connection and returns the response stream
    public static InputStream OpenHttpGETConnection(String URL)
    {
        // Stays null when any exception occurs; the error is logged and the caller receives null.
        InputStream inputStream = null;
        try
        {
            // Each call builds a new DefaultHttpClient and returns the body stream of the
            // response.
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(URL));
            inputStream = response.getEntity().getContent();
            if (inputStream == null)
                throw new Exception("OpenHttpGETConnection:Network is down");

        }
        catch (Exception e)
        {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return inputStream;
    }
    /**
     * Returns null when the connection or the decoding fails. inSampleSize 8 decodes at one eighth
     * of each side, so an 800x600 image becomes 100x75, which is 1/64 of the pixels.
     */
    private Bitmap DownloadImage(String URL)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream in = OpenHttpGETConnection(URL);
            if(in == null)
                throw new Exception("DownloadImage:Network is down");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }
        catch (Exception e)
        {
            Log.d("Exception: DownloadImage", e.getMessage());
        }
        return bitmap;
    }
    /**
     * Runs DownloadImage on a background thread and passes the bitmap to onPostExecute, which only
     * calls the superclass.
     */
    private class DownloadStationLogo extends AsyncTask<String, Void, Bitmap>
    {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Bitmap doInBackground(String... URL)
        {
            return DownloadImage(URL[0]);
        }


        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
        }

    }
    /**
     * Its list is static, so each URI fades in once for as long as the process lives, whichever
     * adapter displays it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    /**
     * Copies each Station field into a ContentValues entry named after its column and stamps
     * inserted_at with the current time in milliseconds since the epoch. Any exception is logged
     * and otherwise swallowed.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase,Station station )
    {

        try
        {
            Log.i("InsertDataIntoLocalDataBase",""+station.StationId);

            Date date= new Date();
            Timestamp timestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            byte[] bb= null;
            int StationId=station.StationId;
            String station_code=station.station_code;
            String name=station.name;
            String slogan=station.slogan;
            String frequency=station.frequency;
            String band=station.band;
            String url=station.url;
            String twitter_id=station.twitter_id;
            String logo=station.logo;
            String location=station.location;
            String description=station.description;
            String countryCode=station.countryCode;
            String email=station.email;
            String phone=station.phone;
            String mailing_address=station.mailing_address;
            String language=station.language;
            String language_id=station.language_id;
            String genre_id=station.genre_id;
            String genre_name=station.genre_name;
            String region_id=station.region_id;
            String region_name=station.region_name;
            String tz=station.tz;
            String tz_offset=station.tz_offset;
            String content_classification=station.content_classification;
            int link_id=station.link_id;
            String listen_url=station.listen_url;
            String bitrate=station.bitrate;
            String media_type=station.media_type;
            String is_direct=station.is_direct;
            Bitmap StationLogo=station.StationLogo;
            try
            {
                // When StationLogo is null this throws, the catch leaves bb null, and the column
                // is stored as SQL NULL. PNG is lossless, so the quality value 100 has no effect.
                StationLogo.compress(Bitmap.CompressFormat.PNG,100,blob);
                bb = blob.toByteArray();
            }
            catch (Exception ex) { }

            ContentValues values = new ContentValues();
            values.put("id",StationId);
            values.put("station_code",station_code);
            values.put("name",name);
            values.put("slogan",slogan);
            values.put("frequency",frequency);
            values.put("band",band);
            values.put("url",url);
            values.put("twitter_id",twitter_id);
            values.put("logo",logo);
            values.put("location",location);
            values.put("countryCode",countryCode);
            values.put("description",description);
            values.put("email",email);
            values.put("phone",phone);
            values.put("mailing_address",mailing_address);
            values.put("language",language);
            values.put("language_id",language_id);
            values.put("genre_id",genre_id);
            values.put("genre_name",genre_name);
            values.put("region_id",region_id);
            values.put("region_name",region_name);
            values.put("tz",tz);
            values.put("tz_offset",tz_offset);
            values.put("content_classification",content_classification);
            values.put("link_id",link_id);
            values.put("listen_url",listen_url);
            values.put("bitrate",bitrate);
            values.put("media_type",media_type);
            values.put("is_direct",is_direct);
            values.put("inserted_at",timestamp.getTime());
            if(bb==null)
            {
                values.putNull("StationLogo");
            }
            else
            {
                values.put("StationLogo",bb);
            }
            // "description" is passed as the null-column hack. SQLiteDatabase.insert returns -1 on
            // failure rather than throwing.
            sqLiteDatabase.insert("station", "description", values);
            Log.i("InsertDataIntoLocalDataBase","SUCCCESSSSS");

        } catch (Exception ex){ Log.i("Exception:InsertData",ex.getMessage()); }

    }
    /**
     * Removes every row whose id and link_id both match, with both bound as string arguments, and
     * returns how many rows were deleted, 0 if none matched.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase sqLiteDatabase,int station_id,int link_id)
    {
        int count=0;
        Log.i("DeleteStationFromLocalDatabase",station_id+" "+link_id);

        String[] args = new String[] { ""+station_id, ""+link_id };


        count = sqLiteDatabase.delete("station", "id=? AND link_id=?", args);

        Log.e("DeleteStationFromLocalDatabase","DELETED "+ count);
        return  count;
    }


}
