package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import standin.GameServer;

public class TradeTest extends GameTestBase {
    /** The widget with this id in the same row (list item) as the visible widget with this id and text, once the
     *  list has stopped being rebuilt. */
    private Actor inRow(String id, String text, String other) {
        Actor[] last = {null};
        long[] since = {0};
        assertTrue(id + " " + text + " on\n" + device.screenText(), device.until(() -> {
            Actor a = device.find(id, text);
            if (a != last[0]) { last[0] = a; since[0] = System.currentTimeMillis(); }
            return a != null && System.currentTimeMillis() - since[0] > 300;
        }, 8000));
        return ((Group) last[0].getParent()).findActor(other);
    }

    private GameServer.Player openShop() {
        GameServer.Player p = startAsNewGuest();
        device.tap("button_shop");
        assertTrue(device.screenText(), device.until(() -> device.find("name", "Small Potion x 5") != null, 5000));
        return p;
    }

    @Test
    public void buyFromShop() {
        GameServer.Player p = openShop();
        assertEquals("Shop", device.textOf("title_text"));
        device.tap(inRow("name", "Small Potion x 5", "button_buy"));
        assertTrue(device.waitFor("button_back"));
        System.out.println(device.screenText());
        device.tap("button_buy");
        assertTrue(device.until(() -> "1900".equals(device.textOf("gold_count")), 5000));
        assertEquals(8, (int) p.loot.get("exp_small"));
        assertFalse(inRow("name", "Small Potion x 5", "button_buy").isVisible());
        assertTrue(inRow("name", "Small Potion x 5", "sold").isVisible());
    }
}
