/*
 * Holds a squad of up to three enemy pets for training fights and keeps, per slot, each pet's
 * type, stars and level in platform Preferences. The settings array has three TrainingPet slots,
 * and each slot's index matches a squad position. Before any rebuild, cacheSettings copies stars
 * and level from the squad into the slots; applySetting copies them back onto each new pet.
 * onRegister loads the saved slots or falls back to a random squad, and onRemove caches and saves
 * them. Every rebuild creates new PetInfoEnemy objects with fresh unique ids.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.vo.pet.PetFactory;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoEnemy;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.utils.MathUtils;

import com.drataro.mvc.patterns.proxy.Proxy;

//-----------------------------------------------------------------------

public class TrainingProxy extends Proxy
{
//-----------------------------------------------------------------------

    public static final String NAME = "TrainingProxy";

    private PetFactory petFactory;
    private GameProxy gameProxy;
    
    private PetSquad<PetInfo> squad = new PetSquad<PetInfo>();
    /**
     * Exactly three slots, created in onRegister. Index i holds the settings for squad position i,
     * whether or not a pet is in that position.
     */
    private Array<TrainingPet> settings = new Array<TrainingPet>();

//-----------------------------------------------------------------------
//  PUBLIC
//-----------------------------------------------------------------------

    public TrainingProxy()
    {
        super(NAME);
    }

    public PetSquad<PetInfo> getSquad()
    {
        return squad;
    }
    
    public void addPet(PetType descriptor)
    {
        // The new pet takes stars and level from the slot at the current squad size, which is the
        // position it will occupy.
        if (squad.getSize() < squad.getMaxSize())
        {
            PetInfoEnemy pet = new PetInfoEnemy(MathUtils.getUniqueInt(), descriptor);
            applySetting(pet, settings.get(squad.getSize()));
            squad.add(pet);
        }
    }
    
    public void removePet(PetInfo pet)
    {
        // Snapshots the current stars and level per slot, because the rebuild below drops and
        // recreates every pet.
        cacheSettings();
        
        Array<PetInfo> temp = new Array<PetInfo>();
        for(int i = 0; i < squad.getSize(); i++)
        {
            if (squad.get(i).pet_id != pet.pet_id)
            {
                temp.add(squad.get(i));
            }
        }
        squad.clear();
        for(int i = 0; i < temp.size; i++)
        {
            // Each kept pet is re-added by type only and takes stars and level from the slot it
            // lands in. Example: removing index 0 of three moves the index-1 type into slot 0,
            // where it gets slot 0's stars and level.
            addPet(temp.get(i).petType);
        }
        // Slots past the remaining pets are marked empty so that save removes their keys.
        for(int i = temp.size; i < 3; i++)
        {
            settings.get(i).exists = false;
        }
    }

    public void random()
    {
        // Keeps each slot's stars and level; only the types are redrawn from the factory.
        cacheSettings();
        
        Array<PetInfo> temp = new Array<PetInfo>();
        for(int i = 0; i < 3; i++)
        {
            PetInfoEnemy pet = new PetInfoEnemy(MathUtils.getUniqueInt(), petFactory.getRandom());
            applySetting(pet, settings.get(i));
            temp.add(pet);
        }
        
        squad.clear();
        for(int i = 0; i < 3; i++)
        {
            squad.add(temp.get(i));
        }
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
    
        gameProxy = (GameProxy)facade.retrieveProxy("GameProxy");
        petFactory = gameProxy.petFactory;

        //кеш настроек
        settings.clear();
        for(int i = 0; i < 3; i++)
        {
            settings.add(new TrainingPet(i));
        }

        //загружаем сохранения, и если всключает крашнемся
        try
        {
            // Any exception during load, or a load that yields no pets, falls back to three random
            // pets at 1 star and level 1.
            load();
            if (squad.getSize() == 0)
            {
                init();
            }
        }
        catch (Exception e)
        {
            init();
        }
    }

    @Override
    public void onRemove()
    {
        super.onRemove();
        
        try
        {
            // Slots are refreshed from the squad before saving. Any failure here is swallowed so
            // that removal still completes.
            cacheSettings();
            save();
        }
        catch (Exception e)
        {
        }
    }
    
    
