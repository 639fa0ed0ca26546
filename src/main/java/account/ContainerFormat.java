package account;

import android.content.Context;

import java.util.Collections;

/**
 * Stand-in for the Play Billing product query that the subscription screen's view model starts;
 * the billing service is not rebuilt on this build. init answers as a store with nothing on offer
 * and nothing bought: the product list that PremiumManager holds is posted empty, and no
 * subscription product is set, so the premium checks stay as the entitlement flow left them.
 */
public final class ContainerFormat {

    private ContainerFormat() {
    }

    public static void init(Context context) {
        PremiumManager.getInstance(context).freeTrialStatus.postValue(Collections.emptyList());
    }
}
