/*
 * Squad-building tutorial step that shows one owned pet not yet in the squad being edited.
 * Clicking the focus actor adds that pet to the squad and closes. It runs only when the owned pet
 * count differs from the PvE squad size, that size is not 3, and progress is at most 3; otherwise
 * it hides at once. onRegister measures the layout before updateFreePets, so the width math reads
 * a real holder width. The single card's row is then padded with invisible dummies up to the row
 * capacity.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.screens.PlayerSquadScreen;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class Squad11Tutorial extends BaseTutorialDialog {

	private InflatedVScroll cardsHolder;
	private PetSquad<PetInfoPlayer> squadToEdit;

	/**
	 * Holds the first owned pet outside the squad in BATTLE_COMPARATOR order; stays null if none,
	 * and then the focus click only hides.
	 */
	private PetInfoPlayer firstPet = null;
	/**
	 * -1 means not yet computed; once calculated, both values are cached and reused.
	 */
	private int _maxCardInLine = -1;
	private int _cardSpace = -1;

	public Squad11Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/player_squad_1_1.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		int ownedPetCount = playerProxy.getOwnedPetCount();
		int squadSize = playerProxy.getPveSquad().getSize();
		if (ownedPetCount != squadSize && squadSize != 3 && playerProxy.progress <= 3) {
			PlayerSquadScreen ctx = (PlayerSquadScreen) context;
			// A pve mode edits the PvE squad; any other mode edits the PvP squad.
			squadToEdit = "pve".equals(ctx.getMode()) ? playerProxy.getPveSquad() : playerProxy.getPvpSquad();

			layout.findActor("focus").addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (firstPet != null) {
						squadToEdit.add(firstPet);
					}
					hide();
				}
			});

			cardsHolder = (InflatedVScroll) layout.findActor("cards_holder");
			// Measuring first gives cardsHolder.measures.width a value before calcMaxCardsInLine
			// divides it.
			layout.measure(getStage().getWidth(), getStage().getHeight());
			updateFreePets();
		} else {
			hide();
		}
	}
	
	private void updateFreePets() {
		int maxCardsInLine = calcMaxCardsInLine();
		
		cardsHolder.clearChildren();
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		Array<PetInfoPlayer> pets = playerProxy.getPets();
		// Sorting works in place, so the array returned by getPets is itself reordered.
		pets.sort(PetInfo.BATTLE_COMPARATOR);

		HorizontalGroup cardsHg = null;
		int cardCounter = 0;
		int petsCounter = 0;
		for (PetInfoPlayer pet : pets) {
			if (pet.isOwned() && !squadToEdit.contains(pet)) {
				if (firstPet == null) {
					firstPet = pet;
				}
				++petsCounter;
				// Only one card is shown: a second qualifying pet ends the loop, so at most one
				// HorizontalGroup is built and cardCounter ends at 0 or 1.
				if (petsCounter > 1) {
					break;
				}
				cardsHg = new HorizontalGroup();
				cardsHg.space(calcCardSpace());
				cardsHg.addActor(new PetBattleIcon(pet, skin));
				++cardCounter;
			}
		}
		// With no owned pet outside the squad there is nothing to offer, so the dialog closes.
		if (cardsHg == null) {
			hide();
			return;
		}
		// With a holder 900 wide, 900 / 200 gives 4 cards per line, so one real card is followed
		// by 3 dummies.
		while (cardCounter < maxCardsInLine) {
			addDummy(cardsHg);
			++cardCounter;
		}
		cardsHolder.addActor(cardsHg);
	}

	/**
	 * Dummies use the same battle icon layout but are hidden and untouchable, so they only take up
	 * row space.
	 */
	private void addDummy(HorizontalGroup cardsHg) {
		InflatedWidget icon = WidgetInflater.getInstance().inflate("layout/battle_icon_pet.json", skin);
		icon.setTouchable(Touchable.disabled);
		icon.setVisible(false);
		cardsHg.addActor(icon);
	}

	private int calcMaxCardsInLine() {
		int cardSize = 200;
		if (_maxCardInLine == -1) {
			// Integer division by the fixed 200 card width, so a holder narrower than 200 gives 0
			// and adds no dummies.
			_maxCardInLine = (int) (cardsHolder.measures.width / cardSize);
		}

		return _maxCardInLine;
	}

	private int calcCardSpace() {
		if (_cardSpace == -1) {
			int cardSize = 200;
			// Spreads the leftover width evenly over the gaps between and around the cards. With
			// width 900 and 4 cards, (900 - 800) / 5 = 20.
			_cardSpace = (int) ((cardsHolder.measures.width - (calcMaxCardsInLine() * cardSize)) / (calcMaxCardsInLine() + 1));
		}

		return _cardSpace;
	}
	
}
