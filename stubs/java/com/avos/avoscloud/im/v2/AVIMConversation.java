// Stand-in for the LeanCloud IM SDK, written for this project.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

/** A conversation as seen through one client; many such objects may share one Data. */
public class AVIMConversation {
    static final class Data {
        String id;
        String name;
        boolean isTransient;
        final List<String> members = new ArrayList<>();
        final List<AVIMMessage> history = new ArrayList<>();
    }

    /** Every conversation, in creation order. */
    static final List<Data> ALL = new ArrayList<>();

    final AVIMClient client;
    final Data data;

    AVIMConversation(AVIMClient client, Data data) {
        this.client = client;
        this.data = data;
    }

    public void join(AVIMConversationCallback callback) {
        AVIMException e = client.notOpen();
        if (e == null && !data.members.contains(client.clientId)) {
            data.members.add(client.clientId);
        }
        callback.done(e);
    }

    // option stands for the real SDK's message option; it is ignored.
    public void sendMessage(AVIMMessage message, Object option, AVIMConversationCallback callback) {
        AVIMException e = client.notOpen();
        if (e == null) {
            message.conversationId = data.id;
            message.from = client.clientId;
            // Local clock here; LeanCloud stamps messages with server time.
            message.timestamp = System.currentTimeMillis();
            data.history.add(message);
            // Delivers at once, on this thread, to each other open member; LeanCloud delivers
            // through its server later.
            for (String member : new ArrayList<>(data.members)) {
                AVIMClient to = AVIMClient.CLIENTS.get(member);
                if (to != null && to != client && to.isOpen && AVIMMessageManager.handler != null) {
                    AVIMMessageManager.handler.onMessage(message, new AVIMConversation(to, data), to);
                }
            }
        }
        callback.done(e);
    }

    public void queryMessages(AVIMMessagesQueryCallback callback) {
        AVIMException e = client.notOpen();
        callback.done(e == null ? new ArrayList<>(data.history) : null, e);
    }
}
