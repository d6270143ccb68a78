package com.belrezo.hxhmod.world.build;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Master's Lake: a small grassy islet in the lake, carrying one enormous
 * mossy tree whose trunk rises to {@link #TRUNK_HEIGHT} above the islet, with
 * roots fanning out into the water, long branches ending in leaf puffs, a broad
 * crown, and one long, nearly level fishing branch reaching out over the water.
 */
public final class MasterLake {

    /** Radius of the islet's raised part (grass core plus sandy rim). */
    public static final int ISLET_R = 11;
    /** Height of the master trunk above the islet surface. */
    public static final int TRUNK_HEIGHT = 70;

    private MasterLake() {}

    private static final BlockState LOG_Y = Blocks.DARK_OAK_LOG.defaultBlockState();
    private static final BlockState BARK = Blocks.DARK_OAK_WOOD.defaultBlockState();
    private static final BlockState BARK2 = Blocks.SPRUCE_WOOD.defaultBlockState();
    private static final BlockState MOSS = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState LEAVES = Build.leaves(Blocks.OAK_LEAVES);
    private static final BlockState LEAVES2 = Build.leaves(Blocks.AZALEA_LEAVES);
    private static final BlockState LEAVES3 = Build.leaves(Blocks.FLOWERING_AZALEA_LEAVES);

    /**
     * @param treeBase      trunk base on the islet surface.
     * @param fishingBranch tip of the long, nearly level side branch out over the water.
     */
    public record Result(BlockPos treeBase, BlockPos fishingBranch) {}

    public static Result build(Build b, RandomSource rnd) {
        int cx = -80;
        int cz = -150;
        int sea = b.level.getSeaLevel();

        int groundY = islet(b, cx, cz, sea);
        BlockPos base = new BlockPos(cx, groundY, cz);
        BlockPos branchTip = tree(b, rnd, base);

        // a sign on a two-block stripped spruce post, south of the trunk on its flared foot at the
        // islet's rim
        int sx = cx + 2;
        int sz = cz + ISLET_R + 1;
        b.set(sx, groundY + 1, sz - 1, Blocks.STRIPPED_SPRUCE_LOG);
        b.set(sx, groundY + 2, sz - 1, Blocks.STRIPPED_SPRUCE_LOG);
        b.sign(sx, groundY + 2, sz, Direction.SOUTH,
                "Lago do", "Mestre", "", "Cuidado: peixe grande!");

        b.finish();
        return new Result(base, branchTip);
    }

    // -------------------------------------------------------------------------
    // The islet: a flat grassy dome with a slightly lumpy sandy rim sloping under the waterline.

    private static int islet(Build b, int cx, int cz, int sea) {
        // The grass core sits two blocks above sea level and the sandy rim one block lower, at sea
        // + 1; the tree base is placed on this height.
        int top = sea + 2;
        int reach = ISLET_R + 4;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                // Three lobes scale the radius between 0.88 and 1.12, so the outline bulges where
                // wob is above 1 and pulls in where it is below.
                double wob = 1.0 + 0.12 * Math.sin(Math.atan2(dz, dx) * 3.0 + 0.7);
                double r = Math.hypot(dx, dz) / wob;
                if (r > reach) continue;
                int x = cx + dx, z = cz + dz;
                int h;
                if (r <= 8) h = top;
                else if (r <= ISLET_R) h = top - 1;
                else h = sea - 1 - (int) Math.round((r - ISLET_R) * 0.9);
                int floor = b.ground(x, z);
                // Terrain is only ever raised; existing ground at or above h is left untouched.
                if (floor >= h) continue;
                for (int y = floor + 1; y <= h; y++) {
                    BlockState s;
                    if (y == h && h >= sea)
                        s = r <= 8 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState();
                    else if (y >= h - 2)
                        s = r <= 8 ? Blocks.DIRT.defaultBlockState() : Blocks.SAND.defaultBlockState();
                    else
                        s = (x + y + z) % 5 == 0 ? Blocks.GRAVEL.defaultBlockState() : Blocks.DIRT.defaultBlockState();
                    b.set(x, y, z, s);
                }
                // The positions come from a coordinate hash rather than rnd, so the same columns
                // get ferns on every run (about 1 in 7 of them).
                if (h >= sea && r <= 8 && rndHash(x, z) % 7 == 0)
                    b.set(x, h + 1, z, Blocks.FERN);
            }
        }
        return top;
    }

    // -------------------------------------------------------------------------
    // The tree.

    private static BlockPos tree(Build b, RandomSource rnd, BlockPos base) {
        // --- trunk: gently tapering, with a flared base and a gentle sinusoidal lean. ---
        double r0 = 6.5;
        double leanX = 0, leanZ = 0;
        // Starting at y = -4 buries the trunk foot into the islet.
        for (int y = -4; y < TRUNK_HEIGHT; y++) {
            // The base flares below y = 8 and the trunk then tapers: r is 12.1 at y = -4, 6.1 at y
            // = 8 and 3.05 at y = 69.
            double r = r0 + (y < 8 ? (8 - y) * 0.45 : 0) - y * 0.05;
            // This must stay identical to leanAt, which branches and the crown use to find the
            // trunk centre.
            leanX = 2.2 * Math.sin(y / 23.0);
            leanZ = 1.6 * Math.sin(y / 31.0 + 1.1);
            int ri = (int) Math.ceil(r);
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    double ang = Math.atan2(dz, dx);
                    // Five ridges run around the trunk and twist by 0.15 rad per block of height.
                    double rr = r * (1.0 + 0.07 * Math.sin(ang * 5.0 + y * 0.15));
                    double d = Math.hypot(dx, dz);
                    if (d > rr) continue;
                    BlockPos p = base.offset((int) Math.round(dx + leanX), y, (int) Math.round(dz + leanZ));
                    boolean surface = d > rr - 1.3;
                    BlockState s;
                    if (!surface) {
                        s = LOG_Y;
                    } else {
                        // moss-furred bark; the lower trunk and the north side get more cover
                        float f = rnd.nextFloat();
                        // Negative z is north. Low on the north side this gives 0.52 moss, 0.25
                        // spruce bark and 0.23 dark oak bark.
                        float moss = (y < 12 ? 0.40f : 0.18f) + (dz < 0 ? 0.12f : 0.0f);
                        s = f < moss ? MOSS : f < moss + 0.25f ? BARK2 : BARK;
                    }
                    // The trunk is built first because blob never overwrites LOG_Y, so overlapping
                    // roots and branches keep the log core and only re-roll the bark shell.
                    b.set(p.getX(), p.getY(), p.getZ(), s);
                }
            }
        }

        // --- roots: a ring of thick roots fanning out from the base and sloping down
        // into the lake floor. ---
        for (int i = 0; i < 9; i++) {
            // Nine roots are spaced evenly around the trunk, each with up to 0.4 rad of extra
            // angle.
            double ang = i * Math.PI * 2 / 9 + rnd.nextDouble() * 0.4;
            double len = 12 + rnd.nextInt(7);
            for (double t = 0; t <= len; t += 0.5) {
                double u = t / len;
                // Each root starts inside the trunk, at 0.85 × r0 ≈ 5.5 blocks, so it joins the
                // trunk without a gap.
                double rr = r0 * 0.85 + t;
                // The root arches, then dives: y is 5 at u = 0, 3 at u = 0.5 and -5 at the tip.
                double y = 5.0 - u * 10.0 - Math.sin(u * Math.PI) * -3.0;
                double th = Mth.lerp(u, 2.4, 0.8);
                blob(b, rnd, base, Math.cos(ang) * rr, y, Math.sin(ang) * rr, th, 0.35f);
            }
        }

        // --- branches: spaced up the trunk, tapering and drooping towards their tips;
        // the first one is the long, nearly level fishing branch running out to the south. ---
        BlockPos fishingTip = null;
        int branches = 8;
        for (int i = 0; i < branches; i++) {
            boolean fishing = i == 0;
            // π/2 points toward +z, which is south. The other branches take seven of the eight
            // evenly spaced slots, with jitter.
            double ang = fishing ? Math.PI / 2 : (i * Math.PI * 2 / branches) + (rnd.nextDouble() - 0.5) * 0.5;
            // Non-fishing branches start between y = 28 and y = 55.
            double startY = fishing ? 22 : 24 + i * 4 + rnd.nextInt(4);
            double len = fishing ? 30 : 28 + rnd.nextInt(14);
            double pitch = Math.toRadians(fishing ? 3 : 8 + rnd.nextInt(16));
            double thick = fishing ? 2.6 : 2.5;
            // Branches start halfway out from the leaning trunk centre at their start height.
            double x = Math.cos(ang) * r0 * 0.5 + leanAt(startY)[0];
            double z = Math.sin(ang) * r0 * 0.5 + leanAt(startY)[1];
            double y = startY;
            double step = 0.6;
            for (double t = 0; t < len; t += step) {
                double u = t / len;
                // slight drift so the branch isn't laser-straight
                double bend = fishing ? 0.08 * Math.sin(t * 0.25) : Math.sin(t * 0.35 + i) * 0.35;
                // The fishing branch pitch falls from 3° to about -1.7° at the tip. For the others
                // the pitch turns downward past u ≈ 0.71 and reaches -0.4 × pitch at the tip,
                // which gives the droop.
                double p = fishing ? pitch * (1 - u) - 0.03 * u : pitch * (1 - u * 1.4);
                x += Math.cos(ang + bend) * step * Math.cos(p);
                z += Math.sin(ang + bend) * step * Math.cos(p);
                y += Math.sin(p) * step;
                double th = Mth.lerp(u, thick, fishing ? 1.6 : 0.8);
                blob(b, rnd, base, x, y, z, th, fishing ? 0.75f : 0.55f);
                // occasional leafy twigs on the outer part of the other branches
                if (!fishing && t > len * 0.4 && rnd.nextFloat() < 0.06f)
                    twig(b, rnd, base, x, y, z, ang + (rnd.nextBoolean() ? 0.9 : -0.9));
            }
            // x, y and z are offsets from base, so they are turned into a world position here.
            BlockPos tip = base.offset((int) Math.round(x), (int) Math.round(y), (int) Math.round(z));
            if (fishing) {
                // Branch 0 always runs first, so the result is set whenever branches is above
                // zero.
                fishingTip = tip;
                // a small leaf puff above the fishing branch tip
                leafBlob(b, rnd, tip.offset(0, 4, 0), 4.5);
            } else {
                leafBlob(b, rnd, tip.above(2), 8 + rnd.nextDouble() * 3);
            }
        }

        // --- canopy crown capping the top: a broad dense umbrella, with a few lower
        // satellite puffs around it so the crown mass steps down instead of a single dome. ---
        double[] top = leanAt(TRUNK_HEIGHT);
        BlockPos crown = base.offset((int) Math.round(top[0]), TRUNK_HEIGHT, (int) Math.round(top[1]));
        leafBlob(b, rnd, crown, 16);
        for (int k = 0; k < 5; k++) {
            double a = k * Math.PI * 2 / 5 + 0.4;
            // Five satellite puffs sit 13 blocks out and 1 to 5 blocks below the crown centre.
            leafBlob(b, rnd, crown.offset((int) (Math.cos(a) * 13), -5 + rnd.nextInt(5), (int) (Math.sin(a) * 13)), 10);
        }
        return fishingTip;
    }

    private static double[] leanAt(double y) {
        return new double[]{2.2 * Math.sin(y / 23.0), 1.6 * Math.sin(y / 31.0 + 1.1)};
    }

    private static void twig(Build b, RandomSource rnd, BlockPos base, double x, double y, double z, double ang) {
        double len = 6 + rnd.nextInt(5);
        for (double t = 0; t < len; t += 0.7) {
            // The twig rises 0.35 for every 0.7 across, a 1:2 slope.
            x += Math.cos(ang) * 0.7; z += Math.sin(ang) * 0.7; y += 0.35;
            blob(b, rnd, base, x, y, z, 0.7, 0.3f);
        }
        leafBlob(b, rnd, base.offset((int) Math.round(x), (int) Math.round(y) + 1, (int) Math.round(z)), 3.5);
    }

    /**
     * A rough sphere of bark centred at {@code base} offset by ({@code cx}, {@code cy}, {@code cz}).
     * Its top surface is randomly moss-covered so the branches read as mossy logs.
     */
    private static void blob(Build b, RandomSource rnd, BlockPos base, double cx, double cy, double cz,
                             double r, float mossTop) {
        int ri = (int) Math.ceil(r);
        int bx = base.getX() + (int) Math.round(cx), by = base.getY() + (int) Math.round(cy), bz = base.getZ() + (int) Math.round(cz);
        for (int dx = -ri; dx <= ri; dx++)
            for (int dy = -ri; dy <= ri; dy++)
                for (int dz = -ri; dz <= ri; dz++) {
                    // The extra 0.3 sets the shapes: r = 0.7 (twigs) places only the centre block,
                    // and r = 1 places the centre plus its six face neighbours.
                    if (dx * dx + dy * dy + dz * dz > r * r + 0.3) continue;
                    // never overwrite an existing piece of log (lets blobs overlap into a solid form)
                    BlockState cur = b.get(bx + dx, by + dy, bz + dz);
                    // Only the trunk log is protected; bark laid by an earlier blob is overwritten
                    // and re-rolled.
                    if (cur.is(LOG_Y.getBlock())) continue;
                    // For ri = 1 the centre level already counts as top; for ri = 3 only dy = 2
                    // and dy = 3 do.
                    boolean top = dy >= ri - 1 && dy >= 0;
                    BlockState s = top && rnd.nextFloat() < mossTop ? MOSS : rnd.nextFloat() < 0.3f ? BARK2 : BARK;
                    b.set(bx + dx, by + dy, bz + dz, s);
                    // a moss carpet a block up so the surface reads fuzzy
                    if (top && s == MOSS && b.get(bx + dx, by + dy + 1, bz + dz).isAir() && rnd.nextFloat() < 0.25f)
                        b.set(bx + dx, by + dy + 1, bz + dz, Blocks.MOSS_CARPET);
                }
    }

    /** A dense leaf puff centred at {@code c}, ~radius {@code r}, vertically squashed like real canopy. */
    private static void leafBlob(Build b, RandomSource rnd, BlockPos c, double r) {
        int ri = (int) Math.ceil(r);
        for (int dx = -ri; dx <= ri; dx++)
            for (int dy = -ri / 2 - 1; dy <= ri / 2 + 1; dy++)
                for (int dz = -ri; dz <= ri; dz++) {
                    double d = dx * dx / (r * r) + dy * dy / (r * r * 0.32) + dz * dz / (r * r);
                    if (d > 1.0) continue;
                    if (rnd.nextFloat() < 0.07f) continue; // a few random gaps keep the canopy ragged
                    int x = c.getX() + dx, y = c.getY() + dy, z = c.getZ() + dz;
                    // Leaves go only into air, so wood and earlier leaves stay in place.
                    if (!b.get(x, y, z).isAir()) continue;
                    float f = rnd.nextFloat();
                    b.set(x, y, z, f < 0.18f ? LEAVES2 : f < 0.24f ? LEAVES3 : LEAVES);
                    // vines drip from the underside rim
                    if (dy == -(int) Math.sqrt(r * r * 0.32) && rnd.nextFloat() < 0.35f)
                        hangVine(b, rnd, x, y - 1, z);
                }
    }

    private static void hangVine(Build b, RandomSource rnd, int x, int y, int z) {
        // No vines are placed at or below sea level. UP attaches each vine to the block above it.
        if (y <= b.level.getSeaLevel() || !b.get(x, y, z).isAir()) return;
        b.set(x, y, z, Blocks.VINE.defaultBlockState().setValue(VineBlock.UP, true));
    }

    private static int rndHash(int x, int z) {
        // The sign bit is masked off so % 7 at the call site is never negative.
        int h = x * 73856093 ^ z * 19349663;
        return h & 0x7fffffff;
    }
}
