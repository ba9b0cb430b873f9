/*
 * Keeps one shared TokenClient for the doorman tokens endpoint and turns each non-null response
 * body into a DoormanServicesJSON passed to every registered DoormanHelperListener. The
 * constructor builds the client, attaches its own response handler, and requests tokens at once.
 * When CcrManager reports enabled, it first copies that manager's credentials into the static
 * TokenClient.credentials. Later changes to the CCR client UUID or password settings repeat that
 * copy and request fresh tokens.
 */
package com.telteno.ms.doorman;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.telteno.ms.R;
import com.telteno.ms.ccr.CcrManager;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.DeviceInfo;
import app.core.Matcher;
import app.core.ArgChecks;
import app.core.ProductConfig;
import app.core.ResponseListener;
import app.core.TokenClient;

public class DoormanHelper implements Matcher
{

    @Override
    public final void onSettingChanged(final Object obj)
    {
        ApplicationSettings.Key key = (ApplicationSettings.Key) obj;
        if (key == (ApplicationSettings.Key.CCR_CLIENT_UUID) || key == (ApplicationSettings.Key.CCR_CLIENT_PASSWORD))
        {
            if (new CcrManager().enabled)
            {
                ProductConfig.getInstance();
                // The tested literal is non-empty, so this check passes whenever it is reached.
                if ((!("https://sso.example/iframe/-sso/security_z".isEmpty()) ? true : false))
                {
                    // The credentials field is static, so this assignment is shared by every
                    // TokenClient, and it is set before requestTokens starts the request.
                    TokenClient.credentials = new CcrManager().getCredentials();
                    this.client.requestTokens();
                }
            }
        }
    }


    private static DoormanHelper instance = null;
    private final String        tag       = "DoormanHelper";
    /**
     * Starts empty; each parsed response is handed to these listeners in list order.
     */
    public final List<DoormanHelperListener> listeners;
    public final TokenClient                 client;
    private final ResponseListener listener = new ResponseListener()
    {
        @Override
        public final void onDataReceived(final String data)
        {
            // A null body notifies nobody.
            if (data != null)
            {
                GsonBuilder builder = new GsonBuilder();
                // With this policy a Java field such as serviceUrl maps to the JSON name
                // service_url, while ttl stays ttl.
                builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                Gson gson = builder.create();
                Object obj = (data == null) ? null : gson.fromJson(new StringReader(data), DoormanServicesJSON.class);
                DoormanServicesJSON servicesJson = (DoormanServicesJSON) obj;
                for (int i = 0; i < listeners.size(); i++)
                {
                    DoormanHelperListener listener = (DoormanHelperListener) listeners.get(i);
                    // Every listener receives the same DoormanServicesJSON object.
                    listener.onServicesUpdated(servicesJson);
                }

            }
        }
    };

    private DoormanHelper()
    {
        ProductConfig.getInstance();
        if (!("https://sso.example/iframe/-sso/security_z".isEmpty()) ? true : false)
        {
            // Registers for settings callbacks so onSettingChanged sees later CCR credential
            // changes.
            ApplicationSettings.getInstance().addListener(this);
        }
        Context context = MobileSecurityApplication.getContext();
        HashMap<String, Integer> metrics = new HashMap<String, Integer>();
        metrics.put("dis2", 1);
        // The resource array needs at least two entries, because items 0 and 1 become the client's
        // credential pair.
        String[] doormanCreds = context.getResources().getStringArray(R.array.doorman_tokens_creds);
        client = new TokenClient(context, metrics, "https://doorman.api.example/doorman/v1/tokens",
                DeviceInfo.getDeviceId(context), doormanCreds[0], doormanCreds[1]);

        // The list and the response handler are both in place before any requestTokens call below,
        // so a response never finds the list unset.
        listeners = new ArrayList<DoormanHelperListener>();
        ResponseListener listener = this.listener;
        ArgChecks.checkNotNull(listener, "listener");
        client.listeners.add(listener);

        if (new CcrManager().enabled)
        {
            ProductConfig.getInstance();
            if ((!("https://sso.example/iframe/-sso/security_z".isEmpty()) ? true : false))
            {
                TokenClient.credentials = new CcrManager().getCredentials();
                client.requestTokens();
            }
        }
        else
        {
            // With CCR disabled, TokenClient.credentials is left as it was.
            client.requestTokens();
        }
    }

    public static DoormanHelper getInstance()
    {
        // Created on the first call; every later call returns that same object.
        if (instance == null)
        {
            instance = new DoormanHelper();
        }
        return instance;
    }

}
