/*
 * Lists messaging conversations in a list adapter. getView inflates a row or reuses one, then
 * fills a title and an unread count from the Conversation at that position. The title comes from a
 * metadata entry when one is present, otherwise from the participant list. The adapter holds the
 * conversation list by reference, and setConversations can swap it.
 */
package android.support.v7;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbemex.longboard.R;
import com.calroto.sdk.messaging.Conversation;

import java.util.List;

public class ConversationAdapter extends BaseAdapter{

    private Context                     context;
    private List<Conversation>          conversations;

    public ConversationAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int pos) {
        return getConversation(pos);
    }

    public Conversation getConversation(int pos) {
        return conversations.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The cast needs the adapter's context to be an Activity; any other Context throws
            // ClassCastException here.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_conversation, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txtConversationTitle);
            viewHolder.unreadCountView = (TextView) convertView.findViewById(R.id.txtNewMessagesCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Conversation conversation = getConversation(position);
        String participantNameString;
        if (conversation.getMetadata().containsKey("metaNewName")) {
            participantNameString = conversation.getMetadata().get("metaNewName").toString();
        } else {
            participantNameString = "";
            // Each participant is followed by " : ". For [a, b] this builds "a : b : ", trim gives
            // "a : b :", and dropping the last character leaves "a : b ". An empty participant
            // list leaves "", and substring(0, -1) then throws.
            for (String participant : conversation.getParticipants()) {
                participantNameString += participant + " : ";
            }
            participantNameString = participantNameString.trim();
            participantNameString = participantNameString.substring(0, participantNameString.length() - 1);
        }
        viewHolder.titleView.setText(participantNameString);

        viewHolder.unreadCountView.setText(conversation.getTotalUnreadMessageCount().toString());
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView unreadCountView;
    }

    /**
     * Only the reference is replaced; rows are redrawn after notifyDataSetChanged is called on
     * this adapter.
     */
    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }
}
