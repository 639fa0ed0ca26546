/*
 * When created, obtains the PremiumManager and PairingRetryScheduler instances through getInstance
 * and initialises ContainerFormat with the application context. onCleared releases nothing,
 * because neither instance was created by this view model.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.sync3.PairingRetryScheduler;

import account.ContainerFormat;
import account.PremiumManager;

public class SubscriptionViewModel extends AndroidViewModel {
    public final PairingRetryScheduler purchaseRepository;
    public final PremiumManager premiumRepository;

    public SubscriptionViewModel(@NonNull Application application) {
        super(application);
        this.premiumRepository = PremiumManager.getInstance(application.getApplicationContext());
        this.purchaseRepository = PairingRetryScheduler.getInstance(application);
        ContainerFormat.init(application.getApplicationContext());
    }

    @Override
    public final void onCleared() {
    }
}
