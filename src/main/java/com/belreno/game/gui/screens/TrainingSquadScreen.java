/*
 * Edits a squad: the upper holder has one slot per maximum squad size, filled in order from the
 * squad, and the lower scroll lists every pet type from the game proxy's factory as cards,
 * optionally filtered by role and packed into rows. Clicking a card passes it to
 * trainingProxy.addPet, and clicking a filled slot empties it and calls removePet. While the
 * screen is registered, the squad is set to send "cmd_squade_change", and handleNotification then
 * refreshes the slots, the power label and the cards.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.PetSquadIcon;
import com.belreno.game.gui.widgets.PetTypeIcon;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.TrainingProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.pet.PetType.ePetRole;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class TrainingSquadScreen extends AbstractScreenMediator
{
    private InflatedWidget layout;
    private InflatedVScroll cardsHolder;
    private InflatedVScroll squadHolder;
    private TrainingProxy trainingProxy;
    private GameProxy gameProxy;

    /**
     * The squad is only read for display here; additions and removals go through trainingProxy.
     */
    private PetSquad<? extends PetInfo> squadToEdit;
    private Array<PetSquadIcon> squadIcons = new Array<PetSquadIcon>();

    /**
     * null means all roles and is also the key of the "all" label in filterLabelHash.
     */
    private ePetRole filter = null;
    private HashMap<ePetRole, InflatedLabel> filterLabelHash = new HashMap<ePetRole, InflatedLabel>();
    /**
     * -1 marks "not yet computed"; both values derive from the measured card holder width and are
     * computed once per screen.
     */
    private int _maxCardInLine = -1;
    private int _cardSpace = -1;

    public TrainingSquadScreen(Stage stage, PetSquad<? extends PetInfo> squadToEdit)
    {
        super(stage);
        this.squadToEdit = squadToEdit;
        // Rendering is turned off here, so frames are drawn on demand rather than every tick.
        Gdx.graphics.setContinuousRendering(false);
    }

    @Override
    public void onRegister()
    {
        gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
        trainingProxy = (TrainingProxy) facade.retrieveProxy("TrainingProxy");

        layout = addInflatedWidget("layout/player_squade_screen.json", skin);
        cardsHolder = (InflatedVScroll) layout.findActor("cards_holder");
        squadHolder = (InflatedVScroll) layout.findActor("squad_holder");

        findChildByName("button_back").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                facade.sendNotification("cmd_back");
            }
        });

        findChildByName("filter_tank_button").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setFilter(ePetRole.tank);
            }
        });
        findChildByName("filter_dd_button").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setFilter(ePetRole.dd);
            }
        });
        findChildByName("filter_healer_button").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setFilter(ePetRole.healer);
            }
        });
        findChildByName("filter_all_button").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setFilter(null);
            }
        });

        filterLabelHash.put(ePetRole.tank, findChildByName("filter_tank_text"));
        filterLabelHash.put(ePetRole.dd, findChildByName("filter_dd_text"));
        filterLabelHash.put(ePetRole.healer, findChildByName("filter_healer_text"));
        // HashMap accepts a null key, which lets setFilter treat "all" like any role.
        filterLabelHash.put(null, findChildByName("filter_all_text"));

        // Measuring must precede createSquadIcons and updateFreePets, which depend on measured
        // widths.
        layout.measure(stage.getWidth(), stage.getHeight());

        createSquadIcons();
        updateSquad();
        updateFreePets();
        // filter is already null, so no rebuild happens here; the call only brightens the "all"
        // label.
        setFilter(null);

        // Change notifications are switched on only after the initial build; onRemove switches
        // them off again.
        squadToEdit.setNotifyChanges("cmd_squade_change");
    }

    @Override
    public void onRemove()
    {
        squadToEdit.setNotifyChanges(null);
    }

    @Override
    public String[] listNotificationInterests()
    {
        return new String[] {
                "cmd_squade_change"
        };
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type)
    {
        switch (notificationName)
        {
            case "cmd_squade_change":
                updateSquad();
                updateFreePets();
                break;
        }
    }

    private void setFilter(ePetRole newFilter)
    {
        // The current label is dimmed first; choosing the active filter again dims and then
        // re-brightens the same label without rebuilding cards.
        filterLabelHash.get(filter).setColor(1, 1, 1, 0.6f);
        if (filter != newFilter)
        {
            filter = newFilter;
            updateFreePets();
        }
        filterLabelHash.get(filter).setColor(Color.WHITE);
    }

    private void createSquadIcons()
    {
        // One slot per maximum size, created once; updateSquad later only swaps the data they
        // show.
        for (int i = 0; i < squadToEdit.getMaxSize(); i++)
        {
            final PetSquadIcon squadPetIcon = new PetSquadIcon(skin);
            squadIcons.add(squadPetIcon);
            squadPetIcon.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    PetInfo petInfo = squadPetIcon.getData();
                    if (petInfo != null)
                    {
                        // The slot is emptied at once; updateSquad, run on "cmd_squade_change",
                        // later reassigns every slot from the squad.
                        squadPetIcon.setData(null);
                        trainingProxy.removePet(petInfo);
                    }
                }
            });
            squadHolder.addActor(squadPetIcon);
        }
    }

    private void updateSquad()
    {
        for (int i = 0; i < squadIcons.size; i++)
        {
            PetSquadIcon squadPetIcon = squadIcons.get(i);
            // Squad members fill slots from index 0 and any slots past getSize() are shown empty.
            if (i < squadToEdit.getSize())
            {
                squadPetIcon.setData(squadToEdit.get(i));
            }
            else
            {
                squadPetIcon.setData(null);
            }
        }

        ((InflatedLabel) findChildByName("pet_power")).setText("@s:power", squadToEdit.getPower());
    }

    private void updateFreePets()
    {
        int maxCardsInLine = calcMaxCardsInLine();
        cardsHolder.clearChildren();

        HorizontalGroup holder = null;
        int count = 0;
        // Cards are packed into rows of maxCardsInLine. With 4 per row and 10 matching types, this
        // gives rows of 4 and 4, then a row of 2 that the padding below fills to 4.
        for (PetType type : gameProxy.petFactory.getPetTypes())
        {
            if (filter == null || filter == type.role)
            {
                if (count == 0)
                {
                    holder = new HorizontalGroup();
                    holder.space(calcCardSpace());
                }
                addCard(type, holder);
                count++;
                // If the width fits no card (maxCardsInLine 0), count never equals 0 after
                // increments, so every card goes into one row added after the loop.
                if (count == maxCardsInLine)
                {
                    count = 0;
                    cardsHolder.addActor(holder);
                    holder = null;
                }
            }
        }

        // fill the last, incomplete line with invisible placeholders
        if (holder != null)
        {
            // Pads with hidden placeholders so the last row has as many children as the full rows
            // above it.
            while (count < maxCardsInLine)
            {
                count++;
                addDummy(holder);
            }
            cardsHolder.addActor(holder);
        }

    }

    private void addCard(PetType type, HorizontalGroup holder)
    {
        final PetTypeIcon petTypeWidget = new PetTypeIcon(type, skin);
        petTypeWidget.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                trainingProxy.addPet(petTypeWidget.getData());
            }
        });
        holder.addActor(petTypeWidget);
    }

    private void addDummy(HorizontalGroup holder)
    {
        InflatedWidget widget = WidgetInflater.getInstance().inflate("layout/battle_icon_pet.json", skin);
        // Placeholders are invisible and take no touches, so they only occupy a place in the row.
        widget.setTouchable(Touchable.disabled);
        widget.setVisible(false);
        holder.addActor(widget);
    }

    private int calcMaxCardsInLine()
    {
        if (_maxCardInLine == -1)
        {
            // Whole 200-unit cards that fit: width 850 gives (int) 4.25 = 4.
            _maxCardInLine = (int) (cardsHolder.measures.width / 200);
        }
        return _maxCardInLine;
    }

    private int calcCardSpace()
    {
        if (_cardSpace == -1)
        {
            // Spreads the leftover width over maxCardsInLine + 1 equal gaps: (850 - 4 * 200) / 5 =
            // 10. With 0 cards per row the divisor is 1 and the spacing is the whole width.
            _cardSpace = (int) ((cardsHolder.measures.width - calcMaxCardsInLine() * 200) / (calcMaxCardsInLine() + 1));
        }
        return _cardSpace;
    }
}
