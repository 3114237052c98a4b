/*
 * Editor panel for a rune. Each setData call swaps in a fresh LootWidget icon and fills in the
 * name and description. For runes with a combineId it also shows progress toward combineCount and
 * turns on a combine button once enough runes are held. Layout actors are looked up once in the
 * constructor and reused on every setData call. Clicking the enabled button passes the rune to the
 * inherited notifyAction.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class RuneEditWidget extends AbstractEditor {
	
	
	private InflatedWidget icon;
	/**
	 * Keeps the LootWidget added by the last setData, so the next call can remove it before adding
	 * a new one and icons don't pile up.
	 */
	private Actor iconLoot;
	private InflatedLabel name;
	private InflatedLabel description;

	private InflatedLabel progressInfo;
	private InflatedWidget progressWidget;
	private InflatedWidget progressBg;
	private InflatedWidget progressVal;
	
	private InflatedLabel progressText;
	private InflatedImageButton buttonCombine;
	
	
	public RuneEditWidget(Skin skin) {
		super("layout/widget_rune_editor.json", skin);
		
		icon = (InflatedWidget) layout.findActor("icon");
		name = (InflatedLabel) layout.findActor("name");
		description = (InflatedLabel) layout.findActor("description");
		
		progressInfo = (InflatedLabel) layout.findActor("progress_info");
		
		progressWidget = ((InflatedWidget) layout.findActor("progress_widget"));
		progressBg = ((InflatedWidget) progressWidget.findActor("bg"));
		progressVal = ((InflatedWidget) progressWidget.findActor("fraction"));
		
		progressText = ((InflatedLabel) progressWidget.findActor("text"));
		
		buttonCombine = ((InflatedImageButton) layout.findActor("button_combine"));
	}

	@Override
	public void setData(LootInfoPlayer lootPlayer, LootDescriptor lootDescriptor) {
		// The descriptor must be a RuneDescriptor, or the cast throws ClassCastException.
		final RuneDescriptor rune = (RuneDescriptor) lootDescriptor;
		
		if(iconLoot != null) iconLoot.remove();
		// The new icon is sized to the current size of the icon slot.
		iconLoot = LootWidget.create(lootDescriptor, skin).resize(icon.getWidth(), icon.getHeight());
		icon.addActor(iconLoot);
		name.setText(rune.name);
		description.setText(rune.description);
		
		int count = lootPlayer.count;
		
		if(rune.combineId != null){
			
			// A combinable rune needs a non-zero combineCount, because it is the divisor here.
			// Example: combineCount 5 and count 3 give variance 0, current 3 and need 2. A count
			// of 12 gives variance 2, current 5 and need 0, so progress stops at full once count
			// reaches combineCount.
			int variance = count / rune.combineCount;
			int current = (variance == 0)?count%rune.combineCount:rune.combineCount;
			int need = (variance == 0)?rune.combineCount-current:0;
			
			progressInfo.setText("@s:runes_need",need);
			
			progressText.setText(current+"/"+rune.combineCount);
			// The bar's width is the background's w scaled by current/combineCount; for example, w
			// 200 with 3 of 5 gives 120.
			progressVal.setWidth(progressBg.w*current/rune.combineCount);
			
			buttonCombine.setDisabled(need > 0 ? true : false);
			// Listeners are cleared on every call so a reused panel never keeps a listener bound
			// to a rune shown earlier; when need is above zero, none is added back.
			buttonCombine.clearListeners();
			if(need == 0){
				buttonCombine.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Unchecks the button so it doesn't stay in the checked state after the
						// click.
						buttonCombine.setChecked(false);
						notifyAction(rune);
					}
				});
			}
			
			progressWidget.setVisible(true);
			progressInfo.setVisible(true);
			buttonCombine.setVisible(true);
		}else{
			progressWidget.setVisible(false);
			progressInfo.setVisible(false);
			buttonCombine.setVisible(false);
		}
	}

	
}
