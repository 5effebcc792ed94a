/*
 * Last intro page: inflates fragment_intro_10 and turns four images into contact links. Three open
 * web pages through ACTION_VIEW intents, and one starts a plain-text send intent addressed to a
 * single recipient. All views are bound once in onCreateView, and each listener starts its
 * activity from this fragment when tapped.
 */
package com.JaltaVik.cloudradio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.JaltaVik.cloudradio.R;

public class intro_10 extends Fragment {

    ImageView imageView_facebook;
    ImageView imageView_twitter;
    ImageView imageView_web;
    ImageView imageView_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_intro_10, container, false);

        imageView_facebook = rootView.findViewById(R.id.imageView_facebook);
        imageView_twitter = rootView.findViewById(R.id.imageView_twitter);
        imageView_web = rootView.findViewById(R.id.imageView_web);
        imageView_email = rootView.findViewById(R.id.imageView_email);

        imageView_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web URI lets the system choose a browser or a matching app to
                // show the page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStation")));
            }
        });
        imageView_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStation")));
            }
        });
        imageView_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example")));
            }
        });
        imageView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app handles the send
                // intent; the catch turns that into a long no_apps_found toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes the recipients as a string array, the form the send intent
                    // expects; no subject or body is added.
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@vendor.example"});
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), R.string.no_apps_found, Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }
}
