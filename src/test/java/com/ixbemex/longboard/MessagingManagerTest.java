/*
 * Sets the account that LayerClient authenticates as, initialises the MessagingManager singleton,
 * and checks that its client is authenticated as that account. It then makes three conversations,
 * sends a message in two of them a few milliseconds apart, and expects getAllConversations to list
 * them by latest message, newest first.
 */
package com.ixbemex.longboard;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MessagingManagerTest {
    @Test
    public void initAuthenticatesAndListsConversationsNewestFirst() throws InterruptedException {
        // The account has to be set before init, since init authenticates the client as this user.
        LayerClient.setAccount("ann@example.com");
        MessagingManager manager = MessagingManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        LayerClient client = manager.getLayerClient();
        assertTrue(client.isAuthenticated());
        assertEquals("ann@example.com", client.getAuthenticatedUserId());

        // quiet never gets a message, so it has to come after both conversations that do.
        Conversation quiet = client.newConversation(Arrays.asList("cy"));
        Conversation older = client.newConversation(Arrays.asList("bob"));
        Conversation newer = client.newConversation(Arrays.asList("dee"));
        send(client, older);
        // The short sleep keeps the two messages from sharing a timestamp, so the order of older
        // and newer is certain.
        Thread.sleep(5);
        send(client, newer);
        // The newest message comes first, then the older one, then the conversation with no
        // message at all.
        assertEquals(Arrays.asList(newer, older, quiet), manager.getAllConversations());
    }

    private static void send(LayerClient client, Conversation conversation) {
        conversation.send(client.newMessage(new MessageOptions(), Arrays.asList(client.newMessagePart("hi"))));
    }
}
