/*
 * A sliding side pane that lists the player's unfinished story and daily quests and opens the
 * story screen for the quest whose row is tapped. The constructor inflates the pane layout and
 * applies the open state held in a static flag, so a new pane starts the way the last one was
 * left. update() reads questProxy, which is only set in onRegister, and it rebuilds the list
 * whenever either watched notification arrives. The horizontal slide is kept in offsetX: setOpened
 * sets it directly or through a short TemporalAction, and layout() applies it to the inflated
 * layout.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.mediator.AbstractWidgetMediator;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.story.QuestDescriptor;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class QuestPaneWidget extends AbstractWidgetMediator {
    /**
     * OPENED_X is the layout's x when open, and CLOSED_W is the width left showing when closed.
     * The closed x is prefWidth - CLOSED_W, so a preferred width of 400 gives a closed x of 264.
     */
    private static int OPENED_X = 32;
    private static int CLOSED_W = 136;
    /**
     * Static, so the last open or closed choice carries over to every pane built later.
     */
    private static boolean opened = true;

    private InflatedWidget layout;

    private Array<QuestDescriptor> items = new Array<>(8);
    private QuestProxy questProxy;
    private InflatedVScroll questList;
    private InflatedImage btnClose;
    /**
     * Starts true, so the constructor's setOpened(opened) does nothing when the saved state is
     * open, and offsetX stays at OPENED_X.
     */
    private boolean isOpened = true;
    private float offsetX = OPENED_X;
    private TemporalAction openAction;

    public QuestPaneWidget(JsonValue json, Skin skin) throws InflaterException {
        super(json, skin);

        layout = WidgetInflater.getInstance().inflate("layout/widget_quest_pane.json", skin);
        questList = (InflatedVScroll) layout.findActor("quest_list");
        btnClose = (InflatedImage) layout.findActor("btn_close");

        openAction = new TemporalAction() {
            @Override
            protected void update(float percent) {
                // Interpolates from the open x at percent 0 to the closed x at percent 1, then
                // invalidates so layout() moves the layout.
                offsetX = OPENED_X + (layout.getPrefWidth() - CLOSED_W - OPENED_X) * percent;
                invalidate();
            }

            @Override
            protected void end() {
                // Removes and resets itself when done, so setOpened can add the same action again
                // on the next toggle.
                removeAction(openAction);
                openAction.reset();
            }
        };

        // Index 0 places the layout beneath any children the mediator base class added.
        addActorAt(0, layout);
        setOpened(opened);
    }

    public void setOpened(boolean value) {
        setOpened(value, false);
    }

    public void setOpened(boolean value, boolean animated) {
        if (isOpened != value) {
            isOpened = value;
            opened = value;
            // The button image reflects the new state.
            btnClose.setDrawable(skin.getDrawable(value ? "button_continue_up"  : "button_left_up"));

            if(animated) {
                removeAction(openAction);
                // When opening, the action runs reversed, so percent goes from 1 to 0 and the pane
                // slides from its closed x to its open x.
                openAction.setReverse(value);
                openAction.setDuration(.1f);
                openAction.restart();
                addAction(openAction);
            }
            else {
                // Without animation the offset jumps straight to its end value.
                offsetX = value ? OPENED_X : layout.getPrefWidth() - CLOSED_W;
                invalidate();
            }
        }
    }

    @Override
    public void handleNotification(String name, Object body, String type) {
        super.handleNotification(name, body, type);

        // Both a quest change and finished asset loading rebuild the whole list.
        if("QuestProxyUpdate".equals(name)) {
            update();
        }
        else if("cmd_assets_complete".equals(name)) {
            update();
        }
    }

    @Override
    public void layout() {
        super.layout();
        // Runs after every invalidate(), so the layout follows offsetX on each frame of the
        // animation.
        layout.setX(offsetX);
    }

    @Override
    public void onRegister() {
        super.onRegister();
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setOpened(!isOpened, true);
            }
        });

        // Must be set before the update() below, which reads it.
        questProxy = (QuestProxy) facade.retrieveProxy("QuestProxy");

        update();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        btnClose.clearListeners();
    }

    private void update() {
        questList.clearChildren();
        // Measures before the rows are built, because each row's width is taken from
        // questList.measures.width.
        layout.measure(getPrefWidth(), getPrefHeight());

        items.clear();
        items.addAll(questProxy.getStory());
        items.addAll(questProxy.getDaily());

        // Completed quests are later skipped anyway, so this ordering only affects the rows that
        // remain.
        items.sort(QuestDescriptor.COMPLETED);

        showList(items);
    }

    private void showList(Array<QuestDescriptor> list) {
        for (final QuestDescriptor q : list) {
            // Completed quests get no row.
            if(q.isCompleted()) continue;
            Item item = new Item(skin);
            item.setData(q);
            item.setWidth(questList.measures.width);
            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The mode and the current quest are stored in the proxy before the screen
                    // command is sent, so the story screen can read them.
                    questProxy.setMode(q.mode);
                    questProxy.setCurrent(q);
                    facade.sendNotification("cmd_screen_story");
                }
            });
            questList.addActor(item);
        }

    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] { "QuestProxyUpdate", "cmd_assets_complete" };
    }

    private static class Item extends JsonWidget {
        /**
         * These lookups run after the JsonWidget constructor has returned, because Java runs field
         * initializers after super().
         */
        private InflatedImage frame = layout.findActor("frame");
        private InflatedImage questIcon = layout.findActor("icon");
        private InflatedImage completedIcon = layout.findActor("completed");
        private InflatedLabel taskLabel = layout.findActor("task");
        private InflatedLabel progressLabel = layout.findActor("progress");

        public Item(Skin skin) {
            super("layout/widget_task_item.json", skin);
        }

        public void setData(QuestDescriptor data) {
            try {
                // If the drawable lookup throws, the error is swallowed and the icon keeps
                // whatever drawable it already had.
                questIcon.setDrawable(skin.getDrawable(data.imageRes));
            } catch (Exception e) {}

            completedIcon.setVisible(data.canComplete());
            taskLabel.setText(data.task);
            progressLabel.setText(data.progress + "/" + data.parts);

            // A quest that can be completed gets a warm tint on its frame and text; all other
            // quests stay white.
            frame.setColor(data.canComplete() ? Color.valueOf("#ffcf79") : Color.WHITE);

            Color color = data.canComplete() ? Color.valueOf("#ffcf79") : Color.WHITE;
            taskLabel.setColor(color);
            progressLabel.setColor(color);
        }

        @Override
        protected void setStage(Stage stage) {
            super.setStage(stage);

            // A null stage means the row was removed, so its click listener, which holds the
            // quest, is dropped.
            if(stage == null) clearListeners();
        }
    }
}
