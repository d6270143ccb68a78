/*
 * Chooses, stores and builds, one step at a time, a site for the exam continent in the overworld.
 * locate searches terrain predicted by the generator for a sea front, a coast, a city plateau and
 * a trail that fit. It saves the result as a level attachment, so later calls return it unchanged.
 * Building walks the plan's work list: onStarted builds the first step and onTick spends about 8
 * ms per tick on more. Each step advances the stored counter, so progress survives restarts. pier,
 * city and travel all go through locate, and teleports to the city wait until complete.
 */
package com.belrezo.hxhmod.world.exam;

import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.world.WhaleIslandSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ExamRegionManager {
  /**
   * The saved step value is an index into this list, so reordering or inserting entries changes
   * which task a stored world resumes with.
   */
  private static final List<ExamRegionPlan.Work> WORK = ExamRegionPlan.work();

  private ExamRegionManager() {
  }

  public static boolean testSpawn() {
    return false;
  }

  public static ExamRegionData get(ServerLevel level) {
    return level.getData(ModAttachments.EXAM_REGION);
  }

  public static boolean complete(ServerLevel level) {
    return get(level).located() && get(level).step() >= WORK.size();
  }

  public static int totalSteps() {
    return WORK.size();
  }

  /**
   * Reads the height from the chunk generator rather than from placed blocks, so candidate sites
   * can be tested before their chunks exist.
   */
  public static int height(ServerLevel level, ExamRegionData site, int x, int z) {
    ChunkGenerator generator = level.getChunkSource().getGenerator();
    return generator.getBaseHeight(site.wx(x, z), site.wz(x, z), Heightmap.Types.OCEAN_FLOOR_WG,
      level, level.getChunkSource().randomState());
  }

  /**
   * Converts block coordinates to the quarter resolution that biomes use and samples ten blocks
   * above sea level. Returns the biome key's path, or an empty string when the holder has no key.
   */
  private static String biome(ServerLevel level, ExamRegionData site, int x, int z) {
    ChunkGenerator generator = level.getChunkSource().getGenerator();
    return generator.getBiomeSource().getNoiseBiome(QuartPos.fromBlock(site.wx(x, z)),
      QuartPos.fromBlock(level.getSeaLevel() + 10), QuartPos.fromBlock(site.wz(x, z)),
        level.getChunkSource().randomState().sampler()).unwrapKey().map(k -> k.identifier().getPath()).orElse("");
  }

  /**
   * Matches on the key path, so any path containing forest passes (birch_forest, dark_forest), but
   * beaches and other plains variants do not.
   */
  private static boolean green(String biome) {
    return biome.contains("forest") || biome.equals("plains") || biome.equals("meadow") || biome.equals("sunflower_plains");
  }

  /**
   * A saved site is returned as it is. Otherwise the search walks square rings of 256-block cells
   * around (5120, 5120), nearest first, and tries four rotations in each cell. The first candidate
   * that passes every test wins, and rejected counts each test's failures for the final log line.
   */
  public static ExamRegionData locate(ServerLevel level) {
    ExamRegionData saved = get(level);
    if (saved.located()) return saved;
    int sea = level.getSeaLevel();
    int[] rejected = new int[7];
    // A primeira passada aceita até 28 blocos de desnível na área da cidade;
    // a segunda aceita até 48.
    for (int pass = 0; pass < 2; pass++) for (int ring = 0; ring <= 12; ring++) for (int gx = -ring; gx <= ring; gx++) for (int gz = -ring; gz <= ring; gz++) {
      // Keeps only the ring's border, so each cell is visited once per pass: ring 0 is the centre
      // and ring 1 its eight neighbours.
      if (Math.max(Math.abs(gx), Math.abs(gz)) != ring) continue;
      int ox = 5120 + gx * 256, oz = 5120 + gz * 256;
      // Mantém o continente a pelo menos 2.200 blocos da origem do mundo.
      if (Math.hypot(ox, oz) < 2200) continue;
      for (int rotation = 0; rotation < 4; rotation++) {
        ExamRegionData candidate = new ExamRegionData(ox, oz, rotation, sea + 8, 0, true);
        // Local +z is the sea side: the point 70 blocks out and both flanks must lie below sea
        // level.
        boolean ok = height(level, candidate, 0, 70) <= sea - 3
          && height(level, candidate, -70, 60) <= sea - 2 && height(level, candidate, 70, 60) <= sea - 2;
        if (!ok) { rejected[0]++; continue; }
        // A costa deve ficar pouco acima do nível do mar.
        int shore = height(level, candidate, 0, -70);
        if (shore < sea - 1 || shore > sea + 26) { rejected[1]++; continue; }
        // A costa deve ser praia ou bioma verde, e a cidade um bioma verde.
        String coastBiome = biome(level, candidate, 0, -80);
        if ((!green(coastBiome) && !coastBiome.contains("beach"))
            || !green(biome(level, candidate, 0, ExamRegionPlan.CITY_Z))) { rejected[2]++; continue; }
        // Amostra uma grade 3x3 na área da cidade: acima do mar, com desnível
        // limitado e sem picos altos.
        int min = 10000, max = -10000, center = 0;
        for (int x : new int[]{-140, 0, 140}) for (int z : new int[]{-1080, -940, -800}) {
          int h = height(level, candidate, x, z); min=Math.min(min,h); max=Math.max(max,h); center+=h;
        }
        // With sea 63, heights 66..90 (span 24) pass the first pass, while 66..100 (span 34) pass
        // only the second.
        if (min < sea || max - min > (pass == 0 ? 28 : 48) || max > sea + 70) { rejected[3]++; continue; }
        boolean routeOk = true;
        // Samples the trail every 80 blocks along its 640-block run from z = -150, rejecting dips
        // more than 22 below or rises more than 95 above sea level.
        for (int n = 0; n <= 640; n += 80) { int h = height(level, candidate, ExamRegionPlan.pathX(n), -150 - n); if (h < sea - 22 || h > sea + 95) { routeOk = false; break; } }
        if (!routeOk) { rejected[4]++; continue; }
        // Rejeita posições sobre regiões do mundo que já foram salvas em disco.
        if (occupied(level, candidate)) { rejected[5]++; continue; }
        // The city floor is the mean sample minus one, never below sea+3: a sum of 648 gives
        // 648/9-1 = 71.
        saved = new ExamRegionData(ox, oz, rotation, Math.max(sea + 3, center / 9 - 1), 0, true);
        level.setData(ModAttachments.EXAM_REGION, saved);
        HxHMod.LOGGER.info("Continente do Exame localizado: {} (costa={}, cidade={})", saved, biome(level, candidate, 0, -80), biome(level, candidate, 0, ExamRegionPlan.CITY_Z));
        return saved;
      }
    }
    HxHMod.LOGGER.warn("Busca do continente: rejeitados água/costa/bioma/cidade/trilha/ocupado={}", Arrays.toString(rejected));
    throw new IllegalStateException("Não foi encontrada costa livre para Dolle/Zaban na busca limitada. Desative gerarContinenteExame para abrir este mundo sem construir.");
  }

  /**
   * Maps the four corners of the local box (x -190..190, z -1130..110) to world coordinates so
   * that every rotation is covered. Then checks each 512-block region file the box touches.
   */
  private static boolean occupied(ServerLevel level, ExamRegionData site) {
    Path root = level.getServer().getWorldPath(LevelResource.ROOT).resolve("region");
    int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
    for (int x : new int[] { -190, 190 }) {
      for (int z : new int[] { -1130, 110 }) {
        minX = Math.min(minX, site.wx(x, z)); maxX = Math.max(maxX, site.wx(x, z));
        minZ = Math.min(minZ, site.wz(x, z)); maxZ = Math.max(maxZ, site.wz(x, z));
      }
    }
    // The shift floors toward negative infinity, as region file names do: x 4900..5300 gives
    // regions 9 and 10.
    for (int rx = minX >> 9; rx <= maxX >> 9; rx++) for (int rz = minZ >> 9; rz <= maxZ >> 9; rz++) {
      if (Files.exists(root.resolve("r." + rx + "." + rz + ".mca"))) return true;
    }
    return false;
  }

  public static BlockPos pier(ServerLevel level) {
    return locate(level).pos(0, level.getSeaLevel() + 3, 55);
  }

  public static BlockPos city(ServerLevel level) {
    ExamRegionData site = locate(level);
    return site.pos(0, site.cityY() + 1, -817);
  }

  public static void setTestSpawn(ServerLevel level) {
    if (testSpawn()) {
      // A yaw of rotation*90+180 matches the rotated site; rotation 1 gives 270.
      level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, pier(level), get(level).rotation()
        * 90.0F + 180.0F, 0.0F));
      level.getGameRules().set(GameRules.RESPAWN_RADIUS, 0, level.getServer());
    }
    // Sem o spawn de teste, devolve o spawn à Ilha da Baleia se ele ainda
    // apontar para o píer.
    else if (get(level).located() && level.getLevelData().getRespawnData().pos().equals(pier(level))) {
      BlockPos spawn = WhaleIslandSetup.islandSpawn(level);
      level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, spawn, 180.0F, 0.0F));
      level.getGameRules().set(GameRules.RESPAWN_RADIUS, 10, level.getServer());
    }
  }

  @SubscribeEvent public static void onStarted(ServerStartedEvent event) {
    if (!Config.EXAM_REGION_ENABLED.getAsBoolean()) return;
    ServerLevel level = event.getServer().overworld();
    locate(level);
    if (get(level).step() == 0) buildNext(level);
    setTestSpawn(level);
    if (complete(level)) ExamTownManager.ensureReady(level);
    if (Boolean.getBoolean("hxh.exam.export")) {
      // Modo de exportação: constrói tudo, valida, exporta os mapas e encerra.
      event.getServer().getWorldData().setAllowCommands(true);
      while (!complete(level)) buildNext(level);
      ExamTownManager.ensureReady(level);
      ExamTownChecks.run(level, event.getServer().getServerDirectory());
      ExamRegionMapDump.export(level, event.getServer().getServerDirectory());
      event.getServer().halt(false);
    }
  }

  @SubscribeEvent public static void onTick(ServerTickEvent.Post event) {
    if (!Config.EXAM_REGION_ENABLED.getAsBoolean()) return;
    ServerLevel level = event.getServer().overworld();
    if (!get(level).located()) return;
    // Because a completed region returns here, the ready message below is sent only on the tick
    // that finishes the last step.
    if (complete(level)) { ExamTownManager.ensureReady(level); return; }
    // Constrói etapas por até ~8 ms a cada tick.
    long until = System.nanoTime() + 8_000_000L;
    // The do-while runs at least one step per tick, even when the budget is already spent.
    do { buildNext(level); } while (!complete(level) && System.nanoTime() < until);
    if (complete(level)) for (ServerPlayer p : level.players())
      p.sendSystemMessage(Component.translatable("message.hxhmod.exam.ready"));
  }

  /**
   * The advanced step is stored only after the task returns, so a task that throws is retried from
   * the same step.
   */
  private static void buildNext(ServerLevel level) {
    ExamRegionData site = get(level);
    if (site.step() >= WORK.size()) return;
    ExamRegionPlan.Work task = WORK.get(site.step());
    ExamTownManager.withoutDrops(level, () -> task.build().accept(new TownBrush(level, site)));
    level.setData(ModAttachments.EXAM_REGION, site.advance());
    // site still holds the step from before the advance, so this logs completed counts 1, 101, 201
    // and so on, plus the final one.
    if (site.step() % 100 == 0 || site.step() + 1 == WORK.size())
      HxHMod.LOGGER.info("Continente: {}/{} — {}", site.step() + 1, WORK.size(), task.name());
  }

  @SubscribeEvent public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer p)) return;
    // Com o spawn de teste ativo, leva o jogador ao píer apenas na primeira entrada.
    if (testSpawn() && !p.getData(ModAttachments.DOLLE_TEST_VISITED)) {
      travel(p, false);
      p.setData(ModAttachments.DOLLE_TEST_VISITED, true);
    }
  }

  /**
   * Returns 1 after a teleport and 0 otherwise. The pier can be reached while building continues,
   * but Zaban needs every step done. Targets are centred on the block.
   */
  public static int travel(ServerPlayer player, boolean zaban) {
    ServerLevel level = player.level().getServer().overworld();
    if (!Config.EXAM_REGION_ENABLED.getAsBoolean() || !get(level).located()) {
      player.sendSystemMessage(Component.translatable("message.hxhmod.exam.disabled"));
      return 0;
    }
    if (zaban && !complete(level)) {
      player.sendSystemMessage(Component.translatable("message.hxhmod.exam.building",
        get(level).step(), WORK.size()));
      return 0;
    }
    BlockPos target = zaban ? city(level) : pier(level);
    player.teleportTo(level, target.getX() + .5D, target.getY(), target.getZ() + .5D,
      Set.of(), get(level).rotation() * 90.0F + 180.0F, 0.0F, true);
    player.sendSystemMessage(Component.translatable(zaban ? "message.hxhmod.exam.zaban"
      : "message.hxhmod.exam.dolle"));
    return 1;
  }
}
