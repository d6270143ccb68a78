// Stand-in for the host's API (Minecraft/NeoForge): GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

/** Goals with their priorities, stored in the order added (not run by the stand-in). */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public List<WrappedGoal> getAvailableGoals() {
        return List.copyOf(goals);
    }

    public record WrappedGoal(int priority, Goal goal) {
    }
}
