// Lines of SubscriptionViewModel's constructor (the subscription screen's view model) whose recovered text cannot
// compile here: account.ContainerFormat exists nowhere in the tree, and nothing shows what its init sets up. Set apart
// as they are, out of the build; the view model keeps its premium and purchase repositories as before.
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import account.ContainerFormat;

final class SubscriptionViewModelUnbuiltKinds {
    static void initContainerFormat(Application application) {
        // ContainerFormat.init runs on every construction of this view model, with the application
        // context.
        ContainerFormat.init(application.getApplicationContext());
    }
}
