/*
 * Answers whether activation stored a subscription id by reading the private "activation"
 * preferences of the application context on every call, so a later write is seen at once; the
 * singleton instance holds no state.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * The app's activation: the subscription id it was activated with.
 */
public final class ActivationConfig {
    private static final ActivationConfig INSTANCE = new ActivationConfig();

    public static ActivationConfig getInstance() {
        return INSTANCE;
    }

    /** Whether a subscription id is stored. */
    public static boolean hasSubscriptionId() {
        // TextUtils.isEmpty is true both for a missing key, which yields the null default, and for
        // an empty stored value, so either case counts as no id.
        return !TextUtils.isEmpty(MobileSecurityApplication.getContext()
                .getSharedPreferences("activation", Context.MODE_PRIVATE).getString("subscription_id", null));
    }
}
