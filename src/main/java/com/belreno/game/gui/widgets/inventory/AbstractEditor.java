package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.drataro.inflater.JsonWidget;

/**
 * Base for editors that show one loot item. Subclasses fill the view in setData and report their
 * button press through notifyAction.
 */
public abstract class AbstractEditor extends JsonWidget
{

    protected ActionCallback actionCallback;

    public AbstractEditor(String $layoutPath, Skin $skin)
    {
        super($layoutPath, $skin);
    }


    /**
     * Gets the player's data and the item's descriptor. DraftEditWidget needs the descriptor to be
     * a DraftDescriptor.
     */
    public abstract void setData(LootInfoPlayer playerData, LootDescriptor descriptor);


    /**
     * Set the action callback function to execute when the action button has been pressed
     *
     * @param callback the callback
     */
    public void setActionCallback(ActionCallback callback)
    {
        this.actionCallback = callback;
    }


    /**
     * Calls the action callback, if one is set
     */
    protected void notifyAction(LootDescriptor descriptor)
    {
        if (actionCallback != null)
            actionCallback.act(descriptor);
    }


    /**
     * Callback function definition
     */
    public interface ActionCallback
    {
        void act(LootDescriptor descriptor);
    }
}
