/*
 * Runs the inbox screen: it lists the player's messages, shows the selected one's theme, date,
 * text and attached awards, and gives one action button that picks up the attachments or deletes
 * the message. onRegister looks up the widgets in the inflated layout and gets the player proxy,
 * then initMessages builds the list from playerProxy.inbox. The list is rebuilt again on the
 * "cmd_assets_complete" and "PlayerProxyInbox" notifications. Each rebuild selects the first
 * message, or hides the details panel when the inbox is empty. selectedMail is the state shared
 * between the rebuild and the per-message click handlers.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.gui.widgets.inbox.WidgetMail;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.InboxMessageDescriptor;
import com.drataro.inflater.widgets.InflatedHeap;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class InboxDialog extends AbstractDialogMediator {

	private InflatedLabel messageCount;
	private InflatedVScroll messageHolder;

	/**
	 * The first widget and message added during the last rebuild, used as the default selection;
	 * both stay null when the inbox is empty.
	 */
	private WidgetMail anyMailWidget;
	private InboxMessageDescriptor anyMessage;
	/**
	 * Widget currently highlighted, or null; selectMessage clears its highlight before switching
	 * to another.
	 */
	private WidgetMail selectedMail = null;

	private InflatedWidget detailsHolder;
	private InflatedLabel detailsTheme;
	private InflatedLabel detailsDate;
	private InflatedLabel detailsText;

	private InflatedLabel attachmentText;
	private InflatedHeap attachmentHolder;

	private InflatedImageButton buttonMailAction;
	private InflatedLabel labelMailAction;

	private PlayerProxy playerProxy;

	public InboxDialog() {
		super("layout/inbox_screen.json");
	}

	@Override
	public void handleNotification(String name, Object body, String type) {
		super.handleNotification(name, body, type);
		switch (name) {
		case "cmd_assets_complete":
			initMessages();
			break;
		case "PlayerProxyInbox":
			initMessages();
			break;
		}
	}

	@Override
	public String[] listNotificationInterests () {
		return new String[] { "PlayerProxyInbox", "cmd_assets_complete" };
	}

	@Override
	public void onRegister () {
		super.onRegister();
		// Measures the layout against the stage size before anything is built, since initMessages
		// sizes each mail widget from messageHolder.measures.width.
		layout.measure(getStage().getWidth(), getStage().getHeight());
		playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		messageCount = (InflatedLabel) layout.findActor("message_count");
		messageHolder = (InflatedVScroll)layout.findActor("message_list");

		detailsHolder = (InflatedWidget) layout.findActor("details");

		// The detail labels and action widgets are looked up inside detailsHolder, not the whole
		// layout.
		detailsTheme = (InflatedLabel) detailsHolder.findActor("theme");
		detailsDate = (InflatedLabel) detailsHolder.findActor("date");
		detailsText = (InflatedLabel) detailsHolder.findActor("text");

		attachmentText = (InflatedLabel)detailsHolder.findActor("attachment_text");
		attachmentHolder = (InflatedHeap)detailsHolder.findActor("attachment_holder");
		buttonMailAction = (InflatedImageButton)detailsHolder.findActor("button_mail_action");
		labelMailAction = (InflatedLabel)detailsHolder.findActor("text_mail_action");

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
			}
		});

		initMessages();
	}

	@Override
	public void onRemove () {
		super.onRemove();
		// Pairs with the WidgetAward.freePool and createClosed calls in setAttachments.
		WidgetAward.dispose();
	}

	private void initMessages () {
		// Resetting the defaults means an empty inbox passes null to selectMessage, which hides
		// the details panel.
		anyMailWidget = null;
		anyMessage = null;

		// Old entries are dropped first, so repeated notifications never duplicate messages; the
		// counter is refreshed even when the inbox is empty.
		messageHolder.clearChildren();
		updateCounter();

		for (final InboxMessageDescriptor data: playerProxy.inbox) {
			WidgetMail mail = new WidgetMail(skin);
			mail.setData(data);
			mail.setWidth(messageHolder.measures.width);

			mail.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					// The message is read back from the clicked widget's user object rather than
					// from the loop variable.
					WidgetMail target = (WidgetMail) event.getTarget();
					InboxMessageDescriptor data = (InboxMessageDescriptor) target.getUserObject();
					selectMessage(target, data);
				}
			});

			messageHolder.addActor(mail);

			// Only the first message of the loop becomes the default selection.
			if (anyMailWidget == null) {
				anyMailWidget = mail;
				anyMessage = data;
			}
		}

		selectMessage(anyMailWidget, anyMessage);
	}

	private void selectMessage (WidgetMail mailWidget, final InboxMessageDescriptor data) {
		if (selectedMail != null) {
			selectedMail.setSelected(false);
		}
		selectedMail = mailWidget;
		if (selectedMail != null) {
			// Marks the message read through the proxy, and then refreshes the counter so it shows
			// the proxy's unread count after the change.
			playerProxy.inboxRead(data);
			updateCounter();

			detailsHolder.setVisible(true);
			detailsTheme.setText(data.theme);
			detailsDate.setText(data.date);
			// Color markup is enabled so the message text can carry markup.
			detailsText.enableColorMarkup(true);
			detailsText.setText(data.text);

			selectedMail.setRead();
			selectedMail.setSelected(true);

			// With attachments the button reads "@s:pick_up", otherwise "@s:delete"; in both cases
			// a click consumes the message by id.
			labelMailAction.setText(data.hasAttachment() ? "@s:pick_up" : "@s:delete");
			// Removes the previous message's handler, so a click acts only on the message now
			// shown.
			buttonMailAction.clearListeners();
			buttonMailAction.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					playerProxy.inboxConsume(data.id);
					// Only a message with attachments also opens an AwardDialog with its awards on
					// this dialog's stage.
					if (data.hasAttachment()) {
						(new AwardDialog(data.awards)).show(getStage());

					}
				}
			});

			setAttachments(data);
		} else {
			detailsHolder.setVisible(false);
		}
	}

	private void setAttachments (InboxMessageDescriptor data) {
		// The caption shows only when there is an attachment; the holder is emptied and the pool
		// freed on every selection, then each widget returned by createClosed for each award is
		// added at full opaque white.
		attachmentText.setVisible(data.hasAttachment());
		attachmentHolder.clearChildren();
		WidgetAward.freePool();
		for (Award award: data.awards) {
			for (WidgetAward widgetAward : WidgetAward.createClosed(award, skin)) {
				widgetAward.setColor(1, 1, 1, 1);
				attachmentHolder.addActor(widgetAward);
			}
		}
	}

	private void updateCounter () {
		// Fills the "@s:inbox_counter" string with the unread count and then the total count from
		// the proxy.
		messageCount.setText("@s:inbox_counter", playerProxy.unreadInbox, playerProxy.totalInbox);
	}
}
