// Stand-in for the host's API (Minecraft/NeoForge): ChunkGenerator (a plain deterministic terrain from one continentalness
// field: open sea with a continent east of x = 5120, bent into Whale Island near the origin as the mod's worldgen data does).
package net.minecraft.world.level.chunk;

import com.belrezo.hxhmod.world.WhaleIsland;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private static final int SEA = 63, MIN_Y = -64;
    private final BiomeSource biomeSource = new BiomeSource(this);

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
     * density function reshapes it (unchanged far from the island); -0.1 is the shore: below it the floor sinks 3.75
     * blocks per 0.1, above it land rises as 125 * (c + 0.1)^1.5. Land gets gentle hills of up to 2 blocks.
     */
    public int groundY(int x, int z) {
        double c = WhaleIsland.apply(WhaleIsland.Channel.CONTINENTALNESS, x, z, continents(x, z));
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
}
