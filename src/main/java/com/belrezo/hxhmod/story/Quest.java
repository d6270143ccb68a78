package com.belrezo.hxhmod.story;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * One quest in a story arc: an objective to complete, optional start conditions,
 * and a reward.
 */
public record Quest(
        String id,
        StoryArc arc,
        /** Column of the quest in the arc tree. */
        int col,
        int row,
        /** Quest ids that must be completed before this one is offered. */
        List<String> requires,
        Objective objective,
        /** Extra start conditions beyond requires. */
        @Nullable StartRequirement start,
        Reward reward,
        /** Finale quests have no turn-in NPC. */
        boolean finale
) {

    /**
     * Translation keys are derived from the id: quest.hxhmod.<id>, plus .desc and .obj.
     */
    public Component title() { return Component.translatable("quest.hxhmod." + id); }

    public Component description() {
        return Component.translatable("quest.hxhmod." + id + ".desc");
    }

    /** The NPC who runs this quest's turn-in (the arc's quest giver), or
     *  empty for a finale quest. */
    public String turnInNpc() { return finale ? "" : arc.questGiver(); }

    public Component objectiveText(int progress) {
        return objectiveText(progress, objective.goal());
    }

    /**
     * Takes an explicit goal so a persisted override (QuestData.goalFor) can be shown instead of
     * the static one.
     */
    public Component objectiveText(int progress, int goal) {
        return Component.translatable("quest.hxhmod." + id + ".obj", progress, goal);
    }

    /** True for kill and fish objectives. */
    public boolean scalesWithParty() {
        return objective instanceof Kill || objective instanceof Fish;
    }

    /** Talk to each of the listed NPCs. */
    public record Talk(List<String> npcs) implements Objective {
        /**
         * An empty NPC list gives a goal of 0.
         */
        @Override public int goal() { return npcs.size(); }
    }

    /** Catch {@code count} fish, optionally inside a named area. */
    public record Fish(int count, @Nullable String area) implements Objective {
        @Override public int goal() { return count; }
    }

    /** Stand inside a named area. */
    public record Reach(String area) implements Objective {}

    /** Carry/hold an item. */
    public record Have(Item item, int count) implements Objective {
        @Override public int goal() { return count; }
    }

    /** Kill enough of a mob pool: a specific set of mob types, or (monsters=true)
     *  any hostile mob. */
    public record Kill(Set<EntityType<?>> types, boolean monsters, int count) implements Objective {
        @Override public int goal() { return count; }
    }

    /** Reach the given level. */
    public record Level(int level) implements Objective {
        /**
         * The goal is the target level itself, so progress is measured in levels.
         */
        @Override public int goal() { return level; }
    }

    /** Defeat this quest's own boss ({@link QuestManager#isBossOf}). */
    public record Boss(String bossId) implements Objective {}

    /** Placeholder step for a system that doesn't exist yet. */
    public record Placeholder(String what) implements Objective {}

    /**
     * Sealed, so switches over Objective can be exhaustive. A new objective type must be added to
     * permits. Reach, Boss and Placeholder keep the default goal of 1.
     */
    public sealed interface Objective permits Talk, Reach, Have, Kill, Level, Boss, Fish, Placeholder {
        default int goal() { return 1; }
    }

    /**
     * Conditions to offer the quest: an area, a biome tag and/or an item.
     */
    public record StartRequirement(@Nullable String area, @Nullable TagKey<Biome> biome,
                                   net.minecraft.world.item.@Nullable Item held) {
        /** The common case with no item requirement. */
        public StartRequirement(@Nullable String area, @Nullable TagKey<Biome> biome) {
            this(area, biome, null);
        }
    }

    public record Reward(int xp, int points, List<ItemStack> items) {
        public static Reward of(int xp, int points, ItemStack... items) {
            // List.of makes an immutable list and throws on null stacks.
            return new Reward(xp, points, List.of(items));
        }
    }
}
