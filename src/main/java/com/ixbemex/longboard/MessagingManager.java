/*
 * A lazily created singleton that owns one LayerClient and moves it through connecting,
 * authenticating and the authenticated state. init keeps the context, creates the connection and
 * authentication listeners once, and calls connectLayer. The first call builds the client and
 * registers both listeners, and every call then does exactly one step, chosen from the client's
 * state: connect, authenticate, or onUserAuthenticated. getAllConversations reads the client
 * through the singleton, so init must have created the client first.
 */
package com.ixbemex.longboard;

import android.content.Context;
import android.support.v7.MessagingAuthenticationListener;
import android.support.v7.MessagingConnectionListener;
import android.util.Log;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import java.util.List;

public class MessagingManager {
    private static MessagingManager instance;
    private LayerClient layerClient;
    private String userId = "";
    private Context context;

    private MessagingConnectionListener connectionListener;
    private MessagingAuthenticationListener authenticationListener;

    public static MessagingManager getInstance() {
        if (instance == null) {
            instance = new MessagingManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The listeners are created only once, so repeated init calls keep the same listener
        // objects.
        if (connectionListener == null) {
            connectionListener = new MessagingConnectionListener();
        }
        if (authenticationListener == null) {
            authenticationListener = new MessagingAuthenticationListener();
        }

        connectLayer();
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }

    private void connectLayer() {

        // The client is built and the listeners are registered only on the first call; later calls
        // go straight to the state check below.
        if (layerClient == null) {
            LayerClient.setLoggingEnabled(context, true);

            LayerClient.Options options = new LayerClient.Options();
            // Turns on GCM support, allowing you to receive push notifications.
            options.googleCloudMessagingSenderId("00000");
            options.historicSyncPolicy(LayerClient.Options.HistoricSyncPolicy.ALL_MESSAGES);
            layerClient = LayerClient.newInstance(context, "layer:///apps/production/YOUR_LAYER_APP_ID", options);
            layerClient.registerConnectionListener(connectionListener);
            layerClient.registerAuthenticationListener(authenticationListener);
        }

        // Each call does at most one of connect, authenticate or onUserAuthenticated, picked from
        // the client's current state.
        if (!layerClient.isConnected()) {
            // Opens the connection to Layer.
            layerClient.connect();
        } else if (!layerClient.isAuthenticated()) {
            // Starts authenticating the user.
            layerClient.authenticate();
        } else {
            onUserAuthenticated();
        }
    }

    public final int MAX_FRIENDS_IN_CONVERSATION = 25;

    /**
     * Returns all conversations, the one with the most recently received message first.
     */
    public List<Conversation> getAllConversations() {
        Log.d("MassagingManager", "getAllConversation query");
        Query<Conversation> query = Query.builder(Conversation.class).
                sortDescriptor(new SortDescriptor(Conversation.Property.LAST_MESSAGE_RECEIVED_AT, SortDescriptor.Order.DESCENDING)).
                build();
        // The client is fetched through the singleton rather than this.layerClient, and the call
        // throws NullPointerException if init has not yet built it. The descending sort puts the
        // conversation with the newest received message at index 0.
        List<Conversation> conversations = MessagingManager.getInstance().getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);
        Log.d("MassagingManager", String.format("getAllConversation query end with %s conversations", conversations.size()));
        return conversations;
    }

    /**
     * Only logs a message; connectLayer calls it when the client is already connected and
     * authenticated.
     */
    public void onUserAuthenticated() {
        Log.d("MassagingManager", "onUserAuthenticated");
    }

    public void onUserDeAuthenticated() {
        Log.d("MassagingManager", "onUserDeAuthenticated");
    }
}
