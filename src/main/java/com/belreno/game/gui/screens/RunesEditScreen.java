/*
 * Lets the player manage a pet's rune slots by dragging. Owned runes are laid out in rows, and
 * both rune widgets and slot holders act as drag sources, while the holders are also drop targets.
 * Dropping a rune assigns it, dropping one holder on another swaps them, and tapping a filled
 * holder unassigns it. Each request opens a wait dialog, and "PlayerPetsProxyChanged" rebuilds all
 * widgets and drag bindings and closes that dialog.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.belreno.game.gui.widgets.PetStatsWidget;
import com.belreno.game.gui.widgets.inventory.InventoryItemWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

/**
 * Pet's runes editing screen 
 *
 */
public class RunesEditScreen extends AbstractScreenMediator {

	private InventoryProxy inventoryProxy;
	private GameProxy gameProxy;
	private PlayerPetsProxy petsProxy;
	private InflatedWidget layout;
	private DragAndDrop dragAndDrop;
	PetStatsWidget statsWidget;

	private InflatedVScroll runesHolder;
	/**
	 * -1 means not yet calculated; these two values are cached on first use from the holder width.
	 */
	private int _maxItemsInLine = -1;
	private int _itemSpace = -1;
	private PetInfoPlayer petInfo;

	public RunesEditScreen(Stage stage, PetInfoPlayer petInfo) {
		super(stage);
		this.petInfo = petInfo;
		// From here on, frames are drawn only when a redraw is requested or input arrives, not
		// every tick.
		Gdx.graphics.setContinuousRendering(false);
	}


