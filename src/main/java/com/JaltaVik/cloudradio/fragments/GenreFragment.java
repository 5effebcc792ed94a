/*
 * Shows the genre list in a grid. It loads the list from the local database, or downloads it on a
 * background thread when the table is empty or the user confirms a refresh; that thread clears and
 * refills the genre table. The download thread and the UI callbacks share the fragment's fields:
 * GenreMusic holds the current list, the static Cancel flag lets the progress dialog stop the
 * loop, and dialog carries the progress. Typing in the search field filters the list by language
 * name and hands the matches to the static filter listener. Tapping a genre runs WebpageTask to
 * check maintenance and server status, with a 20-second timeout, before opening StationActivity
 * with that genre.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.SingleViewGenre;
import com.JaltaVik.cloudradio.data.Genre;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.FilterListener;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the grid's item-click listener, registered in onCreateView.
 */
public class GenreFragment extends Fragment implements AdapterView.OnItemClickListener {

    GridView gridView;
    Button btn_refresh;
    private LinearLayout LinearLayout_noGenre;
    private SwipeRefreshLayout swipe_refresh_layout_grid_genre;
    private SwipeRefreshLayout swipe_refresh_layout_no_genre;
    private FrameLayout FrameLayoutFilter;
    private EditText searchField;
    private ImageView ImageView_clear_text;

    Context context;
    /**
     * Full genre list behind the grid and behind item clicks; the download thread swaps in a new
     * list before filling it.
     */
    List<Genre> GenreMusic;
    /**
     * dialog shows download progress and is set up by StartUpDialog; dialog_process is the spinner
     * shown while WebpageTask checks a tapped genre.
     */
    ProgressDialog dialog, dialog_process;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    String[] Genres;
    int[] images;
    /**
     * Static, so it is shared by every instance. The download dialog's Cancel button sets it, the
     * download loop polls it, and CancelOperation resets it to false.
     */
    static boolean Cancel;
    static int Page = 1;
    /**
     * Last result of the station server check, written by WebpageTask.
     */
    boolean TestConnection = false;
    JSONObject jObj = null;
    /**
     * Id and language name of the tapped genre, filled in onItemClick and sent as intent extras
     * once WebpageTask succeeds.
     */
    String Genre, genre_name;
    /**
     * True while the search field has focus or holds text; it makes onItemClick read positions
     * from temp instead of GenreMusic.
     */
    private boolean FilterEnabled = false;
    /**
     * Static, so one listener receives filter results for every instance; it is set through
     * addFilterListener.
     */
    private static FilterListener filterListener;
    /**
     * Matches from the last filter call; null until the first text change.
     */
    List<Genre> temp;
    SingleViewGenre singleViewGenre;
    /**
     * Latest station check; the Cancel button of dialog_process cancels whichever task this field
     * holds at click time.
     */
    WebpageTask webpageTask;

    private void InsertIntoGenreTable(String genre_code, String genre_lang) {
        try {
            stationSqlHelper = new StationSqlHelper(context);

            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(" genre_id", genre_code);
            contentValues.put("genre_name", genre_lang);
            sqLiteDatabase.insert("genres", "description", contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the download thread to abort. It dismisses the progress dialog, then on the UI
     * thread switches server through Database.ServerSwitcher and shows Message. Cancel is reset so
     * the next download does not stop at its first check, and the orientation lock is released.
     */
    private void CancelOperation(final String Message) {
        try {

            if (dialog != null) {
                dialog.dismiss();
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Database.ServerSwitcher(context);
                        Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    } catch (Exception err) {

                    }
                }
            });
            Cancel = false;
            SenSorDetection();
        } catch (Exception e) {
        }
    }

