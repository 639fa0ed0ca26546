package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.g0_2;

import com.albevo.wavetvplayer.R;

import account.PremiumManager;

/**
 * message and trialStarted are the same objects as messageLiveData and trialStartedLiveData, not
 * copies.
 */
public class PremiumTrialViewModel extends AndroidViewModel {
    public final g0_2<Boolean> loadingLiveData;
    public final PremiumManager premiumRepository;

    public final g0_2<String> message;

    public final g0_2<Boolean> trialStarted;

    public final g0_2<String> messageLiveData;

    public final g0_2<Boolean> trialStartedLiveData;

    public PremiumTrialViewModel(@NonNull Application application) {
        super(application);
        this.trialStartedLiveData = new g0_2<>();
        this.trialStarted = this.trialStartedLiveData;
        this.messageLiveData = new g0_2<>();
        this.message = this.messageLiveData;
        this.loadingLiveData = new g0_2<>();
        this.premiumRepository = PremiumManager.getInstance(application.getApplicationContext());
        this.trialStarted.k(false);
        this.loadingLiveData.k(false);
    }

    /**
     * Runs on the calling thread. Every exit, including any exception, clears loadingLiveData, and
     * an exception is shown as the activation-impossible message.
     */
    public final void startTrial() {
        Context context = this.b;
        this.loadingLiveData.k(true);
        try {
            // Order matters: a user whose trial was already used gets that message even when
            // premium is active.
            if (!this.premiumRepository.canStartTrial()) {
                context = this.b;
                this.messageLiveData.k(context.getString(R.string.trial_already_used_message));
                this.loadingLiveData.k(false);
                return;
            }
            if (this.premiumRepository.isPremiumActive()) {
                context = this.b;
                this.messageLiveData.k(context.getString(R.string.btn_compte_premium_actif));
                this.loadingLiveData.k(false);
                return;
            }
            boolean success = this.premiumRepository.startFreeTrial();
            if (!success) {
                context = this.b;
                this.messageLiveData.k(context.getString(R.string.security_activation_impossible));
                this.loadingLiveData.k(false);
                return;
            }
            this.trialStartedLiveData.k(true);
            this.loadingLiveData.k(false);
        } catch (Exception ignored) {
            context = this.b;
            this.messageLiveData.k(context.getString(R.string.security_activation_impossible));
            this.loadingLiveData.k(false);
        }
    }

    @Override
    public final void d() {
    }
}
