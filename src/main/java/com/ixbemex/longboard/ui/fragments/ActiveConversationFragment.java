/*
 * Shows one messaging conversation, picked as the newest-created conversation whose participants
 * equal the hosting ActivityMessaging's participants. It renders that conversation's messages into
 * a vertical layout, sends the input text as a message, and shows a line naming who is typing.
 * onCreateView binds the views, looks up the conversation and renders it. reload and
 * sendCurrentMessage look it up again only while none is held, and sending creates a new
 * conversation when no match exists. The conversation field is shared by rendering, sending and
 * the typing callbacks, while the sync callbacks only log.
 */
package com.ixbemex.longboard.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.UserManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbemex.longboard.ActivityMessaging;
import com.ixbemex.longboard.MessagingManager;
import com.ixbemex.longboard.R;
import com.ixbemex.longboard.ui.custom.MessageView;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActiveConversationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActiveConversationFragment extends Fragment implements TextWatcher, View.OnClickListener,
        LayerSyncListener,
        LayerTypingIndicatorListener
{

    private Button sendButton;
    private EditText messageInput;
    private ScrollView scrollView;
    private LinearLayout conversationLayout;
    private TextView typingIndicator;

    /**
     * Stays null until a matching conversation is found or one is created on the first send;
     * rendering and typing-indicator sends are skipped while it is null.
     */
    private Conversation conversation;
    /**
     * Rebuilt by each renderMessages call, so it is null until the first render that has a
     * conversation.
     */
    private Hashtable<String, MessageView> messageViews;
    /**
     * User ids in the order their STARTED indicator arrived; a FINISHED indicator removes the id.
     */
    private ArrayList<String> typingUsers = new ArrayList<>();


    public ActiveConversationFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments bundle is empty and onCreate reads nothing from it.
     */
    public static ActiveConversationFragment newInstance() {
        ActiveConversationFragment fragment = new ActiveConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_conversation, container, false);

        sendButton = (Button)view.findViewById(R.id.send);
        messageInput = (EditText)view.findViewById(R.id.input);
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        conversationLayout = (LinearLayout)view.findViewById(R.id.conversation);
        typingIndicator = (TextView)view.findViewById(R.id.typingIndicator);

        sendButton.setOnClickListener(this);

        // Set before the watcher is attached, so filling in the default text does not trigger
        // afterTextChanged and send a typing indicator.
        messageInput.setText(getDefaultMessageText());
        messageInput.addTextChangedListener(this);

        conversation = findConversation();
        renderMessages();

        return view;
    }

    public static String getDefaultMessageText() {
        return "Hey! This is your friend, " + UserManager.getInstance().getUser().getName();
    }

    private Conversation findConversation() {
        // An already held conversation is returned unchanged; otherwise the query runs, and an
        // empty or null result yields null.
        if (conversation == null) {
            Query<Conversation> query = Query.builder(Conversation.class)
                    .predicate(new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.EQUAL_TO,
                            ((ActivityMessaging)getActivity()).getParticipants()))
                    .sortDescriptor(new SortDescriptor(Conversation.Property.CREATED_AT, SortDescriptor.Order.DESCENDING))
                    .build();
            // The descending CREATED_AT sort puts the most recently created match at index 0.
            List<Conversation> result = MessagingManager.getInstance().getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);
            if (result != null && result.size() > 0) {
                return result.get(0);
            }
        }

        return conversation;
    }

    public void reload() {
        if (conversation == null) {
            conversation = findConversation();
        }

        renderMessages();
    }

    private void renderMessages() {
        if (conversation == null) {
            return;
        }

        // Clearing the layout and the map first means each call redraws the full message list from
        // scratch instead of appending.
        conversationLayout.removeAllViews();
        messageViews = new Hashtable<>();
        List<Message> messages = MessagingManager.getInstance().getLayerClient().getMessages(conversation);

        for (int x = 0; x < messages.size(); x ++) {
            renderMessage(messages.get(x));
        }

        // Scroll to the bottom of the scroll view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void renderMessage(Message message) {
        // Messages without a sender or sender user id are skipped entirely, so they are never
        // marked read or shown.
        if (message == null || message.getSender() == null || message.getSender().getUserId() == null) {
            return;
        }

        // The comparison ignores case, and only messages from other users are marked as read.
        if (!message.getSender().getUserId().equalsIgnoreCase(MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId())) {
            message.markAsRead();
        }

        String key = message.getId().toString();

        if (!messageViews.contains(key)) {
            // MessageView is given the conversation layout and the message, and the view is stored
            // under the message id string.
            MessageView view = new MessageView(conversationLayout, message);
            messageViews.put(key, view);
        }
    }

    public void showConversationDeletedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Deleted conversation.");
        builder.setMessage("This conversation was deleted from some of participants. Click ok to close.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog, then asks the host activity to show the conversation list.
                dialog.dismiss();
                ((ActivityMessaging)getActivity()).showConversations();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBeforeSync(LayerClient client, SyncType syncType) {
        Log.v("FragmentActiveConversation", "Sync starting");
    }

    @Override
    public void onSyncProgress(LayerClient client, SyncType syncType, int progressPercentage) {
        Log.v("FragmentActiveConversation", "Sync is " + progressPercentage + "% Complete");
    }

    @Override
    public void onAfterSync(LayerClient client, SyncType syncType) {
        Log.v("FragmentActiveConversation", "Sync complete");
    }

    @Override
    public void onSyncError(LayerClient client, List<LayerException> exceptions) {
        for (LayerException exception : exceptions) {
            Log.v("FragmentActiveConversation", "onSyncError: " + exception.toString());
        }
    }

    @Override
    public void onTypingIndicator(LayerClient layerClient, Conversation conversation, String userId, TypingIndicator typingIndicator) {
        // This is a reference comparison, so indicators for any other Conversation instance are
        // ignored.
        if (conversation == this.conversation) {
            switch (typingIndicator) {
                case STARTED:
                    // A repeated STARTED from the same user does not add a second entry.
                    if (!typingUsers.contains(userId)) {
                        typingUsers.add(userId);
                    }
                    break;

                case FINISHED:
                    typingUsers.remove(userId);
                    break;
            }

            if (typingUsers.size() == 0) {
                this.typingIndicator.setText("");
            } else if (typingUsers.size() == 1) {
                this.typingIndicator.setText(typingUsers.get(0) + " is typing");
            } else if (typingUsers.size() > 1) {
                // For typingUsers ["a","b","c"], the loop adds a separator after each entry except
                // the last, giving "a, b, c are typing".
                String text = "";
                for (int x = 0; x < typingUsers.size(); x ++) {
                    text += typingUsers.get(x);
                    if (x < typingUsers.size() -1) {
                        text += ", ";
                    }
                }
                text += " are typing";
                this.typingIndicator.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendCurrentMessage();
        }
    }

    private void sendCurrentMessage() {
        if (conversation == null) {
            conversation = findConversation();
            if (conversation == null) {
                // Runs only when no existing conversation matches the participants, so the first
                // send can start a new conversation.
                conversation = MessagingManager.getInstance().getLayerClient().newConversation(((ActivityMessaging)getActivity()).getParticipants());
            }
        }

        sendText(messageInput.getText().toString());
        // Clearing the input triggers afterTextChanged, which sends a STARTED indicator once a
        // conversation exists.
        messageInput.setText("");
    }

    private void sendText(String text) {
        MessagePart part = MessagingManager.getInstance().getLayerClient().newMessagePart(text);

        MessageOptions sendOption = new MessageOptions();
        // The push text is the sender's user id, a colon and the body; for id "42" and text "hi"
        // it reads "42: hi".
        sendOption.pushNotificationMessage(UserManager.getInstance().getUser().getId() + ": " + text);

        Message message = MessagingManager.getInstance().getLayerClient().newMessage(sendOption, Arrays.asList(part));
        // With no conversation, the built message is never sent.
        if (conversation != null) {
            conversation.send(message);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (conversation != null) {
            // Every edit, including clearing the field, reports STARTED. Nothing in this class
            // sends FINISHED.
            conversation.send(TypingIndicator.STARTED);
        }
    }

}
