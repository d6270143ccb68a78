package com.belrezo.hxhmod.world;

import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.npc.NpcPlacer;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.story.ShipArrival;
import com.belrezo.hxhmod.world.build.Build;
import com.belrezo.hxhmod.world.build.Harbor;
import com.belrezo.hxhmod.world.build.Kaijinmaru;
import com.belrezo.hxhmod.world.build.MasterLake;
import com.belrezo.hxhmod.world.build.Village;
import com.belrezo.hxhmod.world.build.WaterFix;
import com.belrezo.hxhmod.world.exam.ExamRegionManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Constrói a Ilha da Baleia num mundo novo e posiciona o respawn na vila.
 * A vila fica em coordenadas fixas; o porto fica na costa sul, que é
 * re-achada a partir do terreno gerado.
 */
public final class WhaleIslandSetup {

    /**
     * Versão do pacote de reparos. Mundos com versão menor rodam os reparos
     * novos no próximo boot (em vez de serem "já construídos" e ignorados).
     * SUBA este número ao acrescentar reparos novos.
     */
    public static final int REPAIR_VERSION = 6;

    private WhaleIslandSetup() {}

    /** Acha o z da costa sul em x: varrendo do mar para o norte, o primeiro z com fundo acima do nível do mar, mais um passo. */
    public static int findSouthCoast(ServerLevel level, int portX) {
        int sea = level.getSeaLevel();
        // Scans from open sea northward in steps of 2, down to z=192. It uses the generator's base
        // height, so placed blocks never move the result. Repairs on later boots therefore find
        // the same coast that the build used.
        for (int z = 560; z > 190; z -= 2) {
            if (height(level, portX, z, Heightmap.Types.OCEAN_FLOOR_WG) >= sea) {
                // Steps back one scan step toward the sea. For example, if land is first found at
                // z=300, this returns 302.
                return z + 2; // primeiro ponto de terra, voltando um passo
            }
        }
        // Used when no land rises to sea level anywhere between z=560 and z=192.
        return 360; // fallback
    }

    static int height(ServerLevel level, int x, int z, Heightmap.Types type) {
        ServerChunkCache source = level.getChunkSource();
        return source.getGenerator().getBaseHeight(x, z, type, level, source.randomState());
    }

