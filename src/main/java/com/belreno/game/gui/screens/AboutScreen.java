/*
 * Shows the about screen. A back button sends cmd_back, several labels open external pages in the
 * system browser, and two more labels open the team info popup and the full policy dialog.
 * onRemove clears only the back button's listeners.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.TeamInfo;
import com.belreno.game.gui.dialog.PolicyFullDialog;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class AboutScreen extends AbstractScreenMediator {

    private InflatedWidget btnBack;
    
    public AboutScreen(Stage stage) {

    	super(stage);

        Gdx.graphics.setContinuousRendering(false);
    }
	
	@Override
	public void onRegister() {
		
		InflatedWidget screen = addInflatedWidget("layout/about_screen.json", skin);
        
		// Measures the inflated layout against the stage before any child is looked up or sized.
		screen.measure(stage.getWidth(), stage.getHeight());

        btnBack = (InflatedWidget) findChildByName("button_back");
        // The back button is optional in the layout; the same null check guards its cleanup in
        // onRemove.
        if (btnBack != null) {
            btnBack.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    sendNotification("cmd_back");
                }
            });
        }

        // links
        listenForClick("stamen", "http://stamen.com/");
        listenForClick("osm", "http://www.openstreetmap.org/");
        listenForClick("yahoo", "https://developer.yahoo.com/");
        listenForClick("about_contacts_1", "https://social.example/community");
        listenForClick("about_contacts_2", "https://messenger.example/channel");

        // team info
        screen.findActor("team_info").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A new popup is built on every click and shown on this screen's stage.
                new TeamInfo().show(stage);
            }
        });

        // color markup for the policy label
        ((InflatedLabel) screen.findActor("policy")).enableColorMarkup(true);
        // policy
        screen.findActor("policy").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Like team info, a fresh policy dialog is created on each click.
                new PolicyFullDialog().show(stage);
            }
        });

    }

    @Override
    public void onRemove() {
        if (btnBack != null) {
            btnBack.clearListeners();
            btnBack = null;
        }
    }

    /**
     * Labels missing from the layout are skipped without error. Color markup is enabled so the
     * link text can carry color tags, and link is final so the anonymous listener can capture it.
     */
    private void listenForClick(String name, final String link) {
        InflatedLabel label = (InflatedLabel) findChildByName(name);
        if (label != null) {
            label.enableColorMarkup(true);
            label.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Hands the address to the platform, which opens it outside the game.
                    Gdx.net.openURI(link);
                }
            });
        }
    }

    @Override
	public String[] listNotificationInterests() {
		// No notifications; the screen only reacts to clicks.
		return new String[0];
	}

}
