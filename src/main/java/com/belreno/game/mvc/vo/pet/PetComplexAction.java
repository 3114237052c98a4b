/*
 * Plays a timed script of rotations, moves and delayed callbacks on one PetModel. Entries are
 * queued through the add and wait methods, each with a start time in milliseconds measured from
 * start. update advances a shared clock by the frame delta and passes it to every entry. Once all
 * entries report done, the list is cleared and the action deactivates. The expected order is:
 * build the script, call start, then call update every frame.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.Array;

public class PetComplexAction {
    /**
     * Base entry: call ignores clock values before the start time and marks the entry done on the
     * first call at or after it.
     */
    private static abstract class Entry {
        protected PetModel pet;
        protected long time;
        protected boolean done = false;

        public Entry(PetModel actor, long time) {
            pet = actor;
            this.time = time;
        }

        public boolean isDone() {
            return done;
        }

        public void call(float time) {
            if (done) return;
            if (time < this.time) return;
            done = true;
        }
    }

    private static class RotationEntry extends Entry {
        private float startAngle, angle;
        private int duration;

        public RotationEntry(PetModel actor, int time, float angleDeg, int duration) {
            super(actor, time);
            // Start angle and position are captured when an entry is queued, not when it begins,
            // so chained entries interpolate from the pet's state at queue time.
            startAngle = normalizeAngle(actor.rotation);
            angle = normalizeAngle(angleDeg);
            this.duration = duration;
        }

        @Override
        public void call(float time) {
            if (done) return;
            if (time < this.time) return;

            // Linear progress: with a start of 200, a duration of 400 and the clock at 300, factor
            // is 0.25, so the pet is a quarter of the way to its target.
            float factor = Math.min(1, (time - this.time) / duration);
            pet.rotateTo(startAngle + (angle - startAngle) * factor);

            if (time >= this.time + duration) done = true;
        }

        /**
         * Maps angles into (-180, 180], so 270 becomes -90. Interpolation runs between the
         * normalized values, so turning from 170 to -170 passes through 0.
         */
        private float normalizeAngle(float angle) {
            while (angle > 180) angle -= 360;
            while (angle <= -180) angle += 360;
            return angle;
        }
    }

    private static class MoveEntry extends Entry {
        private float startX, startY, x, y;
        private boolean moving = false;
        private int duration;

        public MoveEntry(PetModel actor, int time, float x, float y, int duration) {
            super(actor, time);
            startX = actor.x;
            startY = actor.y;
            this.x = x;
            this.y = y;
            this.duration = duration;
        }

        @Override
        public void call(float time) {
            if (done) return;
            if (time < this.time) return;

            float factor = Math.min(1, (time - this.time) / duration);
            pet.moveTo(startX + (x - startX) * factor, startY + (y - startY) * factor);

            // The walk animation starts once 5% of the move has passed, and only once per entry;
            // the idle animation is set when the move completes.
            if (factor > 0.05 && !moving) {
                moving = true;
                PetType.ePetAnimation next = PetType.ePetAnimation.walk;
                pet.setAnimation(next.name(), true, null);
            }

            if (time >= this.time + duration) done = true;
            if (done) pet.setAnimation(PetType.ePetAnimation.idle.name(), true, null);
        }
    }

    private static class WaitEntry extends Entry {
        private Runnable action;

        /**
         * The stored time is already time plus duration, so the callback fires when the clock
         * reaches that sum. It runs at most once, because action is cleared afterwards.
         */
        public WaitEntry(long time, Runnable action) {
            super(null, time);
            this.action = action;
        }

        @Override
        public void call(float time) {
            if (done) return;
            if (time < this.time) return;

            done = true;
            if (action != null) {
                action.run();
                action = null;
            }
        }
    }

    private Array<Entry> actions = new Array<Entry>();
    private boolean active = false;
    private float currTimeMs;
    private PetModel pet;

    public PetComplexAction(PetModel pet) {
        this.pet = pet;
    }

    public boolean isActive() {
        return active;
    }

    public PetComplexAction reset() {
        actions.clear();
        active = false;
        return this;
    }

    /**
     * Resets the clock to 0; every entry time is an offset from this call.
     */
    public void start() {
        currTimeMs = 0;
        active = true;
    }

    public void update(float deltatime) {
        if (!active) return;

        // deltatime is in seconds and is converted to milliseconds to match the entry times.
        currTimeMs += deltatime * 1000;

        boolean allDone = true;
        // Every entry is called each frame, so entries overlap in time rather than running one
        // after another.
        for (int i = actions.size - 1; i >= 0; --i) {
            Entry action = actions.get(i);
            action.call(currTimeMs);
            allDone &= action.isDone();
        }

        // reset also clears active, so isActive becomes false on the frame the last entry
        // finishes.
        if (allDone) {
            reset();
        }
    }

    public PetComplexAction addRotation(int time, float angleDeg, int durationMs) {
        actions.add(new RotationEntry(pet, time, angleDeg, Math.abs(durationMs)));
        return this;
    }

    public PetComplexAction addMove(int time, float x, float y, int durationMs) {
        actions.add(new MoveEntry(pet, time, x, y, Math.abs(durationMs)));
        return this;
    }

    /**
     * time and durationMs simply add: wait(100, 400, r) runs r at 500 ms.
     */
    public PetComplexAction wait(int time, int durationMs, Runnable action) {
        actions.add(new WaitEntry(time + durationMs, action));
        return this;
    }

    public PetComplexAction wait(int time, int durationMs) {
        return wait(time, durationMs, null);
    }
}