	public void onRegister() {

		gameProxy = (GameProxy)facade.retrieveProxy("GameProxy");
		inventoryProxy = (InventoryProxy)facade.retrieveProxy("InventoryProxy");
		petsProxy = (PlayerPetsProxy)facade.retrieveProxy("PlayerPetsProxy");

		layout = addInflatedWidget("layout/runes_edit_screen.json", skin);

		runesHolder = (InflatedVScroll)layout.findActor("runes_holder");


		layout.findActor("button_back").addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				sendNotification("cmd_back");
			}
		});

		layout.measure(stage.getWidth(), stage.getHeight());

		dragAndDrop = new DragAndDrop();
		// Offset the drag actor from the pointer
		dragAndDrop.setDragActorPosition(-100, 0);

		populateItems();
		initRunes();
		// Looked up after initRunes and filled from the petInfo passed at construction.
		statsWidget = (PetStatsWidget)findChildByName("pet_stats");
		statsWidget.showData(petInfo);

	}

	@Override
	public void handleNotification(String name, Object body, String type) {
		
		super.handleNotification(name, body, type);
		
		switch(name) {

		case "PlayerPetsProxyChanged":
			// Clears every old source and target so the rebuilt widgets don't pile up duplicate
			// drag bindings.
			dragAndDrop.clear();
			populateItems();
			initRunes();
			statsWidget.showData(petInfo);
			hideNetworkWaitDialog();
			break;

		}
		
	}
	
	/**
	 * Populate rune items to display in list
	 */
	private void populateItems() {

		// Rows are filled to this count and the last partial row is padded with empty item widgets
		// so columns line up.
		final int maxItemsInLine = calcMaxItemsInLine();

		HorizontalGroup line = null;
		int itemsInLine = 0;

		runesHolder.clearChildren();

		for(LootInfoPlayer runeInfo: inventoryProxy.getRunes()) {

			// A new row is started only when a rune will actually be added; runes with a count of
			// zero are skipped completely.
			if(itemsInLine == 0 && runeInfo.count > 0) {
				line = new HorizontalGroup();
				line.space(calcItemSpace());
			}

			if(runeInfo.count > 0) {
				addRune(line, runeInfo);
				itemsInLine++;
			}

			if(itemsInLine == maxItemsInLine) {
				runesHolder.addActor(line);
				line = null;
				itemsInLine = 0;
			}

		}

		if(line != null) {
			for(; itemsInLine<maxItemsInLine; itemsInLine++) {
				line.addActor(new InventoryItemWidget(skin));
			}
			runesHolder.addActor(line);
		}

	}

	/**
	 * Add loot/rune description to a list 
	 */
	private void addRune(HorizontalGroup line, LootInfoPlayer lootInfo) {

		// The captured rune becomes the drag payload, which the holder's drop handler sees as a
		// RuneDescriptor.
		final RuneDescriptor rune = gameProxy.getRuneDescriptor(lootInfo.lootId);
		final int count = lootInfo.count;

		InventoryItemWidget itemWidget = new InventoryItemWidget(rune, count, skin);
		
		dragAndDrop.addSource(new DragAndDrop.Source(itemWidget) {

			public DragAndDrop.Payload dragStart (InputEvent event, float x, float y, int pointer) {

				DragAndDrop.Payload payload = new DragAndDrop.Payload();
				payload.setObject(rune);

				// The drag preview is created with a count of 0, while the list widget keeps the
				// real count.
				InventoryItemWidget dragWidget = new InventoryItemWidget(rune, 0, skin);

				payload.setDragActor(dragWidget);
				return payload;

			}
		});
		line.addActor(itemWidget);
	}
	
	/**
	 * Initialize pet's runes widgets ("holders")
	 */
	private void initRunes() {		
		
		// Holders are looked up by name, from "item_0" to "item_" plus runes.length minus one.
		for(int holderId=0; holderId<petInfo.runes.length; holderId++) {

			// If rune assigned to holder rd is not null;
			final int slot  = holderId;
			final RuneDescriptor rd = petInfo.runes[slot];

			InflatedImage runeHolder = (InflatedImage)findChildByName("item_"+slot);
			// Removes the click listener left from an earlier build, so a tap doesn't fire one
			// unassign request per rebuild.
			runeHolder.clearListeners();
			
			runeHolder.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					
					// Unassign runes if current slot is assigned 
					if(petInfo.runes[slot] != null) {
						
						showNetworkWaitDialog();
						petsProxy.unassignRune(petInfo, slot);
						
					}
				
				}
			});

			if(rd != null) {
				// Show stored rune image
				runeHolder.setDrawable(skin.getDrawable(rd.icon));
				runeHolder.setColor(rd.color);
			} else {
				runeHolder.setDrawable(null);
			}

			dragAndDrop.addSource(new DragAndDrop.Source(runeHolder) {

				public DragAndDrop.Payload dragStart (InputEvent event, float x, float y, int pointer) {
					// Returning null cancels the drag, so empty holders can't be dragged.
					if(rd == null) {
						// Unassigned slot. Not draggable
						return null;
					}
					else {
						DragAndDrop.Payload payload = new DragAndDrop.Payload();
						// The slot index is boxed as an Integer, which is how drop tells a holder
						// drag apart from a list rune.
						payload.setObject(slot);

						InventoryItemWidget dragWidget = new InventoryItemWidget(rd, 0, skin);
						payload.setDragActor(dragWidget);
						return payload;
					}
				}
			});

			dragAndDrop.addTarget(new DragAndDrop.Target(runeHolder) {
				public boolean drag (DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
					
					// Accepts every payload; the type check is done in drop.
					return true;
				}

				public void drop (DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
					if(payload.getObject() instanceof RuneDescriptor) {

						// Assign new rune from rune list			
						RuneDescriptor rune = (RuneDescriptor)payload.getObject();

						// Assign selected rune to a holder
						showNetworkWaitDialog();
						petsProxy.assignRune(petInfo, slot, rune.id);
						
					} else if(payload.getObject() instanceof Integer) {

						// Swap runes if dragged from holder
						int fromSlot = (Integer)payload.getObject();
						// Dropping a holder back onto itself sends no request.
						if(slot != fromSlot) {
							// Swap Runes only if dropped on different holder
							showNetworkWaitDialog();
							petsProxy.swapRunes(petInfo, slot, fromSlot);
						}

					}
				}
			});
		}

	}


	private int calcMaxItemsInLine() {
		if (_maxItemsInLine == -1) {
			// Each item is given 200 units of width, with at most 5 per row; e.g. a width of 1100
			// gives 5 and a width of 700 gives 3.
			_maxItemsInLine = Math.min(5, (int)(runesHolder.measures.width  / 200f));
		}
		return _maxItemsInLine;
	}

	private int calcItemSpace() {
		if (_itemSpace == -1) {
			// Spreads the leftover width over the gaps between and around items: with a width of
			// 1100, (1100 - 1000) / 6 = 16; with a width of 700, (700 - 600) / 4 = 25.
			_itemSpace = (int)((runesHolder.measures.width  - calcMaxItemsInLine()*200) / (calcMaxItemsInLine() + 1));
		}
		return _itemSpace;
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] {
			"PlayerPetsProxyChanged",
		};
	}

	@Override
	public void onRemove() {
	}


}
