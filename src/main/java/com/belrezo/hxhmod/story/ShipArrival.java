package com.belrezo.hxhmod.story;

import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.npc.NpcKind;
import com.belrezo.hxhmod.npc.NpcPlacer;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.world.WhaleIslandSetup;
import com.belrezo.hxhmod.world.build.Build;
import com.belrezo.hxhmod.world.build.Kaijinmaru;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;

/** O Kaijinmaru atraca no porto da Ilha da Baleia com a tripulação. A flag
 * {@link ModAttachments#KAIJINMARU} faz a chegada acontecer uma única vez. */
public final class ShipArrival {
    private ShipArrival() {}

    /** O Kaijinmaru já atracou no porto? */
    public static boolean arrived(ServerLevel overworld) {
        return overworld.getData(ModAttachments.KAIJINMARU);
    }

    /** Constrói o alojamento do Kaijinmaru e coloca Leorio e Kurapika nele. */
    public static void addHold(ServerLevel level) {
        // px and the offsets below are repeated in refurnish and arrive. All three must stay
        // equal, or the hold and furniture land outside the hull.
        final int px = -60;
        final int coastZ = WhaleIslandSetup.findSouthCoast(level, px);
        final int quayFront = coastZ + 2;
        final int deck = level.getSeaLevel() + 1;

        // Shifting right by 4 floors toward negative infinity, so negative coordinates map to the
        // right chunk. With px = -60, x spans -68..-36, which is chunks -5..-3. z spans 66 blocks
        // seaward of the quay front.
        for (int cx = (px - 8) >> 4; cx <= (px + 24) >> 4; cx++) {
            for (int cz = quayFront >> 4; cz <= (quayFront + 66) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        // Same anchor as the full ship in arrive (px + 9, deck + 2, quayFront + 7), so the hold
        // fits the existing hull.
        Kaijinmaru.Hold hold = Kaijinmaru.buildHold(new Build(level), px + 9, deck + 2, quayFront + 7);
        // Unlike arrive, the KAIJINMARU flag is not checked here.
        NpcPlacer.spawnAt(level, NpcKind.LEORIO, hold.leorio(), 2);
        NpcPlacer.spawnAt(level, NpcKind.KURAPIKA, hold.kurapika(), 2);
    }

    /** Refaz o interior com a {@link Kaijinmaru#buildHold(Build, int, int, int) planta atual} e a placa
     *  da prancha, sem criar NPCs. */
    public static void refurnish(ServerLevel level) {
        // Same constants and chunk range as addHold and arrive. They must match.
        final int px = -60;
        final int coastZ = WhaleIslandSetup.findSouthCoast(level, px);
        final int quayFront = coastZ + 2;
        final int deck = level.getSeaLevel() + 1;

        for (int cx = (px - 8) >> 4; cx <= (px + 24) >> 4; cx++) {
            for (int cz = quayFront >> 4; cz <= (quayFront + 66) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        Build build = new Build(level);
        // Remove a lã branca nas laterais do casco, logo abaixo do convés.
        int sternZ = quayFront + 7;
        // These are 46 blocks from the stern, at x = centre ± 3, and y = deck + 2 - 3, which is
        // one block below the deck. Only white wool is cleared; any other block at these spots is
        // left in place.
        for (int z = sternZ; z < sternZ + Kaijinmaru.LENGTH; z++) {
            for (int dx : new int[]{-3, 3}) {
                if (build.get(px + 9 + dx, deck + 2 - 3, z)
                        .is(Blocks.WOOL.pick(DyeColor.WHITE))) {
                    build.set(px + 9 + dx, deck + 2 - 3, z, Blocks.AIR);
                }
            }
        }
        // The hold is rebuilt after the wool is removed, using the same anchor as arrive.
        Kaijinmaru.buildHold(build, px + 9, deck + 2, sternZ);
        Kaijinmaru.gangSign(build, px + 2, deck + 2, Kaijinmaru.gangZ(sternZ));
    }

    /** O Kaijinmaru atraca no porto com a tripulação (só na primeira vez): o navio é construído e
     * capitão, Katzo, Leorio e Kurapika são colocados a bordo. */
    public static void arrive(ServerLevel level) {
        if (arrived(level)) return;
        // The flag is set before anything is built. Arrival runs at most once even if a later step
        // throws.
        level.setData(ModAttachments.KAIJINMARU, true);
        final int px = -60;
        final int coastZ = WhaleIslandSetup.findSouthCoast(level, px);
        final int quayFront = coastZ + 2;
        final int deck = level.getSeaLevel() + 1;

        // Carrega as chunks do cais ao casco para a construção/spawn.
        for (int cx = (px - 8) >> 4; cx <= (px + 24) >> 4; cx++) {
            // With quayFront = 10, for example, cz runs from chunk 0 to chunk 4 (z 10..76).
            for (int cz = quayFront >> 4; cz <= (quayFront + 66) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }

        Build build = new Build(level);
        // Remove o Kaijinmaru anterior antes de construir o novo.
        Kaijinmaru.clearOld(build, px, quayFront);

        // Popa em quayFront + 7.
        Kaijinmaru.Result spots = Kaijinmaru.build(build, px + 9, deck + 2, quayFront + 7, px + 2);
        NpcPlacer.spawnAt(level, NpcKind.CAPTAIN, spots.captainSpot(), 1);
        NpcPlacer.spawnAt(level, NpcKind.KATZO, spots.katzoSpot(), 3);
        NpcPlacer.spawnAt(level, NpcKind.LEORIO, spots.leorioSpot(), 2);
        NpcPlacer.spawnAt(level, NpcKind.KURAPIKA, spots.kurapikaSpot(), 2);

        // Only players in this level receive the message.
        for (ServerPlayer player : level.players()) {
            player.sendSystemMessage(Component.translatable("message.hxhmod.ship.arrived")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        }
        HxHMod.LOGGER.info("Kaijinmaru atracou no porto (popa em z={})", quayFront + 7);
    }
}
