/*
 * Maps each switchable feature to the pair of boolean resources that turn it on and pick its
 * alternate behaviour.
 */
package app.core;

import com.telteno.ms.securityz.R;

/**
 * Product features switched by boolean resources.
 */
public enum ProductFeature {
    FINDER(R.bool.finder_notification_enabled, R.bool.finder_notification_alternate);

    /**
     * Resource ids, not values; callers must read them through a Resources object.
     */
    public final int enabledFlagResId;
    public final int alternateFlagResId;

    ProductFeature(int enabledFlagResId, int alternateFlagResId) {
        this.enabledFlagResId = enabledFlagResId;
        this.alternateFlagResId = alternateFlagResId;
    }
}
