/*
 * Shows a region's name and offers two actions. Close hides and removes the dialog with a false
 * result. Build opens BuildingSelectDialog for the same region on this stage, then removes this
 * dialog with a false result.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.vo.RegionVo;
import com.drataro.inflater.widgets.InflatedLabel;

public class RegionInfoDialog extends AbstractDialogMediator {

    private RegionVo region;

    public RegionInfoDialog(RegionVo region) {
        super("layout/window_region_info.json");
        // setData reads from the layout inflated by the superclass constructor, and a null region
        // throws on region.name.
        setData(region);
    }

    public void setData(RegionVo region) {
        this.region = region;
        ((InflatedLabel) layout.findActor("title")).setText(region.name);
    }

    @Override
    public void onRegister() {
        super.onRegister();
        // The stage is captured at registration for the build listener, which shows the next
        // dialog on it.
        final Stage stage = getStage();
        layout.findActor("button_close").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                remove();
                result(false);
            }
        });
        layout.findActor("button_build").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                (new BuildingSelectDialog(region)).show(stage);
                super.clicked(event, x, y);
                remove();
                result(false);
            }
        });
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }
}
