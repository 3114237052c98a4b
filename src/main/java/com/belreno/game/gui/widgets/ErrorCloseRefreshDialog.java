/*
 * Shows a modal error dialog: a full-stage dim image under a centred layout with a title, a
 * message, an icon and two buttons. show() adds the dialog to a stage, stretches it over the whole
 * stage and centres the layout at its measured size. The listeners are attached in setStage when
 * the dialog joins a stage and detached when it leaves, so they only act while it is shown. Either
 * button removes the dialog and then passes true (refresh) or false (continue) to result(), an
 * empty hook.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class ErrorCloseRefreshDialog extends WidgetGroup {

	/**
	 * Before show() runs these stay 0. Afterwards they hold the stage size.
	 */
	private float prefWidth = 0;
	private float prefHeight = 0;

	private Image windowDim;
	private InflatedWidget layout;
	private InflatedLabel label;
	private InflatedLabel message;
	private InflatedImage icon;	
	private InflatedImageButton buttonRefresh;
	private InflatedImageButton buttonContinue;

	public ErrorCloseRefreshDialog(CharSequence title, CharSequence text, Skin skin, CharSequence iconName) {
		// Added before the layout, so the dim image is drawn behind the dialog window.
		windowDim = new Image(skin, "dialogDim");
		addActor(windowDim);
		layout = WidgetInflater.getInstance().inflate("layout/window_error_close_refresh.json", skin);
		
		label = (InflatedLabel) layout.findActor("title_text");
		label.setText(title);

		message = (InflatedLabel) layout.findActor("message_text");
		message.setText(text.toString());
		
		icon = (InflatedImage) layout.findActor("icon_error");
		icon.setDrawable(skin.getDrawable(iconName.toString()));
		
		buttonRefresh = (InflatedImageButton) layout.findActor("btn_refresh");
		buttonContinue = (InflatedImageButton) layout.findActor("btn_continue");
		
		addActor(layout);
	}


	public void show(Stage stage) {
		stage.addActor(this);

		float stageWidth = stage.getWidth();
		float stageHeight = stage.getHeight();

		setSize(stageWidth, stageHeight);
		
		windowDim.setSize(stage.getWidth(), stage.getHeight());

		// The layout is measured against the stage bounds, and its measured size becomes its real
		// size.
		layout.measure(stageWidth, stageHeight);

		prefWidth = layout.measures.width;
		prefHeight = layout.measures.height;

		float width = prefWidth;
		float height = prefHeight;
		layout.setSize(width, height);

		// Centres the window, e.g. a 400x200 layout on an 800x480 stage goes to (200, 140).
		float x = (stageWidth - width) / 2;
		float y = (stageHeight - height) / 2;
		layout.setPosition(x, y);

		// The pref size is reset to the stage size, because the group itself fills the stage, not
		// just the window.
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
	 * Called after a button has removed the dialog, with true for refresh and false for continue.
	 * It does nothing here, so a subclass must override it to react.
	 */
	public void result(Object object) {
	}

	@Override
	protected void setStage(Stage stage) {
		// A non-null stage means the dialog is being added, so the listeners are attached; null
		// means it is being removed, so the same instances are detached.
		if (stage != null) {
			addListener(focusListener);
			buttonRefresh.addListener(clickRefreshListener);
			buttonContinue.addListener(clickSendErrorListener);
			
		} else
		{
			removeListener(focusListener);
			buttonRefresh.removeListener(clickRefreshListener);
			buttonContinue.removeListener(clickSendErrorListener);
		}
		
		super.setStage(stage);
	}

	/**
	 * Created as field initialisers, so they exist before the constructor body and before any
	 * setStage call.
	 */
	private ClickListener clickRefreshListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			ErrorCloseRefreshDialog.this.remove();
			result(true);
		}
	};

	private ClickListener clickSendErrorListener= new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			ErrorCloseRefreshDialog.this.remove();
			result(false);
		}
	};

	private FocusListener focusListener = new FocusListener() {
		public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
			// Only a loss of focus is checked. Gaining focus is always allowed.
			if (!focused) focusChanged(event);
		}

		public void scrollFocusChanged(FocusEvent event, Actor actor, boolean focused) {
			if (!focused) focusChanged(event);
		}

		// Keeps focus inside the dialog while it is the topmost actor on the stage.
		private void focusChanged(FocusEvent event) {
			Stage stage = getStage();
			if (stage != null && stage.getRoot().getChildren().size > 0 && stage.getRoot().getChildren().peek() == ErrorCloseRefreshDialog.this) {
				Actor newFocusedActor = event.getRelatedActor();
				if (newFocusedActor != null && !newFocusedActor.isDescendantOf(ErrorCloseRefreshDialog.this)) event.cancel();
			}
		}
	};


}
