// Stand-in for the LeanCloud IM SDK, written for this project.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

/** The text is kept as the message content. */
public class AVIMTextMessage extends AVIMMessage {
    public void setText(String text) {
        content = text;
    }

    public String getText() {
        return content;
    }
}
