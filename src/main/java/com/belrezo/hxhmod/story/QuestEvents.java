package com.belrezo.hxhmod.story;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Ticks the quest objectives and credits kill/boss/fish progress to the active quest. */
public final class QuestEvents {

    private QuestEvents() {}

    /** Runs {@link QuestManager#check} once a second per player. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Fires once every 20 player ticks. The offset of 7 keeps it off tick 0.
            if (player.tickCount % 20 == 7) {
                QuestManager.check(player);
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Quest progress is only credited server-side.
        if (victim.level().isClientSide()) return;
        // Credits the entity the damage source attributes the kill to, such as an arrow's shooter.
        // A player's own death never counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || player == victim) return;
        Quest q = QuestManager.active(player);
        if (q == null) return;
        switch (q.objective()) {
            // Either any hostile mob or one of the listed types counts.
            case Quest.Kill k -> {
                // With monsters set, the types set is ignored entirely.
                boolean match = k.monsters()
                        ? victim.getType().getCategory() == MobCategory.MONSTER
                        : k.types().contains(victim.getType());
                if (match) QuestManager.addProgress(player, 1);
            }
            case Quest.Boss b -> {
                // Only this quest's own boss counts.
                if (QuestManager.isBossOf(victim, player, q.id())) QuestManager.objectiveDone(player, q);
            }
            default -> {}
        }
    }

    @SubscribeEvent
    public static void onFish(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Quest q = QuestManager.active(player);
        if (q == null || !(q.objective() instanceof Quest.Fish f)) return;
        // Area-bound fish quests only count catches made inside the area.
        if (f.area() != null && !Landmarks.isIn(player, f.area())) return;
        // One catch counts once, however many items it yields.
        QuestManager.addProgress(player, 1);
    }
}
