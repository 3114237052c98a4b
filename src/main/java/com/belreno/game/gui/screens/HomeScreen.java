/*
 * Builds the home hub from an inflated JSON layout, sends a screen-change notification or opens a
 * dialog from its buttons, and lets the player pan the scene sideways with parallax. onRegister
 * inflates the layout, finds the four layer widgets and the planet placeholder, attaches the chat,
 * resources and stats mediators to their views, then calls updateSize, which derives the pan range
 * from the stage aspect ratio and positions the layers through updateLayout. A drag listener on
 * the whole layout moves the shared offset and sets touchDragged, which every navigation click
 * listener checks before acting. hide and onRemove undo the mediator wiring.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.dialog.PlatformInitDialog;
import com.belreno.game.gui.dialog.TopPlayersDialog;
import com.belreno.game.gui.widgets.PlanetWidget;
import com.belreno.game.gui.widgets.chat.ChatWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.mediator.ChatMediator;
import com.belreno.game.mvc.mediator.ResourcesMediator;
import com.belreno.game.mvc.mediator.UserStatsMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.drataro.inflater.WidgetMeasures;
import com.drataro.inflater.widgets.InflatedTextButton;
import com.drataro.inflater.widgets.InflatedWidget;

public class HomeScreen extends AbstractScreenMediator {

	/**
	 * Parallax multipliers applied in updateSize and updateLayout: the front layer moves and is
	 * sized 1.15 times the base, items move 0.95 times the offset, and the back layer follows the
	 * offset itself.
	 */
	private static float BACK_FACTOR = 1.00f;
	private static float FRONT_FACTOR = 1.15f;
	private static float ITEMS_FACTOR = 0.95f;

	private boolean debugToggled = false;
	private boolean wireFrameMode = false;

	private ChatMediator chatMediator;
	private ResourcesMediator resourcesMediator;
	private UserStatsMediator userStatsMediator;

	private InflatedWidget layout;

	private InflatedWidget homeBack;
	private InflatedWidget homeMiddle;
	private InflatedWidget homeItems;
	private InflatedWidget homeFront;

	private PlanetWidget planet;

	/**
	 * Design size of the items layer; onRegister replaces these defaults with homeItems' own size,
	 * and updateSize uses the ratio to scale layers to the stage height.
	 */
	private float originalW = 1920;
	private float originalH = 1080;

	/**
	 * offset is the current pan, kept within -offsetMax..offsetMax by the drag listener; offsetMax
	 * is half the width by which the scaled layers exceed the stage.
	 */
	private float offset = 0f;
	private float offsetMax = 0f;
	private float offsetItems = 0f;

	private float touchX = 0f;
	/**
	 * Set by each drag step and cleared by dragStop or by the first click listener that sees it,
	 * so the release that ends a drag does not also navigate.
	 */
	private boolean touchDragged = false;

	private ModelBatch modelBatch;

	public HomeScreen(Stage stage, ModelBatch modelBatch) {
		super(stage);
		// Continuous rendering makes libGDX draw every frame rather than only after input events.
		Gdx.graphics.setContinuousRendering(true);
		this.modelBatch = modelBatch;
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{
			"cmd_settings_tutorial"
		};
	}

	@Override
	public void onRegister() {

		layout = addInflatedWidget("layout/home_screen.json", skin);

		homeBack = (InflatedWidget) findChildByName("home_back");
		homeMiddle = (InflatedWidget) findChildByName("home_middle");
		homeItems = (InflatedWidget) findChildByName("home_items");
		// Read before updateSize resizes homeItems, so the stored ratio stays the layout's design
		// ratio.
		originalW = homeItems.w;
		originalH = homeItems.h;
		homeFront = (InflatedWidget) findChildByName("home_front");

		// The planet model widget takes the bounds of the layout's "planet" placeholder and is
		// added to homeItems, so it pans with the items layer.
		planet = new PlanetWidget(modelBatch, assetsProxy.get("3d/planet/planet.g3db", Model.class), skin);
		InflatedWidget widget = (InflatedWidget) findChildByName("planet");
		planet.setBounds(widget.x, widget.y, widget.w, widget.h);
		homeItems.addActor(planet);

		initDeveloperPanel();

		chatMediator = new ChatMediator((ChatWidget) findChildByName("chat"));
		facade.registerMediator(chatMediator);

		resourcesMediator = (ResourcesMediator) facade.retrieveMediator("ResourcesMediator");
		resourcesMediator.setViewComponent(findChildByName("resources"));

		userStatsMediator = (UserStatsMediator) facade.retrieveMediator("UserStatsMediator");
		userStatsMediator.setViewComponent(findChildByName("stats"));

		// Every navigation listener below returns early, clearing the flag, when the press was
		// part of a drag.
		findChildByName("button_world").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_map");
			}
		});

		planet.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_map");
			}
		});

		findChildByName("button_bazaar").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				// Guest players get the platform setup dialog instead of the bazaar screen.
				if (((PlayerProxy) facade.retrieveProxy("PlayerProxy")).isGuest) {
					new PlatformInitDialog().show(stage);
				}
				else {
					sendNotification("cmd_screen_bazaar");
				}
			}
		});

		findChildByName("button_shop").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_shop");
			}
		});

		findChildByName("button_pvp").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_pvp_maker");
			}
		});

		findChildByName("button_pets").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_player_pets");
			}
		});

		findChildByName("button_story").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_story");
			}
		});

		findChildByName("training_screen").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_training");
			}
		});

		findChildByName("button_trials_tower").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_screen_trials_tower");
			}
		});

		findChildByName("icon_inbox").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_dlg_inbox");
			}
		});

		findChildByName("button_iap").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				sendNotification("cmd_dlg_iap");
			}
		});

		findChildByName("leaders_screen").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (touchDragged) {
					touchDragged = false;
					return;
				}
				new TopPlayersDialog().show(stage);
			}
		});
		// The layout is made touchable so the drag listener also receives drags that start on
		// empty background.
		layout.setTouchable(Touchable.enabled);

		DragListener dragListener = new DragListener() {
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer) {
				touchX = x;
			}

			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				// Movement is applied incrementally at 0.9 of the finger delta, then clamped; with
				// offsetMax 88.9 and offset 85, a 10-pixel drag gives 85 + 9 = 94, clamped to
				// 88.9.
				float delta = x - touchX;
				touchX = x;
				offset = Math.max(-offsetMax, Math.min(offset + delta * 0.9f, offsetMax));
				updateLayout();
				touchDragged = true;
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer) {
				touchDragged = false;
			}
		};
		// Movement within 8 density-scaled pixels does not start a drag, so a slightly shaky tap
		// still counts as a click.
		dragListener.setTapSquareSize(8 * Gdx.graphics.getDensity());
		layout.addListener(dragListener);
		updateSize();
	}

	@Override
	public void hide() {
		// A new chat mediator is registered on every onRegister, so it is removed here before the
		// screen goes away.
		facade.removeMediator(chatMediator.getMediatorName());
		super.hide();
	}

	@Override
	public void onRemove() {
		// The resources and stats mediators are shared ones retrieved from the facade, so only
		// their view components are detached here rather than the mediators being removed.
		resourcesMediator.setViewComponent(null);
		userStatsMediator.setViewComponent(null);
		resourcesMediator = null;
	}

	@Override
	public void handleNotification(String name, Object body, String bodyType) {
		super.handleNotification(name, body, bodyType);

		switch (name) {
			case "cmd_settings_tutorial": {
				TutorialProxy tp = (TutorialProxy) facade.retrieveProxy("TutorialProxy");
				tp.showNextTutorial(this, stage);
				break;
			}
		}
	}

	@Override
	public void render(float delta) {
		// Clears depth as well as color each frame because the planet is drawn as a 3D model
		// before or alongside the stage.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		super.render(delta);
	}

	private void updateSize() {
		float w = stage.getWidth();
		float h = stage.getHeight();

		// Layers are scaled to the stage height at the design ratio; for a 1600x1000 stage, actual
		// = 1920 * 1000 / 1080 ≈ 1777.8 and offsetMax = (1777.8 - 1600) / 2 ≈ 88.9.
		float actual = originalW * h / originalH;
		offsetMax = (actual - w) * 0.5f;

		homeItems.setSize(actual, h);
		homeMiddle.setSize(actual, h);
		// With width and travel both scaled by 1.15, at offset = -offsetMax the front layer's
		// right edge lands at 1.15 * stage width, past the screen edge.
		homeFront.setWidth(FRONT_FACTOR * actual);

		// Re-measuring after the resizes refreshes the placeholder's measures, which the planet's
		// bounds are then copied from.
		layout.measure(stage.getWidth(), stage.getHeight());

		WidgetMeasures measures = ((InflatedWidget) findChildByName("planet")).measures;
		planet.setBounds(measures.x, measures.y, measures.width, measures.height);

		updateLayout();
	}

	private void updateLayout() {
		// At offset 0 the items and middle layers sit at -offsetMax, centring them; with offsetMax
		// 88.9 that gives items and middle at -88.9, front at -102.2 and back at 0.
		offsetItems = ITEMS_FACTOR * offset - offsetMax;
		homeItems.setX(offsetItems);
		homeFront.setX(FRONT_FACTOR * (offset - offsetMax));
		homeMiddle.setX(offset - offsetMax);
		homeBack.setX(BACK_FACTOR * offset);
	}

	/**
	 * Wires the debug buttons for developer accounts and hides the pane for everyone else; both
	 * branches tolerate a layout without a "developer_pane".
	 */
	private void initDeveloperPanel() {
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		InflatedWidget wd = (InflatedWidget) findChildByName("developer_pane");
		if (playerProxy.isDeveloper()) {

			if (wd != null) {
				wd.findActor("btn_test_screen").addListener(new ClickListener() {

					public void clicked(InputEvent event, float x, float y) {
						sendNotification("cmd_screen_test");
					}
				});

				wd.findActor("btn_toggle_debug_info").addListener(new ClickListener() {

					public void clicked(InputEvent event, float x, float y) {
						BelreNoConfig.showDebugInfo = !BelreNoConfig.showDebugInfo;
					}
				});

				wd.findActor("btn_toggle_debug").addListener(new ClickListener() {

					public void clicked(InputEvent event, float x, float y) {
						debugToggled = !debugToggled;
						setDebugDraw(debugToggled);
					}
				});


				wd.findActor("btn_toggle_wireframe").addListener(new ClickListener() {

					public void clicked(InputEvent event, float x, float y) {
						wireFrameMode = !wireFrameMode;
						// The label is rewritten from the toggled flag so it shows the current
						// state after each click.
						InflatedTextButton button = (InflatedTextButton) wd.findActor("btn_toggle_wireframe");
						button.setText("FireFrameMode: " + wireFrameMode);
					}
				});
			}
		}
		else {
			if (wd != null) {
				wd.setVisible(false);
			}
		}
	}
}
