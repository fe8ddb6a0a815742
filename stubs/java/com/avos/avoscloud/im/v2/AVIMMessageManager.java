// Stand-in for the LeanCloud IM SDK, written for this project.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static AVIMMessageHandler handler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler messageHandler) {
        handler = messageHandler;
    }
}
