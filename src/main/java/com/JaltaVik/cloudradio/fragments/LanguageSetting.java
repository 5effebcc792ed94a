/*
 * Shows a dialog of radio buttons for choosing the app language among the 22 codes in Lang, with
 * the chosen button's position in that array kept in LangIndex. On creation, LoadCurrentLang picks
 * the first selection from the code saved in TinyDB, or else from the device language, checks its
 * button and applies its locale through setLocale. Checking another button only changes LangIndex.
 * The save button stores the index and code under "LangIndex" and "DefLang", applies the locale
 * and opens a confirmation alert. The check listener is attached before LoadCurrentLang runs, so
 * the button checked there also passes through the listener.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.TinyDB;

import java.util.Arrays;
import java.util.Locale;

public class LanguageSetting extends DialogFragment {

    private TinyDB tinyDB;
    private Context context;
    private RadioGroup radioGroup;
    /**
     * Order matters: each position is the index used by both switch statements below, from 0 for
     * "en" to 21 for "br", and setLocale turns the code at that position into a Locale.
     */
    String[] Lang = new String[]{
            "en", "ar", "cs", "da", "de", "el", "es", "fi", "fr", "hu", "it", "ja", "ko", "nl", "pl", "pt", "ru", "sv", "tr", "hk", "tw", "br"};
    /**
     * Holds -1 until LoadCurrentLang or the check listener sets it to a value from 0 to 21.
     */
    private int LangIndex = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogBoxStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_language_setting, null);

        // Created before LoadCurrentLang and the save handler, which both read or write through
        // it.
        tinyDB = new TinyDB(context);

        radioGroup = (RadioGroup) view.findViewById(R.id.myRadioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button id to its position in Lang; for example, checking French
                // gives 8, and Lang[8] is "fr". Any other id, including -1 when the group is
                // cleared, falls back to 0, English.
                switch (checkedId) {
                    case R.id.English:
                        LangIndex = 0;
                        break;
                    case R.id.Arabic:
                        LangIndex = 1;
                        break;
                    case R.id.Czech:
                        LangIndex = 2;
                        break;
                    case R.id.Danish:
                        LangIndex = 3;
                        break;
                    case R.id.German:
                        LangIndex = 4;
                        break;
                    case R.id.Greece:
                        LangIndex = 5;
                        break;
                    case R.id.Spanish:
                        LangIndex = 6;
                        break;
                    case R.id.Suomi:
                        LangIndex = 7;
                        break;
                    case R.id.French:
                        LangIndex = 8;
                        break;
                    case R.id.Hungarian:
                        LangIndex = 9;
                        break;
                    case R.id.Italien:
                        LangIndex = 10;
                        break;
                    case R.id.Japenese:
                        LangIndex = 11;
                        break;
                    case R.id.Corean:
                        LangIndex = 12;
                        break;
                    case R.id.Nederlands:
                        LangIndex = 13;
                        break;
                    case R.id.Polish:
                        LangIndex = 14;
                        break;
                    case R.id.Portuguese:
                        LangIndex = 15;
                        break;
                    case R.id.Russian:
                        LangIndex = 16;
                        break;
                    case R.id.Norwegian:
                        LangIndex = 17;
                        break;
                    case R.id.Turkish:
                        LangIndex = 18;
                        break;
                    case R.id.SimplifiedChinese:
                        LangIndex = 19;
                        break;
                    case R.id.TraditionalChinese:
                        LangIndex = 20;
                        break;
                    case R.id.PortugalBrazil:
                        LangIndex = 21;
                        break;
                    default:
                        LangIndex = 0;
                        break;
                }
            }
        });

        builder.setTitle(R.string.choose_lang);

        // The handler is empty: the dialog closes on the press and nothing is saved, though the
        // locale applied by LoadCurrentLang stays in effect.
        builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // LangIndex is used as an array index here, so it must hold 0 to 21 when the button is
        // pressed; LoadCurrentLang or the listener sets it before then.
        builder.setPositiveButton(getResources().getString(R.string.btnSave), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Both values are saved, but LoadCurrentLang goes by the DefLang code whenever it
                // is non-empty, so that string is what restores the choice next time.
                tinyDB.putInt("LangIndex", LangIndex);
                tinyDB.putString("DefLang", Lang[LangIndex]);
                // Applies the new locale at once, before the confirmation alert, so resources
                // looked up after this point, including that alert's strings, use the chosen
                // language.
                setLocale(Lang[LangIndex]);
                AlertConfirm();
            }
        });

        // Needs the inflated view for its findViewById lookups, and runs after the listener is
        // set, so its setChecked call also sets LangIndex through the listener.
        LoadCurrentLang(view);

        builder.setView(view);

        return builder.create();
    }

    /**
     * Both branches build the same yes/no alert with the lang_message text. API 21 and later use
     * the platform Material alert theme, while older versions use the app's DialogBoxStyle.
     * Neither button does more than close the alert.
     */
    private void AlertConfirm() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(R.string.language)
                    .setMessage(R.string.lang_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        } else {
            new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                    .setTitle(R.string.language)
                    .setMessage(R.string.lang_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }


    /**
     * Decides the first selection. A saved non-empty DefLang wins; otherwise the device's default
     * language is used, and a code not found in Lang gives 0. For example, with no saved code on a
     * phone set to "ja", the index is 11, the Japanese button is checked and Locale ja_JA is
     * applied.
     */
    private void LoadCurrentLang(View view) {
        try {
            // The stored index is replaced in both branches below, so only the saved code or the
            // device language decides the result.
            LangIndex = tinyDB.getInt("LangIndex");
            String DefLang = tinyDB.getString("DefLang");
            String CurrentLang = Locale.getDefault().getLanguage();
            Log.i("LanguageSetting",CurrentLang+ " "+DefLang);
            if (!DefLang.equals("")) {

                // A saved code outside the list makes indexOf return -1, which falls back to
                // English.
                int index = Arrays.asList(Lang).indexOf(DefLang);
                Log.i("Language0",""+index);

                if (index == -1)
                    LangIndex = 0;
                else{
                    LangIndex = index;
                }

            } else {
                // A Chinese phone is taken as Simplified Chinese ("hk"), as at the start.
                int index = Arrays.asList(Lang).indexOf(CurrentLang.equals("zh") ? "hk" : CurrentLang);
                Log.i("Language1",""+index);

                if (index == -1)
                    LangIndex = 0;
                else {
                    LangIndex = index;
                }

            }
            Log.i("Language3",""+LangIndex);
            // Each case finds the radio button for that index and checks it, which also runs the
            // check listener, then applies the matching locale. Any exception is caught below,
            // keeping whatever was set before it.
            switch (LangIndex) {
                case 0:
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.English);
                    radioButton.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    setLocale(Lang[LangIndex]);

                    break;
                case 1:
                    RadioButton ArabicRadio = (RadioButton) view.findViewById(R.id.Arabic);
                    ArabicRadio.setChecked(true);
                    setLocale(Lang[LangIndex]);

                    break;
                case 2:
                    RadioButton Czech = (RadioButton) view.findViewById(R.id.Czech);
                    Czech.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 3:
                    RadioButton Danish = (RadioButton) view.findViewById(R.id.Danish);
                    Danish.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 4:
                    RadioButton German = (RadioButton) view.findViewById(R.id.German);
                    German.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 5:
                    RadioButton Greece = (RadioButton) view.findViewById(R.id.Greece);
                    Greece.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 6:
                    RadioButton Spanish = (RadioButton) view.findViewById(R.id.Spanish);
                    Spanish.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 7:
                    RadioButton Suomi = (RadioButton) view.findViewById(R.id.Suomi);
                    Suomi.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 8:
                    RadioButton French = (RadioButton) view.findViewById(R.id.French);
                    French.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 9:
                    RadioButton Hungarian = (RadioButton) view.findViewById(R.id.Hungarian);
                    Hungarian.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 10:
                    RadioButton Italien = (RadioButton) view.findViewById(R.id.Italien);
                    Italien.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 11:
                    RadioButton Japenese = (RadioButton) view.findViewById(R.id.Japenese);
                    Japenese.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 12:
                    RadioButton Corean = (RadioButton) view.findViewById(R.id.Corean);
                    Corean.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 13:
                    RadioButton Nederlands = (RadioButton) view.findViewById(R.id.Nederlands);
                    Nederlands.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 14:
                    RadioButton Polish = (RadioButton) view.findViewById(R.id.Polish);
                    Polish.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 15:
                    RadioButton Portuguese = (RadioButton) view.findViewById(R.id.Portuguese);
                    Portuguese.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 16:
                    RadioButton Russian = (RadioButton) view.findViewById(R.id.Russian);
                    Russian.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 17:
                    RadioButton Norwegian = (RadioButton) view.findViewById(R.id.Norwegian);
                    Norwegian.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 18:
                    RadioButton Turkish = (RadioButton) view.findViewById(R.id.Turkish);
                    Turkish.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 19:
                    RadioButton SimplifiedChinese = (RadioButton) view.findViewById(R.id.SimplifiedChinese);
                    SimplifiedChinese.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 20:
                    RadioButton TraditionalChinese = (RadioButton) view.findViewById(R.id.TraditionalChinese);
                    TraditionalChinese.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                case 21:
                    RadioButton PortugalBrazil = (RadioButton) view.findViewById(R.id.PortugalBrazil);
                    PortugalBrazil.setChecked(true);
                    setLocale(Lang[LangIndex]);
                    break;
                default:
                    RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.English);
                    radioButton1.setChecked(true);
                    setLocale(Lang[LangIndex]);

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Maps a code to a Locale: "de" becomes de_DE, "en" becomes en_EN, "hk" (Simplified Chinese)
     * becomes zh_CN, "tw" (Traditional Chinese) zh_TW, and "br" becomes pt_BR. Any exception leaves
     * the locale unchanged.
     */
    public void setLocale(String lang) {
        // Example for "tw": CurrLang keeps "tw", lang becomes "zh" and the country becomes "TW",
        // giving zh_TW. For "br", a Locale from "br" and "BR" is built first and then replaced by
        // pt_BR.
        try {
            String CurrLang = lang;
            String Toupper = lang.toUpperCase();
            if (lang.equals("hk") || lang.equals("tw"))
            {
                lang="zh";
                Toupper=CurrLang.equals("hk") ? "CN" : "TW";
            }
            Locale myLocale = new Locale(lang, Toupper.toUpperCase());
            if (CurrLang.equals("br")) {
                myLocale = new Locale("pt", "BR");
            }

            // Updates the configuration on the fragment's Resources; strings looked up after this
            // call use myLocale, while text already on screen is not reloaded here.
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

        } catch (Exception e) {
        }
    }
}
