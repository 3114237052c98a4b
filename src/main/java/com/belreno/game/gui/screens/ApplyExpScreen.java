/*
 * Lets the player pick an experience item from the inventory and apply it to one of their owned
 * pets. The items panel shows one widget per exp entry from InventoryProxy; these widgets are
 * built once and reused by index. The pets panel is a grid of owned pets, optionally filtered by
 * role, laid out in rows of equal length. Clicking an item selects it, and clicking a pet asks
 * InventoryProxy to apply the selected item to that pet. Proxy change notifications rebuild the
 * matching panel.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.gui.widgets.inventory.InventoryItemWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class ApplyExpScreen extends AbstractScreenMediator {
	
	private InflatedVScroll cardsHolder, itemsHolder;
	private InflatedWidget layout;
	private Array<InventoryItemWidget> items = new Array<>();
	private InventoryItemWidget selectedItem;
	/**
	 * Null means all roles; it is also the key of the all button's label in filterLabelHash.
	 */
	private PetType.ePetRole filter = null;
	private HashMap<PetType.ePetRole, InflatedLabel> filterLabelHash = new HashMap<>();
	/**
	 * -1 marks the value as not yet computed; both values are calculated once from the cards
	 * holder width and then reused.
	 */
	private int _maxCardInLine = -1;
	private int _cardSpace = -1;
	private InventoryProxy inventoryProxy;
	private GameProxy gameProxy;
	private PlayerPetsProxy playerPetsProxy;

	public ApplyExpScreen(Stage stage) {

        super(stage);

        Gdx.graphics.setContinuousRendering(false);
    }
	
	/**
	 * Deselects the current item, then selects the last widget whose item id matches. If nothing
	 * matches, the previous item is still held and is selected again.
	 */
	public void selectItem(String item_id) {
		if (selectedItem != null) {
			selectedItem.setSelected(false);
		}
		
		for (InventoryItemWidget iWidget : items) {
			if (iWidget.getItem().id.equals(item_id)) {
				selectedItem = iWidget;
			}
		}

        if (selectedItem != null) {
            selectedItem.setSelected(true);
        }
		
	}

	@Override
	public void onRegister() {

        playerPetsProxy = (PlayerPetsProxy) facade.retrieveProxy("PlayerPetsProxy");
        gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
        inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");

		layout = addInflatedWidget("layout/apply_items_screen.json", skin);

		layout.measure(stage.getWidth(), stage.getHeight());

	    cardsHolder = (InflatedVScroll) layout.findActor("cards_holder");
        itemsHolder = (InflatedVScroll) layout.findActor("items_holder");
	    
	    findChildByName("button_back").addListener(new ClickListener() {
	        @Override
	        public void clicked (InputEvent event, float x, float y) {
	            facade.sendNotification("cmd_back");
	        }
	    });

	    findChildByName("filter_tank_button").addListener(new ClickListener() {
	        @Override
	        public void clicked (InputEvent event, float x, float y) {
	            setFilter(PetType.ePetRole.tank);
	        }
	    });
	    findChildByName("filter_dd_button").addListener(new ClickListener() {
	        @Override
	        public void clicked (InputEvent event, float x, float y) {
	            setFilter(PetType.ePetRole.dd);
	        }
	    });
	    findChildByName("filter_healer_button").addListener(new ClickListener() {
	        @Override
	        public void clicked (InputEvent event, float x, float y) {
	            setFilter(PetType.ePetRole.healer);
	        }
	    });
	    findChildByName("filter_all_button").addListener(new ClickListener() {
	        @Override
	        public void clicked (InputEvent event, float x, float y) {
	            setFilter(null);
	        }
	    });
	    
	    filterLabelHash.put(PetType.ePetRole.tank, findChildByName("filter_tank_text"));
	    filterLabelHash.put(PetType.ePetRole.dd, findChildByName("filter_dd_text"));
	    filterLabelHash.put(PetType.ePetRole.healer, findChildByName("filter_healer_text"));
	    // HashMap accepts a null key, which stands for the all filter, matching filter == null.
	    filterLabelHash.put(null, findChildByName("filter_all_text"));

        updateItemIcons();
	    populatePets();
	    // The filter is already null here, so this call only highlights the all label;
	    // populatePets above has already drawn the pets.
	    setFilter(null);

        // Loads after the panels are drawn from current data; handleNotification rebuilds the
        // items panel on InventoryProxyChanged.
        inventoryProxy.load();
	}

	@Override
	public void handleNotification(String name, Object body, String type) {
        super.handleNotification(name, body, type);

		if ("PlayerPetsProxyChanged".equals(name)) {
			populatePets();
		} else if ("InventoryProxyChanged".equals(name)) {
			updateItemIcons();
		}

	}

	private void setFilter(PetType.ePetRole role) {
	    // Dims the old filter's label before changing the filter, then the new one is set to full
	    // white; every role passed in needs a label in filterLabelHash.
	    filterLabelHash.get(filter).setColor(1f, 1f, 1f, 0.6f);

    	// Choosing the active filter again skips the rebuild and only refreshes the label colors.
    	if (filter != role) {
    		filter = role;
    		populatePets();
    	}

        filterLabelHash.get(filter).setColor(Color.WHITE);
	}
	
	private void updateItemIcons() {
		Array<LootInfoPlayer> exps = inventoryProxy.getExp();

		// Widgets are created only on the first call and are later matched to exps by index, so
		// the exp list must keep the same order and at least the same length.
		if (items.size == 0) {
			for (int i = 0; i < exps.size; i++) {
				LootInfoPlayer exp_obj = exps.get(i);
				LootDescriptor lootDescr = gameProxy.getLootDescriptor(exp_obj.lootId);
				final InventoryItemWidget wd = new InventoryItemWidget(lootDescr, exp_obj.count, skin);
				wd.addListener(new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {
		                if (selectedItem != null) {
		                    selectedItem.setSelected(false);
                        }
						wd.setSelected(true);
                        selectedItem = wd;
					}
				});
				items.add(wd);
			}
		}

        itemsHolder.clearChildren();

		// Drops the selection if its item's count has reached zero, so a used-up item cannot stay
		// selected.
		for (int i = 0; i < exps.size; i++) {
			if (exps.get(i).count == 0 && items.get(i) == selectedItem) {
				selectedItem = null;
			}
		}
		
		for (int i = 0; i < exps.size; i++) {
			LootInfoPlayer exp_obj = exps.get(i);
			InventoryItemWidget wd;

			// Zero-count entries are hidden but keep their widget, which preserves index
			// alignment. For example, with counts [0,3,5] and index 0 selected, the selection is
			// cleared and index 1 becomes selected.
			if (exp_obj.count == 0) continue;

			wd = items.get(i);
			wd.setCount(exp_obj.count);
            // All shown widgets are reset here, and only the kept or newly chosen item is marked
            // selected after the loop.
            wd.setSelected(false);
			itemsHolder.addActor(wd);
			
			if (selectedItem == null) {
				selectedItem = wd;
			}
		}

        if (selectedItem != null) {
            selectedItem.setSelected(true);
        }
	}

	private void populatePets() {
        // Cards go into HorizontalGroup rows of max cards each, and each full row is added to the
        // scroll holder.
        int max = calcMaxCardsInLine();

        // let's cleanup everything we do have
        cardsHolder.clearChildren();

        // group of cards in line
        HorizontalGroup line = null;
        int count = 0;
        // adding card by card
        for (PetInfoPlayer petInfo : playerPetsProxy.pets) {
            // not proper kind
            if (filter != null && filter != petInfo.petType.role) continue;
            // not owned
            if (!petInfo.isOwned()) continue;

            // first card in line
            if (count == 0) {
                line = new HorizontalGroup();
                line.space(calcCardSpace());
            }

            // let's add it
            addCard(petInfo, line);

            count++;

            // line is full
            if (count == max) {
                cardsHolder.addActor(line);
                line = null;
                count = 0;
            }
        }

        // we have a line
        if (line != null) {
            // let's create dummy cards
            for (int i = count; i < max; i++) {
                addDummy(line);
            }

            cardsHolder.addActor(line);
        }
    }

    private void addCard(PetInfoPlayer petInfo, HorizontalGroup line) {
        PetBattleIcon icon = new PetBattleIcon(petInfo, skin);
        final PetInfoPlayer final_pet = petInfo;
        icon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Without a selected item, clicking a pet does nothing.
				if (selectedItem != null) {
					inventoryProxy.applyItem(selectedItem.getItem().id, final_pet.pet_id);
				}
			}
        });
        line.addActor(icon);
    }

    private void addDummy(HorizontalGroup line) {
        InflatedWidget emptyCard = WidgetInflater.getInstance().inflate("layout/battle_icon_pet.json", skin);
        emptyCard.setTouchable(Touchable.disabled);
        emptyCard.setVisible(false);
        line.addActor(emptyCard);
    }

    private int calcMaxCardsInLine() {
        if (_maxCardInLine == -1) {
            // Assumes cards 200 units wide; for example, a width of 1000 gives 5 cards per row.
            _maxCardInLine = (int) (cardsHolder.measures.width / 200);
        }

        return _maxCardInLine;
    }

    private int calcCardSpace() {
        if (_cardSpace == -1) {
            // Spreads the leftover width over the gaps between and around the cards. For example,
            // a width of 1100 with 5 cards leaves 100, divided by 6 gaps, which is 16 after
            // truncation.
            _cardSpace = (int) ((cardsHolder.measures.width - calcMaxCardsInLine() * 200) / (calcMaxCardsInLine() + 1));
        }

        return _cardSpace;
    }

	@Override
	public String[] listNotificationInterests() {
		// Pet changes rebuild the grid, and inventory changes rebuild the items panel.
		return new String[]{"PlayerPetsProxyChanged", "InventoryProxyChanged"};
	}
	
	@Override
	public void onRemove() {  }	

}
