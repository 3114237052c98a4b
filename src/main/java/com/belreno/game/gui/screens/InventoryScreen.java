/*
 * Shows the player's inventory as a grid of item tiles for one category, with an editor panel for
 * the selected item. onRegister fetches the proxies, inflates and measures the layout, draws from
 * the inventory proxy's current state, then asks it to load; each "InventoryProxyChanged"
 * notification redraws the filter highlight and grid and closes the network wait dialog. Filter
 * buttons only set the proxy's mode, and the grid is rebuilt only in onRegister and on that
 * notification. The selected item id, selected tile and editor type survive rebuilds, so the same
 * item stays selected and the editor widget is reused while its type is unchanged.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.dialog.NewPetDialog;
import com.belreno.game.gui.widgets.inventory.AbstractEditor;
import com.belreno.game.gui.widgets.inventory.DefaultEditWidget;
import com.belreno.game.gui.widgets.inventory.DraftEditWidget;
import com.belreno.game.gui.widgets.inventory.ExpEditWidget;
import com.belreno.game.gui.widgets.inventory.InventoryItemWidget;
import com.belreno.game.gui.widgets.inventory.RuneEditWidget;
import com.belreno.game.gui.widgets.inventory.SoulEditWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.loot.SoulDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class InventoryScreen extends AbstractScreenMediator {

	private AbstractEditor editor;
	private GameProxy gameProxy;
	private InflatedWidget layout;
	private InflatedVScroll itemList;
	private InflatedWidget selectedItem;
	private InflatedWidget filterRunes;
	private InflatedWidget filterExp;
	private InflatedWidget filterSouls;
	private InflatedWidget filterOthers;

	private InventoryProxy inventoryProxy;
	private String lastItemSelected = null;
	private InventoryItemWidget lastSelectedItem = null;
	private PlayerProxy playerProxy;

	/**
	 * Callback handed to whichever editor is current; it dispatches on the descriptor type, and a
	 * type other than rune, exp, soul or draft does nothing. For runes the wait dialog shown here
	 * is closed when "InventoryProxyChanged" arrives.
	 */
	private AbstractEditor.ActionCallback editorAction = new AbstractEditor.ActionCallback() {

		@Override
		public void act(LootDescriptor descriptor) {
			String type = descriptor.type;

			if ("rune".equals(type)) {
				showNetworkWaitDialog();
				inventoryProxy.combineRune(descriptor.id);
			}
			else if ("exp".equals(type)) {
				sendNotification("cmd_screen_apply_exp", descriptor.id);
			}
			else if ("soul".equals(type)) {
				SoulDescriptor souldDescriptor = (SoulDescriptor) descriptor;
				playerProxy.newPet(souldDescriptor.petTypeId);
			}
			else if ("draft".equals(type)) {
				inventoryProxy.applyItem(descriptor.id);
			}
		}
	};

	/**
	 * lastEditorType lets createEditor skip rebuilding; the two -1 values mark layout metrics not
	 * yet computed.
	 */
	private String lastEditorType = null;
	private int _maxItemsInLine = -1;
	private int _itemSpace = -1;

	public InventoryScreen(Stage stage) {
		super(stage);
		// With continuous rendering off, libGDX draws only after input events or explicit render
		// requests.
		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public void handleNotification(String name, Object param, String bodyType) {
		switch (name) {
			case "InventoryProxyChanged":
				highlightMode();
				populateItems();
				hideNetworkWaitDialog();
				break;
			case "PlayerPetsProxyNewPet":
				new NewPetDialog((PetInfoPlayer) param).show(stage);
				break;
		}
	}

	@Override
	public void onRegister() {
		gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
		playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");
		layout = addInflatedWidget("layout/inventory_screen.json", skin);

		// Measuring first gives items_list valid measures, which calcMaxItemsInLine and
		// calcItemSpace read.
		layout.measure(stage.getWidth(), stage.getHeight());

		itemList = (InflatedVScroll) layout.findActor("items_list");
		selectedItem = (InflatedWidget) layout.findActor("selected_item");
		filterRunes = (InflatedWidget) layout.findActor("filter_runes_button");
		filterExp = (InflatedWidget) layout.findActor("filter_exp_button");
		filterSouls = (InflatedWidget) layout.findActor("filter_souls_button");
		filterOthers = (InflatedWidget) layout.findActor("filter_other_button");

		// The first draw uses whatever the proxy already holds; load then refreshes it through the
		// change notification.
		highlightMode();
		populateItems();
		inventoryProxy.load();
		addListeners();
	}

	private void addListeners() {
		filterRunes.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				inventoryProxy.setMode("rune");
			}
		});

		filterExp.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				inventoryProxy.setMode("exp");
			}
		});

		filterSouls.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				inventoryProxy.setMode("soul");
			}
		});

		filterOthers.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				inventoryProxy.setMode("other");
			}
		});

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				sendNotification("cmd_back");
			}
		});
	}

	/**
	 * The active category's label is white and the rest light gray; an unrecognised mode leaves
	 * all four gray.
	 */
	private void highlightMode() {
		String mode = inventoryProxy.getMode();
		filterRunes.findActor("text").setColor("rune".equals(mode) ? Color.WHITE : Color.LIGHT_GRAY);
		filterExp.findActor("text").setColor("exp".equals(mode) ? Color.WHITE : Color.LIGHT_GRAY);
		filterSouls.findActor("text").setColor("soul".equals(mode) ? Color.WHITE : Color.LIGHT_GRAY);
		filterOthers.findActor("text").setColor("other".equals(mode) ? Color.WHITE : Color.LIGHT_GRAY);
	}

	private void populateItems() {
		// Hidden until selectItem runs for some tile, so an empty category shows no editor.
		selectedItem.setVisible(false);
		int maxItems = calcMaxItemsInLine();

		itemList.clearChildren();
		Array<LootInfoPlayer> lootInfoPlayers = inventoryProxy.getSelectedItems();

		// forget the previous selection if that item is no longer in the list
		boolean b = false;
		// Only an entry with a positive count keeps the selection; once b is true later entries
		// cannot reset it.
		if (lastItemSelected != null) {
			for (LootInfoPlayer infoPlayer : lootInfoPlayers) {
				if (!b) {
					b = infoPlayer.lootId.equals(lastItemSelected) && infoPlayer.count > 0;
				}
			}

			if (!b) {
				lastItemSelected = null;
			}
		}

		// Zero-count entries are skipped entirely, and a row is opened only by a positive-count
		// entry at column 0. With 3 columns and 7 visible items this gives rows of 3, 3 and 1.
		HorizontalGroup group = null;
		int col = 0;
		for (LootInfoPlayer lootInfoPlayer : lootInfoPlayers) {
			if (col == 0 && lootInfoPlayer.count > 0) {
				group = new HorizontalGroup();
				group.space(calcItemSpace());
			}
			if (lootInfoPlayer.count > 0) {
				addLoot(group, lootInfoPlayer, gameProxy.getLootDescriptor(lootInfoPlayer.lootId));
				col++;
			}
			if (col == maxItems) {
				col = 0;
				itemList.addActor(group);
				group = null;
			}
		}
		// The unfinished last row is padded with empty tiles, so the 7-item example ends with 1
		// real tile and 2 blanks, keeping its spacing equal to full rows.
		if (group != null) {
			while (col < maxItems) {
				group.addActor(new InventoryItemWidget(skin));
				col++;
			}
			itemList.addActor(group);
		}
	}

	private void createEditor(String type) {
		// Same type as the current editor: keep it, and selectItem only refreshes its data.
		if (type.equals(lastEditorType)) {
			return;
		}

		if (editor != null) {
			// The old editor loses its callback so it can no longer trigger inventory actions.
			editor.setActionCallback(null);
		}

		if ("rune".equals(type)) {
			editor = new RuneEditWidget(skin);
		}
		else if ("exp".equals(type)) {
			editor = new ExpEditWidget(skin);
		}
		else if ("soul".equals(type)) {
			editor = new SoulEditWidget(skin);
		}
		else if ("draft".equals(type)) {
			editor = new DraftEditWidget(skin);
		}
		else {
			editor = new DefaultEditWidget(skin);
		}

		selectedItem.clearChildren();
		if (editor != null) {
			editor.setActionCallback(editorAction);
			// The editor fills the measured size of the selected_item panel, which it has replaced
			// the contents of.
			editor.setSize(selectedItem.measures.width, selectedItem.measures.height);
			selectedItem.addActor(editor);
		}

		lastEditorType = type;
	}

	private void addLoot(HorizontalGroup group, final LootInfoPlayer info, final LootDescriptor item) {
		int count = info.count;
		final InventoryItemWidget wd = new InventoryItemWidget(item, count, skin);

		// Clearing the id first defeats selectItem's early return, so the rebuilt tile for the
		// previously selected item is marked and the editor gets fresh counts. With nothing
		// selected, the first added tile becomes selected, and later tiles skip both branches.
		if (item.id.equals(lastItemSelected)) {
			lastItemSelected = null;
			selectItem(wd, item, info);
		}
		else if (lastItemSelected == null) {
			selectItem(wd, item, info);
		}

		wd.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				selectItem(wd, item, info);
			}
		});
		group.addActor(wd);
	}

	private void selectItem(InventoryItemWidget wd, LootDescriptor item, LootInfoPlayer info) {
		// Clicking the tile that is already selected changes nothing.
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
			editor.setData(info, item);
		}
		selectedItem.setVisible(true);
	}

	@Override
	public void onRemove() {
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{
			"InventoryProxyChanged",
			"PlayerPetsProxyNewPet"
		};
	}

	private int calcMaxItemsInLine() {
		if (_maxItemsInLine == -1) {
			// Columns are the number of 200-pixel tiles that fit, capped at 5: width 900 gives 4,
			// width 1100 gives 5. The value is cached after the first call, so later width changes
			// are not picked up.
			_maxItemsInLine = Math.min(5, (int) (itemList.measures.width / (200f)));
		}
		return _maxItemsInLine;
	}

	private int calcItemSpace() {
		if (_itemSpace == -1) {
			// Leftover width is split into one more gap than there are columns; width 900 with 4
			// tiles gives (900 - 800) / 5 = 20.
			_itemSpace = (int) ((itemList.measures.width - 200 * calcMaxItemsInLine()) / (calcMaxItemsInLine() + 1));
		}
		return _itemSpace;
	}
}
