/*
 * Holds the player's quests, split into a story list and a daily list, and tracks which quest is
 * selected in the active list. The active list is chosen by mode, and the selection is stored as
 * an index into that list. On registration the proxy caches ApiProxy and PlayerProxy and requests
 * the quest list. update rebuilds every collection from a JSON array and posts EV_UPDATE. battle
 * and complete send quest actions through the cached ApiProxy, so they depend on onRegister having
 * run first.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.story.QuestDescriptor;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class QuestProxy extends Proxy {

    public static final String NAME = "QuestProxy";
    public static final String EV_UPDATE = NAME + "Update";

    /**
     * Indexes every accepted quest by id, including quests whose mode is neither story nor daily.
     * addItem uses it to drop later duplicates.
     */
    private HashMap<Integer, QuestDescriptor> questMap = new HashMap<Integer, QuestDescriptor>();
    private Array<QuestDescriptor> storyQuests;
    private Array<QuestDescriptor> dailyQuests;
    /**
     * Selects which list _list, getCount, getAll and getCurrent work on. It starts on the story
     * list.
     */
    private String mode = "story";
    private int index = 0;
    private int canCompleteCount = 0;

    private PlayerProxy playerProxy;
    private ApiProxy apiProxy;


    public QuestProxy() {
        super(NAME);
        storyQuests = new Array<QuestDescriptor>();
        dailyQuests = new Array<QuestDescriptor>();
    }

    public int getCanCompleteCount() {
        return canCompleteCount;
    }

    public int getCount() {
        return _list().size;
    }

    public Array<QuestDescriptor> getAll() {
        return _list();
    }

    public Array<QuestDescriptor> getStory() {
        return storyQuests;
    }

    public Array<QuestDescriptor> getDaily() {
        return dailyQuests;
    }

    public String getMode() {
        return mode;
    }
    public void setMode(String mode) {
        // Invalid modes, and the mode already active, are ignored, so EV_UPDATE is posted only on
        // a real switch.
        if ( !QuestDescriptor.isValidMode(mode) || mode.equals(this.mode) ) {
            return;
        }
        this.mode = mode;
        // The old index is kept but capped to the new list. For example, index 4 with a 3-quest
        // daily list becomes 2; an empty list gives -1, which getCurrent treats as no selection.
        this.index = Math.min( this.index, getCount() - 1 );
        sendNotification( EV_UPDATE );
    }

    public void selectFirstActive() {
        index = 0;
        // Counts the completed quests at the head of the list and stops at the first open one. For
        // [done, done, open, done] the index becomes 2. If all 3 quests are done the count reaches
        // 3, and the clamp below brings it back to 2.
        for (QuestDescriptor quest : _list()) {
            if ( quest.isCompleted() ) {
                ++index;
            } else {
                break;
            }
        }
        index = Math.min( index, getCount() - 1 );
    }

    public void setCurrent(QuestDescriptor quest) {
        index = 0;
        // Matches by id, not by reference. If the quest is absent the loop runs off the end with
        // index equal to the count, and the clamp then selects the last quest.
        for (QuestDescriptor q : _list()) {
            if ( q.id == quest.id ) {
                break;
            }
            ++index;
        }
        index = Math.min(index, getCount() - 1);
    }

    public QuestDescriptor getCurrent() {
        // Out-of-range indexes, including -1 for an empty list, return null rather than throwing.
        if ( index >= 0 && index < getCount() ) {
            return _list().get( index );
        }
        return null;
    }

    public void load() {
        apiProxy.playerGetQuests(new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                    }
                }, playerProxy.id
        );
    }

    public void battle(final QuestDescriptor q) {
        if (q == null) {
            return;
        }
        // Sends the current PvE squad as an array. On success a new BattleProxy is registered with
        // the returned battle and its enemies, and then the arena screen is requested.
        apiProxy.questBattle(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        BattleInfo battle = BattleInfo.createQuest( response.get("battle") );
                        facade.registerProxy( new BattleProxy( battle, battle.getEnemies() ) );
                        sendNotification( "cmd_screen_battle_arena" );
                    }
                }, playerProxy.id, q.id, playerProxy.getPveSquad().asArray()
        );
    }

    public void complete(final QuestDescriptor q) {
        if (q == null) {
            return;
        }

        // The request is only sent for quests that report they can be completed.
        if ( !q.canComplete() ) {
            return;
        }

        apiProxy.questComplete(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        if ( q.id == 3 ) {
                            TutorialProxy tut = (TutorialProxy) facade.retrieveProxy( "TutorialProxy" );
                            tut.reset( BattleInfoScreen.class );
                        }
                    }
                }, playerProxy.id, q.id
        );
    }

    public void update(JsonValue response) {
        questMap.clear();
        storyQuests.clear();
        dailyQuests.clear();
        canCompleteCount = 0;

        // Walks the children of the JSON array in order, so the list order follows the server's
        // order.
        for (JsonValue jv = response.child; jv != null; jv = jv.next) {
            QuestDescriptor q = new QuestDescriptor(jv);
            addItem(q);
        }

        // The outer max keeps the index at 0 or above, and the inner min caps it at the last
        // quest. If the kept selection points at a completed quest, it moves to the first open
        // one.
        index = Math.max( 0, Math.min( index, getCount() - 1 ) );
        if ( getCurrent() != null && getCurrent().isCompleted() ) {
            selectFirstActive();
        }

        sendNotification( EV_UPDATE );
    }

    @Override
    public void onRegister() {
        super.onRegister();
        // Proxies are cached here rather than in the constructor, so load, battle and complete
        // work only once the proxy is registered.
        playerProxy = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        apiProxy = (ApiProxy) facade.retrieveProxy( "ApiProxy" );
        load();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        questMap.clear();
        storyQuests.clear();
        dailyQuests.clear();
        playerProxy = null;
        apiProxy = null;
    }

    private void addItem(QuestDescriptor q) {
        // The first quest with a given id wins, and duplicates add nothing to canCompleteCount.
        if ( questMap.containsKey( q.id ) ) {
            return;
        }

        questMap.put(q.id, q);
        canCompleteCount += q.canComplete() ? 1 : 0;

        // Quests whose mode is neither story nor daily go only into questMap and appear in neither
        // list.
        if ( "story".equals(q.mode) ) {
            storyQuests.add(q);
        } else if ( "daily".equals(q.mode) ) {
            dailyQuests.add(q);
        }
    }

    private Array<QuestDescriptor> _list() {
        if ( "story".equals( this.mode ) ) {
            return storyQuests;
        }
        else if ( "daily".equals( this.mode ) ) {
            return dailyQuests;
        }
        return null;
    }

}
