/*
 * Info window for the building on a map region. It picks a layout by building type and fills in
 * the icon, title and owner name. It then builds up to four sections, each skipped if its layout
 * lacks it: level with upgrade, stone and wood with collect or rob, the placed pet, and durability
 * with repair. Whether each button is enabled depends on whether the current player owns the
 * region. The init methods clear old listeners and run again on every RegionProxyUpdate. Actions
 * go to RegionProxy; the close button removes the dialog and calls result(false).
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.RegionProxy;
import com.belreno.game.mvc.vo.BuildingPlayer;
import com.belreno.game.mvc.vo.BuildingType;
import com.belreno.game.mvc.vo.RegionVo;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

public class BuildingInfoDialog extends AbstractDialogMediator {

    private RegionProxy regionProxy;
    private BuildProxy buildProxy;
    private WidgetInflater inflater;

    private RegionVo region;
    /**
     * The descriptor for the region's building type, looked up in onRegister; the icon, name,
     * family and max level come from it.
     */
    private BuildingType bt;
    /**
     * Set in onRegister by comparing the region owner id with PlayerProxy's id; every init method
     * reads it, so they rely on onRegister running first.
     */
    private boolean isOwned = false;

    /**
     * Shared by the empty slot and the action button. It opens a SelectPetDialog limited to the
     * building's family. bt.family must name an ePetFamily constant, or valueOf throws.
     */
    private ClickListener petSpawnListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            PetType.ePetFamily family = PetType.ePetFamily.valueOf(bt.family);

            new SelectPetDialog(family) {

                    @Override
                    public void result(Object object) {
                        // A null result returns without spawning.
                        if (object == null) {
                            return;
                        }

                        PetInfo pi = (PetInfo) object;
                        // The qualified this reaches this dialog's proxy and region from inside
                        // the anonymous SelectPetDialog.
                        BuildingInfoDialog.this.regionProxy.petSpawn(BuildingInfoDialog.this.region.building, pi);
                    }
                }.show(getStage());
        }
    };

    /**
     * Attached only for the owner while a pet is placed; it asks RegionProxy to unplace that pet.
     */
    private ClickListener petUnSpawnListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            regionProxy.petUnSpawn(region.building, region.building.pet);
        }
    };

    public BuildingInfoDialog(RegionVo region) {
        // selectLayout is static because an argument to super(...) cannot use instance members.
        super(selectLayout(region.buildingType));

        this.region = region;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RegionProxyUpdate"};
    }

    @Override
    public void onRegister() {
        super.onRegister();

        inflater = WidgetInflater.getInstance();
        buildProxy = facade.retrieveProxy("BuildProxy");
        regionProxy = (RegionProxy) facade.retrieveProxy("RegionProxy");

        bt = buildProxy.getBuildDescriptor(region.buildingType);

        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        isOwned = region.ownerId.equals(playerProxy.id);

        // icon
        InflatedImage image = layout.findActor("icon");
        // A missing icon is logged by name and skipped, so the rest of the window still builds.
        try {
            image.setDrawable(skin.getDrawable(bt.icon));
            image.setGrayScale(true);
        } catch (Exception e) {
            Trace.error(this, "can't find resource: " + bt.icon);
            e.printStackTrace();
        }

        InflatedLabel labelTitle = layout.findActor("title");
        labelTitle.setText(bt.name);

        InflatedLabel labelPlayer = layout.findActor("player");
        labelPlayer.setText(region.ownerName);

        // button close
        Actor button = layout.findActor("button_close");
        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The dialog removes itself before reporting false through result.
                remove();
                result(false);
            }
        });

        initLevel();
        initResources();
        initPet();
        initDurability();
    }

    @Override
    public void onRemove() {
        super.onRemove();

        inflater = null;
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        super.handleNotification(notificationName, body, type);

        switch (notificationName) {
            case "RegionProxyUpdate":
                // Every section is rebuilt from the current region data; each init method clears
                // its old listeners first, so repeated updates do not stack handlers.
                initLevel();
                initResources();
                initPet();
                initDurability();
                break;
        }
    }

    /**
     * Townhall, quarry and sawmill have their own layouts, and any other non-null type, such as an
     * unknown one, falls to the tower layout; a null type gives a null path.
     */
    private static String selectLayout(String buildingType) {
        if (buildingType == null) {
            return null;
        }

        if ("townhall".equals(buildingType)) {
            return "layout/window_building_townhall.json";
        }

        if ("quarry".equals(buildingType)) {
            return "layout/window_building_quarry.json";
        }

        if ("sawmill".equals(buildingType)) {
            return "layout/window_building_sawmill.json";
        }

        return "layout/window_building_tower.json";
    }

    private void initLevel() {
        InflatedWidget level = layout.findActor("level");

        if (level == null) {
            return;
        }

        BuildingPlayer bp = region.building;
        if (bp == null) {
            return;
        }

        InflatedLabel labelLevel = level.findActor("text");
        labelLevel.setText("@s:level " + bp.level);

        final InflatedImageButton btnUpgrade = level.findActor("btn_upgrade");
        // Cleared on every run so that refreshes leave at most one upgrade handler.
        btnUpgrade.clearListeners();

        // There are three states. A non-owner gets a disabled, checked button with its caption
        // left as laid out. An owner below bt.maxLevel can upgrade, for example at level 3 with a
        // max of 5. At the max level the button is disabled and captioned maximum.
        if (!isOwned) {
            btnUpgrade.setTouchable(Touchable.disabled);
            btnUpgrade.setChecked(true);
        } else if (bp.level < bt.maxLevel) {
            btnUpgrade.setTouchable(Touchable.enabled);

            btnUpgrade.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    btnUpgrade.setChecked(false);

                    regionProxy.upgrade(bp);
                }
            });

            InflatedLabel labelCaption = btnUpgrade.findActor("caption");
            labelCaption.setText("@s:upgrade");
        } else {
            btnUpgrade.setTouchable(Touchable.disabled);
            btnUpgrade.setChecked(true);

            InflatedLabel labelCaption = btnUpgrade.findActor("caption");
            labelCaption.setText("@s:maximum");
        }
    }

    /**
     * Non-owners always get an enabled rob button that attacks the region, whatever the counts.
     * Owners can collect when either count is above zero. Otherwise the button is disabled and
     * checked.
     */
    private void initResources() {
        BuildingPlayer bp = region.building;
        if (bp == null) {
            return;
        }

        InflatedWidget resources = layout.findActor("resources");

        if (resources == null) {
            return;
        }

        InflatedLabel stoneLabel = resources.findActor("count_stone");
        stoneLabel.setText("@s:stone " + bp.countStone + "/" + bp.maxStone);
        InflatedLabel woodLabel = resources.findActor("count_wood");
        woodLabel.setText("@s:wood " + bp.countWood + "/" + bp.maxWood);

        // For example, 0 stone and 3 wood still count as something to collect.
        boolean hasResourcesToCollect = bp.countStone > 0 || bp.countWood > 0;

        final InflatedImageButton btnCollect = resources.findActor("btn_collect");
        btnCollect.clearListeners();

        if (!isOwned) {
            btnCollect.setTouchable(Touchable.enabled);
            btnCollect.setChecked(false);

            InflatedLabel labelCaption = btnCollect.findActor("caption");
            labelCaption.setText("@s:rob_it");

            btnCollect.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    btnCollect.setChecked(false);

                    regionProxy.attack(region);
                }
            });
        } else if (hasResourcesToCollect) {
            btnCollect.setTouchable(Touchable.enabled);

            btnCollect.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    btnCollect.setChecked(false);

                    regionProxy.collect(bp);
                }
            });
        } else {
            btnCollect.setTouchable(Touchable.disabled);
            btnCollect.setChecked(true);
        }
    }

    private void initPet() {
        BuildingPlayer bp = region.building;
        if (bp == null) {
            return;
        }

        InflatedWidget pet = layout.findActor("pet");

        if (pet == null) {
            return;
        }

        // The action button is found on the whole layout, not inside the pet section.
        InflatedWidget buttonPet = layout.findActor("button_act");
        InflatedLabel labelButtonPet = buttonPet.findActor("text");

        buttonPet.clearListeners();

        InflatedWidget slot = pet.findActor("slot");
        // Children and listeners are both cleared so that a refresh does not stack pet icons or
        // click handlers.
        slot.clearChildren();
        slot.clearListeners();

        // A placed pet shows its battle icon, and only the owner can tap it for the pet info
        // screen. An empty slot lets the owner place a pet from the slot or the button. A
        // non-owner gets a disabled empty slot.
        if (bp.pet != null) {
            slot.addActor(new PetBattleIcon(bp.pet, skin));
            slot.setTouchable(isOwned ? Touchable.enabled : Touchable.disabled);

            if (isOwned) {
                slot.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        facade.sendNotification("cmd_screen_pet_info", bp.pet);
                    }
                });
            }

            // With a pet placed, the action button unplaces it for the owner.
            if (isOwned) {
                buttonPet.addListener(petUnSpawnListener);
            }
            labelButtonPet.setText("@s:pet_unplace");
        } else if (isOwned) {
            slot.setTouchable(Touchable.enabled);
            slot.addListener(petSpawnListener);

            buttonPet.addListener(petSpawnListener);
            labelButtonPet.setText("@s:pet_place");
        } else {
            slot.setTouchable(Touchable.disabled);
        }
    }

    private void initDurability() {
        BuildingPlayer bp = region.building;
        if (bp == null) {
            return;
        }

        InflatedWidget durability = layout.findActor("durability");

        if (durability == null) {
            return;
        }

        InflatedLabel labelDurability = durability.findActor("text");
        labelDurability.setText("@s:toughness " + bp.durability + "/" + bp.maxDurability);

        // Repair is possible only for the owner below maximum durability: 40/100 for the owner
        // enables it, while 100/100 or any non-owner leaves it disabled.
        final boolean needToRapair = isOwned && bp.durability < bp.maxDurability;
        final InflatedImageButton btnRepair = durability.findActor("btn_repair");
        btnRepair.clearListeners();
        btnRepair.setTouchable(needToRapair ? Touchable.enabled : Touchable.disabled);
        // The checked state follows the disabled state, giving the same look as the other inactive
        // buttons.
        btnRepair.setChecked(!needToRapair);

        if (needToRapair) {
            btnRepair.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    btnRepair.setChecked(false);
                    regionProxy.repair(bp);
                }
            });
        }
    }
}
