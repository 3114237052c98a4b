/*
 * Modal message box with a title, a message and a single close button, built on a full-stage dim
 * image. show adds it to a stage, sizes it to the whole stage and centres the inflated layout.
 * Button and focus listeners are attached in setStage when the group joins a stage and detached
 * when it leaves. While it is the top child of the root, focus cannot move to actors outside it.
 * Closing calls the result hook with true and then removes the group.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class NotificationDialog extends WidgetGroup {
	/**
	 * Holds the measured layout size only briefly inside show; after that it holds the stage size,
	 * which is what getPrefWidth and getPrefHeight report.
	 */
	private float prefWidth = 0;
	private float prefHeight = 0;
	private Image windowDim;
	private InflatedWidget layout;
	private InflatedLabel label;
	private InflatedLabel message;
	private InflatedImageButton buttonClose;

	public NotificationDialog(CharSequence text, CharSequence msg, Skin skin) {
		windowDim = new Image(skin, "dialogDim");

		addActor(windowDim);

		layout = WidgetInflater.getInstance().inflate("layout/window_notification.json", skin);

		label = layout.findActor("title_text");
		label.setText(text);

		message = layout.findActor("message_text");
		message.setText(msg);

		buttonClose = layout.findActor("button_close");

		addActor(layout);
	}

	/**
	 * Must run after construction and before the dialog is used, because prefWidth, prefHeight and
	 * the layout position are zero until now.
	 */
	public void show(Stage stage) {
		stage.addActor(this);

		float stageWidth = stage.getWidth();
		float stageHeight = stage.getHeight();

		setSize(stageWidth, stageHeight);

		windowDim.setSize(stage.getWidth(), stage.getHeight());

		// Measuring with the stage size as the available space gives the layout's own size in
		// layout.measures.
		layout.measure(stageWidth, stageHeight);

		prefWidth = layout.measures.width;
		prefHeight = layout.measures.height;

		layout.setSize(prefWidth, prefHeight);
		// Centres the window: on an 800x480 stage with a 400x200 layout, the layout sits at (200,
		// 140).
		layout.setPosition((stageWidth - prefWidth) / 2, (stageHeight - prefHeight) / 2);

		prefWidth = stageWidth;
		prefHeight = stageHeight;
	}

	@Override
	public float getPrefWidth() {
		return prefWidth;
	}

	@Override
	public float getPrefHeight() {
		return prefHeight;
	}

	/**
	 * Calls result before remove, so an override still sees the dialog on its stage when it runs.
	 */
	private ClickListener clickRefreshListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			result(true);
			remove();
		}
	};

	/**
	 * Tying listeners to stage membership means a remove followed by a new show leaves exactly one
	 * copy of each listener.
	 */
	@Override
	protected void setStage(Stage stage) {
		if (stage != null) {
			addListener(focusListener);
			buttonClose.addListener(clickRefreshListener);
		} else {
			removeListener(focusListener);
			buttonClose.removeListener(clickRefreshListener);
		}
		super.setStage(stage);
	}

	private FocusListener focusListener = new FocusListener() {
		@Override
		public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
			if (!focused)
				focusChanged(event);
		}

		@Override
		public void scrollFocusChanged(FocusEvent event, Actor actor, boolean focused) {
			if (!focused)
				focusChanged(event);
		}

		// Acts only when this dialog is the last, topmost child of the stage root. A focus change
		// toward an actor outside the dialog is cancelled, while clearing focus to null is
		// allowed.
		private void focusChanged(FocusEvent event) {
			Stage stage = getStage();
			if (stage != null && stage.getRoot().getChildren().size > 0
					&& stage.getRoot().getChildren().items[stage.getRoot().getChildren().size - 1] == NotificationDialog.this) {
				Actor newFocusedActor = event.getRelatedActor();
				if (newFocusedActor != null && !newFocusedActor.isDescendantOf(NotificationDialog.this))
					event.cancel();
			}
		}
	};

	/**
	 * An empty hook; callers override it to react to the close, which always passes true.
	 */
	public void result(Object object) {
	}
}
