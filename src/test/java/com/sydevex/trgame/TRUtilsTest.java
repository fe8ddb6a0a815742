/*
 * Sends JSON requests through TRUtils.trUtilsBridgeCall and checks their effects. keepScreenOn
 * toggles the window flag, and malformed or unknown requests change nothing. jgav requests run a
 * chat: func 1 with a clientId sets openOK, 3 joins a room and sets isInRoom, 4 sends text, 5
 * fetches a room's history and 2 clears openOK.
 */
package com.sydevex.trgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TRUtilsTest {

    private static boolean screenKeptOn(TRGame game) {
        return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * args is pasted right after the func number, so it must start with a comma; for func 3 with
     * args ,"roomName":"lobby" the request is {"name":"jgav","func":3,"roomName":"lobby"}.
     */
    private static void jgav(int func, String args) {
        TRUtils.trUtilsBridgeCall("{\"name\":\"jgav\",\"func\":" + func + args + "}");
    }

    /** The bridge calls that reached the game with this name, as JSON. */
    private static List<JSONObject> reached(String name) throws Exception {
        // Callbacks reach ShadowTRGame through posted work, so the looper runs before the list is
        // read.
        shadowOf(getMainLooper()).idle();
        List<JSONObject> found = new ArrayList<>();
        for (String call : ShadowTRGame.bridgeCalls) {
            JSONObject json = new JSONObject(call);
            if (json.getString("name").equals(name)) {
                found.add(json);
            }
        }
        return found;
    }

    @Test
    public void keepScreenOnSetsAndClearsTheFlag() {
        TRGame game = Games.start(null);
        TRUtils.trUtilsBridgeCall("{\"name\":\"keepScreenOn\",\"keep\":true}");
        assertTrue(screenKeptOn(game));
        // A request without keep leaves the flag as it was.
        TRUtils.trUtilsBridgeCall("{\"name\":\"keepScreenOn\"}");
        assertTrue(screenKeptOn(game));
        TRUtils.trUtilsBridgeCall("{\"name\":\"keepScreenOn\",\"keep\":false}");
        assertFalse(screenKeptOn(game));
    }

    @Test
    public void badOrUnknownRequestsAreDropped() {
        TRGame game = Games.start(null);
        // Unterminated JSON, a missing name, an unknown name and a call with no game instance are
        // each dropped, without touching the flag or calling back into the game.
        TRUtils.trUtilsBridgeCall("{\"name\":\"keepScreenOn\",\"keep\":true");
        TRUtils.trUtilsBridgeCall("{\"keep\":true}");
        TRUtils.trUtilsBridgeCall("{\"name\":\"vibrate\",\"keep\":true}");
        TRGame.instance = null;
        TRUtils.trUtilsBridgeCall("{\"name\":\"keepScreenOn\",\"keep\":true}");
        assertFalse(screenKeptOn(game));
        assertTrue(ShadowTRGame.bridgeCalls.isEmpty());
    }

    @Test
    public void chatRoomCarriesMessagesBetweenClients() throws Exception {
        Games.start(null);
        // A second JGAVKit outside TRUtils acts as another client; messages pass between it and
        // the game's kit, so the two share room state.
        JGAVKit bob = new JGAVKit();
        bob.jgavHandle(new JSONObject("{\"func\":1,\"clientId\":\"bob\"}"));
        bob.jgavHandle(new JSONObject("{\"func\":3,\"roomName\":\"lobby\"}"));

        jgav(1, ",\"clientId\":\"alice\"");
        assertTrue(TRUtils.trBridgeGetBool("openOK"));
        assertFalse(TRUtils.trBridgeGetBool("isInRoom"));
        // alice sends before she joins, yet her message is still the first one pushed to the game.
        jgav(4, ",\"roomName\":\"lobby\",\"text\":\"hi\"");
        jgav(3, ",\"roomName\":\"lobby\"");
        assertTrue(TRUtils.trBridgeGetBool("isInRoom"));
        bob.jgavHandle(new JSONObject("{\"func\":4,\"roomName\":\"lobby\",\"text\":\"hello\"}"));

        List<JSONObject> pushed = reached("onMessagesCallBack");
        assertEquals(2, pushed.size());
        assertEquals("alice:hi", pushed.get(0).getString("from") + ":" + pushed.get(0).getString("content"));
        assertEquals("bob:hello", pushed.get(1).getString("from") + ":" + pushed.get(1).getString("content"));

        jgav(5, ",\"convname\":\"lobby\"");
        JSONArray msgs = reached("fetchMessagesCallBack").get(0).getJSONArray("msgs");
        assertEquals(2, msgs.length());
        assertEquals("hi", msgs.getJSONObject(0).getString("content"));
        assertEquals("alice", msgs.getJSONObject(0).getString("from"));
        assertEquals("hello", msgs.getJSONObject(1).getString("content"));
        // The pushed and the fetched copies of a message carry the same conversationId.
        assertEquals(pushed.get(1).getString("conversationId"), msgs.getJSONObject(1).getString("conversationId"));
        assertTrue(msgs.getJSONObject(0).getLong("timestamp") > 0);

        jgav(2, "");
        assertFalse(TRUtils.trBridgeGetBool("openOK"));
    }

    @Test
    public void sendingToAnUnknownRoomCreatesIt() throws Exception {
        Games.start(null);
        // carol never joins attic; sending to it creates the room with her message as its only
        // entry.
        jgav(1, ",\"clientId\":\"carol\"");
        jgav(4, ",\"roomName\":\"attic\",\"text\":\"first\"");
        jgav(5, ",\"convname\":\"attic\"");
        JSONArray msgs = reached("fetchMessagesCallBack").get(0).getJSONArray("msgs");
        assertEquals(1, msgs.length());
        assertEquals("first", msgs.getJSONObject(0).getString("content"));
    }
}
