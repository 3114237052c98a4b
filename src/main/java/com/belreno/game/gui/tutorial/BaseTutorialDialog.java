/*
 * Keeps the screen a tutorial dialog is shown over, draws one widget of that screen above the dim,
 * and on hide marks the tutorial shown and can ask TutorialProxy to open the next one on the same
 * stage.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class BaseTutorialDialog extends AbstractDialogMediator {

	protected Screen context;
	protected TutorialDescriptor tutorial;

	private WidgetGroup focusedItem;

	private Vector2 focusedItemPos1 = new Vector2();
	private Vector2 focusedItemPos2 = new Vector2();

	public BaseTutorialDialog(final TutorialDescriptor tutorial, final String layoutPath) {
		super(layoutPath);
		this.tutorial = tutorial;
	}

	public void show(final Screen context, final Stage stage) {
		this.context = context;
		super.show(stage);
	}

	@Override
	public void hide() {
		hide(true);
	}

	public void hide(final boolean showNext) {
		// The stage is captured before super.hide() so the chained tutorial opens on the stage
		// this one used. Clearing focusedItem stops draw from rendering the widget.
		final Stage stage = getStage();
		final TutorialProxy proxy = (TutorialProxy) facade.retrieveProxy("TutorialProxy");
		proxy.markShown(tutorial);
		super.hide();
		focusedItem = null;

		if (showNext) {
			proxy.showNextTutorial(context, stage);
		}
	}

	@Override
	public void draw(final Batch batch, final float delta) {
		if (windowDim.isVisible()) {
			windowDim.draw(batch, 0.5f * delta);
		}
		if (focusedItem != null) {
			// Draws the focus widget at its stage position, above the dim and below the layout. A
			// widget at (10, 20) in a parent at (100, 50) is moved to (110, 70), drawn, then put
			// back at (10, 20).
			focusedItemPos1.set(0, 0);
			focusedItemPos2.set(focusedItem.getX(), focusedItem.getY());
			focusedItemPos1 = focusedItem.localToStageCoordinates(focusedItemPos1);
			focusedItem.setPosition(focusedItemPos1.x, focusedItemPos1.y);
			focusedItem.draw(batch, delta);
			focusedItem.setPosition(focusedItemPos2.x, focusedItemPos2.y);
		}
		layout.draw(batch, delta);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	protected void setFocusItem(final WidgetGroup item) {
		focusedItem = item;
	}
}
