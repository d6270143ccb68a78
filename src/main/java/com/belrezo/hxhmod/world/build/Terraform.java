package com.belrezo.hxhmod.world.build;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Surface grading for the hand-built areas. Each area flattens its footprint to a
 * target altitude and blends the cut smoothly into the surrounding natural surface,
 * clearing vegetation from the footprint and a ring around it.
 */
public final class Terraform {

    private Terraform() {}

    /** Cubic ease so cuts rise/fall gently, not in a linear ramp. */
    static double smooth(double t) {
        t = Math.clamp(t, 0.0, 1.0);
        // Smoothstep: 0.25 becomes 0.156, 0.5 stays 0.5, and the slope is zero at both ends.
        return t * t * (3 - 2 * t);
    }

    /**
     * Flatten the radius-{@code fade} disc to {@code target}, holding it fully flat
     * to {@code core} and blending out to the natural surface by {@code fade}.
     * {@code top} paves the graded surface; a ring of 10 blocks outside the blend is
     * only cleared of vegetation.
     */
    public static void circle(Build b, int cx, int cz, int core, int fade,
                              int target, BlockState top) {
        int clear = fade + 10;
        for (int x = cx - clear; x <= cx + clear; x++)
            for (int z = cz - clear; z <= cz + clear; z++) {
                double r = Math.hypot(x - cx, z - cz);
                if (r > clear) continue;
                if (r > fade) { clearVegetation(b, x, z); continue; }
                // Reaching this line with r > core also means r ≤ fade, so fade == core never
                // divides by zero here.
                double t = r <= core ? 0 : smooth((r - core) / (fade - core));
                column(b, x, z, t, target, top);
            }
    }

    /** Rounded-rect variant: distance to the footprint plus {@code fade} for blend. */
    public static void rect(Build b, int x0, int z0, int x1, int z1, int fade,
                            int target, BlockState top) {
        for (int x = x0 - fade - 8; x <= x1 + fade + 8; x++)
            for (int z = z0 - fade - 8; z <= z1 + fade + 8; z++) {
                double dx = Math.max(0, Math.max(x0 - x, x - x1));
                double dz = Math.max(0, Math.max(z0 - z, z - z1));
                double d = Math.hypot(dx, dz); // keep the corners round-ish: Euclid
                // Unlike circle, the vegetation-only ring here is 8 blocks wide.
                if (d > fade) { if (d <= fade + 8) clearVegetation(b, x, z); continue; }
                // The max(1, ...) guards against fade == 0; in that case every d > 0 has already
                // been skipped.
                double t = d == 0 ? 0 : smooth(d / Math.max(1, fade));
                column(b, x, z, t, target, top);
            }
    }

    /** Pull one column's surface from natural height toward {@code target} by t. */
    private static void column(Build b, int x, int z, double t, int target, BlockState top) {
        // Clearing runs before the height is read, so the read sees the stripped column.
        clearVegetation(b, x, z); // pull woody/leafy blocks off the footprint
        int h0 = b.ground(x, z);
        boolean water = !b.get(x, h0 + 1, z).getFluidState().isEmpty();
        // t = 0 gives target and t = 1 keeps the natural height; for example target 64, h0 70 and
        // t 0.5 give 67.
        int h = (int) Math.round(target + (h0 - target) * t);
        // Submerged columns in the outer blend are left as they are, so shorelines are not
        // flattened.
        if (water && t > 0.85) return;              // let the lake/basin keep its own edge
        if (h0 > h) b.air(x, h + 1, z, x, h0 + 1, z);
        else if (h0 < h) for (int y = h0 + 1; y <= h; y++)
            b.set(x, y, z, y < h - 3 ? Blocks.STONE : Blocks.DIRT); // stone fill under a dirt layer
        b.set(x, h, z, top);
        if (!top.is(Blocks.DIRT)) b.set(x, h - 1, z, Blocks.DIRT); // dirt under the top block
        int sea = b.level.getSeaLevel();            // strip any water the cut left standing in the dry
        // Only fluid at or above sea level is removed, and only up to three blocks over the new
        // surface; fluid below sea level stays.
        for (int y = Math.max(h + 1, sea); y <= h + 3; y++)
            if (!b.get(x, y, z).getFluidState().isEmpty()) b.set(x, y, z, Blocks.AIR);
    }

    /**
     * Strip vegetation above the ground in one column: leaves, logs, vines, flowers,
     * replaceable plants, berry bushes, moss carpets, bee nests and cocoa become air.
     * Blocks holding a fluid (other than water and bubble columns) that are
     * replaceable plants or kelp become plain water instead.
     */
    public static void clearVegetation(Build b, int x, int z) {
        int g = b.ground(x, z);
        // The scan covers the 47 blocks above the ground.
        for (int y = g + 1; y < g + 48; y++) {
            BlockState s = b.get(x, y, z);
            if (s.isAir()) continue;
            if (!s.getFluidState().isEmpty()) {
                // Water and bubble columns are left as they are; waterlogged plants and kelp
                // become plain water so the column stays flooded.
                if (!s.is(Blocks.WATER) && !s.is(Blocks.BUBBLE_COLUMN)
                        && (s.is(BlockTags.REPLACEABLE) || s.is(Blocks.KELP) || s.is(Blocks.KELP_PLANT)))
                    b.set(x, y, z, Blocks.WATER.defaultBlockState());
            } else if (s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS) || s.is(Blocks.VINE)
                    || s.is(BlockTags.REPLACEABLE) || s.is(BlockTags.FLOWERS)
                    || s.is(Blocks.SWEET_BERRY_BUSH) || s.is(Blocks.MOSS_CARPET)
                    || s.is(Blocks.BEE_NEST) || s.is(Blocks.COCOA))
                b.set(x, y, z, Blocks.AIR.defaultBlockState());
        }
    }
}
