/*
 * scene2d stage that turns the Android back key into a cmd_back notification for the game facade,
 * while still passing every key to the normal stage handling.
 */
package com.belreno.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belreno.game.mvc.GameFacade;

public class GameStage extends Stage {
    public GameStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
    }

    @Override
    public boolean keyDown (int keyCode) {
        if (keyCode == Input.Keys.BACK) {
            GameFacade.getInstance().sendNotification("cmd_back");
        }

        // The return value comes from the stage's own handling.
        return super.keyDown(keyCode);
    }
}