//-----------------------------------------------------------------------
//  PRIVATE
//-----------------------------------------------------------------------

    private void applySetting(PetInfo pet, TrainingPet setting)
    {
        // The sync runs both ways: the type goes from the pet to the slot, and stars and level go
        // from the slot to the pet.
        setting.type = pet.pet_type_id;
        pet.stars = setting.stars;
        pet.level = setting.level;
        setting.exists = true;
    }
    
    private void cacheSettings()
    {
        for (int i = 0; i < squad.getSize(); i++)
        {
            settings.get(i).stars = squad.get(i).stars;
            settings.get(i).level = squad.get(i).level;
            settings.get(i).exists = true;
        }
        for (int i = squad.getSize(); i < 3; i++)
        {
            settings.get(i).exists = false;
        }
    }

    private void load()
    {
        squad.clear();
        // The Preferences file is named after this class's canonical name, which is the same name
        // save writes to.
        Preferences pr = Gdx.app.getPreferences(this.getClass().getCanonicalName());
        for(int i = 0; i < 3; i++)
        {
            TrainingPet setting = settings.get(i);
            setting.load(pr);
            if (setting.exists)
            {
                PetInfoEnemy pet = new PetInfoEnemy(MathUtils.getUniqueInt(), petFactory.getPetDescriptor(setting.type));
                pet.stars = setting.stars;
                pet.level = setting.level;
                squad.add(pet);
            }
            else
            {
                // Empty slots get a random type at 1 star and level 1 but stay marked as
                // non-existent. This gives addPet defaults for that position.
                setting.init(petFactory.getRandom().id, 1, 1);
            }
        }
    }

    private void save()
    {
        Preferences pr = Gdx.app.getPreferences(this.getClass().getCanonicalName());
        for(int i = 0; i < 3; i++)
        {
            settings.get(i).save(pr);
        }
        pr.flush();
    }
    
    private void init()
    {
        squad.clear();
        for(int i = 0; i < 3; i++)
        {
            PetType petType = petFactory.getRandom();

            TrainingPet tpet = settings.get(i);
            tpet.init(petType.id, 1, 1);
            tpet.exists = true;

            PetInfoEnemy pet = new PetInfoEnemy(MathUtils.getUniqueInt(), petType);
            pet.stars = tpet.stars;
            pet.level = tpet.level;
            squad.add(pet);
        }
    }

//-----------------------------------------------------------------------
//  INTERNAL CLASSES
//-----------------------------------------------------------------------

    private static class TrainingPet
    {
        private static final String NUM_TEMPLATE = "[num]";
        /**
         * Keys are built by replacing the placeholder with the slot number. For example, slot 2
         * gives train_pet_2_type, train_pet_2_stars and train_pet_2_level.
         */
        private static final String TYPE_TEMPLATE = "train_pet_" + NUM_TEMPLATE + "_type";
        private static final String STARS_TEMPLATE = "train_pet_" + NUM_TEMPLATE + "_stars";
        private static final String LEVEL_TEMPLATE = "train_pet_" + NUM_TEMPLATE + "_level";
    
        private int num;
        private int type;
        private int stars;
        private int level;
        private boolean exists = false;
        
        public TrainingPet(int num)
        {
            this.num = num;
        }
        
        public void init(int type, int stars, int level)
        {
             this.type = type;
             this.stars = stars;
             this.level = level;
        }
        
        public void load(Preferences pr)
        {
            String numStr = String.valueOf(num);
            // The presence of the type key alone decides whether the slot exists.
            exists = pr.contains(TYPE_TEMPLATE.replace(NUM_TEMPLATE, numStr));
            if (exists)
            {
                type = pr.getInteger(TYPE_TEMPLATE.replace(NUM_TEMPLATE, numStr));
                stars = pr.getInteger(STARS_TEMPLATE.replace(NUM_TEMPLATE, numStr));
                level = pr.getInteger(LEVEL_TEMPLATE.replace(NUM_TEMPLATE, numStr));
            }
        }
        
        public void save(Preferences pr)
        {
            String numStr = String.valueOf(num);
            if (exists)
            {
                pr.putInteger(TYPE_TEMPLATE.replace(NUM_TEMPLATE, numStr), type);
                pr.putInteger(STARS_TEMPLATE.replace(NUM_TEMPLATE, numStr), stars);
                pr.putInteger(LEVEL_TEMPLATE.replace(NUM_TEMPLATE, numStr), level);
            }
            else
            {
                // Removing only the type key is enough to mark the slot empty, because load checks
                // only that key; the stars and level keys stay in storage.
                pr.remove(TYPE_TEMPLATE.replace(NUM_TEMPLATE, numStr));
            }
        }
    }

//-----------------------------------------------------------------------
}//class
//-----------------------------------------------------------------------
