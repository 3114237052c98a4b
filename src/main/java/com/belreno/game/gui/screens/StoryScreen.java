/*
 * Lists the quests of the proxy's current mode, open ones first and completed ones after a
 * separator, and shows the details, award and action buttons of the selected quest. populate
 * rebuilds the rows and an id-to-widget cache. select(QuestDescriptor) finds the proxy's current
 * quest through that cache, so it must run after populate, as it does in both handleNotification
 * and onRegister. Clicking a row writes that quest back to the proxy as current. The mode buttons
 * only call setMode and do not redraw the list themselves.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.dialog.AwardDialog;
import com.belreno.game.gui.widgets.QuestItemWidget;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.story.QuestDescriptor;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHeap;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class StoryScreen extends AbstractScreenMediator {

	private InflatedWidget layout;
	private InflatedWidget buttonDaily;
	private InflatedWidget buttonStory;
	private InflatedWidget questControls;

	private InflatedVScroll questList;
	private InflatedLabel questListEmpty;
	private InflatedWidget questDetails;
	private InflatedLabel detailsTitle;
	private InflatedLabel detailsDescription;
	private InflatedLabel detailsTask;
	private InflatedLabel awardLabel;
	private InflatedHeap detailsAward;
	private InflatedImageButton buttonComplete;
	private InflatedImageButton buttonGo;

	private QuestProxy questProxy;
	/**
	 * Maps a quest id to its row widget. It is cleared and refilled on each populate and emptied
	 * in onRemove. If two quests share an id, only the last row is kept in the cache.
	 */
	private HashMap<Integer, QuestItemWidget> itemCache = new HashMap<Integer, QuestItemWidget>();
	/**
	 * The row currently highlighted, kept so the next selection can clear its highlight; it is
	 * null until the first select.
	 */
	private QuestItemWidget lastSelected = null;

	public StoryScreen(Stage stage) {
		super(stage);
		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"QuestProxyUpdate"};
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type) {
		super.handleNotification(notificationName, body, type);
		// The order matters: populate rebuilds the cache first, then select highlights the current
		// quest among the new rows.
		if (notificationName.equals("QuestProxyUpdate")) {
			populate();
			select(questProxy.getCurrent());
		}
	}

	@Override
	public void onRegister() {
		questProxy = ((QuestProxy) facade.retrieveProxy("QuestProxy"));
		layout = addInflatedWidget("layout/story_screen.json", skin);
		layout.measure(stage.getWidth(), stage.getHeight());

		buttonStory = ((InflatedWidget) layout.findActor("story_button"));
		buttonStory.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				questProxy.setMode("story");
			}
		});

		buttonDaily = ((InflatedWidget) layout.findActor("daily_button"));
		buttonDaily.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				questProxy.setMode("daily");
			}
		});

		questList = (InflatedVScroll) layout.findActor("quest_list");
		questListEmpty = (InflatedLabel) layout.findActor("quest_list_empty");
		questDetails = (InflatedWidget) layout.findActor("quest_details");
		questControls = (InflatedWidget) layout.findActor("quest_controls");
		detailsTitle = (InflatedLabel) layout.findActor("details_title");
		detailsDescription = (InflatedLabel) layout.findActor("details_description");
		detailsTask = (InflatedLabel) layout.findActor("details_task");
		awardLabel = (InflatedLabel) layout.findActor("award_label");
		detailsAward = (InflatedHeap) layout.findActor("details_award");
		buttonGo = (InflatedImageButton) layout.findActor("button_go");
		buttonComplete = (InflatedImageButton) layout.findActor("button_complete");

		buttonGo.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				goToQuest();
			}
		});

		buttonComplete.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Completion acts on the proxy's current quest, which is the last selected row,
				// and then opens an award dialog for that quest's award on this stage.
				QuestDescriptor quest = questProxy.getCurrent();
				questProxy.complete(quest);
				new AwardDialog(quest.award).show(stage);
			}
		});

		layout.findActor("button_back").addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				facade.sendNotification("cmd_back");
			}
		});

		// The first fill uses whatever the proxy already holds, and load is called only
		// afterwards.
		populate();
		select(questProxy.getCurrent());
		questProxy.load();
	}

	@Override
	public void onRemove() {
		// Empties the list and the cache and returns award widgets to their shared pool.
		questList.clearChildren();
		itemCache.clear();
		WidgetAward.freePool();
	}

	/**
	 * Assumes the proxy has a current quest; the descriptor's goTo decides where to navigate.
	 */
	public void goToQuest() {
		QuestDescriptor d = questProxy.getCurrent();
		d.goTo();
	}


	private void populate() {
		highlightMode();
		questList.clearChildren();
		itemCache.clear();

		Array<QuestDescriptor> list = questProxy.getAll();
		// A non-empty list is walked twice, once for open quests and once for completed ones, so
		// the two groups keep the proxy's order within each side of the separator.
		if (list.size > 0) {
			for (final QuestDescriptor descriptor : list) {
				if (descriptor.completed) continue;

				final QuestItemWidget widget = new QuestItemWidget(descriptor, skin);
				itemCache.put(descriptor.id, widget);
				widget.setUserObject(descriptor);
				widget.setWidth(questList.measures.width);
				widget.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						select(widget);
					}
				});
				questList.addActor(widget);
			}

			// The separator is added whenever the list is non-empty, even if every quest falls on
			// one side of it.
			questList.addActor(new Label("\n* * *\n", skin, "font-large", Color.BLACK));

			for (final QuestDescriptor descriptor : list) {
				if (!descriptor.completed) continue;

				final QuestItemWidget widget = new QuestItemWidget(descriptor, skin);
				itemCache.put(descriptor.id, widget);
				widget.setUserObject(descriptor);
				widget.setWidth(questList.measures.width);
				widget.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						select(widget);
					}
				});
				questList.addActor(widget);
			}

			questListEmpty.setVisible(false);
		} else {
			// With no quests, the details and controls are hidden. Any earlier selection stays
			// stored in lastSelected and in the proxy.
			questDetails.setVisible(false);
			questControls.setVisible(false);
			questListEmpty.setVisible(true);
		}
	}

	private void select(QuestDescriptor d) {
		// A null quest, or one with no row in the current list, leaves the highlight and the
		// details unchanged.
		if (d == null) return;

		if (itemCache.containsKey(d.id))
			select(itemCache.get(d.id));
	}

	private void select(QuestItemWidget selected) {
		if (lastSelected != null)
			lastSelected.setSelected(false);

		lastSelected = selected;
		lastSelected.setSelected(true);

		QuestDescriptor descriptor = (QuestDescriptor) selected.getUserObject();

		// The selection is pushed back to the proxy, so getCurrent returns the clicked quest when
		// Go or Complete is pressed.
		questProxy.setCurrent(descriptor);
		questDetails.setVisible(true);
		questControls.setVisible(true);

		detailsTitle.setText(descriptor.title);
		detailsDescription.setText(descriptor.description);
		// The task string is run through the inflater's string processing and passed as the value
		// for the "@s:quest_value" text.
		detailsTask.setText("@s:quest_value", WidgetInflater.getInstance().processString(descriptor.task));

		// The heap is cleared and the caption re-added first, so it stays ahead of the award
		// widgets, which are tinted opaque black.
		detailsAward.clearChildren();
		detailsAward.addActor(awardLabel);
		Array<WidgetAward> awards = WidgetAward.createOpened(descriptor.award, skin);
		for (WidgetAward a : awards) {
			a.setColor(0, 0, 0, 1);
			detailsAward.addActor(a);
		}

		// Example: an open quest that can be completed shows an enabled Complete button and hides
		// Go. One that cannot be completed hides Complete and shows Go. A completed quest hides
		// both.
		if (descriptor.completed) {
			buttonComplete.setVisible(false);
			buttonGo.setVisible(false);
		} else {
			buttonComplete.setVisible(descriptor.canComplete());
			buttonComplete.setDisabled(!descriptor.canComplete());
			buttonGo.setVisible(!descriptor.canComplete());
		}
	}

	private void highlightMode() {
		String mode = questProxy.getMode();
		// The active mode's button text is white and the other is light gray. A mode other than
		// "story" or "daily" leaves both gray.
		buttonStory.findActor("text").setColor("story".equals(mode) ? Color.WHITE : Color.LIGHT_GRAY);
		buttonDaily.findActor("text").setColor("daily".equals(mode) ? Color.WHITE : Color.LIGHT_GRAY);
	}
}
