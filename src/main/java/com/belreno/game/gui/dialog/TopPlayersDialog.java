/*
 * Shows a leaderboard dialog that can be switched between three filters: rating, pets and gold.
 * The first time a filter is chosen in a dialog instance, its list is fetched through ApiProxy,
 * then sorted and cached. Later choices of that filter are drawn from the cache. Each redraw fills
 * the scroll list and scrolls to the current player's row. The static filter remembers the last
 * choice across dialog instances, while the cache belongs to one instance, so a reopened dialog
 * fetches again.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.gui.widgets.map.PlayerWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TopPlayer;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;

import java.util.HashMap;

public class TopPlayersDialog extends AbstractDialogMediator {

    /**
     * Static, so it outlives the dialog and a reopened dialog starts on the last filter used; it
     * is null only before the first dialog has registered.
     */
    private static TopPlayer.Filter filter;
    /**
     * Holds one sorted list per filter for this instance; an entry may be an empty list when the
     * server returned no data.
     */
    private HashMap<TopPlayer.Filter, Array<TopPlayer>> cache = new HashMap<>();
    private PlayerProxy playerProxy;

    public TopPlayersDialog() {
        super("layout/window_top.json");
    }

    @Override
    public void onRegister() {
        super.onRegister();

        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });

        layout.findActor("filter_rating").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setFilter(TopPlayer.Filter.rating);
            }
        });
        layout.findActor("filter_pets").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setFilter(TopPlayer.Filter.pets);
            }
        });
        layout.findActor("filter_gold").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setFilter(TopPlayer.Filter.gold);
            }
        });

        // The field is cleared before reapplying because setFilter returns early on an equal
        // filter; without this, a reopened dialog would keep the stored filter but never set its
        // title or load its list.
        TopPlayer.Filter tmpFilter = filter;
        filter = null;
        setFilter(tmpFilter == null ? TopPlayer.Filter.rating : tmpFilter);
    }

    private void setFilter(TopPlayer.Filter pFilter) {
        // pFilter must not be null; a null current filter never equals it, so the first call
        // always proceeds.
        if (pFilter.equals(filter)) return;

        filter = pFilter;
        ((InflatedLabel) layout.findActor("title_text")).setText(filter.title);

        // A filter counts as loaded once parse has put it into the cache, even if its list is
        // empty, so it is not requested again.
        if (cache.containsKey(filter)) {
            populate();
        } else {
            fetch();
        }
    }

    private void fetch() {
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        // The filter is captured now because the user may switch filters before the response
        // arrives; a late reply is still cached under the filter it was asked for.
        final TopPlayer.Filter requested = filter;
        apiProxy.playerTop(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data) {
                parse(data, requested);
                // Only draws if the user is still on the requested filter; otherwise the data
                // waits in the cache for the next setFilter.
                if (requested == filter) populate();
            }
        }, playerProxy.id, requested.name());
    }

    private void populate() {
        InflatedVScroll scroll = (InflatedVScroll) layout.findActor("player_list");
        scroll.clearChildren();

        // scrollValue sums the heights of the rows above the current player's first row, and
        // maxValue sums all rows. For example, with rows of 100 and the player third, this gives
        // 200/300, so the list scrolls to about 0.67. If the player is absent, every row is
        // counted and it scrolls to 1.
        float scrollValue = 0, maxValue = 0;
        boolean nearest = false;

        Array<TopPlayer> items = cache.get(filter);
        for (TopPlayer player : items) {
            PlayerWidget pw = new PlayerWidget(player.playerNick, player.playerAvatar, player.playerLevel, skin);

            // widget data
            String text = "";
            switch (filter) {
                case rating:
                    text = "@s:rating_1 " + player.rating;
                    break;
                case pets:
                    text = "@s:souls_collected " + player.souls;
                    break;
                case gold:
                    text = "@s:gold_collected " + player.gold;
                    break;
            }
            pw.setData(text);
            // Marks the current player's own row so it stands out in the list.
            pw.setHighlight(player.playerId.equals(playerProxy.id));

            pw.setWidth(scroll.measures.width);
            scroll.addActor(pw);

            // should i scroll
            if (!nearest && !player.playerId.equals(playerProxy.id)) {
                // Once the player's row is reached, nearest stays true, so rows below it add
                // nothing to the scroll offset.
                scrollValue += pw.getPrefHeight();
            } else {
                nearest = true;
            }

            // max value of scroll
            maxValue += pw.getPrefHeight();
        }

        scroll.scrollTo(scrollValue / maxValue);
    }

    private void parse(JsonValue array, TopPlayer.Filter requested) {
        Array<TopPlayer> items = new Array<>();
        // The list is stored before the null check, so a null response still caches an empty list
        // and populate never finds a missing entry.
        cache.put(requested, items);

        if (array == null) return;

        for (int i = 0; i < array.size; i++) {
            JsonValue json = array.get(i);
            TopPlayer item = TopPlayer.create(json);
            items.add(item);
        }

        // сортировка
        switch (requested) {
            case rating:
                items.sort(TopPlayer.COMPARE_RATING);
                break;
            case gold:
                items.sort(TopPlayer.COMPARE_GOLD);
                break;
            case pets:
                items.sort(TopPlayer.COMPARE_PETS);
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Subscribes to no notifications; all updates come from clicks and API responses.
        return new String[0];
    }
}
