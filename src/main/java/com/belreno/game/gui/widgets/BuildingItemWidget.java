/*
 * One row in a list of player buildings, inflated from a layout chosen by building kind and filled
 * from a BuildingPlayer and its BuildingType descriptor. update runs a fixed sequence of section
 * initialisers. Each one looks up its section by actor name and returns early if the chosen layout
 * lacks it, so one class serves every layout. Buttons forward upgrade, collect, repair and
 * pet-spawn requests to the RegionProxy fetched from GameFacade; the widget itself changes no
 * building fields. update can be called again after the data changes, because sections clear old
 * cost icons and remove their listeners before re-adding.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.dialog.SelectPetDialog;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.proxy.RegionProxy;
import com.belreno.game.mvc.vo.BuildingPlayer;
import com.belreno.game.mvc.vo.BuildingType;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

/**
 * Эдемент списка королевских башен
 */
public class BuildingItemWidget extends JsonWidget {
	private BuildingPlayer building;
	private WidgetInflater inflater;
	/**
	 * The descriptor is looked up once from b.type; the name, icon, maxLevel, family and id all
	 * come from it.
	 */
	private BuildingType bt;

	/**
	 * Each listener is kept as a single field instance so the init methods can remove and re-add
	 * it without stacking duplicates.
	 */
	private ClickListener upgradeListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The button is unchecked after a click because the checked state is what marks a
			// disabled button here.
			super.clicked(event, x, y);
			((InflatedImageButton)layout.findActor("button_upgrade")).setChecked(false);

