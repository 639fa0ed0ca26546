/*
 * Presents a paged premium-trial introduction in a ViewPager2 filled by TrialPagerAdapter, with
 * three indicator dots and Next and Cancel buttons. Every page selection, whether from a swipe or
 * from Next, stores the position in currentPage. That value then drives which dot is active, the
 * Next label and a deferred refocus of Next. On the last page, Next calls viewModel.startTrial(),
 * and the activity closes with RESULT_OK once trialStarted emits true. Cancel and Back simply
 * finish. The constructor also registers a result callback that closes the screen with RESULT_OK
 * when a returned intent carries a true trial_activated extra.
 */
package com.albevo.wave_iptv.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;
import com.albevo.wavetvplayer.R;

import app.callbacks2.TrialPagerAdapter;

public class PremiumTrialPresentationActivity extends BaseActivity {
    
    public ViewPager2 viewPager;
    public Button nextButton;
    public Button cancelButton;
    public View indicator1;
    public View indicator2;
    public View indicator3;
    public PremiumTrialViewModel viewModel;
    /**
     * Mirrors the pager's selected position and is read by the indicator, label and Next handlers.
     */
    public int currentPage = DEFAULT_PAGE;
    
    public static final int DEFAULT_PAGE = 0;
    
    public PremiumTrialPresentationActivity() {
        // Activity result registration for trial activation
        registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any code other than RESULT_OK, including a cancel, is ignored and the
                        // screen stays open.
                        if (result.getResultCode() == RESULT_OK) {
                            // RESULT_OK without a true trial_activated extra, or with no data at
                            // all, counts as a failure and only shows a toast.
                            if (result.getData() != null && result.getData().getBooleanExtra("trial_activated", false)) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(PremiumTrialPresentationActivity.this, "Trial activation failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // If user cancels, just stay on this activity
                    }
                });
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_trial_presentation);
        
        // Initialize views
        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btnNext);
        cancelButton = findViewById(R.id.btnCancel);
        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        indicator3 = findViewById(R.id.indicator3);
        
        // Initialize ViewModel
        viewModel = new ViewModelProvider(this).get(PremiumTrialViewModel.class);
        
        // Observe trial started event
        viewModel.trialStarted.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean started) {
                // Only true finishes; false leaves the user on the pager.
                if (started) {
                    // Return result and finish
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        
        // Observe messages
        viewModel.message.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                // A null message is skipped, so no empty toast appears.
                if (message != null) {
                    Toast.makeText(PremiumTrialPresentationActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // Setup ViewPager2 adapter
        TrialPagerAdapter adapter = new TrialPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive rather than recreating
        // them while paging.
        viewPager.setOffscreenPageLimit(3);
        
        // Add page change callback
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators();
                updateNextButtonText();
            }
        });
        
        // Setup button click listeners
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle next button click
                if (currentPage < adapter.getItemCount() - 1) {
                    viewPager.setCurrentItem(currentPage + 1, true);
                } else {
                    // On last page, start the trial
                    viewModel.startTrial();
                }
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Set up d-pad navigation
        viewPager.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false for every key, so d-pad and other keys keep their default pager
                // handling.
                return false;
            }
        });
        
        // Initialize indicators
        updateIndicators();
        updateNextButtonText();
    }
    
    /**
     * Clears all three dots first, so exactly one is active for pages 0 to 2 and none for any
     * other position.
     */
    public final void updateIndicators() {
        // Reset all indicators
        indicator1.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        indicator2.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        indicator3.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        
        // Set active indicator based on current page
        switch (currentPage) {
            case 0:
                indicator1.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 1:
                indicator2.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 2:
                indicator3.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
        }
    }
    
    public final void updateNextButtonText() {
        // Page 2 is treated as the last page and shows the start label; every other page shows the
        // next label.
        if (currentPage == 2) {
            nextButton.setText(getString(R.string.trial_start_button));
        } else {
            nextButton.setText(getString(R.string.trial_next_button));
        }
        // Posting delays the focus request until after the current pass on the UI thread, so Next
        // regains focus after a page change has been handled.
        nextButton.post(new Runnable() {
            @Override
            public void run() {
                nextButton.requestFocus();
            }
        });
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key; no result is set here, so the
        // caller gets the default canceled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
