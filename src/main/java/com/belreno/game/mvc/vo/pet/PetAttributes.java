/*
 * Holds a pet's combat stats and status flags. The PetInfo constructor, set and add all end in
 * validate, which clamps each value into its allowed range. add stacks modifiers: numbers are
 * summed and flags combined with OR, so a flag set by any source stays set.
 */
package com.belreno.game.mvc.vo.pet;

import com.belreno.game.BelreNoConfig;

public class PetAttributes {
    public int hp = 0;
    public int ap = 0;
    public int might = 0;
    public int dur = 0;
    public float speed = 0;
    public float crit = 0;
    public float pDef = 0;
    public float mDef = 0;
    public float pVul = 0;
    public float mVul = 0;
    public float reflect = 0;
    public boolean bubble = false;
    public boolean silent = false;
    public boolean sleep = false;
    public boolean stun = false;
    public boolean freedom = false;

    public PetAttributes() {
    }

    /**
     * pVul and mVul keep their initial 0, while ap, reflect and the flags start cleared.
     */
    public PetAttributes(PetInfo petInfo) {
        hp = petInfo.getHp();
        ap = 0;
        dur = petInfo.getDurability();
        might = petInfo.getMight();
        dur = petInfo.getDurability();
        speed = petInfo.getSpeed();
        crit = petInfo.getCritical();
        pDef = petInfo.getPDef();
        mDef = petInfo.getMDef();
        reflect = 0;
        bubble = false;
        silent = false;
        sleep = false;
        stun = false;
        freedom = false;

        validate();
    }

    public void set(PetAttributes attr) {
        hp = attr.hp;
        ap = attr.ap;
        dur = attr.dur;
        might = attr.might;
        dur = attr.dur;
        speed = attr.speed;
        crit = attr.crit;
        pDef = attr.pDef;
        mDef = attr.mDef;
        pVul = attr.pVul;
        mVul = attr.mVul;
        reflect = attr.reflect;
        bubble = attr.bubble;
        silent = attr.silent;
        sleep = attr.sleep;
        stun = attr.stun;
        freedom = attr.freedom;

        validate();
    }

    /**
     * Clamping happens after the sum, so a negative modifier can push a stat down to its floor.
     * For example, dur 100 plus -150 gives 0, and hp then falls to 0 as well.
     */
    public void add(PetAttributes attr) {
        hp += attr.hp;
        ap += attr.ap;
        might += attr.might;
        dur += attr.dur;
        speed += attr.speed;
        crit += attr.crit;
        pDef += attr.pDef;
        mDef += attr.mDef;
        pVul += attr.pVul;
        mVul += attr.mVul;
        reflect += attr.reflect;
        bubble |= attr.bubble;
        silent |= attr.silent;
        sleep |= attr.sleep;
        stun |= attr.stun;
        freedom |= attr.freedom;

        validate();
    }

    public void validate() {
        dur = Math.max(0, dur);
        might = Math.max(0, might);
        // speed stays between BelreNoConfig.PET_SPEED_MIN and 2, crit between 0 and 0.5, and both
        // defences between 0 and 1.
        speed = Math.min(Math.max(BelreNoConfig.PET_SPEED_MIN, speed), 2f);
        crit = Math.min(Math.max(0f, crit), 0.5f);
        pDef = Math.min(Math.max(0f, pDef), 1f);
        mDef = Math.min(Math.max(0f, mDef), 1f);
        pVul = Math.max(0f, pVul);
        mVul = Math.max(0f, mVul);
        reflect = Math.max(0f, reflect);

        // hp is clamped after dur so that it never exceeds the corrected durability: hp 120 with
        // dur 100 becomes 100.
        hp = Math.min(Math.max(0, hp), dur);
        ap = Math.max(0, ap);
    }
}
