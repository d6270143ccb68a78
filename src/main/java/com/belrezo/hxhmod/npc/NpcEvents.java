package com.belrezo.hxhmod.npc;

import com.belrezo.hxhmod.registry.ModAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Impede que aldeões vanilla carregados do disco voltem à área da Ilha da Baleia
 * (a aldeia e a faixa ao sul dela) depois que a ilha foi reparada.
 */
public final class NpcEvents {

    private NpcEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only vanilla villagers loaded from disk are affected. Fresh spawns always pass.
        if (event.getEntity().getType() != EntityTypes.VILLAGER || !event.loadedFromDisk()) return;
        if (!(event.getLevel() instanceof ServerLevel level)
            || level.dimension() != Level.OVERWORLD) return;
        // Antes da fase 2 do reparo da ilha, os aldeões ficam como estão.
        if (level.getData(ModAttachments.WHALE_ISLAND_REPAIR) < 2) return;
        // The centre (-60, 130) is the same village centre that NpcPlacer uses.
        double dx = event.getEntity().getX() - -60.0;
        double dz = event.getEntity().getZ() - 130.0;
        // A circle of radius 110 around the centre, compared squared so no root is needed.
        boolean aVilareja = dx * dx + dz * dz < 110 * 110;
        // A strip 200 wide running 420 blocks south. A villager at (-60, 500) has dz 370 and is
        // dropped.
        boolean aLonga = Math.abs(dx) < 100 && dz > 0 && dz < 420;
        if (aVilareja || aLonga) event.setCanceled(true);
    }
}
