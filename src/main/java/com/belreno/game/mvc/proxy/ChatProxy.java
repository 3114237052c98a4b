/*
 * Polls the server for chat messages within a distance filter and keeps them in mMsgList, which
 * views read through getList. updateList sends the request with the device location and the chosen
 * radius, and it also makes sure a one-shot timer task is queued. That task calls updateList
 * again, which keeps polling going every CHAT_UPDATE_INTERVAL seconds while the timer runs. The
 * filter choice is stored in the player's preferences. onRegister must run before any filter
 * change, because prefs and playerProxy are set there.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.ChatMessageVo;
import com.belreno.map.util.GeoLocation;
import com.drataro.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import com.drataro.mvc.patterns.proxy.Proxy;

public class ChatProxy extends Proxy
{
    public static final String NAME = "ChatProxy";
    public static final String TAG = NAME;

    public static final int TIME_ALL = -1;

    /**
     * Choices indexed by filterIndex; the distance value is sent to chatList as the search range,
     * and the last entry stands for everything.
     */
    public static final ChatFilter CHAT_FILTERS[] = new ChatFilter[]{
        new ChatFilter("@s:distance_1_km", 1),
        new ChatFilter("@s:distance_5_km", 5),
        new ChatFilter("@s:distance_20_km", 20),
        new ChatFilter("@s:distance_100_km", 100),
        new ChatFilter("@s:distance_500_km", 500),
        new ChatFilter("@s:distance_5000_km", 5000),
        new ChatFilter("@s:distance_all", 50000),
    };

    /**
     * The time of the last fetch started by setFilterIndex or startUpdate; -1 makes the first
     * startUpdate fetch at once.
     */
    private long mLastUpdateTime = -1;

    /**
     * Used both as the timer delay in seconds and, multiplied by 1000, as the throttle window in
     * milliseconds.
     */
    private static final int CHAT_UPDATE_INTERVAL = 5; // seconds

    private static class ChatUpdateTask extends Timer.Task
    {
        private ChatProxy proxy;

        public ChatUpdateTask(ChatProxy _proxy)
        {
            proxy = _proxy;
        }

        @Override
        public void run()
        {
            proxy.updateList();
        }
    }

    private static final String CHAT_FILTER_PREF = "chat_filter";

    private Preferences prefs;
    private PlayerProxy playerProxy;

    private int filterIndex = 0;

    private List<ChatMessageVo> mMsgList = new ArrayList<ChatMessageVo>(256);
    private Timer chatUpdateTimer = new Timer();
    private ChatUpdateTask chatUpdateTask = new ChatUpdateTask(this);

    public ChatProxy()
    {
        super(NAME);
    }

    @Override
    public void onRegister()
    {
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        prefs = playerProxy.prefs;

        // Defaults to index 5 when nothing is stored, and is capped at the last index; for example
        // a stored 9 becomes 6.
        filterIndex = Math.min(prefs.getInteger(CHAT_FILTER_PREF, 5), CHAT_FILTERS.length - 1);
    }

    @Override
    public void onRemove()
    {
        super.onRemove();
        // Drops any queued task and stops the timer so no poll runs after the proxy is removed.
        chatUpdateTimer.clear();
        chatUpdateTimer.stop();
    }

    public ChatFilter getFilter()
    {
        return CHAT_FILTERS[filterIndex];
    }

    public int getFilterIndex()
    {
        return filterIndex;
    }

    public void setFilterIndex(int index)
    {
        if (filterIndex == index) {
            return;
        }

        filterIndex = index;
        try {
            // A failed save is only logged; the new filter still applies for this session.
            prefs.putInteger(CHAT_FILTER_PREF, index).flush();
        } catch (Exception e) {
            Trace.error(this, "can't save chat preferences.");
        }

        updateList();

        // Stamping the time here means a startUpdate within the next five seconds will not fetch a
        // second time.
        mLastUpdateTime = System.currentTimeMillis();
    }

    public List<ChatMessageVo> getList()
    {
        return mMsgList;
    }

    public void startUpdate()
    {
        chatUpdateTimer.start();
        // Fetches only if the last fetch is older than five seconds. With the -1 start value the
        // test is 4999 < now, so it is true on the first call.
        if (mLastUpdateTime + CHAT_UPDATE_INTERVAL * 1000 < System.currentTimeMillis()) {
            updateList();
            mLastUpdateTime = System.currentTimeMillis();
        }
    }

    public void stopUpdate()
    {
        chatUpdateTimer.stop();
    }

    public void sendMessage(String message)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final GeoLocation location = ((PlatformProxy) facade.retrieveProxy("PlatformProxy")).getLocation();
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        apiProxy.chatSend(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                updateList();
            }
        }, playerProxy.id, message, location);
    }

    private void updateList()
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final GeoLocation location = ((PlatformProxy) facade.retrieveProxy("PlatformProxy")).getLocation();
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        apiProxy.chatList(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                // The list is replaced in place and no notification is sent, so views pick up
                // changes by calling getList.
                mMsgList.clear();
                if (data != null) {
                    for (JsonValue child = data.child; child != null; child = child.next) {
                        ChatMessageVo msg = new ChatMessageVo(child);
                        // isAuthor marks messages whose author id equals the current player's id;
                        // isAdmin is decided only by the "[Admin]" nick prefix.
                        msg.isAuthor = msg.authorId.equals(playerProxy.id);
                        msg.isAdmin = msg.authorNick.startsWith("[Admin]");
                        mMsgList.add(msg);
                    }
                }
            }
        }, TIME_ALL, location, CHAT_FILTERS[filterIndex].distance);

        chatUpdateTimer.start();
        // A task is queued only when none is pending, so repeated calls do not stack extra polls;
        // each run of the task comes back here and queues the next one.
        if (chatUpdateTimer.isEmpty()) {
            chatUpdateTimer.scheduleTask(chatUpdateTask, CHAT_UPDATE_INTERVAL);
        }
    }

    public static class ChatFilter
    {
        public final String name;
        public final int distance;

        public ChatFilter(String _name, int _distance)
        {
            name = _name;
            distance = _distance;
        }
    }
}
