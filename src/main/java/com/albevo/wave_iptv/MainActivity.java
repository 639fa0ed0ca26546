/*
 * Builds the main menu from three LinearLayout entries (TV, series and movies) and gives each its
 * own MainMenuClickListener. The three listeners differ only in the index passed with the
 * activity: 0, 1 and 2 in that order.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.albevo.wavetvplayer.R;

import app.epg3.MainMenuClickListener;

public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout layoutTV = findViewById(R.id.layout_tv);
        LinearLayout layoutSeries = findViewById(R.id.layout_series);
        LinearLayout layoutMovies = findViewById(R.id.layout_movies);

        // Setup Click Listeners using the shared implementation
        layoutTV.setOnClickListener(new MainMenuClickListener(this, 0));
        // Each entry needs a distinct index, since that argument is the only thing telling the
        // three listeners apart.
        layoutSeries.setOnClickListener(new MainMenuClickListener(this, 1));
        layoutMovies.setOnClickListener(new MainMenuClickListener(this, 2));
    }
}
