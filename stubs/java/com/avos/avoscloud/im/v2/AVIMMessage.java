// Stand-in for the LeanCloud IM SDK, written for this project.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    protected String content;
    String conversationId;
    String from;
    long timestamp;

    public String getContent() {
        return content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
