/*
 * Lists the player's buildings one category at a time, with a tab for each of the three building
 * kinds: administration, resource and tower. Clicking a tab calls setFilter, which highlights that
 * tab and rebuilds the list. The list is also rebuilt whenever a BuildProxyList or
 * RegionProxyUpdate notification arrives. The chosen kind is kept in a static field, so a new
 * instance of this screen opens on the last tab used.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.BuildingItemWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.vo.BuildingPlayer;
import com.belreno.game.mvc.vo.BuildingType;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class BuildingListScreen extends AbstractScreenMediator {

	private BuildProxy buildProxy;
	private InflatedWidget layout;
	/**
	 * Maps each kind to its tab image, so setFilter can reach every tab's label and the selected
	 * one.
	 */
	private HashMap<BuildingType.Kind, InflatedImage> filterCache = new HashMap<>();
	/**
	 * Static, so the selection lasts beyond this screen instance. It starts as adm.
	 */
	private static BuildingType.Kind filter = BuildingType.Kind.adm;

	public BuildingListScreen(Stage stage) {
		super(stage);

		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type)
	{
		super.handleNotification(notificationName, body, type);

		switch (notificationName) {

			case "BuildProxyList":
			case "RegionProxyUpdate":
				populate();
				break;
		}
	}

	@Override
	public void onRegister() {
		buildProxy = (BuildProxy) facade.retrieveProxy("BuildProxy");
		layout = addInflatedWidget("layout/tower_list_screen.json", skin);
		// The layout is measured against the stage size before anything is filled, because
		// populate reads the scroll's measured width.
		layout.measure(stage.getWidth(), stage.getHeight());

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				sendNotification("cmd_back");
			}
		});

		filterCache.put(BuildingType.Kind.adm, (InflatedImage)layout.findActor("filter_adm"));
		filterCache.put(BuildingType.Kind.res, (InflatedImage)layout.findActor("filter_res"));
		filterCache.put(BuildingType.Kind.tower, (InflatedImage)layout.findActor("filter_tower"));


		// The loop variable is final so each listener keeps its own kind. The map must be filled
		// before this loop and before setFilter below.
		for (final BuildingType.Kind k : filterCache.keySet()) {
				filterCache.get(k).addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						setFilter(k);
					}
				});
		}

		// Applies the remembered filter and draws the list from whatever buildings BuildProxy
		// already holds.
		setFilter(filter);

		// Asks BuildProxy for the building list. The list is rebuilt again whenever a
		// BuildProxyList notification arrives.
		buildProxy.list();
	}

	private void setFilter(BuildingType.Kind kind) {
		filter = kind;

		// Every tab label is dimmed to 60% opacity first, then only the selected one is set back
		// to full opacity.
		for (InflatedImage i: filterCache.values()) {
			((InflatedLabel)i.findActor("text")).setColor(1,1,1, 0.6f);
		}
		((InflatedLabel)filterCache.get(filter).findActor("text")).setColor(1,1,1,1);

		populate();
	}

	private void populate() {
		InflatedVScroll scroll = (InflatedVScroll) layout.findActor("tower_list");
		// Clears and rebuilds the whole list from scratch, so repeated calls from tabs or
		// notifications never leave duplicate entries.
		scroll.clearChildren();

		for (BuildingPlayer b : buildProxy.playerBuildings) {

			// The kind comes from the building's descriptor, looked up by its type, not from the
			// player building itself.
			if (!buildProxy.getBuildDescriptor(b.type).kind.equals(filter) ) {

				continue;
			}

			BuildingItemWidget item = new BuildingItemWidget(b, skin);
			// Each item is stretched to the scroll's measured width, so that width has to be set
			// before populate runs.
			item.setWidth(scroll.measures.width);
			scroll.addActor(item);
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{
				"BuildProxyList",
				"RegionProxyUpdate",
		};
	}


	@Override
	public void onRemove() {

	}
}
