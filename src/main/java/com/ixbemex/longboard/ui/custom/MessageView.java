/*
 * Builds one conversation row on construction and adds it to the given layout: the sender's user
 * id above the message text. The row is aligned to the end when the sender matches the messaging
 * client's authenticated user, and to the start otherwise. The text joins every part of the
 * message, decoded as UTF-8.
 */
package com.ixbemex.longboard.ui.custom;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbemex.longboard.MessagingManager;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.nio.charset.Charset;

/**
 * One row of a conversation: the sender's id over the message text, added to the conversation
 * layout on creation. The signed-in user's own messages sit on the right, the others' on the left.
 */
public class MessageView {

    public MessageView(LinearLayout parent, Message message) {
        String sender = message.getSender().getUserId();
        // The comparison ignores case, so ids that differ only in letter case count as the
        // signed-in user.
        boolean mine = sender.equalsIgnoreCase(MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId());

        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(mine ? Gravity.END : Gravity.START);

        TextView senderView = new TextView(parent.getContext());
        senderView.setText(sender);
        TextView textView = new TextView(parent.getContext());
        textView.setText(getText(message));

        row.addView(senderView);
        row.addView(textView);
        parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static String getText(Message message) {
        StringBuilder text = new StringBuilder();
        for (MessagePart part : message.getMessageParts()) {
            // Every part is decoded as UTF-8 text whatever its content, and parts are joined with
            // no separator, so parts "Hi " and "there" read "Hi there".
            text.append(new String(part.getData(), Charset.forName("UTF-8")));
        }
        return text.toString();
    }
}
