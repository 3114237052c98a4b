/*
 * Deals damage and heals the caster by a configured share of it. The "hp" setting is either a
 * percentage of the enemy's max hp, when it ends in "%", or a multiplier on the caster's might.
 * doApply applies defence, vulnerability and reflection, while calcProfit gives an estimate
 * without them.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Vamp extends AbstractSkillEffect {
    
    /**
     * Stays -1 unless hp is given with "%"; whether it is positive picks the damage mode in both
     * calcProfit and doApply.
     */
    private float hpPercent = -1;
    private float hp;
    private float percent;

    public Vamp(JsonValue config) {
        super(config, false, "aim");

        String _hp = config.getString("hp").trim();
        
        if (_hp.contains("%")) {
            hp = 0;
            hpPercent = Integer.parseInt(_hp.substring(0, _hp.indexOf("%"))) * 0.01f;
        } else {
            // For example "150" gives 1.5, so damage becomes the caster's might times 1.5 before
            // reduction.
            hp = Integer.parseInt(_hp) * 0.01f;
        }
        percent = config.getInt("percent") * 0.01f;
        repeatable = true;
    }

    @Override
    public float calcProfit(PetInstance caster, PetInstance enemy) {
        
        PetAttributes atrs = caster.getAttributes();
        
        float amount;
        float factor;
        if (hpPercent > 0) {
            amount = enemy.getMaxHp();
            factor = hpPercent;
        } else {
            amount = atrs.might;
            factor = hp;
        }
        // Example: might 100, hp 1.5 and percent 0.5 give 150 × 1.5 = 225.
        return (amount * factor * (1 + percent));
    }

    @Override
    public SkillResult doApply(PetInstance caster, PetInstance enemy) {
        
        PetAttributes ca = caster.getAttributes();
        PetAttributes ea = enemy.getAttributes();
        
        if (ea.bubble) {
            return null;
        }
        
        float def = isMagic? ea.mDef : ea.pDef;
        float vul = isMagic? ea.mVul : ea.pVul;
        
        // For def 0.3 and vul 0.1 the factor is 0.8; it is never below zero and only scales the
        // might-based mode.
        float reduction = Math.max(0, 1 - (def - vul));
        
        int dmg = (int) (hpPercent > 0? (enemy.getMaxHp() * hpPercent) : (reduction * (ca.might * hp)));
        
        // Example: dmg 100 and reflect 0.2 give rft 20; the enemy loses 80 and dmg becomes 80.
        // With percent 0.5 the caster changes by 40 − 20 = 20.
        if (ea.reflect > 0 && !ca.bubble) {
            int rft = (int) (dmg * ea.reflect);
            enemy.changeHp(rft - dmg, caster);
            dmg -= rft;
            caster.changeHp(((int) (dmg * percent)) - rft, enemy);
        } else {
            enemy.changeHp(-dmg, caster);
            caster.changeHp(((int) (dmg * percent)), enemy);
        }
        return new SkillResult(-dmg, false);
    }

    @Override
    public void modifyAttributes(PetInstance caster, PetInstance victim, PetAttributes attrs) {
    }

}
