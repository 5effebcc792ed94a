// Stand-in for com.github.paolorotolo.appintro.AppIntro (AppIntro library; its served versions need the old
// support library): an activity showing its slides in a pager, with a bar holding skip and next/done.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private LinearLayout bar;
    private View separator;
    private Button skipButton;
    private Button nextButton;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        // A fixed id, so that the pager finds its restored slides again after the activity is recreated.
        pager.setId(android.R.id.tabcontent);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, Math.round(density))));
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        skipButton = new Button(this);
        skipButton.setText("SKIP");
        // This is a text button that reads NEXT or DONE, whereas the library shows an arrow image
        // for next and a separate done button on the last slide.
        nextButton = new Button(this);
        bar.addView(skipButton);
        // Only an empty spacer sits between skip and next here, whereas the library places its row
        // of page indicator dots in that gap.
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(nextButton);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = slides.get(current);
                current = position;
                updateNextButton();
                onSlideChanged(old, slides.get(position));
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(slides.get(pager.getCurrentItem()));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                if (position < slides.size() - 1) {
                    pager.setCurrentItem(position + 1);
                } else {
                    onDonePressed(slides.get(position));
                }
            }
        });
        updateNextButton();
    }

    private void updateNextButton() {
        nextButton.setText(pager.getCurrentItem() >= slides.size() - 1 ? "DONE" : "NEXT");
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateNextButton();
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        nextButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /** Pages move with a depth effect: the leaving page fades and shrinks behind the next one. */
    public void setDepthAnimation() {
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                if (position <= 0f || position >= 1f) {
                    page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
                    page.setTranslationX(0f);
                    page.setScaleX(1f);
                    page.setScaleY(1f);
                } else {
                    float scale = 0.75f + 0.25f * (1f - position);
                    page.setAlpha(1f - position);
                    page.setTranslationX(page.getWidth() * -position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            }
        });
    }

    /** Called when the skip button is pressed, with the slide shown; the subclass decides what follows. */
    public void onSkipPressed(Fragment currentFragment) {
    }

    /** Called when the done button of the last slide is pressed; the subclass decides what follows. */
    public void onDonePressed(Fragment currentFragment) {
    }

    /** Called after the pager moved from one slide to another. */
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
