/*
 * Shows the short policy prompt, which has three buttons. Back closes it with a false result and
 * always exits the app. Accept marks the PolicyVo as accepted, closes it with a true result and
 * sends cmd_policy. Details opens PolicyFullDialog on the same stage and closes this prompt with a
 * false result. The PolicyVo is created in onRegister, so the accept handler relies on
 * registration having run.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.vo.PolicyVo;
import com.drataro.inflater.widgets.InflatedWidget;

public class PolicyShortDialog extends AbstractDialogMediator {

    private InflatedWidget acceptBtn;
    private InflatedWidget detailsBtn;
    private PolicyVo policy;

    public PolicyShortDialog() {
        super("layout/window_policy_short.json");
        initGui();
    }

    @Override
    public void onRegister() {
        super.onRegister();
        policy = new PolicyVo();
    }

    private void initGui() {
        acceptBtn = (InflatedWidget) layout.findActor("button_accept");
        detailsBtn = (InflatedWidget) layout.findActor("button_details");
        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                remove();
                result(false);
                // Declining here quits without checking the stored flag, unlike back in the full
                // dialog.
                Gdx.app.exit();
            }
        });
        acceptBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                policy.setIsAccepted();
                remove();
                result(true);
                GameFacade.getInstance().sendNotification("cmd_policy");
            }
        });
        detailsBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                (new PolicyFullDialog()).show(getStage());
                remove();
                result(false);
            }
        });
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {

    }
}
