/*
 * Keeps a registry of one-time tutorial dialogs, each tied to a screen class and a string id, and
 * records which of them the player has already seen. The constructor registers every descriptor,
 * and each one loads its shown flag from the player's preferences. Screens then ask whether
 * anything is pending (hasTutorials, needShow) and request a dialog (showNextTutorial,
 * showTutorial), which is built by reflection from the descriptor's dialog class. The markShown
 * and reset variants change the flags and write each changed descriptor back to the same
 * preferences. Both maps hold the same descriptor objects, so a flag changed through one is seen
 * through the other.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.screens.BattleArenaScreen;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.gui.screens.DungeonScreen;
import com.belreno.game.gui.screens.HomeScreen;
import com.belreno.game.gui.screens.InventoryScreen;
import com.belreno.game.gui.screens.MapScreen;
import com.belreno.game.gui.screens.PetInfoScreen;
import com.belreno.game.gui.screens.PlayerPetsScreen;
import com.belreno.game.gui.screens.PlayerSquadScreen;
import com.belreno.game.gui.screens.PvpMakerScreen;
import com.belreno.game.gui.screens.QuestBattleScreen;
import com.belreno.game.gui.screens.RunesEditScreen;
import com.belreno.game.gui.screens.StoryScreen;
import com.belreno.game.gui.screens.TrainingInfoScreen;
import com.belreno.game.gui.screens.TrialTowerScreen;
import com.belreno.game.gui.tutorial.BaseTutorialDialog;
import com.belreno.game.gui.tutorial.BattleArena1Tutorial;
import com.belreno.game.gui.tutorial.BattleArena2Tutorial;
import com.belreno.game.gui.tutorial.BattleArena3Tutorial;
import com.belreno.game.gui.tutorial.BattleArena4Tutorial;
import com.belreno.game.gui.tutorial.BattleInfo1Tutorial;
import com.belreno.game.gui.tutorial.BattleInfo2Tutorial;
import com.belreno.game.gui.tutorial.BattleInfo3Tutorial;
import com.belreno.game.gui.tutorial.BattleInfo4Tutorial;
import com.belreno.game.gui.tutorial.BattleInfo5Tutorial;
import com.belreno.game.gui.tutorial.Dungeon1Tutoreal;
import com.belreno.game.gui.tutorial.Dungeon2Tutoreal;
import com.belreno.game.gui.tutorial.Dungeon3Tutoreal;
import com.belreno.game.gui.tutorial.Dungeon4Tutoreal;
import com.belreno.game.gui.tutorial.Home1Tutorial;
import com.belreno.game.gui.tutorial.Home2Tutorial;
import com.belreno.game.gui.tutorial.Home3Tutorial;
import com.belreno.game.gui.tutorial.Home4Tutorial;
import com.belreno.game.gui.tutorial.Home5Tutorial;
import com.belreno.game.gui.tutorial.Inventory1Tutorial;
import com.belreno.game.gui.tutorial.Inventory2Tutorial;
import com.belreno.game.gui.tutorial.Inventory3Tutorial;
import com.belreno.game.gui.tutorial.Map1Tutorial;
import com.belreno.game.gui.tutorial.Map2Tutorial;
import com.belreno.game.gui.tutorial.Map3Tutorial;
import com.belreno.game.gui.tutorial.Map4Tutorial;
import com.belreno.game.gui.tutorial.Map5Tutorial;
import com.belreno.game.gui.tutorial.PetInfo1Tutorial;
import com.belreno.game.gui.tutorial.PetInfo2Tutorial;
import com.belreno.game.gui.tutorial.PetInfo3Tutorial;
import com.belreno.game.gui.tutorial.PetInfo4Tutorial;
import com.belreno.game.gui.tutorial.PetInfo5Tutorial;
import com.belreno.game.gui.tutorial.PlayerPets1Tutorial;
import com.belreno.game.gui.tutorial.PlayerPets2Tutorial;
import com.belreno.game.gui.tutorial.PlayerPets3Tutorial;
import com.belreno.game.gui.tutorial.PvpMaker1Tutorial;
import com.belreno.game.gui.tutorial.PvpMaker2Tutorial;
import com.belreno.game.gui.tutorial.PvpMaker3Tutorial;
import com.belreno.game.gui.tutorial.PvpMaker4Tutorial;
import com.belreno.game.gui.tutorial.PvpMaker5Tutorial;
import com.belreno.game.gui.tutorial.PvpMaker6Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle1Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle2Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle31Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle32Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle3Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle4Tutorial;
import com.belreno.game.gui.tutorial.QuestBattle5Tutorial;
import com.belreno.game.gui.tutorial.RuneEdit1Tutorial;
import com.belreno.game.gui.tutorial.RuneEdit2Tutorial;
import com.belreno.game.gui.tutorial.RuneEdit3Tutorial;
import com.belreno.game.gui.tutorial.Squad11Tutorial;
import com.belreno.game.gui.tutorial.Squad1Tutorial;
import com.belreno.game.gui.tutorial.Squad2Tutorial;
import com.belreno.game.gui.tutorial.Squad3Tutorial;
import com.belreno.game.gui.tutorial.SquadXTutorial;
import com.belreno.game.gui.tutorial.Story1Tutorial;
import com.belreno.game.gui.tutorial.Story2Tutorial;
import com.belreno.game.gui.tutorial.Training1Tutorial;
import com.belreno.game.gui.tutorial.Training2Tutorial;
import com.belreno.game.gui.tutorial.Training3Tutorial;
import com.belreno.game.gui.tutorial.Training4Tutorial;
import com.belreno.game.gui.tutorial.Training5Tutorial;
import com.belreno.game.gui.tutorial.Training6Tutorial;
import com.belreno.game.gui.tutorial.Trial1Tutorial;
import com.belreno.game.gui.tutorial.Trial2Tutorial;
import com.belreno.game.gui.tutorial.Trial3Tutorial;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.utils.Trace;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

/**
 * Constructing this proxy reads the prefs of the proxy registered as PlayerProxy, so the facade
 * must already hold that proxy when this one is built.
 */
