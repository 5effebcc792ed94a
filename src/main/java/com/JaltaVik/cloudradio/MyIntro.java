/*
 * Shows a fixed onboarding walkthrough of thirteen slides built on the AppIntro library, then
 * closes itself. The slides are created and added in a set order, and that order is the order they
 * are shown. Skipping and finishing both end the activity the same way, so the screen behind it
 * returns and the walkthrough itself keeps no record of how it ended.
 */
package com.JaltaVik.cloudradio;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.JaltaVik.cloudradio.fragments.intro_1;
import com.JaltaVik.cloudradio.fragments.intro_10;
import com.JaltaVik.cloudradio.fragments.intro_2;
import com.JaltaVik.cloudradio.fragments.intro_2_2;
import com.JaltaVik.cloudradio.fragments.intro_2_3;
import com.JaltaVik.cloudradio.fragments.intro_2_4;
import com.JaltaVik.cloudradio.fragments.intro_3;
import com.JaltaVik.cloudradio.fragments.intro_4;
import com.JaltaVik.cloudradio.fragments.intro_4_1;
import com.JaltaVik.cloudradio.fragments.intro_5;
import com.JaltaVik.cloudradio.fragments.intro_7;
import com.JaltaVik.cloudradio.fragments.intro_8;
import com.JaltaVik.cloudradio.fragments.intro_9;
import com.github.paolorotolo.appintro.AppIntro;

public class MyIntro extends AppIntro {

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Instantiate the slides
        intro_1 firstSlide = new intro_1();
        intro_2 secondSlide = new intro_2();
        intro_2_2 secondSlide_2 = new intro_2_2();
        intro_2_3 secondSlide_3 = new intro_2_3();
        intro_2_4 secondSlide_4 = new intro_2_4();
        intro_3 thirdSlide = new intro_3();
        intro_4 fouthSlide = new intro_4();
        intro_4_1 fouthSlide2 = new intro_4_1();
        intro_5 sixthSlide = new intro_5();
        intro_7 seventhSlide = new intro_7();
        intro_8 eighthSlide = new intro_8();
        intro_9 nineSlide = new intro_9();
        intro_10 tenSlide = new intro_10();

        //Add the slides
        addSlide(firstSlide);
        // Position follows call order, not variable names: for example, intro_5, held in
        // sixthSlide, is the ninth slide shown.
        addSlide(secondSlide);
        addSlide(secondSlide_2);
        addSlide(secondSlide_3);
        addSlide(secondSlide_4);
        addSlide(thirdSlide);
        addSlide(fouthSlide);
        addSlide(fouthSlide2);
        addSlide(sixthSlide);
        addSlide(seventhSlide);
        addSlide(eighthSlide);
        addSlide(nineSlide);
        addSlide(tenSlide);

        //Set the bar color
        setBarColor(Color.parseColor("#80000000"));
        //Set the separator color
        setSeparatorColor(Color.parseColor("#2196F3"));

        //Show the skip button
        showSkipButton(true);
        // With this enabled, the next/done button stays alongside the skip button, so both exits
        // below can be reached.
        setProgressButtonEnabled(true);

        setDepthAnimation();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // The library's handler runs first, then finish() ends the walkthrough at whatever slide
        // was showing.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Same exit as skipping, so callers cannot tell a finished walkthrough from a skipped one.
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
