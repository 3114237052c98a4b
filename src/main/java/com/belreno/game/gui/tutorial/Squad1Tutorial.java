/*
 * Shows one row of the player's owned pets that are not yet in the squad being edited. During
 * tutorial progress 1, a click on the focus area adds the first of those pets to that squad.
 * onRegister picks the PvE or PvP squad from the screen mode, wires the click, measures the layout
 * and then builds the row. updateFreePets sets firstPet while it builds, and the click handler
 * reads it afterwards. The number of cards per row and their spacing are worked out once from the
 * holder's measured width and then cached.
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

import java.util.Iterator;

public class Squad1Tutorial extends BaseTutorialDialog {

	private PetSquad<PetInfoPlayer> squadToEdit;

	private InflatedVScroll cardsHolder;

	/**
	 * First owned pet, in battle-sort order, that the squad does not contain. It stays null when
	 * every owned pet is already in the squad, and then the click only hides the dialog.
	 */
	private PetInfoPlayer firstPet = null;

	/**
	 * Cached results of calcMaxCardsInLine and calcCardSpace; -1 means not yet computed, so each
	 * value is derived once per dialog.
	 */
	private int _maxCardInLine = -1;

	private int _cardSpace = -1;

	public Squad1Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/player_squad_1.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		String mode = ((PlayerSquadScreen) context).getMode();

		// A mode of "pve" selects the PvE squad; any other mode, including null, selects the PvP
		// squad.
		if ("pve".equals(mode)) {
			squadToEdit = playerProxy.getPveSquad();
		} else {
			squadToEdit = playerProxy.getPvpSquad();
		}

		layout.findActor("focus").addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				if (playerProxy.progress == 1 && firstPet != null) {
					squadToEdit.add(firstPet);
				}

				hide();
			}

		});

		cardsHolder = (InflatedVScroll) layout.findActor("cards_holder");

		// Measuring against the stage size comes before updateFreePets, which reads the holder's
		// measured width to size the row.
		layout.measure(getStage().getWidth(), getStage().getHeight());

		updateFreePets();
	}

	private void updateFreePets() {

		int maxCardsInLine = calcMaxCardsInLine();

		cardsHolder.clearChildren();

		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		Array<PetInfoPlayer> pets = playerProxy.getPets();
		pets.sort(PetInfo.BATTLE_COMPARATOR);

		Iterator<PetInfoPlayer> it = pets.iterator();

		HorizontalGroup line = null;
		HorizontalGroup lineFinal = null;

		int inLine = 0;
		int total = 0;

		while (it.hasNext()) {
			PetInfoPlayer pet = it.next();
			if (pet.isOwned()) {
				if (squadToEdit.contains(pet)) {
					continue;
				}

				if (firstPet == null) {
					firstPet = pet;
				}

				total++;
			} else {
				continue;
			}

			// With a holder narrower than 200 the limit is 0, so the first free pet arrives here
			// while line is still null. No row is shown, although firstPet has already been set.
			if (total > maxCardsInLine) {
				lineFinal = line;

				break;
			}

			if (inLine == 0) {
				line = new HorizontalGroup();
				line.space(calcCardSpace());
			}

			PetBattleIcon card = new PetBattleIcon(pet, skin);
			line.addActor(card);

			inLine++;

			// Only a single row is ever built; the loop stops once it is full.
			if (inLine == maxCardsInLine) {
				lineFinal = line;
				break;
			}
		}

		// a partly filled line left when the pets run out
		if (lineFinal == null) {
			lineFinal = line;
		}

		if (lineFinal != null) {

			// Pads a short row with invisible, untouchable placeholders so the real cards keep
			// their slot positions. For example, 2 free pets with room for 3 gets one dummy.
			for (int i = inLine; i < maxCardsInLine; i++) {
				addDummy(lineFinal);
			}

			cardsHolder.addActor(lineFinal);
		}
	}

	private void addDummy(HorizontalGroup group) {
		InflatedWidget w = WidgetInflater.getInstance().inflate("layout/battle_icon_pet.json", skin);
		w.setTouchable(Touchable.disabled);
		w.setVisible(false);

		group.addActor(w);
	}

	private int calcMaxCardsInLine() {
		if (_maxCardInLine == -1) {
			// Each card slot is treated as 200 wide, and the cast truncates; a width of 700 gives
			// 3 cards.
			_maxCardInLine = (int) (cardsHolder.measures.width / 200.0F);
		}

		return _maxCardInLine;
	}

	private int calcCardSpace() {
		if (_cardSpace == -1) {
			// Splits the leftover width into equal gaps around and between the cards. With width
			// 700 and 3 cards, (700 - 600) / 4 = 25.
			_cardSpace = (int) ((cardsHolder.measures.width - (calcMaxCardsInLine() * 200)) / (calcMaxCardsInLine() + 1));
		}

		return _cardSpace;
	}

}