			// The proxy is fetched at click time, and the action goes to it with the current
			// building.
			RegionProxy pr = (RegionProxy) GameFacade.getInstance().retrieveProxy("RegionProxy");
			pr.upgrade(building);
		}
	};

	private ClickListener resourceCollectListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			((InflatedImageButton)layout.findActor("button_collect")).setChecked(false);

			RegionProxy pr = (RegionProxy) GameFacade.getInstance().retrieveProxy("RegionProxy");
			pr.collect(building);
		}
	};

	private ClickListener repairListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			((InflatedImageButton)layout.findActor("button_repair")).setChecked(false);

			RegionProxy pr = (RegionProxy) GameFacade.getInstance().retrieveProxy("RegionProxy");
			pr.repair(building);
		}
	};

	public BuildingItemWidget(BuildingPlayer b, Skin skin) {
		// super needs the layout path before any field is set, so selectLayout is static and
		// fetches the descriptor itself.
		super(selectLayout(b), skin);

		this.building = b;
		BuildProxy bp = (BuildProxy) GameFacade.getInstance().retrieveProxy("BuildProxy");
		inflater = WidgetInflater.getInstance();
		bt = bp.getBuildDescriptor(b.type);
		// update reads bt, so it must run after bt is assigned.
		update();
	}

	public void update() {
		initName();
		initIcon();
		initUpgrade();
		initResources();
		initRepair();
		initProduce();
		initPets();
	}

	private void initName() {
		InflatedLabel label = (InflatedLabel) layout.findActor("name");
		label.setText(bt.name + ". @s:level " + building.level);
	}

	private void initIcon() {
		InflatedImage icon = (InflatedImage) layout.findActor("icon");
		// Any exception is swallowed, and the icon keeps whatever drawable the layout gave it.
		try {
			icon.setDrawable(skin.getDrawable(bt.icon));
		} catch (Exception e) {
			// the icon may be missing from the skin
		}
	}

	private void initUpgrade() {
		InflatedWidget upgrade = (InflatedWidget) layout.findActor("upgrade");
		if (upgrade == null) {
			return;
		}

		InflatedWidget upgradeCosts = (InflatedWidget) upgrade.findActor("costs");
		// Old cost icons are cleared so repeated updates do not duplicate them. Only costs above
		// zero get an icon, in the order crystal, gold, wood, stone.
		upgradeCosts.clearChildren();

		if (building.upgradeCostCrystal > 0) {
			upgradeCosts.addActor(WidgetAward.crystal(building.upgradeCostCrystal, skin).setShort(true).setTextColor(Color.BLACK));
		}
		if (building.upgradeCostGold > 0) {
			upgradeCosts.addActor(WidgetAward.gold(building.upgradeCostGold, skin).setShort(true).setTextColor(Color.BLACK));
		}
		if (building.upgradeCostWood > 0) {
			upgradeCosts.addActor(WidgetAward.wood(building.upgradeCostWood, skin).setShort(true).setTextColor(Color.BLACK));
		}
		if (building.upgradeCostStone > 0) {
			upgradeCosts.addActor(WidgetAward.stone(building.upgradeCostStone, skin).setShort(true).setTextColor(Color.BLACK));
		}

		InflatedImageButton upgradeButton = (InflatedImageButton) upgrade.findActor("button_upgrade");
		// Removing before the conditional add keeps at most one copy of the listener on the
		// button.
		upgradeButton.removeListener(upgradeListener);
		if (building.level < bt.maxLevel) {
			upgradeButton.setTouchable(Touchable.enabled);
			upgradeButton.addListener(upgradeListener);
		} else {
			// At maxLevel the button is shown checked and ignores touches.
			upgradeButton.setChecked(true);
			upgradeButton.setTouchable(Touchable.disabled);
		}
	}

	private void initResources() {
		InflatedWidget resources = (InflatedWidget) layout.findActor("resources");
		if (resources == null) {
			return;
		}

		InflatedLabel countStone = (InflatedLabel) resources.findActor("count_stone");
		countStone.setText(building.countStone + "/" + building.maxStone);

		InflatedLabel countWood = (InflatedLabel) resources.findActor("count_wood");
		countWood.setText(building.countWood + "/" + building.maxWood);

		// This button is searched in the whole layout, not inside the resources section.
		InflatedImageButton collectButton = (InflatedImageButton) layout.findActor("button_collect");
		collectButton.removeListener(resourceCollectListener);
		// Collecting is enabled if either stock is above zero: 0 stone and 3 wood still enables
		// it.
		if (building.countStone > 0 || building.countWood > 0) {
			collectButton.setChecked(false);
			collectButton.setTouchable(Touchable.enabled);
			collectButton.addListener(resourceCollectListener);
		} else {
			collectButton.setChecked(true);
			collectButton.setTouchable(Touchable.disabled);
		}
	}

	private void initRepair() {
		InflatedWidget repairEl = (InflatedWidget) layout.findActor("repair");
		if (repairEl == null) {
			return;
		}

		InflatedWidget repairProgress = (InflatedWidget) layout.findActor("repair_progress");
		if (repairProgress != null) {
			// Durability as a fraction: 30 of 120 gives 0.25. When maxDurability is 0 it counts as
			// full, and the label reads "1/1".
			float percent = building.maxDurability > 0 ? (float) building.durability / (float) building.maxDurability : 1;
			InflatedWidget percentEl = (InflatedWidget) repairProgress.findActor("percent");
			percentEl.percentW = percent;
			percentEl.w = Float.MAX_VALUE;

			InflatedLabel valueEl = (InflatedLabel) repairProgress.findActor("value");
			valueEl.setText(building.maxDurability > 0 ? (building.durability + "/" + building.maxDurability) : "1/1");
		}

		InflatedWidget repairCosts = (InflatedWidget) repairEl.findActor("costs");
		repairCosts.clearChildren();

		if (building.repairCostCrystal > 0) {
			repairCosts.addActor(WidgetAward.crystal(building.repairCostCrystal, skin).setShort(true).setTextColor(Color.BLACK));
		}
		if (building.repairCostGold > 0) {
			repairCosts.addActor(WidgetAward.gold(building.repairCostGold, skin).setShort(true).setTextColor(Color.BLACK));
		}
		if (building.repairCostWood > 0) {
			repairCosts.addActor(WidgetAward.wood(building.repairCostWood, skin).setShort(true).setTextColor(Color.BLACK));
		}
		if (building.repairCostStone > 0) {
			repairCosts.addActor(WidgetAward.stone(building.repairCostStone, skin).setShort(true).setTextColor(Color.BLACK));
		}

		InflatedImageButton repairButton = (InflatedImageButton) repairEl.findActor("button_repair");
		repairButton.removeListener(repairListener);
		// With maxDurability 0 and durability 0 the condition is false, so repair stays disabled.
		if (building.durability < building.maxDurability) {
			repairButton.setChecked(false);
			repairButton.setTouchable(Touchable.enabled);
			repairButton.addListener(repairListener);
		} else {
			repairButton.setChecked(true);
			repairButton.setTouchable(Touchable.disabled);
		}
	}

	private void initProduce() {
		InflatedWidget produce = (InflatedWidget) layout.findActor("produce");
		if (produce == null) {
			return;
		}

		InflatedImage icon = (InflatedImage) produce.findActor("icon");
		// Only the building with id "quarry" shows the stone icon; every other building shows
		// wood.
		String resourceName = "quarry".equals(bt.id) ?"icon_stone":"icon_wood";
		icon.setDrawable(skin.getDrawable(resourceName));

		InflatedLabel value = (InflatedLabel) produce.findActor("value");
		value.setText(GameFacade.DDHHMMdelta(building.produceTimeLeft));

		// Fraction of the period still remaining: 30 left of 120 gives 0.25, so the bar shrinks as
		// production nears completion.
		float remain = (float) building.produceTimeLeft / building.producePeriod;

		InflatedWidget percent = (InflatedWidget) layout.findActor("percent");
		percent.percentW = remain;
		percent.w = Float.MAX_VALUE;
	}

	private void initPets() {
		InflatedWidget pets = (InflatedWidget) layout.findActor("pets");
		if (pets == null) {
			return;
		}

		final GameFacade facade = GameFacade.getInstance();
		final RegionProxy regionProxy = (RegionProxy) facade.retrieveProxy("RegionProxy");
		InflatedWidget slot = (InflatedWidget) pets.findActor("slot");
		InflatedWidget progress = (InflatedWidget) pets.findActor("progress");
		InflatedWidget collect = (InflatedWidget) pets.findActor("button_collect");

		// Old click handlers go first. The loop runs backwards so that removing a previous
		// PetBattleIcon does not shift indexes not yet visited.
		slot.clearListeners();
		for (int i = slot.getChildren().size - 1; i >= 0; i--) {
			if (slot.getChildren().get(i) instanceof PetBattleIcon) {
				slot.getChildren().get(i).remove();
			}
		}
		// An assigned pet makes the slot open the pet info screen. An empty slot opens a pet
		// picker instead.
		if (building.pet != null) {
			slot.setTouchable(Touchable.enabled);
			slot.addActor(new PetBattleIcon(building.pet, skin));
			slot.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// building.pet is read at click time, not captured when the listener is made.
					facade.sendNotification("cmd_screen_pet_info", BuildingItemWidget.this.building.pet);
				}
			});

			progress.setVisible(false);
			collect.setVisible(false);
		} else {
			slot.setTouchable(Touchable.enabled);
			slot.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// The picker is filtered by the building's family; valueOf throws
					// IllegalArgumentException if bt.family is not an exact constant name.
					new SelectPetDialog(PetType.ePetFamily.valueOf(bt.family)) {

						@Override
						public void result(Object obj) {
							// A null result spawns nothing.
							if(obj == null)
								return;
							PetInfo info = (PetInfo) obj;
							regionProxy.petSpawn(BuildingItemWidget.this.building, info);
						}
					}.show(getStage());
				}
			});

			// In both branches the progress bar and collect button stay hidden.
			progress.setVisible(false);
			collect.setVisible(false);
		}
	}

	/**
	 * Chooses the row layout from the building's kind. Kinds not matched by the switch fall back
	 * to the same generic layout used for resource buildings.
	 */
	private static String selectLayout(BuildingPlayer b) {
		BuildProxy bp = (BuildProxy) GameFacade.getInstance().retrieveProxy("BuildProxy");
		BuildingType bt = bp.getBuildDescriptor(b.type);

		switch (bt.kind) {
		case adm:
			return "layout/tower_list_item_cityhall.json";
		case res:
			return "layout/tower_list_item.json";
		case tower:
			return "layout/tower_list_item_pethome.json";
		}
		return "layout/tower_list_item.json";
	}
}
