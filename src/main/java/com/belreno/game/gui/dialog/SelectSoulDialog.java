/*
 * Lets the player pick one soul item of a given pet family from the inventory and returns its
 * descriptor through result(), or null on back. onRegister measures the layout against the stage,
 * switches the inventory proxy to "soul" mode, builds rows of item widgets and wires the back
 * button. Clicking an item highlights it and shows an editor widget for it in the selected_item
 * area. The editor's action callback closes the dialog only when the player holds at least
 * minCount of that item. lastItemSelected and lastSelectedItem carry the current choice across
 * rebuilds and clicks.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.inventory.AbstractEditor;
import com.belreno.game.gui.widgets.inventory.InventoryItemWidget;
import com.belreno.game.gui.widgets.inventory.SelectorWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class SelectSoulDialog extends AbstractDialogMediator
{
    private InflatedVScroll itemList;

    private InflatedWidget selectedItem;

    /**
     * The smallest inventory count the chosen item must have before the editor action accepts it.
     */
    private int minCount = 1;

    private GameProxy gameProxy;
    private InventoryProxy inventoryProxy;
    private AbstractEditor editor;

    /**
     * Id of the currently selected item; lastSelectedItem is its widget, kept so its highlight can
     * be cleared when another item is picked.
     */
    private String lastItemSelected = null;
    private InventoryItemWidget lastSelectedItem = null;

    private PetType.ePetFamily family; // filter type

    private AbstractEditor.ActionCallback editorAction = new AbstractEditor.ActionCallback()
    {
        @Override
        public void act(LootDescriptor mItem)
        {
            // The count is read from the inventory at the moment of the action, not taken from the
            // count shown when the list was built.
            if (inventoryProxy.find(mItem.id).count >= minCount) {
                remove();

                result(mItem);
            }
        }
    };

    /**
     * Type passed to the last createEditor call; when consecutive selections share a type, the
     * editor is not rebuilt.
     */
    private String lastEditorType = null;

    public SelectSoulDialog(PetType.ePetFamily mFilter, int mMinCount)
    {
        super("layout/window_select_item.json");

        family = mFilter;
        minCount = mMinCount;
    }

    @Override
    public void onRegister()
    {
        super.onRegister();

        this.gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
        this.inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");

        Stage stage = getStage();
        // Measuring first gives itemList and selectedItem the measures that the row sizing and
        // editor sizing read later.
        layout.measure(stage.getWidth(), stage.getHeight());

        this.itemList = (InflatedVScroll) layout.findActor("items_list");
        this.selectedItem = (InflatedWidget) layout.findActor("selected_item");

        // Set before populateItems reads getSelectedItems from the same proxy.
        inventoryProxy.setMode("soul");

        populateItems();
        addListeners();
    }

    private void addListeners()
    {
        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                remove();
                result(null);
            }
        });
    }

    private void populateItems()
    {
        // Stays hidden until selectItem picks an item, so it remains hidden when no item passes
        // the filters.
        selectedItem.setVisible(false);

        final int itemsPerLine = calcMaxItemsInLine();

        itemList.clearChildren();

        HorizontalGroup currGroup = null;

        Array<LootInfoPlayer> selectedItems = inventoryProxy.getSelectedItems();

        // keep the previous selection only if that item is still available
        if (lastItemSelected != null) {

            // Becomes true once the previous id is found with a count above zero. If it stays
            // false, the selection is dropped and the first listed item gets selected instead.
            boolean needSelectNew = false;

            for (LootInfoPlayer info : selectedItems) {
                if (!needSelectNew) {
                    if (info.lootId.equals(lastItemSelected)) {
                        if (info.count > 0) {
                            needSelectNew = true;
                        }

                    }
                }
            }

            if (!needSelectNew) {
                lastItemSelected = null;
            }
        }

        int currentPetInLine = 0;

        for (LootInfoPlayer info : selectedItems)
        {
            if (currentPetInLine == 0)
            {
                currGroup = new HorizontalGroup();

                currGroup.space(calcItemSpace());
            }

            // Items whose soul family differs from the dialog's family are skipped and do not
            // count toward the row.
            if (gameProxy.getSoulDescriptor(info.lootId).family != family) { continue; }

            // Items with a zero count are left out, so only items the player actually holds are
            // shown.
            if (info.count > 0) {
                addLoot(currGroup, info, gameProxy.getLootDescriptor(info.lootId));
                currentPetInLine += 1;
            }

            if (currentPetInLine == itemsPerLine)
            {
                currentPetInLine = 0;
                itemList.addActor(currGroup);
                currGroup = null;
            }
        }

        // Pads a partial last row with empty InventoryItemWidget placeholders. With 5 per row and
        // 7 shown items, the second row gets 2 items and 3 blanks.
        if (currGroup != null && currentPetInLine > 0)
        {
            for(int i = currentPetInLine ; i < itemsPerLine ; i++)
            {
                currGroup.addActor(new InventoryItemWidget(skin));
            }

            itemList.addActor(currGroup);
        }
    }

    private void createEditor(String type)
    {
        // The same type as before keeps the current editor and its callback.
        if (type.equals(lastEditorType)) { return; }

        final AbstractEditor lastEditor = editor;

        if (lastEditor != null) {
            // Detaches the replaced editor's callback so it can no longer close the dialog.
            lastEditor.setActionCallback(null);
        }

        {
            // Every type currently gets a SelectorWidget, sized below to fill the selected_item
            // area.
            editor = new SelectorWidget(skin);
        }

        selectedItem.clearChildren();

        final AbstractEditor nextEditor = editor;

        if (nextEditor != null) {
            nextEditor.setActionCallback(editorAction);
            nextEditor.setSize(selectedItem.measures.width, selectedItem.measures.height);

            selectedItem.addActor(nextEditor);
        }

        lastEditorType = type;
    }

    private void addLoot(HorizontalGroup group, final LootInfoPlayer info, final LootDescriptor item)
    {
        final InventoryItemWidget wd = new InventoryItemWidget(item, info.count, skin);

        // When the rebuilt list reaches the previously selected item, lastItemSelected is cleared
        // first, because selectItem returns early for the id it already holds; selectItem then
        // stores the id again.
        if (item.id.equals(lastItemSelected)) {
            lastItemSelected = null;
            selectItem(wd, item, info);
        }
        else {
            // With no prior selection, the first item added is selected. That sets
            // lastItemSelected, so later items in the same pass fall through.
            if (lastItemSelected == null) {
                selectItem(wd, item, info);
            }
        }

        wd.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectItem(wd, item, info);
            }
        });

        group.addActor(wd);
    }

    private void selectItem(InventoryItemWidget wd, LootDescriptor item, LootInfoPlayer info)
    {
        // Clicking the item that is already selected does nothing.
        if (item.id.equals(lastItemSelected)) { return; }
        lastItemSelected = item.id;

        // The editor is created or kept before setData below, so the data goes to the editor for
        // this item's type.
        createEditor(item.type);

        if (lastSelectedItem != null) {
            lastSelectedItem.setSelected(false);
        }

        lastSelectedItem = wd;
        lastSelectedItem.setSelected(true);

        if (editor != null) {
            editor.setData(info, item);
        }

        selectedItem.setVisible(true);
    }

    private int calcMaxItemsInLine()
    {
        if (_maxItemsInLine == -1)
        {
            // Assumes 200-unit slots and caps a row at 5. For example, a width of 900 gives 4 per
            // row.
            _maxItemsInLine = Math.min(5, (int) (itemList.measures.width / 200f));
        }

        return _maxItemsInLine;
    }

    private int _maxItemsInLine = -1;

    private int calcItemSpace()
    {
        if (_itemSpace == -1)
        {
            // For example, (900 - 4 * 200) / 5 = 20 units per gap, with the edges included.
            _itemSpace = (int) ((itemList.measures.width - 200 * calcMaxItemsInLine()) / (calcMaxItemsInLine() + 1));
        }

        return _itemSpace;
    }

    private int _itemSpace = -1;

    @Override
    public void onRemove() {

    }

    @Override public String[] listNotificationInterests() {
        return new String[0];
    }
}
