/*
 * Shows the full policy text and records the player's answer. Accept marks the PolicyVo as
 * accepted, closes the dialog with a true result and sends the cmd_policy notification. Back
 * closes it with a false result and exits the app unless the policy was already accepted. The
 * listeners are attached in the constructor but the PolicyVo is only created in onRegister, so
 * both click handlers need registration to have happened first.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.vo.PolicyVo;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PolicyFullDialog extends AbstractDialogMediator {

    private InflatedWidget acceptBtn;
    private PolicyVo policy;

    public PolicyFullDialog() {
        super("layout/window_policy_full.json");
        initGui();
    }

    @Override
    public void onRegister() {
        super.onRegister();
        // A new PolicyVo is built on each registration, and its accepted flag decides the button.
        // Once the policy is accepted the accept button is hidden and only back remains.
        policy = new PolicyVo();
        acceptBtn.setVisible(!policy.getIsAccepted());
    }

    private void initGui() {
        acceptBtn = (InflatedWidget) layout.findActor("button_accept");
        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                remove();
                result(false);
                // Back quits the app only while the flag is still unset; after acceptance it just
                // closes the dialog.
                if (!policy.getIsAccepted()) {
                    Gdx.app.exit();
                }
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
        // listenForClick skips a label it cannot find, so the layout may leave this link out.
        listenForClick("link_google_play_services", "https://www.google.com/policies/privacy/");
    }

    private void listenForClick(String actorName, final String url) {
        InflatedLabel label = (InflatedLabel) layout.findActor(actorName);
        if (label != null) {
            // Color markup is enabled so color tags in the label text are rendered.
            label.enableColorMarkup(true);
            label.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.net.openURI(url);
                }
            });
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {

    }
}
