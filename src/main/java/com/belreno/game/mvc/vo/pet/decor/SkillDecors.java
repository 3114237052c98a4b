/*
 * Builds skill decors by name through a lazily created single instance. The constructor maps each
 * name constant to its decor class, and create looks up the class for a name and calls its public
 * constructor that takes a JsonValue. Any failure, including an unregistered name (a null class
 * then throws when its constructor is looked up) or a constructor that throws, is logged with the
 * data and turned into a null result, so callers must check for null.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.utils.JsonValue;
import com.drataro.utils.Trace;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class SkillDecors {

   /**
    * These strings are the keys create accepts; a name missing from the constructor's
    * registrations makes create return null.
    */
   public static final String ARROW = "arrow";
   public static final String AURA = "aura";
   public static final String BOMB = "bomb";
   public static final String BULLET = "bullet";
   public static final String FILL = "fill";
   public static final String SIZE = "size";
   public static final String LIGHTNING = "lightning";
   public static final String SHIELD = "shield";
   public static final String HEAL = "heal";
   public static final String BLESS = "bless";
   public static final String FIREBALL = "fireball";
   public static final String STARS = "stars";
   public static final String VORTEX = "vortex";
   public static final String SHAKE = "shake";
   public static final String MIST = "mist";
   public static final String COCOON = "cocoon";

   private static SkillDecors instance;

   private HashMap<String, Class> map;

   private SkillDecors() {
      map = new HashMap<String, Class>(16);
      registerEffect(FILL, Fill.class);
      registerEffect(AURA, Aura.class);
      registerEffect(ARROW, Arrow.class);
      registerEffect(BULLET, Bullet.class);
      registerEffect(BOMB, Bomb.class);
      registerEffect(SIZE, Size.class);
      registerEffect(LIGHTNING, Lightning.class);
      registerEffect(SHIELD, Shield.class);
      registerEffect(HEAL, Heal.class);
      registerEffect(FIREBALL, Fireball.class);
      registerEffect(STARS, Stars.class);
      registerEffect(VORTEX, Vortex.class);
      registerEffect(SHAKE, Shake.class);
      registerEffect(BLESS, Bless.class);
      registerEffect(MIST, Mist.class);
      registerEffect(COCOON, Cocoon.class);
   }
   /**
    * The type bound keeps the registrations to AbstractSkillDecor subclasses; registering the same
    * name twice keeps the later class.
    */
   private <T extends AbstractSkillDecor>void registerEffect(String name, Class<T> type) {
      map.put(name, type);
   }

   @SuppressWarnings("unchecked")
   public AbstractSkillDecor create(String name, JsonValue data) {
      Class type = map.get(name);
      try {
         // getConstructor finds only public constructors, so each registered class needs a public
         // (JsonValue) constructor; the protected copy constructors are not used here.
         Constructor constr = type.getConstructor(JsonValue.class);
         return (AbstractSkillDecor)constr.newInstance(data);
      } catch (Exception e) {
         Trace.error(this, "create() " + data);
         return null;
      }
   }

   public static SkillDecors getInstance() {
      // The instance is created on the first call and reused after that.
      if(instance==null) {
         instance = new SkillDecors();
      }
      return instance;
   }
}
