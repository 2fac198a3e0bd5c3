package com.calroto.sdk;

import android.content.Context;
import android.util.Log;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the messaging SDK's client, because the messaging service can't be had here. It keeps
 * the signed-in user's conversations (participants, metadata, messages) on this device, answers
 * queries over them and tells the registered listeners of changes (typing listeners hear only other
 * participants' devices, and there are none here). Listeners are called at once on the caller's
 * thread. Signing in takes the account set with setAccount: none is set unless a test sets one, so
 * nobody is signed in.
 */
public class LayerClient {
    public enum DeletionMode {
        ALL_PARTICIPANTS
    }

    public static class Options {
        public enum HistoricSyncPolicy {
            ALL_MESSAGES
        }

        private String senderId;
        private HistoricSyncPolicy historicSyncPolicy;

        public Options googleCloudMessagingSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Options historicSyncPolicy(HistoricSyncPolicy policy) {
            this.historicSyncPolicy = policy;
            return this;
        }
    }

    private static boolean logging;
    private static String account;

    private final String appId;
    private boolean connected;
    private String userId;
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<LayerConnectionListener> connectionListeners = new ArrayList<>();
    private final List<LayerAuthenticationListener> authenticationListeners = new ArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new ArrayList<>();
    private final List<LayerTypingIndicatorListener> typingListeners = new ArrayList<>();

    private LayerClient(String appId, Options options) {
        this.appId = appId;
    }

    public static void setLoggingEnabled(Context context, boolean enabled) {
        logging = enabled;
    }

    /** The user the messaging service signs in on this device; null signs nobody in. */
    public static void setAccount(String userId) {
        account = userId;
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        return new LayerClient(appId, options);
    }

    private void log(String text) {
        if (logging) {
            Log.d("LayerClient", appId + ": " + text);
        }
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.add(listener);
    }

    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
        log("connected");
        for (LayerConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnectionConnected(this);
        }
    }

    public boolean isAuthenticated() {
        return userId != null;
    }

    public String getAuthenticatedUserId() {
        return userId;
    }

    /** Signs in the account set on the service, if any, and tells the listeners. */
    public void authenticate() {
        if (account == null) {
            log("no account to sign in");
            return;
        }
        userId = account;
        log("authenticated " + userId);
        for (LayerAuthenticationListener listener : new ArrayList<>(authenticationListeners)) {
            listener.onAuthenticated(this, userId);
        }
    }

    public Conversation newConversation(List<String> participants) {
        Conversation conversation = new Conversation(this, participants);
        conversations.add(conversation);
        return conversation;
    }

    public MessagePart newMessagePart(String text) {
        return new MessagePart(text);
    }

    public Message newMessage(MessageOptions options, List<MessagePart> parts) {
        return new Message(parts);
    }

    public List<Message> getMessages(Conversation conversation) {
        return conversation.messages();
    }

    /** The conversations the query selects, in its order; only conversations are queried. */
    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(Query<T> query, Query.ResultType resultType) {
        return query.getType() == Conversation.class ? (List<T>) query.select(conversations) : new ArrayList<T>();
    }

    /** Called by a conversation when it is deleted for everyone. */
    public void remove(Conversation conversation) {
        conversations.remove(conversation);
        changed(conversation, LayerChange.Type.DELETE);
    }

    /** Tells the event listeners that a conversation changed. */
    public void changed(Conversation conversation, LayerChange.Type type) {
        LayerChangeEvent event = new LayerChangeEvent(Arrays.asList(new LayerChange(conversation, type)));
        for (LayerChangeEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onChangeEvent(event);
        }
    }

    /**
     * A typing indicator sent on a conversation goes to the other participants' devices only, and
     * there are none here: the own typing listeners are not told of it.
     */
    public void typing(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator) {
        log(userId + " typing " + indicator);
    }
}
