/*
 * Shows a dialog of the player's owned pets as rows of cards inside a vertical scroll, optionally
 * limited to one family, and hands the clicked pet back through result(). onRegister looks up the
 * proxies and layout actors, sets the row gap, wires the back button and fills the list.
 * populateAllPets clears the rows and rebuilds them from petsProxy. The number of cards per row
 * and the gap are worked out once from the scroll's measured width and then cached, so that width
 * must already be measured when onRegister runs.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.PetCardWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class SelectPetDialog extends AbstractDialogMediator
{
    private PlayerProxy playerProxy;
    private PlayerPetsProxy petsProxy;

    /**
     * A null family means no filter, so every owned pet is listed.
     */
    private PetType.ePetFamily family; // filter type

    private InflatedVScroll cardsHolder;

    /**
     * Cached result of calcMaxCardsInLine; -1 means it has not been computed yet.
     */
    private int _maxCardInLine = -1;

    /**
     * Cached result of calcCardSpace; -1 means it has not been computed yet.
     */
    private int _cardSpace = -1;

    public SelectPetDialog(PetType.ePetFamily mFamily)
    {
        super("layout/window_select_pet.json");
        family = mFamily;
    }

    @Override
    public void onRegister()
    {
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        petsProxy = (PlayerPetsProxy) facade.retrieveProxy("PlayerPetsProxy");

        InflatedImage img = (InflatedImage) layout.findActor("family_icon");

        // If the skin has no drawable for this family name, or family is null, the exception is
        // swallowed and the icon keeps whatever drawable the layout gave it.
        try {
            img.setDrawable(skin.getDrawable("tip_icon_" + family.name()));
        } catch (Exception e) {

        }

        cardsHolder = (InflatedVScroll) layout.findActor("cards_holder");
        // Rows are spaced with the same gap that separates the cards within a row.
        cardsHolder.space(calcCardSpace());

        layout.findActor("button_back").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                // Closing here never calls result, so no pet is delivered.
                hide();
            }
        });

        populateAllPets();
    }

    @Override
    public void handleNotification(String notificationName, Object vo, String type)
    {
        super.handleNotification(notificationName, vo, type);
    }

    private void populateAllPets()
    {
        cardsHolder.clearChildren();

        populateOwnedPets();

        layout.invalidate();
    }

    private void populateOwnedPets()
    {
        final int cardPerColumn = calcMaxCardsInLine();
        int currentCardInLine = 0;

        HorizontalGroup currGroup = null;

        Array<PetInfoPlayer> allPets = petsProxy.pets;
        // Sorts the proxy's own array in place, so every other reader of petsProxy.pets also sees
        // it in battle order.
        allPets.sort(PetInfo.BATTLE_COMPARATOR);


        for (PetInfoPlayer petInfo : allPets) {
            final PetType type = petInfo.petType;

            // A new row is started only when a matching owned pet is found, so no empty rows are
            // added.
            if ((family == null || type.family == family) && petInfo.isOwned()) {

                if (currentCardInLine == 0)
                {
                    currGroup = new HorizontalGroup();
                    currGroup.space(calcCardSpace());
                }

                addCard(petInfo, currGroup);

                // A row is added to the scroll as soon as it is full. With 4 cards per row and 10
                // matching pets, this adds two full rows and leaves a third row holding 2 cards.
                if (++currentCardInLine == cardPerColumn) {
                    currentCardInLine = 0;
                    cardsHolder.addActor(currGroup);
                    currGroup = null;
                }
            }
        }

        // A partial last row is padded with hidden, untouchable dummy cards so its cards line up
        // with the full rows above it; in the example above the third row gets 2 dummies.
        if (currGroup != null)
        {
            for(int i = currentCardInLine ; i < cardPerColumn ; i++)
            {
                addDummy(currGroup, 1f);
            }

            cardsHolder.addActor(currGroup);
        }
    }

    private void addCard(final PetInfoPlayer petInfo, HorizontalGroup group)
    {
        final PetType type = petInfo.petType;

        final PetCardWidget card = new PetCardWidget(type, petInfo, skin);

        card.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The dialog leaves the stage first and then hands the chosen pet to the caller.
                remove();

                result(petInfo);
            }
        });

        group.addActor(card);
    }

    private void addDummy(HorizontalGroup group, float scale)
    {
        // The dummy is inflated from the real card layout so it takes up a card's width; the scale
        // multiplies that width, and 1f keeps it unchanged.
        InflatedWidget wd = WidgetInflater.getInstance().inflate("layout/widget_pet_card.json", skin);
        wd.w *= scale;

        wd.setTouchable(Touchable.disabled);
        wd.setVisible(false);

        group.addActor(wd);
    }

    private int calcMaxCardsInLine()
    {
        if (_maxCardInLine == -1)
        {
            // Assumes 240-unit cards and caps a row at 4. For example, a width of 1000 gives 1000
            // / 240 = 4.16, which truncates to 4.
            _maxCardInLine = Math.min(4, (int) (cardsHolder.measures.width / 240f));
        }

        return _maxCardInLine;
    }

    private int calcCardSpace()
    {
        if (_cardSpace == -1)
        {
            // The leftover width is split into one more gap than there are cards, so both edges
            // get a gap: (1000 - 4 * 240) / 5 = 8.
            _cardSpace = (int) ((cardsHolder.measures.width - 240 * calcMaxCardsInLine()) / (calcMaxCardsInLine() + 1));
        }

        return _cardSpace;
    }

    @Override
    public void onRemove()
    {
    }

    @Override public String[] listNotificationInterests() {
        return new String[0];
    }
}
