/*
 * Tracks the player's trial run on the client: the trial descriptor, the chosen squad of player
 * pets, the current part and the reset cost, all refreshed from server responses through update.
 * onRegister caches the player, pets and API proxies, so every request method needs the proxy to
 * be registered first; onRemove drops those references. Most success handlers call update, which
 * broadcasts EV_UPDATE, and may then send a further event. attack instead registers a new
 * BattleProxy and switches to the battle arena screen, and win or lose is reported back later.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.trial.TrialDescriptor;

import com.drataro.mvc.patterns.proxy.Proxy;

//-----------------------------------------------------------------------

public class TrialProxy extends Proxy
{
//-----------------------------------------------------------------------
	
	public final static String NAME = "TrialProxy";
	public static final String EV_UPDATE = NAME + "Update";
	public static final String EV_START = NAME + "Start";
	public static final String EV_WIN = NAME + "Win";
	public static final String EV_LOSE = NAME + "Lose";
	
	private PlayerProxy playerProxy;
	private PlayerPetsProxy petsProxy;
	private ApiProxy apiProxy;
	
	/**
	 * The locally chosen squad. update fills it from the server only while it is empty.
	 */
	private PetSquad<PetInfoPlayer> squad = new PetSquad<PetInfoPlayer>();
	private TrialDescriptor trial;
	/**
	 * Starts at part 1 until a response carries a part value.
	 */
	private int part = 1;
	private int resetCount = 0;
    private int resetCost = 0;
	private boolean started = false;

//-----------------------------------------------------------------------
//	PUBLIC 
//-----------------------------------------------------------------------
	
	public TrialProxy()
	{
		super(NAME);
	}

	public TrialDescriptor getTrial()
	{
		return trial;
	}
	
	public PetSquad<PetInfoPlayer> getSquad()
	{
		return squad;
	}
	
	public boolean isStarted()
	{
		return started;
	}
	
	public int getPart()
	{
		return part;
	}

    public int getResetCost()
    {
        return resetCost;
    }

	public void info()
	{
		apiProxy.trialInfo(new ApiProxy.ResponseListener()
        {
            @Override
            public void success(JsonValue root)
            {
                update(root);
            }
        }, playerProxy.id);
	}
	
	public void start()
	{
	    // An empty squad is never sent; start returns without making a request.
	    if (squad.getSize() == 0) return;
	    
        apiProxy.trialStart(new ApiProxy.ResponseListener()
        {
            @Override
            public void success(JsonValue root)
            {
                update(root);
                // Sent after update so that listeners read the refreshed state.
                sendNotification(EV_START);
            }
        }, playerProxy.id, squad.asArray());
	}
	
	public void reset()
	{
	    apiProxy.trialReset(new ApiProxy.ResponseListener()
        {
            @Override
            public void success(JsonValue root)
            {
                // The squad is cleared before update so that the server's stored squad, if there
                // is one, can refill it.
                squad.clear();
                update(root);
            }
            
            public void fail(JsonValue root)
            {
                super.fail(root);
                int code = root.getInt("code");
                if (ApiProxy.Codes.NO_CRYSTALS == code)      sendNotification("cmd_dlg_notify", "@s:fail_no_crystals");
            }
        }, playerProxy.id);
	}
	
	public void attack()
    {
        apiProxy.trialAttack(new ApiProxy.ResponseListener()
        {
            @Override
            public void success(JsonValue root)
            {
                // The battle is built from the squad as it is now, not from the server's squad
                // string.
                BattleInfo info = BattleInfo.createTrial(squad, root.get("battle"));
                BattleProxy battleProxy = new BattleProxy(info, info.getEnemies());
                // The battle data is handed over through the facade by registering a new
                // BattleProxy, and then the arena screen is requested.
                facade.registerProxy(battleProxy);
                sendNotification("cmd_screen_battle_arena");
            }
        }, playerProxy.id);
    }
	
	public void win(BattleInfo info)
    {
        apiProxy.trialWin(new ApiProxy.ResponseListener()
        {
            @Override
            public void success(JsonValue root)
            {
                update(root);
                // Listeners receive the raw response along with the event.
                sendNotification(EV_WIN, root);
            }
        }, playerProxy.id, info.getBattleId());
    }
	
	public void lose(BattleInfo info)
    {
        apiProxy.trialLose(new ApiProxy.ResponseListener()
        {
            @Override
            public void success(JsonValue root)
            {
                update(root);
                sendNotification(EV_LOSE, root);
            }
        }, playerProxy.id, info.getBattleId());
    }
	
//-----------------------------------------------------------------------
//	PRIVATE
//-----------------------------------------------------------------------
	
	private void update(JsonValue root)
	{
		if (root == null) return;
		
		// A response without a trial node changes nothing and sends no EV_UPDATE.
		if (root.has("trial"))
		{
			JsonValue trial = root.get("trial");
			this.trial = new TrialDescriptor(trial);
			
			//выставляем состоавм - из полученных данных или из настроенного в игре
			if (squad.getSize() == 0)
			{
				// A JSON null squad, or a squad already chosen in the game, leaves the squad
				// untouched.
				if (trial.has("squad") && !trial.get("squad").isNull())
				{
					parseSquad(trial.getString("squad"));
				}
			}
			
			// Each key falls back to the current value, so fields absent from the response keep
			// their previous state.
			started = trial.getBoolean("started", started);
			part = trial.getInt("part", part);
			resetCount = trial.getInt("reset_counts", resetCount);
			resetCost = trial.getInt("reset_cost", resetCost);
			
			sendNotification(EV_UPDATE);
		}
	}
	
	private void parseSquad(String squadStr)
	{
		// Expects comma-separated integer ids; for example, "12,7,30" gives three lookups. A piece
		// that is not an integer makes parseInt throw, and ids the pets proxy does not know are
		// skipped.
		String[] petsIds = squadStr.split(",");
		for (String petId : petsIds)
		{
			int id = Integer.parseInt(petId);
			
			PetInfoPlayer pet = petsProxy.getPet(id);
			if (pet != null)
			{
				// Pets are appended, and the caller only reaches this point with an empty squad.
				squad.add(pet);
			}
		}
	}

//-----------------------------------------------------------------------
//	INTERNAL 
//-----------------------------------------------------------------------

	@Override
	public void onRegister()
	{
		super.onRegister();
		
		playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
		petsProxy = (PlayerPetsProxy)facade.retrieveProxy("PlayerPetsProxy");
		apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
	}
	
	@Override
	public void onRemove()
	{
		super.onRemove();
		playerProxy = null;
		petsProxy = null;
		apiProxy = null;
	}
	
//-----------------------------------------------------------------------
}//class
//-----------------------------------------------------------------------
