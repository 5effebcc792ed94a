/*
 * Shows a dialog where the user picks one of ten colour themes and one of three font sizes, stores
 * them and recreates the host activity to apply them. onCreateDialog binds every view first, then
 * LoadSetting marks the stored theme and font size, then Setup wires the theme tiles; both depend
 * on the fields already being bound. Each tile tap calls Init to hide all check marks, shows its
 * own and records a number from 1 to 10 in ChosenTheme. The save button hands that number to
 * SaveChosenTheme, which writes it through SaveTheme under theme_id and applies the matching
 * style, while the default button writes 0.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.TinyDB;

public class Theme extends DialogFragment {

    /**
     * Host activity, set in onCreateDialog before LoadSetting runs. TinyDB and
     * ContextCompat.getColor read it, so it is null until the dialog is built.
     */
    Context context;
    /**
     * Theme number picked by the last tile tap: 1 for the dark tile, 2 to 10 for the colour tiles.
     * It starts at 0 and LoadSetting does not fill it from storage, so it stays 0 until a tile is
     * tapped.
     */
    int ChosenTheme;
    /**
     * Dialog built by onCreateDialog and returned to the framework.
     */
    Dialog dialog;
    /**
     * Font size step chosen with the three size images: 0, 4 or 6. LoadSetting seeds it from
     * TinyDB, and the save button writes it back under font_size.
     */
    int font_size = 0;
    /**
     * Preview tiles, one per theme; Setup gives each one a listener that selects its theme.
     */
    private ImageView ImageView_theme_aqua_marine;
    private ImageView ImageView_theme_sea_weed;
    private ImageView ImageView_theme_endless_river;
    private ImageView ImageView_theme_timber;
    private ImageView ImageView_theme_green_and_blue;
    private ImageView ImageView_theme_bright_vault;
    private ImageView ImageView_theme_frost;
    private ImageView ImageView_theme_venice;
    private ImageView ImageView_theme_very_blue;
    private ImageView ImageView_dark;

    /**
     * Font size images for steps 0, 4 and 6; the chosen one gets a blue background and the other
     * two are cleared.
     */
    private ImageView ImageView_font_size1;
    private ImageView ImageView_font_size2;
    private ImageView ImageView_font_size3;

    /**
     * Check marks, one per tile. Init hides them all, and at most one is shown again to mark the
     * current theme.
     */
    private CheckBox CheckBox_theme_aqua_marine;
    private CheckBox CheckBox_theme_sea_weed;
    private CheckBox CheckBox_theme_endless_river;
    private CheckBox CheckBox_theme_timber;
    private CheckBox CheckBox_theme_green_and_blue;
    private CheckBox CheckBox_theme_bright_vault;
    private CheckBox CheckBox_theme_frost;
    private CheckBox CheckBox_theme_venice;
    private CheckBox CheckBox_theme_very_blue;
    private CheckBox CheckBox_dark;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // DialogBoxStyle themes the alert window; the buttons below are added to this builder
        // before create() is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Must be set here, before LoadSetting, which builds TinyDB and looks up the highlight
        // colour from it.
        context = getActivity();
        // No parent is passed because the view is handed to the builder with setView, and the
        // dialog places it.
        View rootView = inflater.inflate(R.layout.activity_theme, null);

        // Every view must be bound before LoadSetting and Setup run, since both call methods on
        // these fields.
        ImageView_theme_aqua_marine = rootView.findViewById(R.id.ImageView_theme_aqua_marine);
        ImageView_theme_sea_weed = rootView.findViewById(R.id.ImageView_theme_sea_weed);
        ImageView_theme_endless_river = rootView.findViewById(R.id.ImageView_theme_endless_river);
        ImageView_theme_timber = rootView.findViewById(R.id.ImageView_theme_timber);
        ImageView_theme_green_and_blue = rootView.findViewById(R.id.ImageView_theme_green_and_blue);
        ImageView_theme_bright_vault = rootView.findViewById(R.id.ImageView_theme_bright_vault);
        ImageView_theme_aqua_marine = rootView.findViewById(R.id.ImageView_theme_aqua_marine);
        ImageView_theme_frost = rootView.findViewById(R.id.ImageView_theme_frost);
        ImageView_theme_very_blue = rootView.findViewById(R.id.ImageView_theme_very_blue);
        ImageView_theme_venice = rootView.findViewById(R.id.ImageView_theme_venice);
        ImageView_dark = rootView.findViewById(R.id.ImageView_dark);

        CheckBox_theme_aqua_marine = rootView.findViewById(R.id.CheckBox_theme_aqua_marine);
        CheckBox_theme_sea_weed = rootView.findViewById(R.id.CheckBox_theme_sea_weed);
        CheckBox_theme_endless_river = rootView.findViewById(R.id.CheckBox_theme_endless_river);
        CheckBox_theme_timber = rootView.findViewById(R.id.CheckBox_theme_timber);
        CheckBox_theme_green_and_blue = rootView.findViewById(R.id.CheckBox_theme_green_and_blue);
        CheckBox_theme_bright_vault = rootView.findViewById(R.id.CheckBox_theme_bright_vault);
        CheckBox_theme_aqua_marine = rootView.findViewById(R.id.CheckBox_theme_aqua_marine);
        CheckBox_theme_frost = rootView.findViewById(R.id.CheckBox_theme_frost);
        CheckBox_theme_very_blue = rootView.findViewById(R.id.CheckBox_theme_very_blue);
        CheckBox_theme_venice = rootView.findViewById(R.id.CheckBox_theme_venice);
        CheckBox_dark = rootView.findViewById(R.id.CheckBox_dark);

        ImageView_font_size1 = rootView.findViewById(R.id.ImageView_font_size1);
        ImageView_font_size2 = rootView.findViewById(R.id.ImageView_font_size2);
        ImageView_font_size3 = rootView.findViewById(R.id.ImageView_font_size3);

        // Runs before any tap, so the dialog opens with the stored theme checked and the stored
        // font size highlighted.
        LoadSetting();

        // Wires the ten theme tiles; a tapped choice stays only in ChosenTheme until the save
        // button is pressed.
        Setup();

        // The three font size images act as one radio group. The tapped one gets this colour, and
        // the other two are cleared to transparent.
        final int highlightColor = ContextCompat.getColor(context, R.color.blue_A400);

        // Tapping the second image, for example, sets font_size to 4, colours it and clears the
        // first and third, so only one size shows as chosen. Nothing is stored until the save
        // button.
        ImageView_font_size1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_size = 0;
                v.setBackgroundColor(highlightColor);
                ImageView_font_size2.setBackgroundColor(Color.TRANSPARENT);
                ImageView_font_size3.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        ImageView_font_size2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_size = 4;
                v.setBackgroundColor(highlightColor);
                ImageView_font_size1.setBackgroundColor(Color.TRANSPARENT);
                ImageView_font_size3.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        ImageView_font_size3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font_size = 6;
                v.setBackgroundColor(highlightColor);
                ImageView_font_size1.setBackgroundColor(Color.TRANSPARENT);
                ImageView_font_size2.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Default button: stores theme_id 0 through SaveTheme, applies AppBaseTheme, recreates the
        // activity and resets font_size in TinyDB to 0. Any tile or size chosen in the dialog is
        // dropped.
        builder.setPositiveButton(R.string.default_theme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // dismiss is called only on a non-null interface; the rest of the handler runs
                // either way.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                SaveTheme(0);
                getActivity().setTheme(R.style.AppBaseTheme);
                getActivity().recreate();
                TinyDB tinyDB = new TinyDB(context);
                tinyDB.putInt("font_size", 0);
            }
        });
        // Save button: SaveChosenTheme stores and applies the tile choice, then the chosen font
        // size is written to TinyDB, and the activity gets AppBaseThemeDark and is recreated.
        builder.setNegativeButton(R.string.save_theme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                SaveChosenTheme(ChosenTheme);
                TinyDB tinyDB = new TinyDB(context);
                tinyDB.putInt("font_size", font_size);
                getActivity().setTheme(R.style.AppBaseThemeDark);
                getActivity().recreate();
            }
        });
        // Cancel only closes the dialog; ChosenTheme and font_size are not stored, so the next
        // opening shows the stored values again.
        builder.setNeutralButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
        builder.setView(rootView);

        dialog = builder.create();

        return dialog;
    }

    /**
     * Hides all ten check marks. Each selection path calls this first so that only the check mark
     * shown right after it stays visible.
     */
    private void Init() {

        CheckBox_theme_aqua_marine.setVisibility(View.GONE);
        CheckBox_theme_sea_weed.setVisibility(View.GONE);
        CheckBox_theme_endless_river.setVisibility(View.GONE);
        CheckBox_theme_timber.setVisibility(View.GONE);
        CheckBox_theme_green_and_blue.setVisibility(View.GONE);
        CheckBox_theme_bright_vault.setVisibility(View.GONE);
        CheckBox_theme_aqua_marine.setVisibility(View.GONE);
        CheckBox_theme_frost.setVisibility(View.GONE);
        CheckBox_theme_very_blue.setVisibility(View.GONE);
        CheckBox_theme_venice.setVisibility(View.GONE);
        CheckBox_dark.setVisibility(View.GONE);
    }

    /**
     * Links each tile to a theme number: dark 1, aqua marine 2, sea weed 3, timber 4, green and
     * blue 5, bright vault 6, frost 7, very blue 8, venice 9, endless river 10. LoadSetting and
     * SaveChosenTheme use the same numbers, so a new tile needs a matching entry in all three
     * places.
     */
    private void Setup() {

        ImageView_theme_aqua_marine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_aqua_marine.setVisibility(View.VISIBLE);
                ChosenTheme = 2;
            }
        });

        ImageView_theme_sea_weed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_sea_weed.setVisibility(View.VISIBLE);
                ChosenTheme = 3;
            }
        });

        ImageView_theme_timber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_timber.setVisibility(View.VISIBLE);
                ChosenTheme = 4;
            }
        });

        ImageView_theme_green_and_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_green_and_blue.setVisibility(View.VISIBLE);
                ChosenTheme = 5;
            }
        });

        ImageView_theme_bright_vault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_bright_vault.setVisibility(View.VISIBLE);
                ChosenTheme = 6;
            }
        });

        ImageView_theme_frost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_frost.setVisibility(View.VISIBLE);
                ChosenTheme = 7;
            }
        });

        ImageView_theme_very_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_very_blue.setVisibility(View.VISIBLE);
                ChosenTheme = 8;
            }
        });

        ImageView_theme_venice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_venice.setVisibility(View.VISIBLE);
                ChosenTheme = 9;
            }
        });

        ImageView_theme_endless_river.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_theme_endless_river.setVisibility(View.VISIBLE);
                ChosenTheme = 10;
            }
        });

        ImageView_dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Init();
                CheckBox_dark.setVisibility(View.VISIBLE);
                ChosenTheme = 1;
            }
        });
    }

    /**
     * Writes themeId under theme_id in the private theme preferences, the same file and key
     * LoadSetting reads. apply() updates the in-memory values at once and writes to disk in the
     * background.
     */
    private void SaveTheme(int themeId) {
        SharedPreferences sp = getActivity().getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("theme_id", themeId);
        spe.apply();
    }

    /**
     * Maps a theme number to its style: stores it with SaveTheme, sets the style on the activity
     * and recreates it. For example, 7 stores 7 and applies AppBaseThemeDark_shahabi. Numbers
     * outside 1 to 10, including the initial 0, match no case and leave storage and the activity
     * unchanged.
     */
    private void SaveChosenTheme(int themeId) {
        switch (themeId) {
            case 1:
                SaveTheme(1);
                getActivity().setTheme(R.style.AppBaseThemeDark);
                getActivity().recreate();
                break;
            case 2:
                SaveTheme(2);
                getActivity().setTheme(R.style.AppBaseThemeDark_martini);
                getActivity().recreate();
                break;
            case 3:
                SaveTheme(3);
                getActivity().setTheme(R.style.AppBaseThemeDark_vine);
                getActivity().recreate();
                break;
            case 4:
                SaveTheme(4);
                getActivity().setTheme(R.style.AppBaseThemeDark_green_to_dark);
                getActivity().recreate();
                break;
            case 5:
                SaveTheme(5);
                getActivity().setTheme(R.style.AppBaseThemeDark_little_leaf);
                getActivity().recreate();
                break;
            case 6:
                SaveTheme(6);
                getActivity().setTheme(R.style.AppBaseThemeDark_forest);
                getActivity().recreate();
                break;
            case 7:
                SaveTheme(7);
                getActivity().setTheme(R.style.AppBaseThemeDark_shahabi);
                getActivity().recreate();
                break;
            case 8:
                SaveTheme(8);
                getActivity().setTheme(R.style.AppBaseThemeDark_lush);
                getActivity().recreate();
                break;
            case 9:
                SaveTheme(9);
                getActivity().setTheme(R.style.AppBaseThemeDark_sherbert);
                getActivity().recreate();
                break;
            case 10:
                SaveTheme(10);
                getActivity().setTheme(R.style.AppBaseThemeDark_easymed);
                getActivity().recreate();
                break;
        }
    }

    /**
     * Restores the check mark and the font size highlight from storage when the dialog opens.
     * theme_id defaults to 0 when absent; 0 or any number outside 1 to 10 skips Init, leaving the
     * check marks as the layout defines them.
     */
    private void LoadSetting() {

        SharedPreferences sp = getActivity().getSharedPreferences("theme", Context.MODE_PRIVATE);
        int themeID = sp.getInt("theme_id", 0);

        switch (themeID) {

            case 1:
                Init();
                CheckBox_dark.setVisibility(View.VISIBLE);
                break;

            case 2:
                Init();
                CheckBox_theme_aqua_marine.setVisibility(View.VISIBLE);
                break;

            case 3:
                Init();
                CheckBox_theme_sea_weed.setVisibility(View.VISIBLE);
                break;

            case 4:
                Init();
                CheckBox_theme_timber.setVisibility(View.VISIBLE);
                break;

            case 5:
                Init();
                CheckBox_theme_green_and_blue.setVisibility(View.VISIBLE);
                break;

            case 6:
                Init();
                CheckBox_theme_bright_vault.setVisibility(View.VISIBLE);
                break;

            case 7:
                Init();
                CheckBox_theme_frost.setVisibility(View.VISIBLE);
                break;

            case 8:
                Init();
                CheckBox_theme_very_blue.setVisibility(View.VISIBLE);
                break;

            case 9:
                Init();
                CheckBox_theme_venice.setVisibility(View.VISIBLE);
                break;

            case 10:
                Init();
                CheckBox_theme_endless_river.setVisibility(View.VISIBLE);
                break;
        }

        TinyDB tinyDB = new TinyDB(context);
        // This local shadows the field, so the cases below assign the field through this.
        int font_size = tinyDB.getInt("font_size");

        // Same blue as the click listeners use, so a restored highlight looks like a tapped one.
        final int highlightColor = ContextCompat.getColor(context, R.color.blue_A400);

        // Highlight the stored font size and keep it as the current choice
        switch (font_size) {

            // Only 0, 4 and 6 are handled; any other stored value leaves no image highlighted and
            // the field at its initial 0.
            case 0:
                this.font_size = 0;
                ImageView_font_size1.setBackgroundColor(highlightColor);
                break;

            case 4:
                this.font_size = 4;
                ImageView_font_size2.setBackgroundColor(highlightColor);
                break;

            case 6:
                this.font_size = 6;
                ImageView_font_size3.setBackgroundColor(highlightColor);
                break;
        }
    }
}