    /**
     * Configures the shared progress dialog and shows it. It must run on the UI thread before the
     * download thread starts, because that thread updates and dismisses this same dialog. The
     * dialog starts indeterminate until the worker knows the genre count, and it is not
     * cancelable, so only its Cancel button stops it.
     */
    private void StartUpDialog() {
        dialog.setTitle(getResources().getString(R.string.GenreFragment_loading));
        dialog.setMessage(getResources().getString(R.string.GenreFragment_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        // Inside this listener, dialog is the DialogInterface parameter, not the field. Setting
        // Cancel lets the download loop stop after its current row, while finishing the activity
        // closes the screen at once.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, Database.Error23, Toast.LENGTH_LONG).show();
                Cancel = true;
                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Requests SENSOR and then UNSPECIFIED orientation, which leaves no fixed request and so
     * undoes the LOCKED request made before a download or station check. Exceptions are ignored,
     * for example when getActivity() returns null after the fragment has been detached.
     */
    private void SenSorDetection() {
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs on a worker thread in this order: network check, maintenance check, fetch of the genre
     * JSON, clearing of the genre table, one insert and list add per genre, and finally binding a
     * new adapter on the UI thread. Each failure path dismisses the dialog and releases the
     * orientation lock, either directly or through CancelOperation.
     */
    private void DownloadGenre_Thread() {
        // Holding the fragment's monitor makes two refresh threads started on the same instance
        // run one after the other instead of interleaving their table writes.
        synchronized (this) {
            // SCREEN_ORIENTATION_LOCKED exists from API 18, hence the version check; the
            // orientation stays fixed until SenSorDetection releases it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            // A new list is filled here and the adapter detached on the UI thread, so the adapter
            // never shows a list while this thread rewrites it.
            GenreMusic = new ArrayList<Genre>();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        gridView.setAdapter(null);
                    } catch (Exception ignored) {
                    }
                }
            });
            try {
                if (Database.isNetworkAvailable((ConnectivityManager)
                        getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // A non-empty message means the service reports maintenance; it is shown as a
                    // toast and the download stops before the table is touched.
                    String Message = Database.CheckMaintenance(Database.StationsSearch2);
                    Log.i("Message ", Message);
                    if (Message.length() > 0) {
                        // The toast is posted to the UI thread because this method runs on a
                        // worker thread and Toast needs a Looper thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        if (dialog != null) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        SenSorDetection();
                        return;
                    }
                    String String_url = Database.AllGenre;
                    Page = 1;
                    // A null result is treated as a failed fetch and reported with Error16, and
                    // the stored genres are left as they were.
                    jObj = Database.getJson(String_url, "genre", "", 1);
                    if (jObj == null) {
                        CancelOperation(Database.Error16);
                        return;
                    } else {

                        // Expects an object with a genres array whose items carry genre_id and
                        // lang strings. A missing key throws JSONException, which falls to the
                        // generic handler at the end and is reported with Error17.
                        JSONArray genresArray = jObj.getJSONArray("genres");
                        final int TotalGenres = genresArray.length();
                        Log.i("Genre", "coooooooooool " + genresArray.length());

                        // Once the count is known, the dialog switches from indeterminate to a 0
                        // to 100 bar.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    dialog.setIndeterminate(false);
                                    dialog.setMessage(getResources().getString(R.string.GenreFragment_Downloading) + " " + TotalGenres + " genres(s)");
                                } catch (Exception ex) {
                                }

                            }
                        });
                        // Checked before the table is cleared, so a cancel during the fetch keeps
                        // the old genres.
                        if (Cancel) {
                            CancelOperation(Database.Error08);
                            return;
                        }
                        //////////////Delete Old Records///////////////////
                        Database.ClearDatabaseGenres(context);
                        //////////////Delete Old Records///////////////////
                        for (int i = 0; i < TotalGenres && !Cancel; i++) {
                            // Percent of rows done before row i: for example, i = 5 of 20 gives (5
                            // / 20.0) * 100 = 25, and the last row reports 95, not 100. The loop
                            // also stops early once Cancel becomes true, which leaves the table
                            // only partly refilled.
                            final int progress = (int) ((i / (double) TotalGenres) * 100);
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        dialog.setProgress(progress);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            // Each row is written through Database.InsertIntoGenreTable and added
                            // to the in-memory list, so both hold the genres in the same order.
                            JSONObject c = genresArray.getJSONObject(i);
                            String genre_id = c.getString("genre_id");
                            String genre_lang = c.getString("lang");
                            Log.i("genre_id ", genre_id + " lang " + genre_lang);
                            Database.InsertIntoGenreTable(context, genre_id, genre_lang);
                            Genre Row = new Genre(genre_id, genre_lang);
                            GenreMusic.add(Row);

                        }
                        // Dismissed before the final cancel check, so the dialog closes whether or
                        // not the loop finished.
                        if (dialog != null) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        // Checked again after the loop: a cancel mid-loop reports Error08, and the
                        // partly filled list is never bound to the grid.
                        if (Cancel) {
                            CancelOperation(Database.Error08);
                            return;
                        }
                        try {
                            Log.i("onPostExecute station", "Done:" + GenreMusic.size());
                            // CancelOperation does not return from here, so the network check
                            // below still runs next.
                            if (GenreMusic.size() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            LinearLayout_noGenre.setVisibility(View.VISIBLE);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                CancelOperation(Database.Error15);
                            }

                            // The network is checked again before binding; if it has gone, the
                            // user sees Error01 and the activity is finished.
                            if (Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            LinearLayout_noGenre.setVisibility(View.GONE);
                                            swipe_refresh_layout_no_genre.setVisibility(View.GONE);
                                            gridView.setVisibility(View.VISIBLE);
                                            // The adapter is built from the list this thread just
                                            // filled; from here on the thread no longer writes to
                                            // GenreMusic.
                                            singleViewGenre = new SingleViewGenre(context, GenreMusic);
                                            singleViewGenre.notifyDataSetChanged();
                                            gridView.setAdapter(singleViewGenre);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                SenSorDetection();
                                getActivity().finish();
                            }

                            if (dialog != null) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        SenSorDetection();

                    }
                } else {

                    // No network: shows Error01 and releases the lock without touching the stored
                    // genres.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    });

                    if (dialog != null) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    SenSorDetection();
                    return;
                }
            } catch (final IOException ex) {
                // Network read failures map to Error14, while any other exception, including JSON
                // errors, maps to Error17 below.
                Log.i("IOException", "Exception");
                CancelOperation(Database.Error14);
                return;
            }
            catch (Exception ex) {
                Log.i("GetStations", "Exception");
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }

        }
    }


    /**
     * Binds the views and wires the search and refresh controls. It then shows the stored genres
     * or, when none are stored, starts a download at once.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View v = inflater.inflate(R.layout.genre_layout, container, false);
        gridView = (GridView) v.findViewById(R.id.gridView_genre);
        btn_refresh = (Button) v.findViewById(R.id.btn_refresh);
        LinearLayout_noGenre = (LinearLayout) v.findViewById(R.id.LinearLayout_noGenre);
        swipe_refresh_layout_grid_genre = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout_grid_genre);
        swipe_refresh_layout_no_genre = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout_no_genre);

        FrameLayoutFilter = (FrameLayout) v.findViewById(R.id.FrameLayoutFilter);
        searchField = (EditText) v.findViewById(R.id.searchField);
        ImageView_clear_text = (ImageView) v.findViewById(R.id.ImageView_clear_text);

        GenreMusic = new ArrayList<Genre>();
        context = getActivity();
        // Both dialogs are created once per view and reused by every download and station check.
        dialog = new ProgressDialog(getActivity(), R.style.DialogBoxStyle);
        dialog_process = new ProgressDialog(getActivity(), R.style.DialogBoxStyle);

        // Filter mode stays on while the search field holds text. Losing focus also hides the keyboard.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    FilterEnabled = !searchField.getText().toString().isEmpty();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                } else {
                    FilterEnabled = true;
                }
            }
        });

        // Clearing the text fires afterTextChanged with an empty string, which matches every
        // genre, so the listener receives the full list; FilterEnabled stays false because the
        // text is empty.
        ImageView_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterEnabled = false;
                searchField.setText("");
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit. An empty string does not turn FilterEnabled off
                // here; only the clear button, or losing focus with empty text, does that.
                filter(s.toString());
                if (!s.toString().isEmpty()) {
                    FilterEnabled = true;
                }
            }
        });

        // Stored genres are loaded first. An empty result starts the first download, with the
        // dialog shown on the UI thread before the worker thread begins.
        GenreMusic = Database.LoadAllGenres(context);
        if (GenreMusic.size() == 0) {
            LinearLayout_noGenre.setVisibility(View.VISIBLE);
            Toast.makeText(context, getResources().getString(R.string.genre_slide_download), Toast.LENGTH_LONG).show();
            StartUpDialog();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    DownloadGenre_Thread();
                }
            });
            thread.start();
        } else {
            // Stored genres exist, so the empty-state swipe layout is hidden and the list is bound
            // without a network call.
            swipe_refresh_layout_no_genre.setVisibility(View.GONE);
            gridView.setAdapter(new SingleViewGenre(context, GenreMusic));

        }

        // Each of the three refresh entry points asks for confirmation and, on yes, starts the
        // same dialog and worker thread.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(getResources().getString(R.string.GenreFragment_tite_dilaog))
                        .setMessage(getResources().getString(R.string.GenreFragment_tite_dilaog_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                StartUpDialog();
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        DownloadGenre_Thread();
                                    }
                                });
                                thread.start();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Here dialog is the confirmation dialog passed in, not the
                                // progress dialog field.
                                if (dialog != null) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

        swipe_refresh_layout_no_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(getResources().getString(R.string.GenreFragment_tite_dilaog))
                        .setMessage(getResources().getString(R.string.GenreFragment_tite_dilaog_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                StartUpDialog();
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        DownloadGenre_Thread();
                                    }
                                });
                                thread.start();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                // AlertDialog.show does not block, so the swipe spinner stops as soon as the
                // question appears, before the user answers.
                swipe_refresh_layout_no_genre.setRefreshing(false);
            }
        });

        swipe_refresh_layout_grid_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(getResources().getString(R.string.GenreFragment_tite_dilaog))
                        .setMessage(getResources().getString(R.string.GenreFragment_tite_dilaog_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                StartUpDialog();
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        DownloadGenre_Thread();
                                    }
                                });
                                thread.start();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // As with the empty-state swipe, the spinner stops once the question is shown.
                swipe_refresh_layout_grid_genre.setRefreshing(false);
            }
        });

        gridView.setOnItemClickListener(this);

        // In dark mode the clear icon is tinted white with SRC_ATOP, which keeps the icon's alpha
        // shape and replaces its colour.
        if (Utils.isDark(context)) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable searchIcon = ContextCompat.getDrawable(context, R.drawable.close_filter);
            searchIcon.setColorFilter(filter);
            ImageView_clear_text.setImageDrawable(searchIcon);
        }

        return v;
    }

    /**
     * Case-insensitive substring match of the text against each language name in the full list.
     * For example, ROCK against Rock, Hard rock and Pop keeps Rock and Hard rock, in that order.
     * The result replaces temp and goes to the static listener, which filter calls without a null
     * check, so it must be set through addFilterListener before the first text change.
     */
    void filter(String text) {
        temp = new ArrayList();
        for (Genre vals : GenreMusic) {

            if (vals.lang.toLowerCase().contains(text.toLowerCase())) {
                temp.add(vals);
                Log.i("filter", vals.lang);
            }

        }
        Log.i("filter", "" + temp.size());
        filterListener.onFilterGenre(temp);
    }


    //////////////On Click Item//////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the tapped position to a genre, shows a spinner and starts WebpageTask;
        // StationActivity opens only from the task's onPostExecute.
        try {
            // Reads GenreMusic first, then reads the same position from temp while filtering is on
            // and temp exists. For example, with temp = [Hard rock] from the text rock, position 0
            // selects Hard rock.
            Genre = GenreMusic.get(position).genre_id;
            genre_name = GenreMusic.get(position).lang;
            Log.i("FilterEnabled", "" + FilterEnabled);
            if (FilterEnabled) {
                if (temp != null) {
                    Genre = temp.get(position).genre_id;
                    genre_name = temp.get(position).lang;

                }
            }
            dialog_process.setCancelable(false);
            dialog_process.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog_process.setMessage(getResources().getString(R.string.ContinentFragment_Processing));
            // Inside this listener, dialog is the clicked DialogInterface. The task is cancelled
            // with interruption allowed, so onCancelled runs instead of onPostExecute and releases
            // the orientation lock.
            dialog_process.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    webpageTask.cancel(true);
                    if (dialog != null) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog_process.show();
            // The Handler is created on the UI thread, so the timeout runnable runs there.
            final Handler h12 = new Handler();
            webpageTask = new WebpageTask();
            webpageTask.execute(new String[]{Database.StationsURL});
            // The task is kept in a local so the timeout checks this task even if a later tap
            // replaces webpageTask.
            final WebpageTask task = webpageTask;
            // After 20000 ms (20 s), a task still RUNNING counts as a timeout: the server is
            // switched, Error04 is shown, the task is cancelled and the spinner is closed. A task
            // that has already finished is left alone.
            h12.postDelayed(new Runnable() {
                public synchronized void run() {
                    if (task.getStatus() == AsyncTask.Status.RUNNING) {
                        Database.ServerSwitcher(context);
                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                        task.cancel(true);
                        dialog_process.dismiss();
                    }
                }
            }, 20000);
        } catch (Exception ex) {
            // Any failure while preparing the check shows the generic error and closes the
            // activity.
            Toast.makeText(context, getResources().getString(R.string.Database_Error17), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    /**
     * Replaces the single static listener for all instances; filter calls it on every text change.
     */
    public static void addFilterListener(FilterListener filterListener1) {
        filterListener = filterListener1;
    }

    /**
     * Checks maintenance status and then the station server in the background; onPostExecute turns
     * each failure into a toast and opens StationActivity only when every check passes.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Maintenance message set by doInBackground and read later by onPostExecute; empty means
         * no maintenance.
         */
        String Message = "";

        protected Boolean doInBackground(String... urls) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.i("Message ", Message);
                // Returns true on maintenance so onPostExecute gets past the connection check and
                // shows the message instead of Error14.
                if (Message.length() > 0) {
                    return true;
                } else {
                    Log.i("doInBackground", urls[0]);
                    // Also stores the result in the fragment field; onPostExecute writes it again
                    // from its parameter.
                    TestConnection = Database.OnLineStatus(urls[0]);
                    return TestConnection;
                }
            } catch (Exception e) {
                // Any failure counts as an unreachable server, so onPostExecute reports Error14.
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Locks the orientation on the UI thread before the background work; SenSorDetection
            // in onPostExecute or onCancelled releases it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Releases the lock taken in onPreExecute when the task is cancelled.
            SenSorDetection();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checks run in order: device network (Error01), server result (Error14), then the
            // maintenance message. Each failure is thrown so that its message becomes the toast in
            // the catch block.
            TestConnection = result;
            Log.i("onPostExecute", "" + TestConnection);
            try {
                if (!Database.isNetworkAvailable((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    throw new Exception(Database.Error01);
                } else if (!TestConnection) {
                    throw new Exception(Database.Error14);
                } else {
                    if (Message.length() > 0) {
                        throw new Exception(Message);
                    } else {
                        Log.i("onPostExecute....", Genre + "");
                        // Success opens StationActivity with the genre id as genre and its
                        // language name as genre_name.
                        Intent m = new Intent(context, StationActivity.class);
                        m.putExtra("genre", Genre);
                        m.putExtra("genre_name", genre_name);
                        startActivity(m);
                    }
                }
            } catch (Exception ex) {
                // Every failure, including the messages thrown above, ends here and is shown as a
                // long toast.
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The spinner is closed and the lock released on both success and failure.
            if (dialog_process != null) {
                if (dialog_process != null) {
                    dialog_process.dismiss();
                }
            }
            SenSorDetection();
        }
    }
}
