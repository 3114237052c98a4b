/*
 * Maps effect names used in config to effect classes and builds effect instances from JSON.
 * getInstance creates the single instance lazily, and its constructor registers every name
 * constant against its class. create looks the name up and calls that class's JsonValue
 * constructor through reflection. If anything in that step throws, it logs the config and returns
 * a Default effect instead.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.drataro.utils.Trace;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class SkillEffects {
    
    public static final String BLESS = "bless";
    public static final String BUBBLE = "bubble";
    public static final String CURSE = "curse";
    public static final String DISPEL = "dispel";
    public static final String DMG = "dmg";
    public static final String DRAIN = "drain";
    public static final String FREEDOM = "freedom";
    public static final String HEAL = "heal";
    public static final String INSPIRE = "inspire";
    public static final String REFLECT = "reflect";
    public static final String RESURRECT = "resurrect";
    public static final String ROLE = "role";
    public static final String SILENCE = "silence";
    public static final String SLEEP = "sleep";
    public static final String STUN = "stun";
    public static final String VAMP = "vamp";
    public static final String STRATEGY = "strategy";
    
    private static SkillEffects instance;
    
    /**
     * Keyed by the name constants above; registering the same name again would replace the earlier
     * class.
     */
    private HashMap<String, Class> map = new HashMap<String, Class>(16);

    private SkillEffects() {
        registerEffect(BLESS, Bless.class);
        registerEffect(BUBBLE, Bubble.class);
        registerEffect(CURSE, Curse.class);
        registerEffect(DISPEL, Dispel.class);
        registerEffect(DMG, Dmg.class);
        registerEffect(DRAIN, Drain.class);
        registerEffect(FREEDOM, Freedom.class);
        registerEffect(HEAL, Heal.class);
        registerEffect(INSPIRE, Inspire.class);
        registerEffect(REFLECT, Reflect.class);
        registerEffect(RESURRECT, Resurrect.class);
        registerEffect(ROLE, Role.class);
        registerEffect(SILENCE, Silence.class);
        registerEffect(SLEEP, Sleep.class);
        registerEffect(STRATEGY, Strategy.class);
        registerEffect(STUN, Stun.class);
        registerEffect(VAMP, Vamp.class);
    }
    
    public static SkillEffects getInstance() {
        // Built on the first call and reused afterwards, so every caller shares one registry.
        return instance == null ? (instance = new SkillEffects()) : instance;
    }
    
    public AbstractSkillEffect create(String effect, JsonValue config) {
        
        // An unknown name yields null here; the next line then throws inside the try, so that case
        // also ends in the Default fallback.
        Class clazz = map.get(effect);
        
        try {
            // Each registered class needs a public constructor taking only a JsonValue, since
            // getConstructor finds public constructors only.
            Constructor constructor = clazz.getConstructor(JsonValue.class);
            return (AbstractSkillEffect) constructor.newInstance(config);
        } catch (Exception e) {
            Trace.error(this, "create() " + config);
            e.printStackTrace();
            return new Default();
        }
    }

    private <T extends AbstractSkillEffect> void registerEffect(String effect, Class<T> clazz) {
        map.put(effect, clazz);
    }
}