    /** Spawn do servidor: píer do exame em modo de teste, senão a vila. */
    @SubscribeEvent
    public static void onCreateSpawn(LevelEvent.CreateSpawnPosition event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD) {
            return;
        }
        if (ExamRegionManager.testSpawn()) {
            // modo de teste do exame: nasce no píer
            BlockPos spawn = ExamRegionManager.pier(level);
            event.getSettings().setSpawn(LevelData.RespawnData.of(level.dimension(), spawn, 180.0f, 0.0f));
            // Cancelling keeps the default spawn search from running after this.
            event.setCanceled(true);
            return;
        }
        // senão, o jogador nasce na vila
        int x = -60;
        int z = 130;
        // Nothing is built yet, so the spawn stands one block above the generated surface.
        BlockPos spawn = new BlockPos(x, height(level, x, z,
                Heightmap.Types.WORLD_SURFACE_WG) + 1, z);
        event.getSettings().setSpawn(LevelData.RespawnData.of(level.dimension(), spawn, 180.0f, 0.0f));
        event.setCanceled(true);
    }

    /**
     * Constrói a ilha no primeiro boot (guarda persistente). Em mundos já
     * construídos, roda os reparos mais novos que a versão gravada no mundo.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel level = server.overworld();
        Path dir = server.getServerDirectory();
        // Terrain is dumped before any build or repair touches the world.
        boolean mapFlag = Files.exists(dir.resolve("hxh-mapa.flag"));
        if (mapFlag) {
            IslandMapDump.terrain(level, dir); // mapa do terreno antes de qualquer construção ou reparo
        }
        // The flags are written only after buildAll returns. If the build throws, the next boot
        // builds again from scratch.
        if (!level.getData(ModAttachments.WHALE_ISLAND_BUILT)) {
            long t0 = System.currentTimeMillis(); // métrica de tempo de boot
            buildAll(level);
            level.setData(ModAttachments.WHALE_ISLAND_BUILT, true);
            // A fresh build records the current repair version, so none of the repairs below ever
            // run on it.
            level.setData(ModAttachments.WHALE_ISLAND_REPAIR, REPAIR_VERSION);
            HxHMod.LOGGER.info("Ilha da Baleia construída em {} ms", System.currentTimeMillis() - t0);
        } else if (level.getData(ModAttachments.WHALE_ISLAND_REPAIR) < REPAIR_VERSION) {
            // mundo já construído: roda cada reparo NOVO (versões maiores que a dele)
            int done = level.getData(ModAttachments.WHALE_ISLAND_REPAIR);
            // Each repair is gated by the recorded version, so a world at version 3 runs only
            // repairs 4 to 6. The version is raised only after all of them, so if one throws,
            // every pending repair runs again on the next boot.
            if (done < 1) {
                WaterFix.Result r = fixHarborWater(level, true);
                HxHMod.LOGGER.info("Ilha da Baleia: reparo da água do porto — {} buracos preenchidos, {} blocos de água elevada removidos ({})",
                        r.holesFilled(), r.raisedRemoved(), r.where());
            }
            if (done < 2) NpcPlacer.populate(level); // NPCs
            // carrega as chunks do navio antigo antes de limpá-lo
            if (done < 3 && !ShipArrival.arrived(level)) {
                int coast = findSouthCoast(level, -60);
                for (int cx = -4; cx <= -3; cx++) {
                    for (int cz = coast >> 4; cz <= (coast + 66) >> 4; cz++) {
                        level.getChunk(cx, cz);
                    }
                }
                Kaijinmaru.clearOld(new Build(level), -60, coast + 2);
            }
            // Repairs 4 and 5 run only when the ship has arrived. The version is raised below
            // either way.
            if (done < 4 && ShipArrival.arrived(level)) ShipArrival.addHold(level); // alçapão: mundos pré-alçapão
            if (done < 5 && ShipArrival.arrived(level)) ShipArrival.refurnish(level); // mobília nova na cabine
            if (done < 6) { // estrada alagada do porto volta para cima da água
                int coast = findSouthCoast(level, -60);
                int z0 = 192;
                // Matches the road end in buildAll, which is quayBack-1 = coast-27.
                int z1 = coast - 27;
                // Only chunk column -4 is loaded, which is blocks -64 to -49 and contains x=-60.
                for (int cx = -4; cx <= -4; cx++) {
                    for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) level.getChunk(cx, cz);
                }
                int n = Harbor.raiseFloodedRoad(new Build(level), -60, z0, z1);
                HxHMod.LOGGER.info("Ilha da Baleia: estrada do porto — {} fatias levantadas acima da água", n);
            }
            level.setData(ModAttachments.WHALE_ISLAND_REPAIR, REPAIR_VERSION);
        }
        if (mapFlag) {
            IslandMapDump.details(level, dir);
            // lê o conteúdo do flag, remove-o e encerra o servidor se ele pedir "sair"
            try {
                // Deleting the flag stops the next boot from dumping again. Any error is only
                // logged, so the server keeps running.
                String content = Files.readString(dir.resolve("hxh-mapa.flag")).trim();
                Files.deleteIfExists(dir.resolve("hxh-mapa.flag"));
                if (content.equals("sair")) server.halt(false);
            } catch (Exception e) { HxHMod.LOGGER.warn("hxh-mapa.flag", e); }
        }
    }

    /** Constrói vila + porto acertados na costa sul atual + Lago do Mestre. */
    public static void buildAll(ServerLevel level) {
        Build b = new Build(level);
        // The XOR gives a random stream that is fixed for each world seed, so a rebuild on the
        // same seed places the same details.
        RandomSource rnd = RandomSource.create(level.getSeed() ^ 0x48584821L);

        int vx = -60;
        int vz = 130;
        int coastZ = findSouthCoast(level, vx);

        // pré-carrega o eixo da estrada (vila ↔ cais)
        loadArea(level, vx, vz, 116);
        // Loads the stretch between the village and the coast. For example, with coastZ=350 the
        // center is z=240 and the radius is 150.
        loadArea(level, vx, (vz + coastZ) / 2, (coastZ - vz) / 2 + 40);
        loadArea(level, vx, coastZ + 40, 110);

        Village.Result village = Village.build(b, vx, vz, rnd);
        HxHMod.LOGGER.info("Ilha da Baleia: vila em ({}, {}, {})", vx, village.groundY(), vz);

        // estrada do alto da vila até a boca do cais
        int quayBack = coastZ - 26;
        // The road ends one block north of the quay back, at sea level + 1.
        Harbor.road(b, vx, village.southExit().getZ(), village.groundY(), quayBack - 1, level.getSeaLevel() + 1);

        Harbor.Result harbor = Harbor.build(b, vx, coastZ, rnd);
        HxHMod.LOGGER.info("Ilha da Baleia: porto em z={} e farol em {}", coastZ, harbor.lighthouse());

        // Lago do Mestre — posição fixa, não reancorada na costa
        loadArea(level, -80, -150, 64);
        MasterLake.Result lake = MasterLake.build(b, rnd);
        LAST_LAKE_TREE = lake.treeBase();
        HxHMod.LOGGER.info("Ilha da Baleia: Lago do Mestre — árvore em {}, galho de pesca em {}",
                lake.treeBase(), lake.fishingBranch());

        // acerta a água do porto
        WaterFix.Result water = fixHarborWater(level, true);
        HxHMod.LOGGER.info("Ilha da Baleia: água do porto acertada ({} buracos, {} elevados) {}",
                water.holesFilled(), water.raisedRemoved(), water.where());

        NpcPlacer.populate(level);

        // This replaces the spawn chosen in onCreateSpawn with the village spawn that was actually
        // built.
        level.setRespawnData(LevelData.RespawnData.of(level.dimension(),
                village.spawn(), 180.0f, 0.0f));
        LAST_SPAWN = village.spawn();
        LAST_COAST_Z = coastZ;
    }

    /** Reparo da água do porto isolado (varre o quadrilátero, preenche buracos e remove água elevada). */
    public static WaterFix.Result fixHarborWater(ServerLevel level, boolean apply) {
        int px = -60;
        int coastZ = findSouthCoast(level, px);
        // The box spans x -150..16 and z coastZ-60..coastZ+96. All of its chunks are loaded before
        // settle scans it.
        int x0 = px - 90, x1 = px + 76;
        int z0 = coastZ - 60, z1 = coastZ + 96;
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++)
            for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) level.getChunk(cx, cz);
        return WaterFix.settle(level, x0, z0, x1, z1, apply);
    }

    /**
     * These fields are set only by buildAll. On boots that only repair or skip, they stay null or
     * 0.
     */
    public static BlockPos LAST_SPAWN = null;
    public static int LAST_COAST_Z = 0;
    /** Última árvore do Lago do Mestre (base), gravada pelo buildAll. */
    public static BlockPos LAST_LAKE_TREE = null;

    /** Spawn atual da ilha, na altura do terreno num ponto fixo da vila. */
    public static BlockPos islandSpawn(ServerLevel level) {
        // Uses the live heightmap, so built blocks count. The chunk is loaded first so the height
        // is valid.
        int x = -58, z = 137;
        level.getChunk(x >> 4, z >> 4);
        return new BlockPos(x, level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static void loadArea(ServerLevel level, int cx, int cz, int radius) {
        // Chunk radius is radius/16 + 1. For example, radius 116 gives 8, which is a 17x17 chunk
        // square.
        int r = (radius >> 4) + 1;
        for (int x = (cx >> 4) - r; x <= (cx >> 4) + r; x++)
            for (int z = (cz >> 4) - r; z <= (cz >> 4) + r; z++) level.getChunk(x, z);
    }
}
