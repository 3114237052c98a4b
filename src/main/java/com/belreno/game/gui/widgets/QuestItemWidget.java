/*
 * Renders one quest entry from a QuestDescriptor. It fills the icon, title, task text, progress
 * label and award area, all found by id in the inflated layout. The descriptor is read once, in
 * the constructor. setSelected only switches the background between a translucent and an opaque
 * black.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.vo.story.QuestDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class QuestItemWidget extends JsonWidget {

    /**
     * Both tints are black; SIMPLE has alpha 0x44, about 27% opacity, and SELECTED is fully
     * opaque.
     */
    private static final Color SIMPLE = Color.valueOf("#00000044");
    private static final Color SELECTED = Color.valueOf("#000000ff");

    private InflatedImage icon;
    private InflatedImage bg;
    private InflatedLabel title;
    private InflatedLabel task;
    private InflatedLabel progress;
    private InflatedHGroup awardList;
    private InflatedLabel award;

    public QuestItemWidget(QuestDescriptor descriptor, Skin skin) {
        super("layout/widget_quest_item.json", skin);
        bg = (InflatedImage)layout.findActor("bg");
        icon = (InflatedImage)layout.findActor("icon");
        title = (InflatedLabel)layout.findActor("title");
        task = (InflatedLabel)layout.findActor("task");
        progress = (InflatedLabel)layout.findActor("progress");
        award = (InflatedLabel)layout.findActor("award");
        awardList = (InflatedHGroup)layout.findActor("award_holder");
        update(descriptor);
    }

    @Override
    public void setSelected(boolean selected) {
        bg.setColor(selected ? SELECTED : SIMPLE);
    }

    private void update(QuestDescriptor descriptor) {
        //icon
        try {
            // A null imageRes clears the icon; a name missing from the skin is only printed and
            // leaves the icon unchanged.
            icon.setDrawable(descriptor.imageRes != null ? skin.getDrawable(descriptor.imageRes) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(descriptor.title);
        task.setText(descriptor.task);
        // A completed quest shows no progress, one that can be completed shows the ready string,
        // and others show counts such as "2/5".
        if (descriptor.completed) {
            progress.setText("");
        } else if (descriptor.canComplete()) {
            progress.setText("@s:ready");
        } else {
            progress.setText(String.valueOf(descriptor.progress) + "/" + descriptor.parts);
        }
        // Completed quests get an "award picked up" label and open quests get their award views
        // tinted black, both appended to the award holder. A quest with no award instead has its
        // award label removed from the layout.
        if (descriptor.completed) {
            awardList.addActor(new Label(WidgetInflater.getInstance().processString(" @s:award_picked_up"),
                    skin, "font-middle", Color.BLACK));
        } else if (descriptor.award != null) {
            for (WidgetAward av : WidgetAward.createOpened(descriptor.award, skin)) {
                av.setColor(0f, 0f, 0f, 1f);
                awardList.addActor(av);
            }
        } else {
            award.remove();
        }
    }
}
