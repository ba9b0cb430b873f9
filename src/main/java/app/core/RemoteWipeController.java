/*
 * Implements AntiTheftCommands by starting RemoteATService through ServiceLauncher with a wipe
 * action and three string extras. It also holds an active flag whose reads and writes are
 * synchronized on the instance. Small callback interfaces are declared alongside it.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.telteno.ms.antitheft.RemoteATService;

import java.util.List;

/**
 * Dispatches remote wipe commands and keeps the remote anti-theft state.
 */
public final class RemoteWipeController implements AntiTheftCommands {
    private Context context;
    private boolean active;

    /**
     * This constructor leaves context null, so sendWipeCommand needs an instance built with a
     * Context.
     */
    public RemoteWipeController() {}

    public RemoteWipeController(Context context) {
        this.active = false;
        this.context = context;
    }

    /**
     * Check if remote anti-theft is currently in progress.
     */
    @Override
    public final synchronized boolean isActive() {
        return active;
    }

    /**
     * Set remote anti-theft activity state.
     */
    @Override
    public final synchronized void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Trigger remote device wipe.
     */
    @Override
    public final void sendWipeCommand(String replyAddr, String adminId, String lockKey) {
        // Each call builds a new intent, and the extras go under fixed string keys that any
        // receiver must read by the same names.
        Intent intent = new Intent(context, RemoteATService.class);
        intent.setAction("com.telteno.ms.remote.at.WIPE");
        intent.putExtra("extra.at.reply.addr", replyAddr);
        intent.putExtra("extra.at.admin.id", adminId);
        intent.putExtra("extra.at.lock.key", lockKey);
        ServiceLauncher.startService(context, intent);
    }

    public interface ActionHandler {
        boolean onRequest(BooleanListener callback);
        void onResult(boolean result);
    }

    public interface BooleanListener {
        void onChanged(boolean value);
    }

    public interface Completion {
        void onComplete();
    }

    public interface WifiConfigProvider {
        List<WifiConfiguration> getWifiConfigurations();
    }
}
