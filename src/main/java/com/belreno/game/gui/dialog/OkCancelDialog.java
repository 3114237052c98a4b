/*
 * Modal yes/no box with a title, a message and OK and Cancel buttons over a dim image that covers
 * the stage. show adds it to a stage, sizes the group to the stage and centres the inflated layout
 * at its measured size. Button and focus listeners are added in setStage when the group joins a
 * stage and removed when it leaves. Either button calls the result hook before removing the
 * dialog: true for OK, false for Cancel.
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

public class OkCancelDialog extends WidgetGroup {
	/**
	 * Set to the measured layout size during show, then overwritten with the stage size. Before
	 * show both are zero.
	 */
	private float prefWidth = 0;
	private float prefHeight = 0;
	private Image windowDim;
	private InflatedWidget layout;
	private InflatedLabel label;
	private InflatedLabel message;
	private InflatedImageButton buttonCancel;
	private InflatedImageButton buttonOk;

	public OkCancelDialog(CharSequence text, CharSequence msg, Skin skin) {
		windowDim = new Image(skin, "dialogDim");

		addActor(windowDim);

		layout = WidgetInflater.getInstance().inflate("layout/window_ok_cancel.json", skin);

		label = layout.findActor("title_text");
		label.setText(text);

		message = layout.findActor("message_text");
		message.setText(msg);

		buttonCancel = layout.findActor("button_cancel");
		buttonOk = layout.findActor("button_ok");

		addActor(layout);
	}

	/**
	 * Fills the whole stage so the dim image catches input behind the window, then centres the
	 * layout. For example, a 1024x768 stage with a 512x300 layout places it at (256, 234).
	 */
	public void show(Stage stage) {
		stage.addActor(this);

		float stageWidth = stage.getWidth();
		float stageHeight = stage.getHeight();

		setSize(stageWidth, stageHeight);

		windowDim.setSize(stage.getWidth(), stage.getHeight());

		// The layout is measured against the full stage size, and its result is read from
		// layout.measures on the next lines.
		layout.measure(stageWidth, stageHeight);

		prefWidth = layout.measures.width;
		prefHeight = layout.measures.height;

		layout.setSize(prefWidth, prefHeight);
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
	 * Cancel reports false and OK reports true. Both call result before remove, while the dialog
	 * is still attached.
	 */
	private ClickListener cancelClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			result(false);
			remove();
		}
	};

	private ClickListener okClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			result(true);
			remove();
		}
	};

	/**
	 * Stage is null when the dialog is removed, so the listeners are detached then. Re-showing it
	 * attaches them again without piling up duplicates.
	 */
	@Override
	protected void setStage(Stage stage) {
		if (stage != null) {
			addListener(focusListener);
			buttonCancel.addListener(cancelClickListener);
			buttonOk.addListener(okClickListener);

		} else {
			removeListener(focusListener);
			buttonCancel.removeListener(cancelClickListener);
			buttonOk.removeListener(okClickListener);
		}
		super.setStage(stage);
	}

	/**
	 * Keeps focus inside the dialog while it is topmost. Losing keyboard or scroll focus to an
	 * actor outside it cancels that change.
	 */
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

		// The topmost check compares the last element of the root's children array with this
		// dialog. Focus moving to null, or to a descendant of the dialog, is not cancelled.
		private void focusChanged(FocusEvent event) {
			Stage stage = getStage();
			if (stage != null && stage.getRoot().getChildren().size > 0
					&& stage.getRoot().getChildren().items[stage.getRoot().getChildren().size - 1] == OkCancelDialog.this) {
				Actor newFocusedActor = event.getRelatedActor();
				if (newFocusedActor != null && !newFocusedActor.isDescendantOf(OkCancelDialog.this))
					event.cancel();
			}
		}
	};

	/**
	 * An empty hook that callers override. It receives a Boolean telling which button closed the
	 * dialog.
	 */
	public void result(Object object) {
	}
}
