/*
 * Builds the explore screen, which has four sections: trending stations for one country, a short
 * list of countries, genres and languages. setupExplorePage picks a country code and shows any
 * cached data for each section. A section with no cached data starts a background Task, which
 * parses JSON from Database.getJson on one shared single-thread executor. Its success and failure
 * listeners then update that section's views and caches. Each section has a loading panel that
 * shows progress and errors, and turns into a retry button when a load fails. Arrow icons open the
 * full list for a section, trying an interstitial ad first.
 */
package com.JaltaVik.cloudradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.Activities.DailyTrendingActivity;
import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.StationTrendingActivity;
import com.JaltaVik.cloudradio.Ads.InterstitialAds;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.CountryAdapter;
import com.JaltaVik.cloudradio.adapters.GenreAdapter;
import com.JaltaVik.cloudradio.adapters.LangsAdapter;
import com.JaltaVik.cloudradio.adapters.TrendingAdapter;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.data.Genre;
import com.JaltaVik.cloudradio.data.Langs;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreateView sets context and binds the views, then loads data,
 * and onResume later builds the ad object that the arrow clicks use.
 */
public class ExploreFragmentV2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Static and single-threaded, so every instance of this fragment shares one worker, and the
     * trending, country, genre and language loads run one after another in the order they were
     * submitted.
     */
    private static final Executor mExectuor = Executors.newSingleThreadExecutor();
    private static final int MAX_TO_SHOW = 30;// maximum to show in screen before using arrow
    private Context context;
    private RecyclerView trending_recycler_view, countries_recycler_view, genres_recycler_view,
            languages_recycler_view;
    private ProgressBar progressBarTrending, progressBarCountry, progressBarGenre, progressBarLanguage;
    private TextView textLoadingTrending, textLoadingCountry, textLoadingGenre, textLoadingLang,countryName;
    /**
     * Each section's loading panel holds its progress bar and message; it is hidden once data is
     * shown and becomes a tap-to-retry target after a failed load.
     */
    private LinearLayout LinearTrending, LinearCountry, LinearGenre, LinearLanguage;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Lowercased country code chosen by setupExplorePage; taskTrending reads it on the worker
     * thread and reduceCountryTobeShown uses it to move that country to the front.
     */
    String CountryCode = "";
    private ImageView arrowTrending,arrowCountry,arrowGenre,arrowLanguage;
    /**
     * Rebuilt on every resume; the arrow click handlers call it and fall back to a plain
     * startActivity if the call throws.
     */
    private InterstitialAds interstitialAds;

    /**
     * The two strings travel in the arguments bundle so they survive fragment re-creation, and
     * onCreate reads them back.
     */
    public static ExploreFragmentV2 newInstance(String param1, String param2) {
        ExploreFragmentV2 fragment = new ExploreFragmentV2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on context having been set in onCreateView, which runs before onResume, so the ad
        // is built with the hosting activity.
        interstitialAds = new InterstitialAds(context);
        interstitialAds.loadInterstitial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore_v2, container, false);
        // Stored for the helper methods and for the background tasks, which read it off the main
        // thread.
        context = getActivity();

        LinearTrending = (LinearLayout) view.findViewById(R.id.LinearTrending);
        LinearCountry = (LinearLayout) view.findViewById(R.id.LinearCountry);
        LinearGenre = (LinearLayout) view.findViewById(R.id.LinearGenre);
        LinearLanguage = (LinearLayout) view.findViewById(R.id.LinearLanguage);

        progressBarTrending = (ProgressBar) view.findViewById(R.id.progressBarTrending);
        progressBarCountry = (ProgressBar) view.findViewById(R.id.progressBarCountry);
        progressBarGenre = (ProgressBar) view.findViewById(R.id.progressBarGenre);
        progressBarLanguage = (ProgressBar) view.findViewById(R.id.progressBarLanguage);

        textLoadingTrending = (TextView) view.findViewById(R.id.textLoadingTrending);
        textLoadingCountry = (TextView) view.findViewById(R.id.textLoadingCountry);
        textLoadingGenre = (TextView) view.findViewById(R.id.textLoadingGenre);
        textLoadingLang = (TextView) view.findViewById(R.id.textLoadingLang);
        countryName =  (TextView) view.findViewById(R.id.countryName);

        trending_recycler_view = (RecyclerView) view.findViewById(R.id.trending_recycler_view);
        countries_recycler_view = (RecyclerView) view.findViewById(R.id.countries_recycler_view);
        genres_recycler_view = (RecyclerView) view.findViewById(R.id.genres_recycler_view);
        languages_recycler_view = (RecyclerView) view.findViewById(R.id.languages_recycler_view);
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        arrowTrending = view.findViewById(R.id.arrowTrending);
        arrowCountry = view.findViewById(R.id.arrowCountry);
        arrowGenre = view.findViewById(R.id.arrowGenre);
        arrowLanguage = view.findViewById(R.id.arrowLanguage);

        // Must run after the arrow ImageViews are bound above, since it replaces their drawables.
        darkTheme();
        trending_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        countries_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        genres_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Languages scroll vertically; the other three sections scroll horizontally.
        languages_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Each arrow builds the target Intent first and hands it to the interstitial helper; if
        // showing the ad throws for any reason, the catch opens the same screen directly so the
        // tap is never lost.
        arrowTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DailyTrendingActivity.class);
                try {
                    interstitialAds.displayInterstitial(intent, getActivity());
                }catch (Exception e){
                    startActivity(intent);
                }
            }
        });
        arrowCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CountryActivity.class);
                try {
                    interstitialAds.displayInterstitial(intent, getActivity());
                }catch (Exception e){
                    startActivity(intent);
                }
            }
        });
        arrowGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FragmentLoader.class);
                intent.putExtra("position", 1);// go To Genre Folder
                try {
                    interstitialAds.displayInterstitial(intent, getActivity());
                }catch (Exception e){
                    startActivity(intent);
                }
            }
        });
        arrowLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FragmentLoader.class);
                intent.putExtra("position", 10);// go To Lang Folder
                try {
                    interstitialAds.displayInterstitial(intent, getActivity());
                }catch (Exception e){
                    startActivity(intent);
                }
            }
        });

        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because each section shows its own progress panel
                // while setupExplorePage reloads it.
                swipe_refresh.setRefreshing(false);
                setupExplorePage();
            }
        });
        // First load; sections with cached data are filled right away, and the others start
        // network tasks.
        setupExplorePage();
        return view;
    }

    /**
     * In dark mode each arrow gets its own copy of the forward-arrow icon, tinted white with
     * SRC_ATOP so the icon's shape (its alpha) is kept while its color changes; in light mode the
     * layout's icons stay untouched.
     */
    private void darkTheme() {
        if (Utils.isDark(context)) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable upArrow = ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24);
            Drawable upArrow2 = ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24);
            Drawable upArrow3 = ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24);
            Drawable upArrow4 = ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24);
            upArrow.setColorFilter(filter);
            upArrow2.setColorFilter(filter);
            upArrow3.setColorFilter(filter);
            upArrow4.setColorFilter(filter);
            arrowTrending.setImageDrawable(upArrow);
            arrowCountry.setImageDrawable(upArrow2);
            arrowGenre.setImageDrawable(upArrow3);
            arrowLanguage.setImageDrawable(upArrow4);
        }
    }

    /**
     * Chooses the country code, then fills each of the four sections from cache or starts its
     * loader; it also runs on every swipe-to-refresh.
     */
    private void setupExplorePage() {
        String getTrendingCountryCode;

        // Priority: saved trending country, then the device country from CountryChecker, then
        // "de". For example, a saved "FR" wins even if the device reports "it", and with both
        // empty the code is "de".
        if (Database.getSavedCountryTrending(context).equals("")) {
            if (CountryChecker.GetCountryCode(context).equals("")) {
                getTrendingCountryCode = "de";
            } else {
                getTrendingCountryCode = CountryChecker.GetCountryCode(context);
            }
        }else{
            getTrendingCountryCode = Database.getSavedCountryTrending(context);
        }

        CountryCode = getTrendingCountryCode;

        // Lowercased because countryIndexByIso compares against lowercased Iso values, so "FR"
        // becomes "fr" before any lookup or request.
        CountryCode = CountryCode.toLowerCase();
        Log.i("setupExplorePage", CountryCode);

        String country = Database.getCountryName(context, CountryCode.toLowerCase());
        countryName.setText(country);

        ArrayList<StationV2> stations = Utils.loadTrending(context);
        // A network reload is forced when Utils.checkTrendingNow says so or when
        // StationTrendingActivity flagged a country change; the flag is cleared first so it
        // triggers only one reload.
        if (Utils.checkTrendingNow(context) || StationTrendingActivity.countryTrendingHasChanged) {
            StationTrendingActivity.countryTrendingHasChanged = false;
            loadTrendingStations();
        } else {
            // The cache is used only when it holds at least one station; a null or empty cache
            // falls through to a network load.
            if (stations != null && stations.size() > 0) {
                LinearTrending.setVisibility(View.GONE);
                TrendingAdapter adapter = new TrendingAdapter(getContext(), stations);
                trending_recycler_view.setAdapter(adapter);
            } else {
                loadTrendingStations();
            }
        }

        // A null cache means countries were never saved, so they are fetched; a cached list is
        // reordered and trimmed before display.
        ArrayList<Country> allCountries = Utils.loadAllCountries(context);
        if (allCountries == null) {
            loadingCountries();
        } else {
            LinearCountry.setVisibility(View.GONE);
            CountryAdapter CountryAdapter2 = new CountryAdapter(context, reduceCountryTobeShown(allCountries));
            countries_recycler_view.setAdapter(CountryAdapter2);
        }

        // Genres are cached in a database table that taskGenres fills, so an empty table triggers
        // a network load.
        ArrayList<Genre> genres = Database.LoadAllGenres(context);
        if (genres.size() == 0) {
            loadingGenres();
        } else {
            LinearGenre.setVisibility(View.GONE);
            GenreAdapter GenreAdapter = new GenreAdapter(context, reduceGenreTobeShown(genres));
            genres_recycler_view.setAdapter(GenreAdapter);
        }

        // Languages use the same null-means-not-cached rule as countries; the panel is hidden
        // after the adapter is set.
        ArrayList<Langs> lang = Utils.loadAllLanguage(context);
        if (lang == null) {
            loadingLanguages();
        } else {
            LangsAdapter LangsAdapter3 = new LangsAdapter(context, reduceLangTobeShown(lang));
            languages_recycler_view.setAdapter(LangsAdapter3);
            LinearLanguage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the trending loading panel, runs taskTrending, and on the main thread either fills the
     * list, shows an "insufficient data" message for an empty result, or shows an error with
     * tap-to-retry.
     */
    private void loadTrendingStations() {
        // Resets the text color because a previous failure may have turned it to the error color.
        textLoadingTrending.setTextColor(getColorByTheme());
        LinearTrending.setVisibility(View.VISIBLE);
        progressBarTrending.setVisibility(View.VISIBLE);
        textLoadingTrending.setText(R.string.LOADING);
        // Listeners added without an executor run on the main thread, so touching views in them is
        // allowed.
        taskTrending().addOnSuccessListener(new OnSuccessListener<ArrayList<StationV2>>() {
            @Override
            public void onSuccess(ArrayList<StationV2> stations) {
                // The result is cached even when empty, but the last-check time is recorded only
                // when at least one station came back.
                Utils.saveTrending(context, stations);
                if (stations.size() > 0) {
                    LinearTrending.setVisibility(View.GONE);
                    TrendingAdapter adapter = new TrendingAdapter(context, stations);
                    trending_recycler_view.setAdapter(adapter);
                    Utils.saveLastTrendingCheck(context);
                } else {
                    // Clears any list left from an earlier load, so an empty result shows only the
                    // message.
                    trending_recycler_view.setAdapter(null);
                    progressBarTrending.setVisibility(View.GONE);
                    textLoadingTrending.setText(R.string.Insufficient_data);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any exception in taskTrending, including a JSON field missing from one station,
                // ends here and fails the whole section.
                progressBarTrending.setVisibility(View.GONE);
                textLoadingTrending.setTextColor(context.getResources().getColor(R.color.error_stroke_color));
                textLoadingTrending.setText(R.string.explore_error_loading);
                // Tapping the panel calls loadTrendingStations again, which restores the loading
                // color and text.
                LinearTrending.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadTrendingStations();
                    }
                });
            }
        });
    }


    /**
     * Linear search by lowercased ISO code; Iso must already be lowercase to match. Returns 0 when
     * there is no match, so the later swap leaves the list unchanged.
     */
    private int countryIndexByIso(ArrayList<Country> countries, String Iso) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).Iso.toLowerCase().equals(Iso)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Puts the chosen country first and keeps at most MAX_TO_SHOW entries. The swap changes the
     * list passed in, so a list from the cache is reordered in place as well.
     */
    private ArrayList<Country> reduceCountryTobeShown(ArrayList<Country> allCountries) {
        int index = countryIndexByIso(allCountries, CountryCode);
        // Swap example: if "fr" sits at index 7, the country at index 0 moves to 7 and France
        // moves to 0; with index 0 the swap is a no-op.
        Country temp = allCountries.get(0);
        allCountries.set(0, allCountries.get(index));
        allCountries.set(index, temp);

        // Copies entries until the counter reaches MAX_TO_SHOW, so a 200-country list yields the
        // first 30 and a 12-country list yields all 12.
        ArrayList<Country> ourList = new ArrayList<Country>();
        int counter = 0;
        for (Country s : allCountries) {
            counter = counter + 1;
            ourList.add(s);
            if (counter >= MAX_TO_SHOW) {
                break;
            }
        }
        return ourList;
    }

    /**
     * Same cap as for countries, with no reordering: the first MAX_TO_SHOW genres in source order.
     */
    private ArrayList<Genre> reduceGenreTobeShown(ArrayList<Genre> allGenre) {
        ArrayList<Genre> ourList = new ArrayList<Genre>();
        int counter = 0;
        for (Genre s : allGenre) {
            counter = counter + 1;
            ourList.add(s);
            if (counter >= MAX_TO_SHOW) {
                break;
            }
        }
        return ourList;
    }

    /**
     * Keeps only the first language for each distinct first character, in list order, so "Arabic"
     * and "Armenian" give just "Arabic". Each lang_name needs at least one character for
     * charAt(0).
     */
    private ArrayList<Langs> reduceLangTobeShown(ArrayList<Langs> allLangs) {
        ArrayList<Langs> ourList = new ArrayList<Langs>();
        HashSet<Character> letters = new HashSet<>();
        for (Langs s : allLangs) {
            if (!letters.contains(s.lang_name.charAt(0))) {
                letters.add(s.lang_name.charAt(0));
                ourList.add(s);
            }
        }
        return ourList;
    }

    /**
     * Country loader: same panel, retry and color handling as loadTrendingStations.
     */
    private void loadingCountries() {
        textLoadingCountry.setTextColor(getColorByTheme());
        LinearCountry.setVisibility(View.VISIBLE);
        progressBarCountry.setVisibility(View.VISIBLE);
        textLoadingCountry.setText(R.string.LOADING);
        taskCountries().addOnSuccessListener(new OnSuccessListener<ArrayList<Country>>() {
            @Override
            public void onSuccess(ArrayList<Country> countries) {
                LinearCountry.setVisibility(View.GONE);
                // The full list is saved before reduceCountryTobeShown swaps entries in it, so the
                // save receives the server order.
                Utils.saveAllCountry(context, countries);
                CountryAdapter CountryAdapter2 = new CountryAdapter(context, reduceCountryTobeShown(countries));
                countries_recycler_view.setAdapter(CountryAdapter2);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressBarCountry.setVisibility(View.GONE);
                textLoadingCountry.setTextColor(context.getResources().getColor(R.color.error_stroke_color));
                textLoadingCountry.setText(R.string.explore_error_loading);
                LinearCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingCountries();
                    }
                });
            }
        });
    }

    /**
     * Default text color for the loading messages: white in dark mode, black otherwise.
     */
    private int getColorByTheme() {
        return getResources().getColor(Utils.isDark(context) ? R.color.white : R.color.black);
    }

    /**
     * Genre loader; the genres are cached by taskGenres in the database, so only the display
     * happens here.
     */
    private void loadingGenres() {
        textLoadingGenre.setTextColor(getColorByTheme());
        LinearGenre.setVisibility(View.VISIBLE);
        progressBarGenre.setVisibility(View.VISIBLE);
        textLoadingGenre.setText(R.string.LOADING);
        taskGenres().addOnSuccessListener(new OnSuccessListener<ArrayList<Genre>>() {
            @Override
            public void onSuccess(ArrayList<Genre> genres) {
                // An empty genre list still hides the panel and shows an empty list;
                // setupExplorePage will try the network again on its next run.
                LinearGenre.setVisibility(View.GONE);
                GenreAdapter GenreAdapter = new GenreAdapter(context, reduceGenreTobeShown(genres));
                genres_recycler_view.setAdapter(GenreAdapter);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressBarGenre.setVisibility(View.GONE);
                textLoadingGenre.setTextColor(context.getResources().getColor(R.color.error_stroke_color));
                textLoadingGenre.setText(R.string.explore_error_loading);
                LinearGenre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingGenres();
                    }
                });
            }
        });
    }

    /**
     * Language loader: same panel, retry and color handling as the other sections.
     */
    private void loadingLanguages() {
        textLoadingLang.setTextColor(getColorByTheme());
        LinearLanguage.setVisibility(View.VISIBLE);
        progressBarLanguage.setVisibility(View.VISIBLE);
        textLoadingLang.setText(R.string.LOADING);
        taskLang().addOnSuccessListener(new OnSuccessListener<ArrayList<Langs>>() {
            @Override
            public void onSuccess(ArrayList<Langs> lang) {
                LinearLanguage.setVisibility(View.GONE);
                LangsAdapter LangsAdapter3 = new LangsAdapter(context, reduceLangTobeShown(lang));

                // The full list is saved here, while only the first-letter subset goes to the
                // adapter.
                Utils.saveAllLang(context,lang);

                languages_recycler_view.setAdapter(LangsAdapter3);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressBarLanguage.setVisibility(View.GONE);
                textLoadingLang.setTextColor(context.getResources().getColor(R.color.error_stroke_color));
                textLoadingLang.setText(R.string.explore_error_loading);
                LinearLanguage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingLanguages();
                    }
                });
            }
        });
    }

    /**
     * Runs on the shared worker: fetches trending stations for CountryCode and builds a StationV2
     * for each entry. Any missing field or parse error throws and fails the Task.
     */
    private Task<ArrayList<StationV2>> taskTrending() {
        return Tasks.call(mExectuor, () -> {
            ArrayList<StationV2> stations = new ArrayList<>();
            // Loading Country Trending Stations
            JSONObject json2 = Database.getJson(Database.trendingURL, "CountryCode", CountryCode, 0);
            // The response must contain a "Station" array; each element is one station object.
            JSONArray jsonArray2 = json2.getJSONArray("Station");
            int len2 = jsonArray2.length();
            for (int i2 = 0; i2 < len2; i2++) {
                JSONObject jsonObj = jsonArray2.getJSONObject(i2);
                Log.e("jsonCountry", "" + jsonObj);
                int id = jsonObj.getInt("id");
                String station_code = jsonObj.getString("station_code");
                String name = jsonObj.getString("name");
                String slogan = jsonObj.getString("slogan");
                String frequency = jsonObj.getString("frequency");
                String band = jsonObj.getString("band");
                String url = jsonObj.getString("url");
                String twitter_id = jsonObj.getString("twitter_id");
                String logo = jsonObj.getString("logo");
                String location = jsonObj.getString("location");
                String countryCode = jsonObj.getString("countryCode");
                String description = jsonObj.getString("description");
                String email = jsonObj.getString("email");
                String phone = jsonObj.getString("phone");
                String mailing_address = jsonObj.getString("mailing_address");
                String language = jsonObj.getString("language");
                String language_id = jsonObj.getString("language_id");
                String genre_id = jsonObj.getString("genre_id");
                String genre_name = jsonObj.getString("genre_name");
                String region_id = jsonObj.getString("region_id");
                String region_name = jsonObj.getString("region_name");
                String tz = jsonObj.getString("tz");
                String tz_offset = jsonObj.getString("tz_offset");
                String content_classification = jsonObj.getString("content_classification");
                // read but not passed on; fails like the other fields when missing
                jsonObj.getString("city");
                // Each station's "listen" array holds its streams, and each stream is turned into
                // a Stream object.
                JSONArray jsonStreamArray = jsonObj.getJSONArray("listen");
                ArrayList<Stream> streams = new ArrayList<>();
                for (int b = 0; b < jsonStreamArray.length(); b++) {
                    JSONObject jsonStreamOBJ = jsonStreamArray.getJSONObject(b);
                    int link_id = jsonStreamOBJ.getInt("link_id");
                    String listen_url = jsonStreamOBJ.getString("listen_url");
                    // Every stream URL is passed through Security.decrypt with this key before it
                    // is stored or logged.
                    listen_url = Security.decrypt(listen_url, "DECRYPTION_KEY_PLACEHOLDER");
                    String bitrate = jsonStreamOBJ.getString("bitrate");
                    String media_type = jsonStreamOBJ.getString("media_type");
                    String is_direct = jsonStreamOBJ.getString("is_direct");
                    // The favorite flag is looked up per station_code and link_id, so two streams
                    // of one station can differ.
                    boolean favorite = Database.isStationInFavList(getContext(), station_code, link_id);
                    Stream tempStream = new Stream(link_id, listen_url, bitrate, media_type, is_direct,
                            favorite);
                    streams.add(tempStream);
                    Log.i("listen_url", "" + listen_url);
                }
                // The last constructor argument is passed as null for stations built here.
                StationV2 station = new StationV2(id, station_code, name, slogan, frequency,
                        band, url, twitter_id, logo, location,
                        countryCode, description, email, phone, mailing_address,
                        language, language_id, genre_id, genre_name,
                        region_id, region_name, tz,
                        tz_offset, content_classification,
                        streams, null
                );

                // Stations with no streams are left out, so the returned list can be shorter than
                // the JSON array, or empty.
                if (streams.size() > 0) {
                    stations.add(station);
                }
            }
            return stations;
        });
    }

    /**
     * Runs on the shared worker: fetches all countries and builds Country objects with a display
     * name, a flag drawable, the ISO code and an id.
     */
    private Task<ArrayList<Country>> taskCountries() {
        return Tasks.call(mExectuor, () -> {
            ArrayList<Country> ourCountries = new ArrayList<>();
            JSONObject json = Database.getJson(Database.CountriesURL2, "continent", "", 1);
            JSONArray jsonArray = json.getJSONArray("Countries");
            // The name field is looked up under the key returned by GetCurrentAvailableLanguage,
            // so each entry must contain a field with that exact name.
            String LastLang = Database.GetCurrentAvailableLanguage();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonOBJ = jsonArray.getJSONObject(i);
                String countryName = jsonOBJ.getString(LastLang);
                String iso = jsonOBJ.getString("iso");
                String country_id = jsonOBJ.getString("country_id");
                // Names over 15 characters are cut to 15 plus "...": "Bosnia and Herzegovina" (22)
                // becomes "Bosnia and Herz...".
                if (countryName.length() > 15) {
                    countryName = countryName.substring(0, 15) + "...";
                }
                // The flag drawable is chosen from the lowercased ISO code.
                Country country = new Country(countryName, (Utils.getDrawable(iso.toString().toLowerCase())), iso, country_id);
                ourCountries.add(country);
            }
            return ourCountries;

        });
    }

    /**
     * Runs on the shared worker: fetches all genres and rewrites the genres table that
     * setupExplorePage reads through LoadAllGenres.
     */
    private Task<ArrayList<Genre>> taskGenres() {
        return Tasks.call(mExectuor, () -> {
            ArrayList<Genre> ourGenres = new ArrayList<>();
            JSONObject json2 = Database.getJson(Database.AllGenre, "genre", "", 1);
            JSONArray jsonArray2 = json2.getJSONArray("genres");
            int len2 = jsonArray2.length();
            Log.i("Genre", "coooooooooool " + jsonArray2.length());
            // The table is emptied before inserting, so it holds only this response's genres, and
            // each row is written as its entry is parsed.
            Database.ClearDatabaseGenres(context);
            for (int i2 = 0; i2 < len2; i2++) {
                JSONObject jsonOBJ = jsonArray2.getJSONObject(i2);
                String genre_id = jsonOBJ.getString("genre_id");
                // The genre's display name is read from the "lang" key.
                String name = jsonOBJ.getString("lang");
                Log.i("genre_id ", "" + genre_id + " lang " + name);
                Database.InsertIntoGenreTable(context, "" + genre_id, name);
                Genre Genre = new Genre("" + genre_id, name);
                ourGenres.add(Genre);
            }

            return ourGenres;
        });
    }

    /**
     * Runs on the shared worker: fetches the language list as id and name pairs, in response
     * order, with no filtering; reduceLangTobeShown does the filtering later.
     */
    private Task<ArrayList<Langs>> taskLang() {
        return Tasks.call(mExectuor, () -> {
            ArrayList<Langs> ourLang = new ArrayList<>();
            JSONObject json2 = Database.getJson(Database.AllLangs, "AllLangs", "", 1);
            JSONArray jsonArray2 = json2.getJSONArray("languages");
            int len2 = jsonArray2.length();
            for (int i2 = 0; i2 < len2; i2++) {
                JSONObject jsonOBJ = jsonArray2.getJSONObject(i2);
                String language_id = jsonOBJ.getString("language_id");
                String lang = jsonOBJ.getString("lang");
                Langs langs = new Langs(language_id, lang);
                ourLang.add(langs);
            }
            return ourLang;
        });
    }

}