public class TutorialProxy extends Proxy {
    /**
     * Name passed to the base Proxy constructor, under which this proxy is built.
     */
    public static final String NAME = "TutorialProxy";

    /**
     * Every descriptor, keyed by the descriptor's own key field; registerTutorial rejects a second
     * descriptor with the same key.
     */
    @SuppressWarnings("rawtypes")
	private HashMap<String, TutorialDescriptor> map = new HashMap<String, TutorialDescriptor>();
    /**
     * Descriptors grouped by exact screen class, each Array in registration order; that order
     * decides which tutorial showNextTutorial picks first.
     */
    @SuppressWarnings("rawtypes")
	private HashMap<Class, Array<TutorialDescriptor>> byScreenMap = new HashMap<Class, Array<TutorialDescriptor>>();
    
    /** needed for save shown state */
    private Preferences prefs = ((PlayerProxy)facade.retrieveProxy("PlayerProxy")).prefs;
	/**
	 * Field initializers run after super(NAME) and before this body, so prefs is already set when
	 * each registerTutorial call loads a descriptor's saved state.
	 */
	public TutorialProxy(){
		super( NAME);
		
  		// Registration order within a screen is the display order; for HomeScreen, home_1 is
  		// offered before home_2 and so on.
  		registerTutorial(new TutorialDescriptor(HomeScreen.class, "home_1", Home1Tutorial.class));
		registerTutorial(new TutorialDescriptor(HomeScreen.class, "home_2", Home2Tutorial.class));
		registerTutorial(new TutorialDescriptor(HomeScreen.class, "home_3", Home3Tutorial.class));
		registerTutorial(new TutorialDescriptor(HomeScreen.class, "home_4", Home4Tutorial.class));
		registerTutorial(new TutorialDescriptor(HomeScreen.class, "home_5", Home5Tutorial.class));

		registerTutorial(new TutorialDescriptor(StoryScreen.class, "story_1", Story1Tutorial.class));
		registerTutorial(new TutorialDescriptor(StoryScreen.class, "story_2", Story2Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(MapScreen.class, "map_1", Map1Tutorial.class));
		registerTutorial(new TutorialDescriptor(MapScreen.class, "map_2", Map2Tutorial.class));
		registerTutorial(new TutorialDescriptor(MapScreen.class, "map_3", Map3Tutorial.class));
		registerTutorial(new TutorialDescriptor(MapScreen.class, "map_4", Map4Tutorial.class));
		registerTutorial(new TutorialDescriptor(MapScreen.class, "map_5", Map5Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(BattleInfoScreen.class, "battle_info_1", BattleInfo1Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleInfoScreen.class, "battle_info_2", BattleInfo2Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleInfoScreen.class, "battle_info_3", BattleInfo3Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleInfoScreen.class, "battle_info_4", BattleInfo4Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleInfoScreen.class, "battle_info_5", BattleInfo5Tutorial.class));
		
		// Sub-steps are registered between their neighbours, so quest_battle_3_1 and
		// quest_battle_3_2 come after quest_battle_3 and before quest_battle_4.
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_1", QuestBattle1Tutorial.class));
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_2", QuestBattle2Tutorial.class));
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_3", QuestBattle3Tutorial.class));
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_3_1", QuestBattle31Tutorial.class));
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_3_2", QuestBattle32Tutorial.class));
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_4", QuestBattle4Tutorial.class));
		registerTutorial(new TutorialDescriptor(QuestBattleScreen.class, "quest_battle_5", QuestBattle5Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(PlayerSquadScreen.class, "squad_1", Squad1Tutorial.class));
		registerTutorial(new TutorialDescriptor(PlayerSquadScreen.class, "squad_1_1", Squad11Tutorial.class));
		registerTutorial(new TutorialDescriptor(PlayerSquadScreen.class, "squad_2", Squad2Tutorial.class));
		registerTutorial(new TutorialDescriptor(PlayerSquadScreen.class, "squad_3", Squad3Tutorial.class));
		registerTutorial(new TutorialDescriptor(PlayerSquadScreen.class, "squad_x", SquadXTutorial.class));
		
		registerTutorial(new TutorialDescriptor(InventoryScreen.class, "inventory_1", Inventory1Tutorial.class));
		registerTutorial(new TutorialDescriptor(InventoryScreen.class, "inventory_2", Inventory2Tutorial.class));
		registerTutorial(new TutorialDescriptor(InventoryScreen.class, "inventory_3", Inventory3Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(PlayerPetsScreen.class, "player_pets_1", PlayerPets1Tutorial.class));
		registerTutorial(new TutorialDescriptor(PlayerPetsScreen.class, "player_pets_2", PlayerPets2Tutorial.class));
		registerTutorial(new TutorialDescriptor(PlayerPetsScreen.class, "player_pets_3", PlayerPets3Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(PetInfoScreen.class, "pet_info_1", PetInfo1Tutorial.class));
		registerTutorial(new TutorialDescriptor(PetInfoScreen.class, "pet_info_2", PetInfo2Tutorial.class));
		registerTutorial(new TutorialDescriptor(PetInfoScreen.class, "pet_info_3", PetInfo3Tutorial.class));
		registerTutorial(new TutorialDescriptor(PetInfoScreen.class, "pet_info_4", PetInfo4Tutorial.class));
		registerTutorial(new TutorialDescriptor(PetInfoScreen.class, "pet_info_5", PetInfo5Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(RunesEditScreen.class, "rune_edit_1", RuneEdit1Tutorial.class));
		registerTutorial(new TutorialDescriptor(RunesEditScreen.class, "rune_edit_2", RuneEdit2Tutorial.class));
		registerTutorial(new TutorialDescriptor(RunesEditScreen.class, "rune_edit_3", RuneEdit3Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(BattleArenaScreen.class, "battle_arena_1", BattleArena1Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleArenaScreen.class, "battle_arena_2", BattleArena2Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleArenaScreen.class, "battle_arena_3", BattleArena3Tutorial.class));
		registerTutorial(new TutorialDescriptor(BattleArenaScreen.class, "battle_arena_4", BattleArena4Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(PvpMakerScreen.class, "pvp_maker_1", PvpMaker1Tutorial.class));
		registerTutorial(new TutorialDescriptor(PvpMakerScreen.class, "pvp_maker_2", PvpMaker2Tutorial.class));
		registerTutorial(new TutorialDescriptor(PvpMakerScreen.class, "pvp_maker_3", PvpMaker3Tutorial.class));
		registerTutorial(new TutorialDescriptor(PvpMakerScreen.class, "pvp_maker_4", PvpMaker4Tutorial.class));
		registerTutorial(new TutorialDescriptor(PvpMakerScreen.class, "pvp_maker_5", PvpMaker5Tutorial.class));
		registerTutorial(new TutorialDescriptor(PvpMakerScreen.class, "pvp_maker_6", PvpMaker6Tutorial.class));

		registerTutorial(new TutorialDescriptor(TrainingInfoScreen.class, "training_1", Training1Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrainingInfoScreen.class, "training_2", Training2Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrainingInfoScreen.class, "training_3", Training3Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrainingInfoScreen.class, "training_4", Training4Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrainingInfoScreen.class, "training_5", Training5Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrainingInfoScreen.class, "training_6", Training6Tutorial.class));
		
		registerTutorial(new TutorialDescriptor(DungeonScreen.class, "dungeon_info_1", Dungeon1Tutoreal.class));
		registerTutorial(new TutorialDescriptor(DungeonScreen.class, "dungeon_info_2", Dungeon2Tutoreal.class));
		registerTutorial(new TutorialDescriptor(DungeonScreen.class, "dungeon_info_3", Dungeon3Tutoreal.class));
		registerTutorial(new TutorialDescriptor(DungeonScreen.class, "dungeon_info_4", Dungeon4Tutoreal.class));
		
		registerTutorial(new TutorialDescriptor(TrialTowerScreen.class, "trial_1", Trial1Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrialTowerScreen.class, "trial_2", Trial2Tutorial.class));
		registerTutorial(new TutorialDescriptor(TrialTowerScreen.class, "trial_3", Trial3Tutorial.class));
	}

	/** Check, have screen any tutorial what not yet show */
	public boolean hasTutorials(Screen screen){
		// Lookup uses the exact runtime class, so a subclass of a registered screen finds no
		// tutorials.
		Class<? extends Screen> clss = screen.getClass();
		if( !byScreenMap.containsKey( clss)){
			return false;
		}
		Array<TutorialDescriptor> array = byScreenMap.get( clss);
		for ( int i = 0; i < array.size; i++) {
			// A tutorial is pending only while its shown flag is false and its own needShow
			// condition also holds; either one alone is not enough.
			if( !array.get(i).shown && array.get(i).needShow() ){
				return true;
			}
		}
		return false;
	}

	/** Check, need show one tutorial or not */
	public boolean needShow( Screen screen, String id){
		Class<? extends Screen> clss = screen.getClass();
		// The key is rebuilt from the screen's runtime class and the id, so an id registered under
		// another screen class is not found and the answer is false.
		if( !map.containsKey( TutorialDescriptor.key( clss, id))){
			return false;
		}
		TutorialDescriptor tutorial = map.get( TutorialDescriptor.key( clss, id));
		return !tutorial.shown && tutorial.needShow();
	}

	/**
	 * Show first not shown tutorial for give screen.
	 * If not have not shown tutorials - do nothing.
	 */
	public void showNextTutorial( Screen screen, Stage stage){
		// Same exact-class lookup as hasTutorials; an unregistered screen class returns without
		// showing anything.
		Class<? extends Screen> clss = screen.getClass();
		if( !byScreenMap.containsKey( clss)){
			return;
		}
		Array<TutorialDescriptor> array = byScreenMap.get( clss);
		TutorialDescriptor tutorial = null;
		// Scans in registration order and stops at the first pending entry. Example: with home_1
		// shown and home_2 pending, the loop breaks on home_2. If nothing is pending, the variable
		// is left holding the last entry, and showTutorial's own check then skips it.
		for ( int i = 0; i < array.size; i++) {
			tutorial = array.get(i);
			if( !tutorial.shown && tutorial.needShow() ){
				break;
			}
		}
		// Delegates by id so the dialog is built and checked in a single place.
		if( tutorial != null ){
			showTutorial( screen, tutorial.id, stage);
		}
	}
	
	/**
	 * Construct and show {@link BaseTutorialDialog} for tutorial, if it not yet shown
	 */
	public void showTutorial( Screen screen, String id, Stage stage){
		// Unknown screen/id pairs are ignored silently rather than reported.
		Class<? extends Screen> clss = screen.getClass();
		if( !map.containsKey( TutorialDescriptor.key( clss, id))){
			return;
		}
		TutorialDescriptor tutorial = map.get( TutorialDescriptor.key( clss, id));
		// Re-checks the pending condition, so a call for a shown tutorial does nothing. Showing
		// the dialog does not set the shown flag; that happens only through markShown.
		if( !tutorial.shown && tutorial.needShow() ){
			try{
				// getConstructor finds only a public constructor taking exactly one
				// TutorialDescriptor; a dialog class without one lands in the catch below.
				@SuppressWarnings("rawtypes")
				Constructor c = tutorial.dialogClass.getConstructor( TutorialDescriptor.class);
				// The same descriptor instance is passed in, so the dialog can hand it back to
				// markShown(TutorialDescriptor).
				BaseTutorialDialog dialog = (BaseTutorialDialog) c.newInstance( tutorial);
				dialog.show( screen, stage);
			}catch( Exception e){
				// Any reflection or show failure is logged and swallowed; the flag is left
				// unchanged, so a later call will try again.
				Trace.error( this, "Can't construct dialog: " + tutorial.dialogClass.getSimpleName() );
				e.printStackTrace();
			}
		}
	}
	
	/** Mark given tutorial as shown */
	public void markShown( TutorialDescriptor tutorial){
		// The flag is set first and then written through the descriptor's save method, so the
		// stored state matches the in-memory state.
		tutorial.shown = true; tutorial.save( prefs);
	}
	
	/** Mark all tutorial for given screen as shown */
	@SuppressWarnings("rawtypes")
	public void markShown( Class screen){
		// Lookup is by exact class, as in hasTutorials; a class with no registered tutorials is a
		// no-op.
		if( !byScreenMap.containsKey( screen)){
			return;
		}
		Array<TutorialDescriptor> array = byScreenMap.get( screen);
		// Each entry goes through markShown(TutorialDescriptor), so every one is saved, including
		// entries that were already shown.
		for ( TutorialDescriptor tutorialDescriptor : array) {
			markShown( tutorialDescriptor);
		}
	}
	
	/** Mark all tutorial as shown */
	public void markShown(){
		// Walks the whole registry, not per screen, so every tutorial of every screen is affected.
		@SuppressWarnings("rawtypes")
		Collection<TutorialDescriptor> collection = map.values();
		for (TutorialDescriptor tutorialDescriptor : collection) {
			// Each descriptor is saved individually right after its flag changes.
			tutorialDescriptor.shown = true; tutorialDescriptor.save( prefs);
		}
	}
	
	/** Reset all tutorials */
	public void reset(){
		// Clears every flag and saves each descriptor, so all tutorials whose needShow condition
		// holds become pending again.
		@SuppressWarnings("rawtypes")
		Collection<TutorialDescriptor> collection = map.values();
		for (TutorialDescriptor tutorialDescriptor : collection) {
			// Setting shown to false alone does not force a display; needShow must still hold.
			tutorialDescriptor.shown = false; tutorialDescriptor.save( prefs);
		}
	}
	
	/** Reset tutorial for given screen */
	@SuppressWarnings("rawtypes")
	public void reset( Class screen){
		// Scans the whole registry and matches on the descriptor's screen field instead of using
		// byScreenMap; it affects the same entries that byScreenMap groups under that class.
		@SuppressWarnings("rawtypes")
		Collection<TutorialDescriptor> collection = map.values();
		for (TutorialDescriptor tutorialDescriptor : collection) {
			// equals on the stored class means only descriptors registered for exactly this class
			// are reset.
			if( tutorialDescriptor.screen.equals( screen)){
				tutorialDescriptor.shown = false; tutorialDescriptor.save( prefs);	
			}
		}
	}
	
	/**
	 * Called only from the constructor; it loads each descriptor's saved state and indexes it in
	 * both maps.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void registerTutorial( TutorialDescriptor tutorial){
		// A duplicate key throws before anything is loaded or stored, so the first registration
		// stays intact and the constructor fails.
		if( map.containsKey( tutorial.key)){
			throw new IllegalArgumentException( "TutorialProxy::registerTutorial() tutorial entry duplication: " + tutorial.key);
		}
		// Loading happens before the descriptor becomes visible through either map, so queries
		// never see a descriptor without its saved state.
		tutorial.load( prefs);
		map.put( tutorial.key, tutorial);
		// The per-screen Array is created lazily on the first tutorial for that class, so every
		// Array in byScreenMap holds at least one entry.
		if( !byScreenMap.containsKey( tutorial.screen) ){
			byScreenMap.put( tutorial.screen, new Array<TutorialDescriptor>());
		}
		// Appending keeps registration order, which showNextTutorial relies on to pick the
		// earliest pending tutorial.
		byScreenMap.get( tutorial.screen).add( tutorial);
	}
}
