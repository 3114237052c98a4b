/*
 * Shows the campaign map and links the shared chat, resources and stats panels to the widgets in
 * its layout. The chat mediator is created and registered for each showing and removed in hide.
 * The resources and stats mediators already exist in the facade; they are only pointed at this
 * layout's widgets, then detached in onRemove.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.chat.ChatWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.mediator.ChatMediator;
import com.belreno.game.mvc.mediator.ResourcesMediator;
import com.belreno.game.mvc.mediator.UserStatsMediator;

public class CampaignMapScreen extends AbstractScreenMediator {
	private UserStatsMediator userStatsMediator;
	private ResourcesMediator resourcesMediator;
	private ChatMediator chatMediator;

	public CampaignMapScreen(Stage stage) {
		super(stage);
		
		Gdx.graphics.setContinuousRendering(false);
	}
	
	@Override
	public void onRegister() {
		addInflatedWidget("layout/campaign_map.json", skin);
		
		findChildByName("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Goes straight to the home screen instead of sending the generic back command.
				facade.sendNotification("cmd_screen_home");
			}
		});

		chatMediator = new ChatMediator((ChatWidget) findChildByName("chat"));
		// A new ChatMediator is registered each time the screen is set up; hide removes it by
		// name.
		facade.registerMediator(chatMediator);
		
		resourcesMediator = (ResourcesMediator) facade.retrieveMediator("ResourcesMediator");
		// Reuses the mediator already registered in the facade and hands it this layout's
		// resources widget to update.
		this.resourcesMediator.setViewComponent(findChildByName("resources"));
		
		userStatsMediator = (UserStatsMediator) facade.retrieveMediator("UserStatsMediator");
		this.userStatsMediator.setViewComponent(findChildByName("stats"));
	}
	
	@Override
	public void hide() {
		// The chat mediator is removed before the base class hides the screen.
		facade.removeMediator(chatMediator.getMediatorName());
		
		super.hide();
	}
	
	@Override
	public void onRemove() {
		// Detaches the shared mediators from this screen's widgets so they no longer update a
		// layout that is gone.
		resourcesMediator.setViewComponent(null);
		userStatsMediator.setViewComponent(null);
		resourcesMediator = null;	
	}
	

	@Override
	public String[] listNotificationInterests() {		
		return new String[] { };
	}

}
