/*
 * An AwardDialog showing one loot item and its count, titled with "@s:loot".
 */
package com.belreno.game.gui.dialog;

import com.belreno.game.mvc.vo.Award;

public class LootDialog extends AwardDialog {
	public LootDialog (String lootId, int lootCount) {
		super(new Award(lootId, lootCount));
		setTitle("@s:loot");
	}
}
