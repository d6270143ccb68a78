// Stand-in for the host's API (Minecraft/NeoForge): ChunkGenerator (a plain deterministic terrain: an island round the origin, a
// continent east of x = 5120, sea elsewhere, water up to the sea level).
package net.minecraft.world.level.chunk;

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

    /**
     * The top solid block of the column. Island: radius 300 round (0, 0), rising 30 blocks to its middle, with a small lake
     * at (-80, -150); continent: the coast runs along x = 5120, land rises 1 block per 8 to 20 above the sea. Open sea floors
     * slope down to 30 blocks deep. Land gets gentle hills of up to 2 blocks.
     */
    public int groundY(int x, int z) {
        double d = Math.hypot(x, z) / 300.0;
        double top = d < 1 ? SEA - 1 + (1 - d) * 30 : SEA - 1 - Math.min(30, (d - 1) * 75);
        top = Math.min(top, SEA - 7 + Math.hypot(x + 80, z + 150) / 2);
        top = Math.max(top, SEA - 1 + Math.clamp((x - 5120) / 8.0, -30, 20));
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
