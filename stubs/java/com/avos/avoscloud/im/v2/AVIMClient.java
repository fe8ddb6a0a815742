// Stand-in for the LeanCloud IM SDK, written for this project.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    static final Map<String, AVIMClient> CLIENTS = new HashMap<>();

    final String clientId;
    boolean isOpen;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        if (!CLIENTS.containsKey(clientId)) {
            CLIENTS.put(clientId, new AVIMClient(clientId));
        }
        return CLIENTS.get(clientId);
    }

    /**
     * Opens at once and calls back on this thread; the LeanCloud SDK connects to its server and
     * answers later.
     */
    public void open(AVIMClientCallback callback) {
        isOpen = true;
        callback.done(this, null);
    }

    public void close(AVIMClientCallback callback) {
        isOpen = false;
        callback.done(this, null);
    }

    /** Null while open, else the error each request of this client gets. */
    AVIMException notOpen() {
        return isOpen ? null : new AVIMException("client " + clientId + " is not open");
    }

    public AVIMConversationsQuery getConversationsQuery() {
        return new AVIMConversationsQuery(this, false);
    }

    public AVIMConversationsQuery getChatRoomQuery() {
        return new AVIMConversationsQuery(this, true);
    }

    // attributes and isUnique are ignored: each call makes a new conversation.
    public void createChatRoom(List<String> members, String name, Map<String, Object> attributes,
                               boolean isUnique, AVIMConversationCreatedCallback callback) {
        createConversation(members, name, attributes, true, isUnique, callback);
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique,
                                   AVIMConversationCreatedCallback callback) {
        AVIMException e = notOpen();
        AVIMConversation.Data d = new AVIMConversation.Data();
        if (e == null) {
            d.id = "conv-" + (AVIMConversation.ALL.size() + 1);
            d.name = name;
            d.isTransient = isTransient;
            // The creator is not added to the members here, whereas LeanCloud adds the creating
            // client.
            d.members.addAll(new LinkedHashSet<>(members));
            AVIMConversation.ALL.add(d);
        }
        callback.done(e == null ? new AVIMConversation(this, d) : null, e);
    }
}
