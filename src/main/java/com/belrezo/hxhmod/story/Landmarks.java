package com.belrezo.hxhmod.story;

import com.belrezo.hxhmod.world.WhaleIsland;
import com.belrezo.hxhmod.world.WhaleIslandSetup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Named story landmarks and the player→landmark "where are they?" lookup used
 * by quest objectives.
 *
 * <p>The village is centred on the fixed position (-60, 130).
 */
public final class Landmarks {

    private Landmarks() {}

    public static final String VILLAGE = "village";
    /** Mito's house, inside the village. */
    public static final String MITO_HOUSE = "mito_house";

    // Lighthouse, placed relative to the village x and the south coast z.
    public static final String LIGHTHOUSE = "lighthouse";

    // The island's central peak.
    public static final String MOUNTAIN_TOP = "mountain_top";

    public static final String LAKE = "lake";

    public static final String FISHING_BRANCH = "fishing_branch";

    public static final String SHIP = "ship";

    // Anywhere inside Whale Island's coastline.
    public static final String ISLAND = "island";

    public static Component name(String area) {
        return Component.translatable("area.hxhmod." + area);
    }

    /**
     * Whale Island's coast line, cached per seed so every quest predicate
     * doesn't re-sample the coast.
     */
    private static final Map<Long, Integer> COAST_CACHE =
            new ConcurrentHashMap<>();

    /** z of the island's south coast. */
    public static int coastZ(ServerLevel level) {
        // A nonzero LAST_COAST_Z takes precedence over the cache. Zero is treated as unset and
        // falls through to sampling.
        if (WhaleIslandSetup.LAST_COAST_Z != 0) return WhaleIslandSetup.LAST_COAST_Z;
        // Sampled once per seed along the village x (-60).
        return COAST_CACHE.computeIfAbsent(level.getSeed(),
                s -> WhaleIslandSetup.findSouthCoast(level, -60));
    }

    /**
     * Whether the player is within the named landmark (overworld only).
     */
    public static boolean isIn(Player player, String area) {
        // Always false client-side and outside the overworld.
        if (!(player.level() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD) return false;

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        int sea = level.getSeaLevel();
        int vx = -60;
        int vz = 130;

        return switch (area) {
            // A circle of radius 40 around (-58, 137), slightly offset from the village centre.
            case VILLAGE -> Math.hypot(x - (vx + 2), z - (vz + 7)) < 40;
            case MITO_HOUSE -> Math.hypot(x - (vx - 30), z - (vz + 36)) < 7;
            // The lighthouse moves with the coast, 76 blocks in +z past it.
            case LIGHTHOUSE -> Math.hypot(x - (vx + 27), z - (coastZ(level) + 76)) < 8;
            case MOUNTAIN_TOP -> y >= 165
                    && Math.hypot(x - -400.0, z - 0.0) < 220;
            // The int casts truncate toward zero, so -0.5 becomes 0 rather than -1.
            case LAKE -> WhaleIsland.inLake(
                    (int) x, (int) z, 0.08);
            // A fixed absolute box. Only its height band follows sea level.
            case FISHING_BRANCH -> x >= -87 && x <= -71
                    && z >= -142 && z <= -110
                    && y >= sea + 17 && y <= sea + 32;
            case SHIP -> {
                int cz = coastZ(level);
                // The ship's z range follows the coast, and its x range follows the village.
                yield x >= vx + 3 && x <= vx + 16
                        && z >= cz + 9 && z <= cz + 54
                        && y >= sea + 2;
            }
            case ISLAND -> WhaleIsland.coastMetric(x, z) < 1.0;
            default -> false;
        };
    }

}
