// Stand-in for the host's API (Minecraft/NeoForge): ChunkGenerator (a plain deterministic terrain from one continentalness
// field: open sea with a continent east of x = 5120, bent into Whale Island near the origin by the mod's worldgen data;
// chunks are decorated with the features the mod's biome modifiers add).
package net.minecraft.world.level.chunk;

import com.belrezo.hxhmod.HxHMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ChunkGenerator {
    private static final int SEA = 63, MIN_Y = -64;
    private final BiomeSource biomeSource = new BiomeSource(this);
    /** The overworld's continentalness: the mod's density function, read from its data. */
    private final DensityFunction continentalness = DensityFunction.CODEC.parse(JsonOps.INSTANCE,
            new JsonPrimitive(HxHMod.MODID + ":whale_island/continentalness")).getOrThrow();
    private final List<Placed> features = placedFeatures();

    /** A feature a biome modifier adds: the biomes it goes in, its configured feature (type and config), its placement. */
    private record Placed(Predicate<Holder<Biome>> biomes, Feature<?> feature, JsonElement config, JsonArray placement) {
    }

    public int seaLevel() { return SEA; }
    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The generated column's height for the heightmap type: one above its highest matching block. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        int ground = groundY(x, z);
        for (int y = Math.max(ground, SEA - 1); y >= MIN_Y; y--) {
            if (type.isOpaque().test(stateAt(x, y, z, ground))) return y + 1;
        }
        return MIN_Y;
    }

    /** The stand-in world's own continentalness: open sea (-0.9) rising to a continent (0.1) east of x = 5120. */
    public static double continents(int x, int z) {
        return Math.clamp(-0.1 + (x - 5120) / 600.0, -0.9, 0.1);
    }

    /**
     * The top solid block of the column. Continentalness is {@link #continents} as the mod's {@code hxhmod:whale_island}
     * density function computes it (unchanged far from the island); -0.1 is the shore: below it the floor sinks 3.75
     * blocks per 0.1, above it land rises as 125 * (c + 0.1)^1.5. Land gets gentle hills of up to 2 blocks.
     */
    public int groundY(int x, int z) {
        double c = continentalness.compute(new DensityFunction.SinglePointContext(x, SEA, z));
        double top = c < -0.1 ? SEA - 1 + (c + 0.1) * 37.5 : SEA - 1 + 125 * Math.pow(c + 0.1, 1.5);
        top += 2 * Math.sin(x / 23.0) * Math.cos(z / 31.0) * Math.clamp((top - SEA) / 8, 0, 1);
        return (int) Math.floor(top);
    }

    /** The highest non-air block of the generated column. */
    public int topY(int x, int z) { return Math.max(groundY(x, z), SEA - 1); }

    public BlockState stateAt(int x, int y, int z) { return stateAt(x, y, z, groundY(x, z)); }

    /** Stone, 3 of dirt (sand on shores and sea floors, gravel deep down) under grass or sand, water up to the sea level. */
    public BlockState stateAt(int x, int y, int z, int ground) {
        if (y > ground) return (y < SEA ? Blocks.WATER : Blocks.AIR).defaultBlockState();
        boolean shore = ground <= SEA + 1;
        if (y == ground) {
            return (ground < SEA - 12 ? Blocks.GRAVEL : shore ? Blocks.SAND : Blocks.GRASS_BLOCK).defaultBlockState();
        }
        if (y > ground - 4) return (shore ? Blocks.SAND : Blocks.DIRT).defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * Decorates the chunk as the game's features step does, with the features the mod's biome modifiers add (vanilla's
     * are not rebuilt): each one's placement (rarity_filter, in_square, heightmap, biome) with a random of the seed and
     * the chunk, then its configured feature's place at the position left.
     */
    public void applyBiomeDecoration(WorldGenLevel level, int cx, int cz) {
        for (int i = 0; i < features.size(); i++) {
            Placed f = features.get(i);
            RandomSource random = RandomSource.create(level.getSeed() + cx * 341873128712L + cz * 132897987541L + i);
            BlockPos pos = new BlockPos(cx << 4, 0, cz << 4);
            for (JsonElement m : f.placement()) {
                JsonObject o = m.getAsJsonObject();
                pos = switch (o.get("type").getAsString()) {
                    case "minecraft:rarity_filter" -> random.nextFloat() < 1f / o.get("chance").getAsInt() ? pos : null;
                    case "minecraft:in_square" -> pos.offset(random.nextInt(16), 0, random.nextInt(16));
                    case "minecraft:heightmap" -> new BlockPos(pos.getX(), level.getHeight(
                            Heightmap.Types.valueOf(o.get("heightmap").getAsString()), pos.getX(), pos.getZ()), pos.getZ());
                    case "minecraft:biome" -> f.biomes().test(level.getLevel().getBiome(pos)) ? pos : null;
                    default -> throw new IllegalArgumentException("placement not rebuilt: " + o.get("type"));
                };
                if (pos == null) break;
            }
            if (pos != null) f.feature().place(f.config(), level, this, random, pos);
        }
    }

    /** The mod's {@code neoforge:add_features} biome modifiers, each feature with its placed and configured feature's data. */
    private static List<Placed> placedFeatures() {
        List<Placed> out = new ArrayList<>();
        try {
            for (JsonObject modifier : NaturalSpawner.biomeModifiers("neoforge:add_features")) {
                var biomes = NaturalSpawner.biomes(modifier.get("biomes").getAsString());
                JsonElement names = modifier.get("features");
                for (JsonElement name : names.isJsonArray() ? names.getAsJsonArray() : List.of(names)) {
                    JsonObject placed = worldgen("placed_feature", name.getAsString());
                    JsonObject configured = worldgen("configured_feature", placed.get("feature").getAsString());
                    Object type = RegisterEvent.lookup(Registries.FEATURE, Identifier.parse(configured.get("type").getAsString()));
                    out.add(new Placed(biomes, (Feature<?>) type, configured.get("config"), placed.getAsJsonArray("placement")));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the biome modifiers", e);
        }
        return out;
    }

    /** The data file {@code data/<ns>/worldgen/<kind>/<path>.json} of a named entry. */
    private static JsonObject worldgen(String kind, String name) throws IOException {
        Identifier id = Identifier.parse(name);
        try (var in = ChunkGenerator.class.getClassLoader().getResourceAsStream(
                "data/" + id.getNamespace() + "/worldgen/" + kind + "/" + id.getPath() + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
