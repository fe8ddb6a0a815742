// Stand-in for the LeanCloud IM SDK, written for this project.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AVIMConversationsQuery {
    private final AVIMClient client;
    private final boolean chatRoomsOnly;
    private boolean byName;
    private Object name;
    private int limit = 10;

    AVIMConversationsQuery(AVIMClient client, boolean chatRoomsOnly) {
        this.client = client;
        this.chatRoomsOnly = chatRoomsOnly;
    }

    /** Only the key "name" is supported. */
    public AVIMConversationsQuery whereEqualTo(String key, Object value) {
        if (!"name".equals(key)) {
            throw new UnsupportedOperationException("unsupported query key " + key);
        }
        byName = true;
        name = value;
        return this;
    }

    public AVIMConversationsQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVIMConversationsQuery limit(int limit) {
        return setLimit(limit);
    }

    /**
     * Searches only conversations made in this process and calls back at once; LeanCloud queries
     * its server asynchronously.
     */
    public void findInBackground(AVIMConversationQueryCallback callback) {
        AVIMException e = client.notOpen();
        List<AVIMConversation> found = new ArrayList<>();
        for (AVIMConversation.Data d : AVIMConversation.ALL) {
            if (e == null && found.size() < limit && (!byName || Objects.equals(name, d.name))
                    && (d.isTransient || !chatRoomsOnly)) {
                found.add(new AVIMConversation(client, d));
            }
        }
        callback.done(e == null ? found : null, e);
    }
}
