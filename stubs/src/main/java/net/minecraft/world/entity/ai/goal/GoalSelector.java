// Stand-in for the host's API (Minecraft/NeoForge): GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Goals with their priorities (lower runs first), run each server tick: running goals that cannot
 * continue stop; a goal that can be used starts when no running goal of the same or a better
 * priority holds one of its flags (worse ones holding them are stopped); then the running goals tick.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::priority));
    }

    public void tick() {
        for (WrappedGoal g : goals) {
            if (g.running && !g.goal.canContinueToUse()) g.stop();
        }
        for (WrappedGoal g : goals) {
            if (g.running) continue;
            List<WrappedGoal> holders = goals.stream().filter(o -> o.running && !Collections.disjoint(o.goal.getFlags(), g.goal.getFlags())).toList();
            if (holders.stream().anyMatch(o -> o.priority <= g.priority) || !g.goal.canUse()) continue;
            holders.forEach(WrappedGoal::stop);
            g.running = true;
            g.goal.start();
        }
        for (WrappedGoal g : goals) {
            if (g.running) g.goal.tick();
        }
    }

    public static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        public int priority() {
            return priority;
        }

        private void stop() {
            running = false;
            goal.stop();
        }
    }
}
