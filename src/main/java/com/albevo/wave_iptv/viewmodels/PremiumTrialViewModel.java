/*
 * Starts a free premium trial and reports the outcome through LiveData. loadingLiveData is true
 * while the attempt runs, trialStarted turns true on success, and message carries the text for any
 * refusal or failure. All checks and the start call run synchronously on the calling thread, which
 * must be the main thread because setValue is used.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wavetvplayer.R;

import account.PremiumManager;

public class PremiumTrialViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> loadingLiveData;
    public final PremiumManager premiumRepository;

    /**
     * message and trialStarted are the same objects as messageLiveData and trialStartedLiveData,
     * assigned in the constructor. A value set through either name reaches the same observers.
     */
    public final MutableLiveData<String> message;

    public final MutableLiveData<Boolean> trialStarted;

    public final MutableLiveData<String> messageLiveData;

    public final MutableLiveData<Boolean> trialStartedLiveData;

    public PremiumTrialViewModel(@NonNull Application application) {
        super(application);
        this.trialStartedLiveData = new MutableLiveData<>();
        this.trialStarted = this.trialStartedLiveData;
        this.messageLiveData = new MutableLiveData<>();
        this.message = this.messageLiveData;
        this.loadingLiveData = new MutableLiveData<>();
        this.premiumRepository = PremiumManager.getInstance(application.getApplicationContext());
        this.trialStarted.setValue(false);
        this.loadingLiveData.setValue(false);
    }

    /**
     * Refuses in this order: canStartTrial returns false, premium is already active, or
     * startFreeTrial returns false. Each refusal sets its own string and clears loading. An
     * exception from the manager shows the same text as a false result. On success only
     * trialStarted is set, and no message.
     */
    public final void startTrial() {
        Context context = getApplication();
        this.loadingLiveData.setValue(true);
        try {
            if (!this.premiumRepository.canStartTrial()) {
                context = getApplication();
                this.messageLiveData.setValue(context.getString(R.string.trial_already_used_message));
                this.loadingLiveData.setValue(false);
                return;
            }
            if (this.premiumRepository.isPremiumActive()) {
                context = getApplication();
                this.messageLiveData.setValue(context.getString(R.string.btn_compte_premium_actif));
                this.loadingLiveData.setValue(false);
                return;
            }
            boolean success = this.premiumRepository.startFreeTrial();
            if (!success) {
                context = getApplication();
                this.messageLiveData.setValue(context.getString(R.string.security_activation_impossible));
                this.loadingLiveData.setValue(false);
                return;
            }
            this.trialStartedLiveData.setValue(true);
            this.loadingLiveData.setValue(false);
        } catch (Exception ignored) {
            context = getApplication();
            this.messageLiveData.setValue(context.getString(R.string.security_activation_impossible));
            this.loadingLiveData.setValue(false);
        }
    }

    @Override
    public final void onCleared() {
    }
}
