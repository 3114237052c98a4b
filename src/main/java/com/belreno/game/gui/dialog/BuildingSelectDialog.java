/*
 * Shows a building picker for one region. onRegister looks up the region and build proxies, marks
 * each building widget active when the region can build it, and wires the click listeners.
 * Clicking a building widget calls setSelection, which highlights it, shows its description and
 * nonzero costs, and enables the build button only when the region can build it. The build button
 * closes the dialog and asks RegionProxy to build the last selected id, while the close button
 * only closes it. setData must run before onRegister, because registration reads the region's name
 * and build rules.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.BuildingWidget;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.proxy.RegionProxy;
import com.belreno.game.mvc.vo.BuildingType;
import com.belreno.game.mvc.vo.RegionVo;
import com.drataro.inflater.widgets.InflatedHeap;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class BuildingSelectDialog extends AbstractDialogMediator {
    /**
     * Each entry is both the layout actor name of one building widget and its key in buildWds.
     * setSelection looks widgets up by BuildingType.id, so each descriptor id must equal its
     * widget's actor name.
     */
    private static String[] BUILD_IDS = new String[]{
            "townhall", "quarry", "sawmill",
            "home_air", "home_fire", "home_ground",
            "home_metal", "home_water"
    };

    /**
     * Tint applied to every cost entry shown for the selected building.
     */
    private static final Color ACTIVE = Color.valueOf("#ffcf79");
    private BuildProxy buildProxy;
    private RegionVo region;
    private RegionProxy regionProxy;
    /**
     * Filled in onRegister with one entry per BUILD_IDS name.
     */
    private HashMap<String, BuildingWidget> buildWds = new HashMap<>();

    public BuildingSelectDialog(RegionVo region) {
        super("layout/window_building_select.json");
        setData(region);
    }

    public void setData(RegionVo region) {
        this.region = region;
    }

    @Override
    public void onRegister() {
        super.onRegister();
        regionProxy = (RegionProxy) facade.retrieveProxy("RegionProxy");
        buildProxy = (BuildProxy) facade.retrieveProxy("BuildProxy");
        selectedItem = (InflatedWidget) layout.findActor("selected");
        btnClose = (InflatedWidget) layout.findActor("button_close");
        btnBuild = (InflatedImageButton) layout.findActor("button_build");
        for (String id : BUILD_IDS) {
            BuildingWidget bw = (BuildingWidget) layout.findActor(id);
            // The active state is set only here at registration, and the dialog listens for no
            // notifications, so it is not recomputed while the dialog stays open.
            bw.setActive(regionProxy.canBuild(region, bw.getId()));
            buildWds.put(id, bw);
        }
        InflatedLabel title = (InflatedLabel) layout.findActor("title");
        title.setText(region.name);
        addListeners();
    }

    private void addListeners() {
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                remove();
                result(false);
            }
        });
        btnBuild.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                remove();
                result(false);
                // Builds whatever id the last setSelection call stored.
                regionProxy.build(region, selectedBuild);
            }
        });
        for (InflatedWidget iw : buildWds.values()) {
            String id = iw.getId();
            // The descriptor is resolved once here and captured by the listener, so every click on
            // this widget reuses it.
            final BuildingType item = buildProxy.getBuildDescriptor(id);
            iw.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    setSelection(item);
                }
            });
        }
    }

    private InflatedWidget selectedItem,  btnClose;
    private InflatedImageButton btnBuild;
    private void setSelection(BuildingType item) {
        // selectedBuild is null until the first pick, so on the first pick there is no earlier
        // highlight to clear.
        if (selectedBuild != null) {
            buildWds.get(selectedBuild).setSelected(false);
        }
        selectedBuild = item.id;
        buildWds.get(selectedBuild).setSelected(true);
        selectedItem.setVisible(true);
        InflatedLabel desc = (InflatedLabel) selectedItem.findActor("description");
        desc.setText(item.desc);
        InflatedHeap costHeap = (InflatedHeap) selectedItem.findActor("cost");
        // The heap is emptied first so that switching buildings does not stack the previous costs.
        // Costs are added in crystal, gold, stone, wood order, and a zero cost is left out; for
        // example, costGold 200 and costStone 15 with the other costs at 0 gives two entries.
        costHeap.clearChildren();
        if (item.costCrystal > 0) {
            WidgetAward award = WidgetAward.crystal(item.costCrystal, skin).setShort(true);
            award.setColor(ACTIVE);
            costHeap.addActor(award);
        }
        if (item.costGold > 0) {
            WidgetAward award = WidgetAward.gold(item.costGold, skin).setShort(true);
            award.setColor(ACTIVE);
            costHeap.addActor(award);
        }
        if (item.costStone > 0) {
            WidgetAward award = WidgetAward.stone(item.costStone, skin).setShort(true);
            award.setColor(ACTIVE);
            costHeap.addActor(award);
        }
        if (item.costWood > 0) {
            WidgetAward award = WidgetAward.wood(item.costWood, skin).setShort(true);
            award.setColor(ACTIVE);
            costHeap.addActor(award);
        }
        // This is checked again on every selection, so picking a building for which canBuild is
        // false disables the button.
        if (regionProxy.canBuild(region, item.id)) {
            btnBuild.setDisabled(false);
        } else {
            btnBuild.setDisabled(true);
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    /**
     * Id of the currently highlighted building, or null before any pick.
     */
    private String selectedBuild = null;
}
