/*
 * Bridges chat commands from the game to the AVIM instant-messaging client, and sends incoming
 * text messages and message history back to native code as JSON. jgavHandle reads a JSON command
 * whose "func" number selects an AvKitFuncID, then calls open, close, room creation, text sending
 * or history lookup. open must come first, because every later call gets the client through the
 * stored mClientID. Conversations found or created by room name are cached in roomMap and joined,
 * so later sends and history requests reuse them. Results return through
 * TRGame.nativeJavaCallCppBridge on the GL thread, both from getHistory and from
 * CustomMessageHandler, which open registers as the default message handler.
 */
package com.sydevex.trgame;

import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JGAVKit {
    /**
     * Set by open and used as the key for AVIMClient.getInstance in every later call, and as the
     * only member of rooms created here; it is null until open runs.
     */
    String mClientID;
    /**
     * The open callback sets this to true and close sets it back to false; getBool exposes it as
     * "openOK".
     */
    Boolean bOpenOK = false;
    /**
     * Guards against a second open while one is in flight; the open callback clears it whatever
     * the outcome.
     */
    Boolean bIsOpening = false;
    /**
     * Turns true once createChatRoom caches a room, and is not reset anywhere in this class.
     */
    Boolean bIsInRoom = false;

    private static String TAG = "JGAVKit";

    // 保存获得到的会话room
    HashMap<String, AVIMConversation> roomMap = new HashMap<>();

    /**
     * Order matters: jgavHandle picks a constant by its position, so Init is 0, Open 1, Close 2,
     * CreateChatRoom 3, SendRoomTextMessage 4 and GetConversationHistory 5. Reordering or
     * inserting constants changes what each number means.
     */
    enum AvKitFuncID {
        Init,
        Open,
        Close,
        CreateChatRoom,
        SendRoomTextMessage,
        GetConversationHistory
    }

    /**
     * Maps the keys "openOK", "isOpening" and "isInRoom" to their flags; any other key returns
     * false, the same as an unset flag.
     */
    public boolean getBool(String key) {
        boolean ret = false;

        switch (key)
        {
            case "openOK" : {
                ret = this.bOpenOK;
            }
            break;

            case "isOpening" : {
                ret = this.bIsOpening ;
            }
            break;

            case "isInRoom" : {
                ret = this.bIsInRoom ;
            }
            break;

            default:

                break;
        }

        return ret;
    }

    /**
     * Each command carries its arguments in the same object. For example,
     * {"func":1,"clientId":"x"} calls open("x"), and {"func":4,"roomName":"r","text":"t"} sends t
     * to room r. A missing string field is printed and that command is skipped.
     */
    public void jgavHandle (JSONObject callinfo) {
        int iFuncID = -1;
        try {
            iFuncID = callinfo.getInt("func");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // func must lie between 0 and 5, because any other number makes this array index throw
        // before the switch runs.
        AvKitFuncID fid = AvKitFuncID.values()[iFuncID];

        switch (fid) {
            // Init needs no work here, because the client is created lazily in open.
            case Init:

                break;
            case Open: {
                try {
                    open(callinfo.getString("clientId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case Close:{
                close();
            }
            break;
            case CreateChatRoom:
            {
                try {
                    // The only member passed is this client's own id, so the command relies on
                    // open having set mClientID.
                    createChatRoom(
                            Arrays.asList(mClientID),
                            callinfo.getString("roomName")
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case SendRoomTextMessage:
            {
                try {
                    sendText(
                            callinfo.getString("roomName"),
                            callinfo.getString("text")
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case GetConversationHistory:
            {
                try {
                    conversationHistory(callinfo.getString("convname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                Log.d(TAG,"TODO func" + iFuncID);
        }
    }

    private void open(String clientID) {
        // Goes ahead only when neither opening nor already open, so repeated Open commands are
        // ignored until close or a failed attempt resets the flags.
        if(bIsOpening == false && bOpenOK == false){
            bIsOpening = true;
            this.mClientID = clientID;
            Log.d(TAG,"open "+this.mClientID);
            // 创建客户端
            AVIMClientCallback callback = new AVIMClientCallback() {
                @Override
                public void done(AVIMClient client, AVIMException e) {
                    if (e == null) {
                        Log.d(TAG,"open success");
                        bOpenOK = true;
                    } else {
                        Log.d(TAG,"open fail");
                        Log.d(TAG, "open " + e.getStackTrace());
                    }
                    // Cleared on both success and failure, so a failed open can be retried by a
                    // later Open command.
                    bIsOpening = false;
                }
            };


            // Incoming messages are handed to CustomMessageHandler, which forwards text messages
            // to native code. This handler is installed on each open that passes the guard.
            AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler());

            AVIMClient.getInstance(clientID).open(callback);
        }
        else
        {
            Log.d(TAG,"open ing");
        }
    }

    /**
     * 保存所有会话room
     * @param roomName
     * @param avimConversation
     */
    private void saveConversation(String roomName, AVIMConversation avimConversation) {
        // 将会话保存到map
        roomMap.put(roomName, avimConversation);
        // 加入会话
        joinConversation(avimConversation);
    }

    /**
     * 离线
     */
    private void close() {
        // 关闭客户端
        AVIMClientCallback callback = new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                // bOpenOK is cleared whether or not the close succeeded. bIsInRoom and roomMap
                // keep their values.
                bOpenOK = false;
            }
        };
        AVIMClient.getInstance(this.mClientID).close(callback);
    }

    /**
     * 获取会话
     *
     * @param roomName
     */
    private void findConversation(String roomName, AVIMConversationQueryCallback conversationQueryCallback) {
        // Matches on the conversation's name attribute with a limit of one, so only the first
        // match reaches the callback even when several share a name.
        AVIMConversationsQuery conversationsQuery = AVIMClient.getInstance(this.mClientID).getConversationsQuery();
        // 控制返回的结果集的数量
        conversationsQuery.setLimit(1);
        conversationsQuery.whereEqualTo("name",roomName);

        conversationsQuery.findInBackground(conversationQueryCallback);
    }

    private void joinConversation(AVIMConversation conversation) {
        // The join result is only logged. saveConversation stores the conversation before calling
        // this, so a failed join still leaves it cached in roomMap.
        conversation.join(new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    Log.d(TAG,"join success");
                } else {
                    Log.d(TAG,"e" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 创建一个聊天室，在创建前先进行查询，防止重复创建
     *
     * @param members
     * @param roomName
     */
    private void createChatRoom(final List<String> members, final String roomName) {
        // Queries first and creates only when the result is empty, so an existing room with this
        // name is reused. In both cases the room is cached and joined and bIsInRoom is set. A
        // query or creation error is only logged and leaves bIsInRoom unchanged.
        findConversation(roomName,new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> avimConversations, AVIMException e) {
                // 根据AVIMException e 判断请求是否成功，如果失败，e 会返回错误信息和错误码
                if (e == null) {
                    // 查询到会话，直接加入
                    if (avimConversations.size() > 0) {
                        // The flag is set right after saveConversation starts the join, before the
                        // join result arrives.
                        saveConversation(roomName, avimConversations.get(0));
                        bIsInRoom = true;
                    } else {
                        // 创建聊天房间
                        AVIMClient.getInstance(mClientID).createChatRoom(members, roomName,
                                null, false, new AVIMConversationCreatedCallback() {
                                    @Override
                                    public void done(AVIMConversation avimConversation, AVIMException e) {
                                        if (e == null) {
                                            saveConversation(roomName, avimConversation);
                                            bIsInRoom = true;
                                        } else {
                                            Log.d(TAG,"avimConversation e2" + e.getStackTrace());
                                        }
                                    }
                                });
                    }
                } else {
                    Log.d(TAG,e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 查询会话，查不到则先创建，然后发送消息
     *
     * @param fmessage
     * @param fRoomName
     */
    private void createRoomAndSendMessage(final String fRoomName, final AVIMMessage fmessage) {
        Log.d(TAG,"createRoomAndSendMessage" + fRoomName + ":" + fmessage.getContent());
        // Reached only when roomMap has no entry for the name. The conversation found or created
        // is saved and joined before the message is sent, so later sends to the same name take the
        // cached path in sendMessage.
        AVIMConversationsQuery chatRoomQuery = AVIMClient.getInstance(mClientID).getChatRoomQuery();
        chatRoomQuery.whereEqualTo("name",fRoomName);
        chatRoomQuery.limit(1);
        chatRoomQuery.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                // 根据AVIMException e 判断请求是否成功，如果失败，e 会返回错误信息和错误码
                if (e != null)
                {
                    Log.d(TAG, "conversationHistory " + e.getStackTrace());
                    return;
                }

                // When found, the message goes to the first match. Otherwise a conversation is
                // created with createConversation, with this client as the only member; the other
                // lookups in this class use createChatRoom instead.
                if (list != null && list.size() > 0)
                {
                    AVIMConversation mAVIMConversation = list.get(0);
                    saveConversation(fRoomName, mAVIMConversation);
                    mAVIMConversation.sendMessage(fmessage, null, new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e != null)
                            {
                                Log.d(TAG, "sendMessage e"+ e);
                            }
                            else
                            {
                                Log.d(TAG, "createRoomAndSendMessage" + fRoomName + ":" + fmessage.getContent()+ "Done!!!");
                            }
                        }
                    });
                }
                else
                {
                    // 创建聊天房间
                    AVIMClient.getInstance(mClientID).createConversation(
                            Arrays.asList(mClientID), fRoomName,null,
                            true, false, new AVIMConversationCreatedCallback() {
                                @Override
                                public void done(final AVIMConversation avimConversation, AVIMException e) {
                                    if (e == null) {
                                        saveConversation(fRoomName, avimConversation);

                                        avimConversation.sendMessage(fmessage, null, new AVIMConversationCallback() {
                                            @Override
                                            public void done(AVIMException e) {
                                                if (e != null)
                                                {
                                                    Log.d(TAG, "sendMessage e"+ e);

                                                }
                                                else
                                                {
                                                    Log.d(TAG, "createRoomAndSendMessage" + fRoomName + ":" + fmessage.getContent()+ "Done!!!");
                                                }
                                            }
                                        });
                                    } else {
                                        Log.d(TAG,"conversationHistory e2" + e.getLocalizedMessage());
                                    }
                                }
                    });
                }
            }
        });
    }

    /**
     * 发送信息
     *
     * @param roomName 房间名称
     * @param message  消息体
     */
    private void sendMessage(String roomName, AVIMMessage message) {
        // 获取会话对象
        AVIMConversation mAVIMConversation = roomMap.get(roomName);

        // A cache miss goes through the server lookup in createRoomAndSendMessage, and a hit sends
        // directly. In both cases a send failure is only logged and nothing is reported back to
        // the game.
        if (mAVIMConversation == null){
            createRoomAndSendMessage(roomName, message);
        }
        else
        {
            mAVIMConversation.sendMessage(message, null, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e != null)
                    {
                        Log.d(TAG, "sendMessage e"+ e);
                    }
                }
            });
        }
    }

    /**
     * 发送文本信息
     * @param roomName
     * @param content
     */
    private void sendText(String roomName, String content) {
        // Wraps plain text in AVIMTextMessage, the only message type that the history and receive
        // paths forward to native code.
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(content);
        sendMessage(roomName, message);
    }


     /**
     * 异常过滤，避免重复流程判断
     *
     * @param e
     * @return e 为空时返回 true
     */
    private boolean filterException(Exception e) {
        // Logs a non-null exception and returns true only for null, so callers write if
        // (filterException(e)) around the success path.
        if (e != null) {
            Log.d(TAG,"filterException" + e);
        }
        return e == null;
    }


    /**
     * 获取聊天室历史记录
     *
     * @param conversation
     */
    private void getHistory(AVIMConversation conversation) {
        // Passes only a callback, so the number of messages returned is left to the library.
        conversation.queryMessages(new AVIMMessagesQueryCallback() {

            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                if (filterException(e)) {
                    JSONObject callinfo = new JSONObject();
                    try {
                        callinfo.put("name","fetchMessagesCallBack");
                        JSONArray msgArray = new JSONArray();
                        // Messages that are not text are skipped, so msgs can be shorter than the
                        // list returned, and an empty history still sends a callback with an empty
                        // array.
                        int size = messages.size();

                        for (int i = 0; i < size; i++) {

                            AVIMMessage msg = messages.get(i);

                            if(msg instanceof AVIMTextMessage) //文本消息
                            {
                                JSONObject singleMsg = new JSONObject();
                                singleMsg.put("conversationId", msg.getConversationId());
                                singleMsg.put("content",  ((AVIMTextMessage) msg).getText());
                                singleMsg.put("from", msg.getFrom());
                                singleMsg.put("timestamp", msg.getTimestamp());

                                msgArray.put(singleMsg);
                            }
                        }

                        // If a put throws, the partly built object is still sent below.
                        callinfo.put("msgs",msgArray);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    String jsonMsg =  callinfo.toString();

                    // The call is queued onto the Cocos2d-x GL thread, so the native side receives
                    // it there rather than on the thread running the SDK callback.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            TRGame.nativeJavaCallCppBridge(jsonMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取全部会话消息
     * @param fRoomName 房间名称
     */
    private void conversationHistory(final String fRoomName) {
        Log.d(TAG,"conversationHistory " + fRoomName);
        AVIMConversation mAVIMConversation = roomMap.get(fRoomName);

        // On a cache miss the room is looked up by name and created if absent, then cached, joined
        // and queried for history. A lookup or creation error is only logged, so no callback
        // reaches native code.
        if (mAVIMConversation == null)
        {
            AVIMConversationsQuery chatRoomQuery = AVIMClient.getInstance(mClientID).getChatRoomQuery();
            chatRoomQuery.whereEqualTo("name",fRoomName);
            chatRoomQuery.limit(1);
            chatRoomQuery.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    // 根据AVIMException e 判断请求是否成功，如果失败，e 会返回错误信息和错误码
                    if (e != null)
                    {
                        Log.d(TAG, "conversationHistory " + e.getStackTrace());
                        return;
                    }

                    if (list != null && list.size() > 0)
                    {
                        AVIMConversation mAVIMConversation = list.get(0);
                        saveConversation(fRoomName, mAVIMConversation);
                        getHistory(mAVIMConversation);
                    }
                    else
                    {
                        // 创建聊天房间
                        AVIMClient.getInstance(mClientID).createChatRoom(
                                Arrays.asList(mClientID), fRoomName,null,
                                false, new AVIMConversationCreatedCallback() {
                                    @Override
                                    public void done(final AVIMConversation avimConversation, AVIMException e) {
                                        if (e == null) {
                                            saveConversation(fRoomName, avimConversation);
                                            getHistory(avimConversation);
                                        } else {
                                            Log.d(TAG, "conversationHistory e2" + e.getLocalizedMessage());
                                        }
                                    }
                                });
                    }
                }
            });
        }
        else
        {
            // A cached conversation skips the server lookup and goes straight to the history
            // query.
            getHistory(mAVIMConversation);
        }
    }

    /**
     * Static, so it holds no reference to a JGAVKit. It turns each text message into a JSON object
     * named "onMessagesCallBack", with the same four fields as a history entry, and posts it to
     * native code on the GL thread. Other message types and receipts are ignored.
     */
    public static class CustomMessageHandler extends AVIMMessageHandler {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation,
                              AVIMClient client) {
            if (message instanceof AVIMTextMessage)
            {
                JSONObject callinfo = new JSONObject();
                try {
                    callinfo.put("name","onMessagesCallBack");
                    callinfo.put( "conversationId", message.getConversationId());
                    callinfo.put( "content", ((AVIMTextMessage) message).getText());
                    callinfo.put( "from", message.getFrom());
                    callinfo.put( "timestamp", message.getTimestamp());
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }

                String jsonMsg =  callinfo.toString();
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        TRGame.nativeJavaCallCppBridge(jsonMsg);
                    }
                });

            }
        }

        @Override
        public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        }
    }
}
