/*
 * Keeps a list of ads and an index into it. showAd displays the ad at the index, and hideAd hides
 * the view and advances the index, so alternating calls rotate through the ads. The target URL and
 * the click count always refer to the ad at the current index.
 */
package com.q2.q2_ui_components.widgets.q2ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the ads one at a time, the next one each time the view is shown again, and counts the
 * taps on each ad in the app's preferences ("q2_ads", key "clicks_" + ad id).
 */
public class Q2AdView extends LinearLayout {
    private static final String PREFS = "q2_ads";
    private final TextView title;
    private final TextView text;
    private ArrayList<Q2AdModel> ads = new ArrayList<>();
    private int current;

    public Q2AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp in pixels, for example 48 at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTextSize(16);
        text = new TextView(context);
        addView(title);
        addView(text);
        // Stays hidden until showAd finds an ad, so an empty list never shows.
        setVisibility(GONE);
    }

    public void setQ2AdData(ArrayList<Q2AdModel> ads) {
        this.ads = ads;
        // The given list is kept as it is, and showing restarts from the first ad.
        current = 0;
    }

    public void showAd() {
        if (ads.isEmpty()) {
            return;
        }
        Q2AdModel ad = ads.get(current);
        title.setText(ad.getTitle());
        text.setText(ad.getText());
        setVisibility(VISIBLE);
    }

    public void hideAd() {
        setVisibility(GONE);
        if (!ads.isEmpty()) {
            // Wraps around: with 3 ads the index runs 0, 1, 2, 0.
            current = (current + 1) % ads.size();
        }
    }

    public String getTargetUrl() {
        return ads.isEmpty() ? null : ads.get(current).getTargetUrl();
    }

    /** Records a tap on the ad shown. */
    public void click() {
        if (ads.isEmpty()) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "clicks_" + ads.get(current).getId();
        // A missing key counts from 0. apply writes to disk in the background, so the new count
        // may not be stored yet when this returns.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
