/*
 * Lets the player pick an inventory item and returns the chosen LootDescriptor as the dialog
 * result, or null on back. onRegister measures the layout, sets the InventoryProxy mode, then
 * fills a scrolling list with rows of InventoryItemWidgets. Selecting an item shows a
 * SelectorWidget editor in the selected_item area, and the editor's callback closes the dialog
 * with that loot. lastItemSelected and lastSelectedItem track the current choice, and the row
 * sizes are computed once and cached.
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
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class SelectItemDialog extends AbstractDialogMediator {

    private InflatedVScroll itemList;
    private InflatedWidget selectedItem;
    private String lastItemSelected = null;
    private InventoryItemWidget lastSelectedItem = null;
    private InventoryProxy inventoryProxy;
    private GameProxy gameProxy;
    private AbstractEditor editor;
    /**
     * Each new editor gets this callback. Calling it with a loot closes the dialog with that loot
     * as the result.
     */
    private AbstractEditor.ActionCallback editorAction = new AbstractEditor.ActionCallback() {
        @Override
        public void act(LootDescriptor loot) {
            remove();
            result(loot);
        }
    };
    private String lastEditorType = null;
    /**
     * A value of -1 means the cache has not yet been filled by calcMaxItemsInLine or
     * calcItemSpace.
     */
    private int _maxItemsInLine = -1;
    private int _itemSpace = -1;
    private String mode;

    public SelectItemDialog(String mode) {
        super("layout/window_select_item.json");
        this.mode = mode;
    }

    @Override
    public void onRegister() {
        super.onRegister();
        gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
        inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");
        Stage stage = getStage();
        layout.measure(stage.getWidth(), stage.getHeight());
        itemList = (InflatedVScroll) layout.findActor("items_list");
        selectedItem = (InflatedWidget) layout.findActor("selected_item");
        // The mode is set before populateItems reads the proxy's items.
        inventoryProxy.setMode(mode);
        populateItems();
        addListeners();
    }

    private void addListeners() {
        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                remove();
                result(null);
            }
        });
    }

    private void populateItems() {
        selectedItem.setVisible(false);
        int maxItemsInLine = calcMaxItemsInLine();
        int i;
        HorizontalGroup line = null;
        itemList.clearChildren();
        Array<LootInfoPlayer> selectedItems = inventoryProxy.getSelectedItems();
        // A remembered selection is kept only if that loot is still listed with a positive count.
        // Otherwise it is cleared, so the first shown item gets selected instead.
        if (lastItemSelected != null) {
            boolean foundLastItem = false;
            for (LootInfoPlayer item : selectedItems) {
                if (!foundLastItem) {
                    if (item.lootId.equals(lastItemSelected) && item.count > 0) {
                        foundLastItem = true;
                    }
                } else {
                    break;
                }
            }
            if (!foundLastItem) {
                lastItemSelected = null;
            }
        }
        i = 0;
        // Items with count 0 are skipped. A row starts at its first shown item and is added once
        // it holds maxItemsInLine items. For example, with 5 per row and 7 items, one full row and
        // one row of 2 are built.
        for (LootInfoPlayer loot : selectedItems) {
            if (i == 0 && loot.count > 0) {
                line = new HorizontalGroup();
                line.space(calcItemSpace());
            }
            if (loot.count > 0) {
                addLoot(line, loot, gameProxy.getLootDescriptor(loot.lootId));
                i++;
            }
            if (i == maxItemsInLine) {
                i = 0;
                itemList.addActor(line);
                line = null;
            }
        }
        // The last partial row is padded with empty widgets so it lines up with full rows; in the
        // 7-item example, three blanks are added.
        if (line != null) {
            for (; i < maxItemsInLine; i++) {
                line.addActor(new InventoryItemWidget(skin));
            }
            itemList.addActor(line);
        }
    }

    private void createEditor(String type) {
        // Selecting another item of the same type keeps the existing editor.
        if (type.equals(lastEditorType)) {
            return;
        }
        if (editor != null) {
            // The old editor's callback is detached so it cannot close the dialog after it has
            // been replaced.
            editor.setActionCallback(null);
        }
        editor = new SelectorWidget(skin);
        selectedItem.clearChildren();
        if (editor != null) {
            editor.setActionCallback(editorAction);
            editor.setSize(selectedItem.measures.width, selectedItem.measures.height);
            selectedItem.addActor(editor);
        }
        lastEditorType = type;
    }

    private void addLoot(HorizontalGroup line, final LootInfoPlayer loot, final LootDescriptor item) {
        int count = loot.count;
        final InventoryItemWidget wd = new InventoryItemWidget(item, count, skin);
        // The remembered item is reselected here. lastItemSelected is cleared first so that
        // selectItem does not skip it as already selected. If nothing is remembered, the first
        // added item is selected and later ones are not.
        if (item.id.equals(lastItemSelected)) {
            lastItemSelected = null;
            selectItem(wd, item, loot);
        } else if (lastItemSelected == null) {
            selectItem(wd, item, loot);
        }

        wd.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectItem(wd, item, loot);
            }
        });
        line.addActor(wd);
    }

    private void selectItem(InventoryItemWidget wd, LootDescriptor item, LootInfoPlayer loot) {
        // Clicking the item that is already selected does nothing.
        if (item.id.equals(lastItemSelected)) {
            return;
        }
        lastItemSelected = item.id;
        createEditor(item.type);

        if (lastSelectedItem != null) {
            lastSelectedItem.setSelected(false);
        }
        lastSelectedItem = wd;
        lastSelectedItem.setSelected(true);

        if (editor != null) {
            editor.setData(loot, item);
        }
        selectedItem.setVisible(true);
    }

    private int calcMaxItemsInLine() {
        if (_maxItemsInLine == -1) {
            // Each cell counts as 200 units wide, with at most 5 per row; a 900-wide list gives
            // min(5, 4) = 4.
            _maxItemsInLine = Math.min(5, (int) (itemList.measures.width / 200.0f));
        }
        return _maxItemsInLine;
    }

    private int calcItemSpace() {
        if (_itemSpace == -1) {
            // The leftover width is split into equal gaps; for width 900 with 4 items, (900 - 800)
            // / 5 = 20.
            _itemSpace = (int) ((itemList.measures.width - calcMaxItemsInLine() * 200) / (calcMaxItemsInLine() + 1));
        }
        return _itemSpace;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void onRemove() {

    }
}
