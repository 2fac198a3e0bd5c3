/*
 * Shows the signed-in user's conversations from MessagingManager in a list, under a header with
 * the user id, and lets the user open, add, edit or delete them. A swipe-to-refresh asks the
 * hosting activity, through OnMessagingListener, to refresh. The host is then expected to call
 * reloadConversations, which rebuilds the adapter data and stops the spinner via setRefreshing.
 * Because the header sits at list position 0, every list position is shifted down by one to index
 * conversations. The chosen index is shared through the static
 * ActivityMessaging.conversationIndex, which the click and context-menu handlers set and
 * deleteSelectedConversation reads.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.AddParticipantDialog;
import android.support.v7.ConversationAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.ActivityMessaging;
import com.ixbemex.longboard.MessagingManager;
import com.ixbemex.longboard.R;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.List;

public class MessagingFragment extends ListFragment {

    /**
     * Created on the first reloadConversations call that has a list view, then reused so later
     * reloads only swap its data.
     */
    private ConversationAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach; the refresh handler dereferences it, so a refresh
     * is only handled while the fragment is attached.
     */
    private OnMessagingListener listener;

    /**
     * Replaced wholesale on each reload; list position minus one indexes into it because of the
     * header row.
     */
    private List<Conversation> conversations;
    private AbsListView listView;
    private SwipeRefreshLayout refreshLayout;

    public MessagingFragment() {
    }

    public static MessagingFragment newInstance() {
        MessagingFragment fragment = new MessagingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the list before any view exists; onCreateView later resets it and reloads.
        conversations = MessagingManager.getInstance().getAllConversations();
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_messaging, container, false);

        Log.d("FragmentMessaging", "onCreateView called");

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeToRefreshContainer);

        // These two colors alternate in the refresh spinner.
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary, R.color.colorAccent);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner keeps turning until setRefreshing(false), which reloadConversations
                // calls once the host has reloaded.
                refreshLayout.setRefreshing(true);
                listener.refreshConversations(true);
            }
        });

        listView = (AbsListView) layout.findViewById(android.R.id.list);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) { }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only when the list sits at its very top, so a
                // downward swipe elsewhere scrolls the list instead. For example, first visible
                // position 0 with its top at -20 gives false and disables refreshing.
                boolean enable = false;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });

        listView.setEmptyView(layout.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("FragmentMessaging", "onItemCLick called");
                // Only highlights the row; opening the conversation happens in onListItemClick.
                view.setSelected(true);
            }
        });

        // A long press on a row now calls onCreateContextMenu.
        registerForContextMenu(listView);

        conversations = new ArrayList<Conversation>();

        // The header must be added before setAdapter, which reloadConversations performs next,
        // because older ListView versions reject addHeaderView once an adapter is set.
        addUserHeader();

        reloadConversations();

        return layout;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty list shows the user id above the no-conversations message.
        if(conversations != null && conversations.size() == 0) {
            String emptyText = "UserId\n" + MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId() + "\n\n" + getString(R.string.no_conversations);
            setEmptyText(emptyText, 0);
        }
    }

    private void addUserHeader(){
        // Uses the activity's inflater, so the fragment must already be attached.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View header = inflater.inflate(R.layout.messaging_list_header, null);
        TextView txtUsername = (TextView)header.findViewById(R.id.txtUsername);
        // Before authentication finishes, the username keeps whatever text the header layout
        // defines.
        if(MessagingManager.getInstance().getLayerClient().isAuthenticated()) {
            txtUsername.setText(MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId());
        }
        ((ListView)listView).addHeaderView(header, null, false);
    }

    /**
     * The swipe handler always passes true.
     */
    public interface OnMessagingListener {
        void refreshConversations(boolean requestFocus);
    }

    /*
    Setup
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            listener = (OnMessagingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMessagingListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /*
    ListFragment
    */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d("FragmentMessaging", "onListItemClick");

        // Position 1 maps to conversation 0. The guard below checks only the upper bound.
        int selected = position - 1;

        if(getActivity() == null || conversations == null || conversations.size() <= selected) {
            return;
        }
        ActivityMessaging activity = ((ActivityMessaging) getActivity());
        // Stored statically so the activity and the delete handler see the same selection.
        ActivityMessaging.conversationIndex = selected;
        Conversation conversation = conversations.get(selected);
        // Clearing and refilling keeps the activity's existing list object rather than replacing
        // it.
        activity.getParticipants().clear();
        activity.getParticipants().addAll(conversation.getParticipants());
        activity.showActiveConversation();
    }

    //ListFragment - Context Menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_conversation_context, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A long press on the header gives 0 - 1 = -1, which equals ListView.INVALID_POSITION, so
        // deleteSelectedConversation ignores it.
        ActivityMessaging.conversationIndex = info.position - 1;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true for the three handled items; anything else is left to the superclass.
        boolean retVal = true;

        switch (item.getItemId()) {
            case R.id.add:
                showAddDialog();
                break;
            case R.id.edit:
                showEditDialog();
                break;
            case R.id.delete:
                deleteSelectedConversation();
                break;
            default:
                retVal = super.onContextItemSelected(item);
                break;
        }

        return retVal;
    }

    private void showAddDialog() {
        // The dialog is shown only once the client is authenticated; otherwise a short toast asks
        // the user to wait.
        if(MessagingManager.getInstance().getLayerClient().isAuthenticated()) {
            AddParticipantDialog.newInstance(0).show(getActivity().getSupportFragmentManager(), "DialogMessagingAdd");
        }else{
            Toast.makeText(getActivity(), "Wait for layer to finish authentication", Toast.LENGTH_SHORT).show();
        }
    }

    private void showEditDialog() {
        if(MessagingManager.getInstance().getLayerClient().isAuthenticated()) {
            AddParticipantDialog.newInstance(2).show(getActivity().getSupportFragmentManager(), "DialogMessagingAdd");
        }else{
            Toast.makeText(getActivity(), "Wait for layer to finish authentication", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteSelectedConversation() {
        int selectedIndex = ActivityMessaging.conversationIndex;
        // Skips the header's -1 and indexes beyond the current list.
        if(selectedIndex != ListView.INVALID_POSITION && selectedIndex < conversations.size()) {
            // Deletes for every participant; the list is not reloaded here and changes only on a
            // later reloadConversations.
            conversations.get(selectedIndex).delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        }
    }

    /**
     * Sets the empty text view to it's relevant text
     * @param emptyText Text to display in empty list
     * @param gravity Not used
     */
    public void setEmptyText(CharSequence emptyText, int gravity) {

        Log.d("FragmentMessaging", "setEmptyText called, emptyText: " + emptyText);

        try {
            // getListView throws IllegalStateException before the content view exists, which the
            // catch below logs instead of crashing.
            View empty = getListView().getEmptyView();
            if (emptyText != null) {
                TextView emptyTextView = (TextView) empty.findViewById(R.id.empty_text);
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText(emptyText);
            } else {
                // INVISIBLE hides the text but keeps its space in the layout.
                empty.findViewById(R.id.empty_text).setVisibility(View.INVISIBLE);
            }
        }catch (IllegalStateException e) {
            Log.d("FragmentMessaging", "setEmpty " + e.getMessage());
        }
    }

    /**
     * Reloads the conversations from the messaging manager and updates the list.
     */
    public void reloadConversations() {
        // Fetched fresh from the manager on every call, so the adapter always gets the latest
        // list.
        conversations = MessagingManager.getInstance().getAllConversations();
        if (listView != null) {

            // After the first setAdapter a header-wrapping adapter is returned, so this branch
            // runs only once per view.
            if (listView.getAdapter() == null) {
                adapter = new ConversationAdapter(getActivity(), conversations);
                listView.setAdapter(adapter);
            } else {
                adapter.setConversations(conversations);
                adapter.notifyDataSetChanged();
            }

            // A null list skips the empty text; only a non-null empty list sets it.
            if(conversations != null && conversations.size() == 0) {
                String emptyText = "UserId\n" + MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId() + "\n\n" + getString(R.string.no_conversations);
                setEmptyText(emptyText, 0);
            }

            // Ends the spinner started by a swipe, even when nothing changed.
            setRefreshing(false);
        }
    }

    public void setRefreshing(boolean refreshing){
        // The layout is null until onCreateView runs, so early calls do nothing.
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }
}
