/*
 * Builds small reward rows from an Award, each an icon beside a label reading "text x count" or
 * just "x count". createClosed shows a chest award as a single chest row and otherwise defers to
 * createOpened, which emits one row per currency, rune and loot entry. Every row comes from a
 * static pool through obtain, so rows are shared, reused instances rather than new objects.
 * freePool makes all of them available again, and dispose drops them. Each factory obtains a
 * widget, then calls one of the setData overloads, which fill the icon and text and invalidate the
 * layout.
 */
package com.belreno.game.gui.widgets.inbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class WidgetAward extends JsonWidget
{

    private static final String ICON_CHEST = "icon_items";
    private static final String ICON_CHEST_BRONZA = "chest_2_bronza";
    private static final String ICON_GOLD = "icon_coin";
    private static final String ICON_CRYSTAL = "icon_jevel";
    private static final String ICON_STONE = "icon_stone";
    private static final String ICON_WOOD = "icon_wood";
    private static final String ICON_EXP = "icon_mini_exp";
    private static final String ICON_CHEST_METALL = "chest_1_metall";
    private static final String ICON_CHEST_SILVER = "chest_3_silver";
    private static final String ICON_CHEST_GOLD = "chest_4_gold";
    private static final String ICON_CHEST_IRIDIUM = "chest_5_iridium";

    /**
     * Pool shared by all callers; entries below pointer are currently handed out, and entries from
     * pointer on are free.
     */
    private static Array<WidgetAward> pool = new Array<WidgetAward>();
    private static int pointer = 0;
    private static final int STOCK = 8;

    /**
     * Not touched by reset, so a reused widget keeps the mode set by its previous user until
     * setShort changes it.
     */
    private boolean mShort = false;

    // View properties
    private InflatedImage icon;
    private InflatedLabel count;

    // Data
    private int mCount;
    private String mText;

    private WidgetAward(Skin skin)
    {
        super("layout/widget_award.json", skin);
        icon = (InflatedImage) layout.findActor("icon");
        count = (InflatedLabel) layout.findActor("count");
    }

    /**
     * Chests come back as a one-element array, so callers treat both cases as a list of rows.
     */
    public static Array<WidgetAward> createClosed(Award award, Skin skin)
    {
        if (award.isChest())
        {
            Array<WidgetAward> a = new Array<WidgetAward>();
            a.add(WidgetAward.chest(award, skin));
            return a;
        }
        else
        {
            return WidgetAward.createOpened(award, skin);
        }
    }

    /**
     * Rows come in a fixed order: gold, crystal, xp, then runes and loot in their maps' key order.
     * Currency amounts of zero or less are skipped, while rune and loot entries are added whatever
     * their quantity. Each loot id is looked up through the GameProxy to get its descriptor.
     */
    public static Array<WidgetAward> createOpened(Award award, Skin skin)
    {
        Array<WidgetAward> a = new Array<WidgetAward>();
        if (award.gold > 0)
            a.add(WidgetAward.gold(award.gold, skin));
        if (award.crystal > 0)
            a.add(WidgetAward.crystal(award.crystal, skin));
        if (award.xp > 0)
            a.add(WidgetAward.xp(award.xp, skin));

        for (RuneDescriptor d : award.runes.keySet())
        {
            a.add(WidgetAward.rune(d, award.runes.get(d), skin));
        }
        GameProxy proxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");

        for (String id : award.loot.keySet())
        {
            int q = award.loot.get(id);
            a.add(WidgetAward.loot(proxy.getLootDescriptor(id), q, skin));
        }
        return a;
    }

    public float getPrefWidth()
    {
        // Validating first makes the label's preferred width reflect its current text; e.g. a 32
        // icon and a 60 label give 32 + 60 + 20 = 112.
        validate();
        return icon.getPrefWidth() + count.getPrefWidth() + 20;
    }

    public float getWidth()
    {
        // Returns the superclass preferred width, not the icon plus label sum computed in
        // getPrefWidth.
        return super.getPrefWidth();
    }

    @Override
    public void setColor(float r, float g, float b, float a)
    {
        count.setColor(r, g, b, a);
    }

    @Override
    public void setColor(Color color)
    {
        count.setColor(color);
    }

    public WidgetAward setTextColor(Color color)
    {
        count.setColor(color);
        return this;
    }

    public WidgetAward setShort(boolean s)
    {
        // Text is rebuilt only on an actual change; for count 50 and text "@s:coins", short mode
        // shows "x 50" and long mode shows "@s:coins x 50".
        if (mShort != s)
        {
            mShort = s;
            if (mShort)
            {
                count.setText("x " + mCount);
            }
            else
            {
                count.setText(mText + " x " + mCount);
            }
            invalidate();
        }
        return this;
    }

    private void setData(LootDescriptor data, int count)
    {
        mCount = count;
        // The drawable is cleared so that only the LootWidget child, sized to the icon's current
        // bounds, shows the item.
        icon.setDrawable(null);
        LootWidget lw = LootWidget.create(data, skin);
        lw.resize(icon.getWidth(), icon.getHeight());
        icon.addActor(lw);
        mText = data.name.toLowerCase();
        if (mShort)
        {
            this.count.setText("x " + mCount);
        }
        else
        {
            this.count.setText(mText + " x " + mCount);
        }
        invalidate();
    }

    private void setData(String icon, String text, int count)
    {
        mCount = count;
        // The icon name is looked up in the skin by getDrawable, so it must exist there.
        this.icon.setDrawable(skin.getDrawable(icon));
        mText = text.toLowerCase();
        if (mShort)
        {
            this.count.setText("x " + mCount);
        }
        else
        {
            this.count.setText(mText + " x " + mCount);
        }
        invalidate();
    }

    private void setData(String icon, Color color, String text, int count)
    {
        setData(icon, text, count);
        // The tint is applied after setData so it takes effect on the icon; reset restores white
        // when the widget is next obtained.
        this.icon.setColor(color);
    }

    private void reset()
    {
        // Removes any LootWidget added by a loot row, so a reused widget does not show an old item
        // under its new drawable.
        icon.clearChildren();
        icon.setColor(Color.WHITE);
    }

    /**
     * When the pool is exhausted, it grows until it holds more than pointer + STOCK widgets, then
     * recurses to take the first new one. From an empty pool this builds nine widgets, returns the
     * first and leaves pointer at 1. New widgets are built with the skin passed to this call.
     */
    private static WidgetAward obtain(Skin skin)
    {
        // Something on the pool?
        if (pointer < pool.size)
        {
            // Reuses the next free widget after reset clears its previous icon children and tint.
            WidgetAward w = pool.get(pointer);
            pointer++;
            w.reset();
            return w;
        }
        else
        {
            // Now is a good time to create another one block
            while (pointer + STOCK >= pool.size)
            {
                pool.add(new WidgetAward(skin));
            }
            // Recursivelly get the desired member
            return obtain(skin);
        }
    }

    /**
     * Marks every pooled widget as free again by resetting pointer and strips their listeners.
     * Widgets handed out before this call stay in the pool and may be returned to the next caller.
     */
    public static void freePool()
    {
        for (WidgetAward w : pool)
        {
            w.clearListeners();
        }
        pointer = 0;
    }

    /**
     * Like freePool, but it also empties the pool, so the next obtain builds a fresh block.
     */
    public static void dispose()
    {
        for (WidgetAward w : pool)
        {
            w.clearListeners();
        }
        pool.clear();
        pointer = 0;
    }

    public static WidgetAward chest(Award award, Skin skin)
    {
        WidgetAward w = obtain(skin);
        String icon = ICON_CHEST;
        String text = "@s:chest_unknown";
        // Unknown award types keep the generic chest icon and the "@s:chest_unknown" text; a chest
        // row always shows count 1.
        switch (award.type)
        {
            case Award.TYPE_CHEST_IRON:
                icon = ICON_CHEST_METALL;
                text = "@s:chest_iron";
                break;
            case Award.TYPE_CHEST_BRONZE:
                icon = ICON_CHEST_BRONZA;
                text = "@s:chest_bronze";
                break;
            case Award.TYPE_CHEST_SILVER:
                icon = ICON_CHEST_SILVER;
                text = "@s:chest_silver";
                break;
            case Award.TYPE_CHEST_GOLDEN:
                icon = ICON_CHEST_GOLD;
                text = "@s:chest_golden";
                break;
            case Award.TYPE_CHEST_IRIDIUM:
                icon = ICON_CHEST_IRIDIUM;
                text = "@s:chest_iridium";
                break;
        }
        w.setData(icon, text, 1);
        return w;
    }

    public static WidgetAward gold(int gold, Skin skin)
    {
        WidgetAward w = obtain(skin);
        w.setData(ICON_GOLD, "@s:coins", gold);
        return w;
    }

    public static WidgetAward crystal(int crystal, Skin skin)
    {
        WidgetAward w = obtain(skin);
        w.setData(ICON_CRYSTAL, "@s:crystals", crystal);
        return w;
    }

    public static WidgetAward stone(int quantity, Skin skin)
    {
        WidgetAward w = obtain(skin);
        w.setData(ICON_STONE, "@s:stone", quantity);
        return w;
    }

    public static WidgetAward wood(int quantity, Skin skin)
    {
        WidgetAward w = obtain(skin);
        w.setData(ICON_WOOD, "@s:wood", quantity);
        return w;
    }

    public static WidgetAward xp(int xp, Skin skin)
    {
        WidgetAward w = obtain(skin);
        w.setData(ICON_EXP, "@s:exp", xp);
        return w;
    }

    public static WidgetAward rune(RuneDescriptor rune, int cost, Skin skin)
    {
        WidgetAward w = obtain(skin);
        // Rune rows use the rune's own icon name, tint and short name, and the number shown is the
        // passed cost.
        w.setData(rune.icon, rune.color, rune.shortName, cost);
        return w;
    }

    public static WidgetAward loot(LootDescriptor data, int cost, Skin skin)
    {
        WidgetAward w = obtain(skin);
        w.setData(data, cost);
        return w;
    }
}
