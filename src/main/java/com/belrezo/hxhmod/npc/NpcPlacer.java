package com.belrezo.hxhmod.npc;

import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.world.WhaleIslandSetup;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Coloca o povo da ilha da baleia e cria NPCs avulsos.
 *
 * Posições são relativas ao centro da ilha e à costa sul; o {@code standable}
 * resolve buraco e água. Cada NPC nasce ancorado no próprio ponto.
 */
public final class NpcPlacer {

    private NpcPlacer() {}

    /**
     * Espalha os NPCs da ilha. Devolve quantos foram de fato criados.
     */
    public static int populate(ServerLevel level) {
        // The same centre that NpcEvents clears of vanilla villagers.
        final int px = -60;
        final int pz = 130;
        int n = 0;

        int coastZ = WhaleIslandSetup.findSouthCoast(level, px);
        int deck = level.getSeaLevel() + 1;
        // The quay runs from 26 blocks north of the coast line to 2 past it, and its deck is one
        // block above sea level.
        int quayFront = coastZ + 2;
        int quayBack = coastZ - 26;
        // altura de referência da aldeia, tirada perto do centro
        level.getChunk((px + 2) >> 4, (pz + 7) >> 4);
        int vy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px + 2, pz + 7);

        // --- personagens e ferraria --------------------------------------------
        n += place(level, NpcKind.MITO, null, px - 30, vy, pz + 37, 5);
        n += place(level, NpcKind.AVO, null, px - 26, vy, pz + 38, 4);
        n += place(level, NpcKind.NOKO, null, px + 6, vy, pz + 12, 14);
        n += place(level, NpcKind.GON, null, px - 2, vy, pz + 6, 10);
        n += place(level, NpcKind.MORADOR_COLETE, Shops.BLACKSMITH, px - 35, vy, pz - 24, 3);

        // --- o comércio da aldeia ---------------------------------------------
        n += place(level, NpcKind.MORADORA_AVENTAL, Shops.GROCER, px - 8, vy, pz + 19, 2);
        n += place(level, NpcKind.MORADORA_VERDE, Shops.GENERAL, px + 8, vy, pz + 19, 2);

        // --- moradores da aldeia, revezando as aparências -----------------------
        int[][] aldeia = {
            {12, -6}, {-14, 6}, {20, 10}, {-20, -12},
            {4, -18}, {26, -4}, {-10, 26}, {16, 30},
        };
        NpcKind[] moradores = NpcKind.residents();
        for (int i = 0; i < aldeia.length; i++) {
            // The index cycles through the four looks, so the eight spots use each look twice.
            n += place(level, moradores[i % moradores.length], null, px + aldeia[i][0], vy, pz + aldeia[i][1], 12);
        }

        // --- estrada entre a aldeia e o porto, pelo próprio terreno ------------
        int bancadaY = deck + 1;
        // The midpoint between the village edge (pz + 50) and the back of the quay.
        int roadMid = (pz + 50 + quayBack) / 2;
        n += placeOnGround(level, NpcKind.MORADOR_REGATA, px + 3, pz + 70, 8);
        n += placeOnGround(level, NpcKind.MORADORA_VERDE, px - 3, roadMid, 8);

        // --- porto -------------------------------------------------------------
        n += place(level, NpcKind.MORADOR_REGATA, Shops.FISHMONGER, px - 20, bancadaY, quayFront - 10, 2);
        n += place(level, NpcKind.MORADOR_COLETE, null, px - 16, bancadaY, quayFront - 5, 8);
        n += place(level, NpcKind.MORADORA_AVENTAL, null, px + 2, bancadaY, quayFront - 6, 8);
        n += place(level, NpcKind.MORADOR_REGATA, null, px - 33, bancadaY, quayFront + 20, 6);
        n += place(level, NpcKind.MORADOR_COLETE, null, px + 24, bancadaY, quayBack + 6, 8);

        HxHMod.LOGGER.info("Ilha da Baleia: {} NPCs colocados", n);
        return n;
    }

    /** Cria um NPC sem loja na posição dada. */
    public static void spawnAt(ServerLevel level, NpcKind kind, BlockPos pos, int home) {
        place(level, kind, null, pos.getX(), pos.getY(), pos.getZ(), home);
    }

    /** Posiciona pela altura do próprio terreno. */
    private static int placeOnGround(ServerLevel level, NpcKind kind, int x, int z, int home) {
        level.getChunk(x >> 4, z >> 4);
        return place(level, kind, null, x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z, home);
    }

    /**
     * Cria um morador comum marcado com as tags do exame e o slot dado.
     * Tipos únicos são recusados. Devolve {@code null} se o NPC não foi criado.
     */
    public static @Nullable HxhNpc spawnResident(ServerLevel level, NpcKind kind, @Nullable Shops shop,
                                                 BlockPos pos, int home, String examSlot) {
        // Unique kinds throw an exception instead of returning null, so a wrong call fails loudly.
        if (kind.unique()) {
            throw new IllegalArgumentException("Use um morador comum para povoar o continente");
        }
        return createNpc(level, kind, shop, pos.getX(), pos.getY(), pos.getZ(), home, examSlot);
    }

    private static int place(ServerLevel level, NpcKind kind, @Nullable Shops shop,
                             int x, int yHint, int z, int home) {
        return createNpc(level, kind, shop, x, yHint, z, home, null) != null ? 1 : 0;
    }

    private static @Nullable HxhNpc createNpc(ServerLevel level, NpcKind kind, @Nullable Shops shop,
                                              int x, int yHint, int z, int home, @Nullable String examSlot) {
        // The chunk must be loaded before standable reads any block states.
        level.getChunk(x >> 4, z >> 4);
        BlockPos pos = standable(level, x, yHint, z);
        HxhNpc npc = ModEntities.NPC.get().create(level, EntitySpawnReason.STRUCTURE);
        if (npc == null) return null;

        // Kind and shop have to be set before setCustomName, since npcName depends on both.
        npc.setKind(kind);
        npc.setShop(shop);
        // The +0.5 centres the NPC on the block, and the yaw is random from 0 to 360.
        npc.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
            level.getRandom().nextFloat() * 360f, 0f);
        npc.setCustomName(npc.npcName());
        // Home is the resolved standing spot, not the height hint.
        npc.setHome(pos, home);
        if (examSlot != null) {
            npc.addTag("hxh.exam.resident");
            npc.addTag("hxh.exam.slot=" + examSlot);
        }
        // Returns null when the level refuses the entity, so place() counts 0.
        return level.addFreshEntity(npc) ? npc : null;
    }

    /** Primeiro y de cima pra baixo com chão firme, dois blocos livres e sem líquido. */
    private static BlockPos standable(ServerLevel level, int x, int yHint, int z) {
        // Twelve candidates, from three above the hint to eight below. A hint of 64 scans 67 down
        // to 56.
        for (int y = yHint + 3; y >= yHint - 8; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            if (level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && level.getFluidState(feet).isEmpty()) {
                return feet;
            }
        }
        // When nothing fits, the hint is used as it is, even if it is inside a block or in water.
        return new BlockPos(x, yHint, z);
    }
}
