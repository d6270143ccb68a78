// Stand-in for the host's API (Minecraft/NeoForge): NaturalSpawner (mobs spawning by themselves near players).
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Placement;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Once a second per player, one try 24 to 64 blocks away: a spawner of the biome there is picked by weight (plains and
 * forest have their farm animals; the biome modifiers {@code data/NS/neoforge/biome_modifier/*.json} of type
 * {@code neoforge:add_spawns} add theirs), and a group spawns on the ground if its category has fewer than 10 (animals)
 * or 20 (monsters) within 128 blocks and each member passes its type's spawn placement. Natural mobs with no player
 * within 128 blocks are removed, if they allow it.
 */
public final class NaturalSpawner {
    private record Spawner(Predicate<Holder<Biome>> biomes, EntityType<?> type, int weight, int min, int max) {}

    /**
     * Minecraft likewise keeps spawns at least 24 blocks away and removes mobs past 128, but it
     * has no 64-block outer ring; it tries positions in chunks near players.
     */
    private static final int NEAR = 24, FAR = 64, RANGE = 128;
    private static Map<EntityType<?>, Placement<?>> placements = Map.of();
    private static final List<Spawner> SPAWNERS = new ArrayList<>();

    private NaturalSpawner() {}

    /** Takes the spawn placements the mods registered and reads the biomes' spawners (once the entity types exist). */
    public static void setUp(Map<EntityType<?>, Placement<?>> registered) {
        placements = new HashMap<>(registered);
        SPAWNERS.clear();
        Predicate<Holder<Biome>> land = biomes("minecraft:plains").or(biomes("minecraft:forest"));
        SPAWNERS.add(new Spawner(land, EntityTypes.SHEEP, 12, 2, 4));
        SPAWNERS.add(new Spawner(land, EntityTypes.PIG, 10, 2, 4));
        SPAWNERS.add(new Spawner(land, EntityTypes.CHICKEN, 10, 2, 4));
        SPAWNERS.add(new Spawner(land, EntityTypes.COW, 8, 2, 4));
        SPAWNERS.add(new Spawner(land, EntityTypes.RABBIT, 4, 2, 3));
        // Modifier JSON is read straight from files and only its biomes and spawners fields are
        // used; NeoForge instead decodes biome modifiers as registry entries and applies them to
        // the biomes' spawn settings.
        for (JsonObject json : biomeModifiers("neoforge:add_spawns")) {
            Predicate<Holder<Biome>> where = b -> false;
            for (JsonElement id : list(json.get("biomes"))) where = where.or(biomes(id.getAsString()));
            for (JsonElement e : list(json.get("spawners"))) {
                JsonObject s = e.getAsJsonObject();
                SPAWNERS.add(new Spawner(where, EntityType.byString(s.get("type").getAsString()).orElseThrow(),
                        s.get("weight").getAsInt(), s.get("minCount").getAsInt(), s.get("maxCount").getAsInt()));
            }
        }
    }

    /** The mods' biome modifiers ({@code data/NS/neoforge/biome_modifier/*.json}) of one type, in file order. */
    public static List<JsonObject> biomeModifiers(String type) {
        try {
            Path root = Path.of(NaturalSpawner.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(root)) root = FileSystems.newFileSystem(root).getPath("/");
            List<JsonObject> out = new ArrayList<>();
            try (var walk = Files.walk(root.resolve("data"))) {
                for (Path file : walk.filter(f -> f.getParent().endsWith("neoforge/biome_modifier")).sorted().toList()) {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    if (json.get("type").getAsString().equals(type)) out.add(json);
                }
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the biome modifiers", e);
        }
    }

    private static List<JsonElement> list(JsonElement e) {
        return e.isJsonArray() ? e.getAsJsonArray().asList() : List.of(e);
    }

    /** A biome id ({@code minecraft:plains}) or tag ({@code #minecraft:is_forest}, one of BiomeTags'). */
    @SuppressWarnings("unchecked")
    public static Predicate<Holder<Biome>> biomes(String id) {
        if (!id.startsWith("#")) return b -> b.unwrapKey().map(k -> k.identifier().toString().equals(id)).orElse(false);
        Identifier name = Identifier.parse(id.substring(1));
        TagKey<Biome> tag;
        try {
            tag = (TagKey<Biome>) BiomeTags.class.getField(name.getPath().toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            tag = TagKey.create(Registries.BIOME, name);
        }
        TagKey<Biome> t = tag;
        return b -> b.is(t);
    }

    public static void tick(ServerLevel level) {
        // All categories run once per 20 ticks; Minecraft tries each tick in chunks near players
        // and spawns persistent animals only every 400 ticks.
        if (!level.getGameRules().get(GameRules.SPAWN_MOBS) || level.getGameTime() % 20 != 0) return;
        List<ServerPlayer> players = level.players();
        // Despawning is done here, not in each mob's checkDespawn as in Minecraft, and only the
        // removal past 128 blocks is kept, with no random despawn beyond 32 blocks.
        for (Entity e : level.getAllEntities()) {
            if (!(e instanceof Mob mob) || mob.getSpawnType() != EntitySpawnReason.NATURAL || mob.isPersistenceRequired()) continue;
            double d = players.stream().mapToDouble(mob::distanceToSqr).min().orElse(Double.MAX_VALUE);
            if (d > RANGE * RANGE && mob.removeWhenFarAway(d)) mob.discard();
        }
        RandomSource random = level.getRandom();
        for (ServerPlayer p : players) {
            if (p.isSpectator()) continue;
            double angle = random.nextDouble() * Math.PI * 2, dist = NEAR + random.nextDouble() * (FAR - NEAR);
            int x = (int) Math.floor(p.getX() + Math.cos(angle) * dist), z = (int) Math.floor(p.getZ() + Math.sin(angle) * dist);
            Holder<Biome> biome = level.getBiome(new BlockPos(x, level.getSeaLevel(), z));
            List<Spawner> here = SPAWNERS.stream().filter(s -> s.biomes().test(biome)).toList();
            int pick = random.nextInt(Math.max(1, here.stream().mapToInt(Spawner::weight).sum()));
            Spawner s = null;
            for (Spawner c : here) if (s == null && (pick -= c.weight()) < 0) s = c;
            if (s == null) continue;
            MobCategory category = s.type().getCategory();
            long near = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(RANGE),
                    m -> m.getType().getCategory() == category).size();
            // The caps are fixed at 10 and 20 within 128 blocks of the player, unlike Minecraft's
            // per-category caps (70 monsters, 10 creatures) scaled by the chunks near players.
            if (near >= (category == MobCategory.MONSTER ? 20 : 10)) continue;
            int n = s.min() + random.nextInt(s.max() - s.min() + 1);
            for (int i = 0; i < n; i++) spawn(level, s.type(), x + random.nextInt(9) - 4, z + random.nextInt(9) - 4, random);
        }
    }

    /** On the ground at (x, z), if the type's spawn placement (and the SpawnPlacementCheck event) allows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void spawn(ServerLevel level, EntityType type, int x, int z, RandomSource random) {
        Placement placement = placements.get(type);
        // The mob is always placed at surface height; Minecraft picks a random height below the
        // heightmap, so its mobs can also spawn in caves.
        int y = level.getHeight(placement == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : placement.heightmap(), x, z);
        BlockPos pos = new BlockPos(x, y, z);
        boolean ok = placement == null ? SpawnPlacementTypes.ON_GROUND.isSpawnPositionOk(level, pos, type)
                : placement.placementType().isSpawnPositionOk(level, pos, type)
                        && placement.predicate().test(type, level, EntitySpawnReason.NATURAL, pos, random);
        var check = new MobSpawnEvent.SpawnPlacementCheck(type, level, EntitySpawnReason.NATURAL, pos, random, ok);
        if (!NeoForge.EVENT_BUS.post(check).getPlacementCheckResult()
                || !(type.create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) return;
        mob.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360, 0);
        var position = new MobSpawnEvent.PositionCheck(mob, level, EntitySpawnReason.NATURAL, null);
        if (NeoForge.EVENT_BUS.post(position).getResult() == MobSpawnEvent.PositionCheck.Result.FAIL) return;
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
        level.addFreshEntity(mob);
    }
}
