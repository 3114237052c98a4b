/*
 * Shows whether the player's account is bound to the device's game platform, and offers a bind
 * button while the player is a guest. The constructor inflates the layout, chooses the Game Center
 * or Play Games label and icon from the application type, then calls update. update reads the
 * player and platform proxies from the GameFacade and rebuilds the caption and button listener. It
 * can be called again whenever the binding state changes.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PlatformBindWidget extends InflatedWidget {

    private InflatedWidget layout;
    private Skin skin;

    public PlatformBindWidget(JsonValue jsonValue, Skin skin) throws InflaterException {
        super(jsonValue, skin);
        this.skin = skin;
        layout = WidgetInflater.getInstance().inflate("layout/widget_platform_bind.json", skin);
        addActor(layout);
        setPlatform(Gdx.app.getType());
        update();
    }

    public void update() {
        final GameFacade facade = GameFacade.getInstance();
        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        InflatedLabel caption = (InflatedLabel)layout.findActor("caption");
        final InflatedImageButton buttonBind = (InflatedImageButton)layout.findActor("button_bind");
        // Clearing listeners first keeps repeated update calls from stacking several click
        // handlers on the same button.
        buttonBind.clearListeners();
        if (!playerProxy.isGuest) {
            caption.setText("@s:platform_binded:\n" + playerProxy.name);
            buttonBind.setTouchable(Touchable.disabled);
        } else {
            caption.setText("@s:bind_to_platform");
            buttonBind.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The button is unchecked at once so it does not stay toggled after a click.
                    buttonBind.setChecked(false);
                    PlatformProxy platformProxy = (PlatformProxy)facade.retrieveProxy("PlatformProxy");
                    // When the platform proxy reports ready, the player proxy's platform call
                    // runs; otherwise the platform proxy is asked to sign the player in.
                    if (platformProxy.isReady) {
                        playerProxy.platform();
                    } else {
                        platformProxy.signInPlayer();
                    }
                }
            });
        }
    }

    private void setPlatform(Application.ApplicationType platform) {
        InflatedImage platformIcon = (InflatedImage)layout.findActor("platform_icon");
        InflatedLabel platformLabel = (InflatedLabel)layout.findActor("platform_label");
        // Any application type other than iOS, desktop included, gets the Play Games label and
        // icon.
        boolean isApple = platform == Application.ApplicationType.iOS;
        platformLabel.setText(isApple ? "Game Center" : "Play Games");
        platformIcon.setDrawable(skin.getDrawable(isApple ? "game_center" : "play_games"));
    }
}
