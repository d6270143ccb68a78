/*
 * Produces the exam region as an ordered list of named build steps, plus the lot table that the
 * Dolle harbour town and the Zaban city are built on. work() is the entry point. It mixes 16-block
 * terrain tiles from ground(), one step per plot from buildings(), and the hand-placed pier,
 * harbour, plaza, forest path, landmarks and cellar. Each step is a Work whose consumer draws with
 * the TownBrush it receives. Dolle's ground spans z 4 to -150 at t.quay, and Zaban's spans z -790
 * to -1084 at t.site.cityY(). The path in between climbs linearly from one height to the other.
 * Later steps read what earlier ones placed, so the list order matters.
 */
package com.belrezo.hxhmod.world.exam;

import com.belrezo.hxhmod.world.build.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plan de la région de l'examen : le port de Dolle, le sentier forestier et la ville de Zaban,
 * découpés en tâches de construction successives.
 */
public final class ExamRegionPlan {
    /**
     * Used only for the stream: CITY_Z + 466 = -474, which is the z of path step 324, the middle
     * of the bridge (steps 310 to 338).
     */
    public static final int CITY_Z = -940;
    private ExamRegionPlan() {}

    /**
     * The name is only a label: every terrain tile shares "dolle_ground" or "zaban_ground", so
     * names are not unique.
     */
    public record Work(String name, Consumer<TownBrush> build) {}

    /**
     * Adds 18 Dolle plots and then 24 Zaban plots and returns an unmodifiable copy; work() calls
     * it again, so a new list is built on each call.
     */
    public static List<CityBuilding.Plot> buildings() {
        List<CityBuilding.Plot> p = new ArrayList<>();
        // Dolle : trois rangées de six parcelles.
        int[] xs = {-107, -74, -41, 19, 52, 85};
        for (int row = 0; row < 3; row++) for (int col = 0; col < xs.length; col++) {
            int style = row * 6 + col;
            // Rows step 42 blocks toward negative z (-48, -90, -132), and the street bands
            // -69..-48 and -111..-90 in ground() fall between them. The style index runs 0..17,
            // the fifth argument cycles 2, 3, 4 with it, and row 0 gets harbor_shop signs, row 1
            // inn and row 2 home.
            p.add(new CityBuilding.Plot(xs[col], -48 - row * 42, 23, 22, 2 + style % 3,
                    style, true, "sign.hxhmod.exam." + (row == 0 ? "harbor_shop"
                    : row == 1 ? "inn" : "home")));
        }
        // Zaban : quatre rangées de six parcelles ; la troisième reçoit le restaurant.
        int[] cx = {-136, -91, -46, 22, 67, 112};
        int[] cz = {-1065, -1016, -922, -873};
        for (int row = 0; row < cz.length; row++) for (int col = 0; col < cx.length; col++) {
            boolean restaurant = row == 2 && col == 3;
            // The restaurant lot (row 2, column 3, at x 22, z -922) is 19 by 22 with fifth
            // argument 1. Its neighbour at column 4 gets 6, and the others take 3 + (row + col) %
            // 3; for example, row 1, column 4 gives 5. Style indices run 2..25, and the boolean is
            // true only for the two rows with the most negative z.
            p.add(new CityBuilding.Plot(cx[col], cz[row], restaurant ? 19 : 25,
                    restaurant ? 22 : 28, restaurant ? 1 : row == 2 && col == 4 ? 6 : 3 + (row + col) % 3,
                    row * 6 + col + 2, row < 2, "sign.hxhmod.exam." + (restaurant
                    ? "restaurant" : "city_shop")));
        }
        return List.copyOf(p);
    }

    public static List<Work> work() {
        List<Work> tasks = new ArrayList<>();
        tasks.add(new Work("pier", ExamRegionPlan::pier));
        ground(tasks, -124, -150, 124, 4, false);
        tasks.add(new Work("docks", ExamRegionPlan::harbor));
        ground(tasks, -152, -1084, 152, -790, true);
        // Plots with z below -500 are Zaban's and take the city height; Dolle plots (z -48 to
        // -132) take t.quay.
        for (CityBuilding.Plot p : buildings()) tasks.add(new Work(p.label(),
                t -> CityBuilding.build(t, p, p.z() < -500 ? t.site.cityY() : t.quay)));
        tasks.add(new Work("dolle_details", ExamRegionPlan::dolleDetails));
        tasks.add(new Work("zaban_square", ExamRegionPlan::square));
        // Eighty chunks of 8 cover steps 0 to 640. Because path() includes its upper bound, each
        // boundary step (8, 16, ..., 632) is drawn by both neighbouring chunks.
        for (int n = 0; n < 80; n++) { int start = n * 8; tasks.add(new Work(
                "forest_path_" + n, t -> path(t, start, Math.min(640, start + 8)))); }
        tasks.add(new Work("forest_landmarks", ExamRegionPlan::forestLandmarks));
        tasks.add(new Work("restaurant_cellar", ExamRegionPlan::cellar));
        return List.copyOf(tasks);
    }

    /**
     * Splits the rectangle plus a 24-block margin into 16 by 16 tiles, one Work per tile. Inside
     * the rectangle, columns are set to the town height and paved on streets; in the margin,
     * terrain eases back to the height t.ground reports.
     */
    private static void ground(List<Work> tasks, int x0, int z0, int x1, int z1, boolean city) {
        for (int x = x0 - 24; x <= x1 + 24; x += 16) for (int z = z0 - 24; z <= z1 + 24; z += 16) {
            int ax = x; int az = z;
            tasks.add(new Work(city ? "zaban_ground" : "dolle_ground", t -> {
                int target = city ? t.site.cityY() : t.quay;
                // The Math.min caps stop the last tile at x1 + 24 and z1 + 24 when the 16-step
                // grid overshoots.
                for (int px = ax; px < Math.min(ax + 16, x1 + 25); px++) for (int pz = az;
                        pz < Math.min(az + 16, z1 + 25); pz++) {
                    // Chebyshev distance past the rectangle: zero or negative inside, and 10 for a
                    // column 10 blocks beyond x1 or z1.
                    int outside = Math.max(Math.max(x0 - px, px - x1),
                            Math.max(z0 - pz, pz - z1));
                    int old = t.ground(px, pz);
                    // For Dolle, the margin past z1 (positive z, where harbor() digs the basin) is
                    // left alone; only the land side is blended.
                    if (outside > 0) { if (city || pz <= z1) {
                        double blend = Math.clamp(outside / 24.0, 0, 1);
                        // Smoothstep: with b = outside/24 and s = 3b² - 2b³, the town height holds
                        // at the edge and the old height returns 24 blocks out. For example,
                        // outside 12 gives b = 0.5 and s = 0.5, so target 64 with old 80 gives 72.
                        int y = (int) Math.round(target + (old - target)
                                * blend * blend * (3 - 2 * blend));
                        t.column(px, pz, y, Blocks.GRASS_BLOCK);
                    } }
                    else {
                        // Zaban's street covers almost its whole rectangle (|x| < 144, z strictly
                        // between -1075 and -800). Dolle's are the avenue |x| < 13, the quay front
                        // z > -27 and two cross streets.
                        boolean street = city ? Math.abs(px) < 144
                                && pz > -1075 && pz < -800
                                : Math.abs(px) < 13
                                || pz > -27 || pz > -69 && pz < -48
                                || pz > -111 && pz < -90;
                        // Java's remainder is zero for negative multiples too, so (-3, -8) sums to
                        // -11 and gets smooth stone.
                        t.column(px, pz, target, street
                                ? ((px + pz) % 11 == 0 ? Blocks.SMOOTH_STONE
                                : Blocks.STONE_BRICKS) : Blocks.GRASS_BLOCK);
                    }
                }
            }));
        }
    }

    /**
     * Builds an 11-wide stone pier from z -5 to 62 at quay height, clearing 7 blocks of headroom
     * above it.
     */
    public static void pier(TownBrush t) {
        int y = t.quay;
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 62; z++) {
            t.box(x, y + 1, z, x, y + 7, z, Blocks.AIR);
            t.set(x, y, z, Blocks.SMOOTH_STONE);
            t.set(x, y - 1, z, Blocks.STONE_BRICKS);
        }
        for (int z = 8; z <= 62; z += 9) for (int x : new int[] {-5, 5}) {
            // Pillars stand every 9 blocks from z 8 to 62 on both edges; pillarDown receives
            // coordinates converted through site.wx and site.wz.
            t.b.pillarDown(t.site.wx(x, z), y - 2, t.site.wz(x, z),
                    Blocks.STONE_BRICKS.defaultBlockState());
            if (z > 8) t.set(x, y + 1, z, Blocks.STONE_BRICK_WALL);
        }
        t.lamp(-4, y, 59); t.lamp(4, y, 59); t.finish();
    }

    /**
     * Lays the quay wall and three jetties, digs the basin around them, floats boats in the new
     * water, and adds a crane and barrels.
     */
    private static void harbor(TownBrush t) {
        int y = t.quay;
        // Quai de pierre, jetées et bassins.
        for (int x = -119; x <= 119; x++) {
            t.box(x, y - 5, 3, x, y, 4, Blocks.STONE_BRICKS);
            // The parapet has gaps within 8 blocks of the pier (x 0) and of the stone jetties at x
            // 60 and -65.
            if (Math.abs(x) > 8 && Math.abs(x - 60) > 8 && Math.abs(x + 65) > 8)
                t.set(x, y + 1, 4, Blocks.SANDSTONE_WALL);
        }
        for (int cx : new int[] {-65, 60, 105}) {
            // The jetty at x 105 is wooden and 25 long; it lacks the fence posts and slab roof of
            // the 45-long stone jetties.
            int length = cx == 105 ? 25 : 45;
            for (int x = cx - 4; x <= cx + 4; x++) for (int z = 4; z <= length; z++) {
                t.box(x, y + 1, z, x, y + 8, z, Blocks.AIR);
                t.set(x, y, z, cx == 105 ? Blocks.SPRUCE_PLANKS : Blocks.SMOOTH_STONE);
                if (z % 9 == 0 && Math.abs(x - cx) == 4)
                    t.b.pillarDown(t.site.wx(x, z), y - 1, t.site.wz(x, z),
                            Blocks.STONE_BRICKS.defaultBlockState());
            }
            if (cx != 105) {
                for (int z = 12; z <= 34; z += 11) for (int x : new int[]
                        {cx - 4, cx + 4}) t.box(x, y + 1, z, x, y + 4, z, Blocks.OAK_FENCE);
                t.box(cx - 5, y + 5, 11, cx + 5, y + 5, 35, Blocks.SPRUCE_SLAB);
            }
        }
        // Digging comes after the jetties, so these skips keep the pier and each jetty, within its
        // half-width and length, out of the basin.
        for (int x = -112; x <= 115; x++) for (int z = 6; z <= 78; z++) {
            if (Math.abs(x) <= 5 || Math.abs(x + 65) <= 4 && z <= 45
                    || Math.abs(x - 60) <= 4 && z <= 45
                    || Math.abs(x - 105) <= 4 && z <= 25) continue;
            // Fills the five layers below t.sea with water and clears air from t.sea to one block
            // above the quay.
            for (int sy = t.sea - 5; sy < t.sea; sy++) t.set(x, sy, z, Blocks.WATER);
            t.box(x, t.sea, z, x, y + 1, z, Blocks.AIR);
        }
        boat(t, -27, 36, 24, true);
        boat(t, 87, 50, 12, false);
        boat(t, -93, 21, 10, false);
        // Une grue simple et une pile de tonneaux.
        t.box(-115, y + 1, -10, -109, y + 2, -6, Blocks.BARREL);
        t.box(-108, y + 1, -5, -108, y + 10, -5, Blocks.STRIPPED_SPRUCE_LOG);
        t.box(-108, y + 10, -5, -96, y + 10, -5, Blocks.STRIPPED_SPRUCE_LOG);
        t.box(-97, y + 5, -5, -97, y + 9, -5, Blocks.IRON_CHAIN);
        t.finish();
    }

    /**
     * The hull runs from cz toward +z and sits at t.sea - 1, so it needs the basin already dug.
     */
    private static void boat(TownBrush t, int cx, int cz, int length, boolean sail) {
        int water = t.sea - 1;
        for (int n = 0; n < length; n++) {
            // The half-width tapers at both ends: with length 10, n = 0..9 give 1, 2, 3, 4, 4, 4,
            // 4, 3, 2, 1.
            int half = Math.min(4, Math.min(n + 1, length - n));
            for (int x = -half; x <= half; x++) {
                t.set(cx + x, water - 1, cz + n, Blocks.DARK_OAK_PLANKS);
                t.set(cx + x, water, cz + n, Blocks.SPRUCE_PLANKS);
                t.box(cx + x, water + 1, cz + n, cx + x, t.quay + 1, cz + n, Blocks.AIR);
                if (Math.abs(x) == half) t.set(cx + x, water + 1, cz + n,
                        Blocks.SPRUCE_SLAB);
            }
        }
        // A quartz cabin sits 3 to 6 blocks from the end, with a glass strip one block further
        // toward cz.
        t.box(cx - 2, water + 1, cz + length - 6, cx + 2, water + 3, cz + length - 3,
                Blocks.SMOOTH_QUARTZ);
        t.box(cx - 1, water + 2, cz + length - 7, cx + 1, water + 2, cz + length - 7,
                Blocks.GLASS);
        if (sail) {
            t.box(cx, water + 1, cz + length / 2, cx, water + 19, cz + length / 2,
                    Blocks.SPRUCE_FENCE);
            // The sail lies on one side of the mast; its width, (17 - h)/2 + 1, shrinks from 8 at
            // h 3 to 1 at h 16.
            for (int h = 3; h < 17; h++) for (int dx = 1; dx <= (17 - h) / 2 + 1; dx++)
                t.set(cx + dx, water + h, cz + length / 2,
                        Blocks.WOOL.pick(DyeColor.WHITE));
        }
    }

    private static void dolleDetails(TownBrush t) {
        int y = t.quay;
        // Stops are x -110 to 110 every 22 blocks, skipping only x 0 on the avenue; each stop gets
        // a lamp, a tree and a two-stair bench.
        for (int x = -110; x <= 110; x += 22) if (Math.abs(x) >= 10) {
            t.lamp(x, y, -3); t.tree(x, y, -18, 6);
            t.set(x - 2, y + 1, -8, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.SOUTH, false));
            t.set(x - 1, y + 1, -8, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.SOUTH, false));
        }
        // Places avenue lamps at x ±11 for z -135, -107, -79 and -51.
        for (int z = -135; z < -30; z += 28) { t.lamp(-11, y, z); t.lamp(11, y, z); }
        // Panneau-plan de Dolle encadré de bois.
        t.box(13, y + 1, -16, 24, y + 8, -16, Blocks.STRIPPED_OAK_LOG);
        t.box(14, y + 2, -15, 23, y + 7, -15, Blocks.MOSS_BLOCK);
        t.box(17, y + 2, -15, 18, y + 7, -15, Blocks.SANDSTONE);
        t.box(14, y + 4, -15, 23, y + 4, -15, Blocks.SANDSTONE);
        t.sign(18, y + 8, -15, Direction.SOUTH, "sign.hxhmod.exam.dolle",
                "sign.hxhmod.exam.map", "sign.hxhmod.exam.zaban_north");
        t.box(-7, y + 1, -145, -7, y + 5, -145, Blocks.OAK_LOG);
        t.sign(-7, y + 4, -144, Direction.SOUTH, "sign.hxhmod.exam.forest",
                "sign.hxhmod.exam.zaban_north");
        t.finish();
    }

    /**
     * Paves Zaban's plaza from z -985 to -936 and furnishes it with a fountain, planters, benches,
     * stalls and a road sign.
     */
    private static void square(TownBrush t) {
        int y = t.site.cityY();
        t.box(-65, y, -985, 65, y, -936, Blocks.SMOOTH_STONE);
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
            // The fountain is centred on (0, -960): r ≤ 49 is water and 49 < r ≤ 81 is the quartz
            // rim, so (7, 0) is water and (8, 3), with r 73, is rim.
            int r = x * x + z * z;
            if (r <= 81) t.set(x, y + 1, -960 + z,
                    r > 49 ? Blocks.SMOOTH_QUARTZ : Blocks.WATER);
        }
        t.box(-1, y + 1, -961, 1, y + 5, -959, Blocks.SMOOTH_QUARTZ);
        // Water sits on top of the 3 by 3 quartz column.
        t.set(0, y + 6, -960, Blocks.WATER);
        for (int x : new int[] {-55, 55}) for (int z : new int[] {-978, -943}) {
            t.box(x - 3, y + 1, z - 3, x + 3, y + 1, z + 3, Blocks.GRASS_BLOCK);
            t.tree(x, y + 1, z, 7); t.lamp(x - 6, y, z);
        }
        // Lampadaires des deux côtés de l'avenue, hors de la place.
        for (int z = -1070; z < -790; z += 26) if (z < -990 || z > -930) {
            t.lamp(-10, y, z); t.lamp(10, y, z);
        }
        for (int x : new int[] {-35, 35}) {
            t.box(x, y + 1, -976, x + 7, y + 1, -975, Blocks.SPRUCE_SLAB);
            t.box(x, y + 1, -943, x + 7, y + 1, -942, Blocks.SPRUCE_SLAB);
        }
        // Stalls stand at x -93 and 84, with posts at the corners of a 9 by 7 footprint and an
        // awning striped white and green by dx parity.
        for (int x : new int[] {-93, 84}) {
            t.box(x, y + 1, -963, x + 8, y + 1, -961, Blocks.BARREL);
            for (int dx : new int[] {0, 8}) for (int dz : new int[] {0, 6})
                t.box(x + dx, y + 1, -966 + dz, x + dx, y + 4, -966 + dz, Blocks.OAK_FENCE);
            for (int dx = 0; dx <= 8; dx++) t.box(x + dx, y + 5, -966,
                    x + dx, y + 5, -960,
                    Blocks.WOOL.pick(dx % 2 == 0 ? DyeColor.WHITE : DyeColor.GREEN));
        }
        t.box(-8, y + 1, -800, -8, y + 5, -800, Blocks.STONE_BRICKS);
        t.sign(-8, y + 4, -799, Direction.SOUTH, "sign.hxhmod.exam.zaban",
                "sign.hxhmod.exam.tsubashi");
        t.finish();
    }

    /**
     * Returns 45·sin(nπ/320): 0 at steps 0, 320 and 640, +45 at step 160 and -45 at step 480.
     */
    public static int pathX(int n) {
        return (int) Math.round(45 * Math.sin(n * Math.PI / 320.0));
    }
    /**
     * Rises linearly from t.quay at step 0 to the city height at step 640, reaching halfway at
     * step 320.
     */
    public static int pathY(TownBrush t, int n) {
        return (int) Math.round(t.quay + (t.site.cityY() - t.quay) * (n / 640.0));
    }

    /**
     * Each step from..to (inclusive) is one block further at z = -150 - n and 9 wide. Steps 310 to
     * 338 form a railed plank bridge over the stream that forestLandmarks digs; other steps are
     * paved.
     */
    private static void path(TownBrush t, int from, int to) {
        for (int n = from; n <= to; n++) {
            int x = pathX(n), z = -150 - n, y = pathY(t, n);
        for (int dx = -4; dx <= 4; dx++) if (n >= 310 && n <= 338) {
            t.box(x + dx, y + 1, z, x + dx, y + 7, z, Blocks.AIR);
            t.set(x + dx, y, z, Blocks.SPRUCE_PLANKS);
            if (Math.abs(dx) == 4) t.set(x + dx, y + 1, z, Blocks.SPRUCE_FENCE);
            if (n % 7 == 0 && Math.abs(dx) == 4) t.b.pillarDown(t.site.wx(x + dx, z),
                    y - 1, t.site.wz(x + dx, z), Blocks.STONE_BRICKS.defaultBlockState());
        } else {
            t.column(x + dx, z, y, Math.abs(dx) == 4 ? Blocks.GRAVEL : Blocks.DIRT_PATH);
            // Plateau localement horizontal : le terrain se reconnecte sur quelques blocs.
            for (int side : new int[] {-1, 1}) if (dx == side * 4)
                for (int margin = 1; margin <= 7; margin++) {
                    // Eases 7 columns per side toward the old ground: margin m gives y + (old -
                    // y)·m/8, so y 70, old 78 and m 4 give 74.
                    int px = x + dx + side * margin;
                    int old = t.ground(px, z);
                    int target = (int) Math.round(y + (old - y) * margin / 8.0);
                    t.column(px, z, target, Blocks.GRASS_BLOCK);
                }
        }
            // Places a lamp every 48 steps, six blocks toward -x of the centre line.
            if (n % 48 == 0) t.lamp(x - 6, y, z);
        }
        t.finish();
    }

    /**
     * Needs the path drawn first, because trees are placed only where the ground block is still
     * grass, which keeps them off the paving.
     */
    private static void forestLandmarks(TownBrush t) {
        for (int n = 35; n < 620; n += 19) for (int side : new int[] {-1, 1}) {
            // Trees stand every 19 steps from step 35, on both sides, 18 to 28 blocks out
            // depending on n % 11.
            int tx = pathX(n) + side * (18 + n % 11), tz = -150 - n;
            int gy = t.ground(tx, tz);
            if (t.get(tx, gy, tz).is(Blocks.GRASS_BLOCK)) t.tree(tx, gy, tz, 6 + n % 4);
        }
        // Takes the stream's height from the bridge's middle step.
        int by = pathY(t, 324);
        for (int sx = -48; sx <= 48; sx++) for (int dz = -6; dz <= 6; dz++) {
            // The band is 13 deep across x -48..48 and wanders up to 2 blocks with sin(sx/16).
            int sz = CITY_Z + 466 + dz + (int) Math.round(2 * Math.sin(sx / 16.0));
            int gy = t.ground(sx, sz);
            // Inverts z = -150 - n to find the path step at this z, so columns within 4 of the
            // centre line, under the deck, are not cleared.
            boolean underBridge = Math.abs(sx - pathX(-150 - sz)) <= 4;
            if (!underBridge) t.box(sx, by - 2, sz, sx, Math.max(by + 2, gy + 1),
                    sz, Blocks.AIR);
            t.set(sx, by - 4, sz, Blocks.GRAVEL);
            // Water is two deep for |dz| < 5, with gravel banks at |dz| 5 and 6 and a gravel bed
            // at by - 4.
            if (Math.abs(dz) < 5) { t.set(sx, by - 3, sz, Blocks.WATER);
                t.set(sx, by - 2, sz, Blocks.WATER); }
            else t.set(sx, by - 3, sz, Blocks.GRAVEL);
        }
        // Clairière surélevée autour de l'arbre de la guide.
        int n = 170, x = pathX(n) + 24, z = -150 - n, y = pathY(t, n) + 6;
        // A disc of squared radius below 150 is raised 6 above path step 170, on the same centre
        // as guideTree.
        for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++)
            if (dx * dx + dz * dz < 150) t.column(x + dx, z + dz, y, Blocks.GRASS_BLOCK);
        guideTree(t);
        // The cabin stands near path step 540 on a 21 by 23 pad at that step's height, and a
        // 3-wide track from the centre line reaches it at z -672..-670.
        int cabinZ = -690, cabinX = pathX(540) + 18, cabinY = pathY(t, 540);
        for (int dx = -2; dx <= 18; dx++) for (int dz = -2; dz <= 20; dz++)
            t.column(cabinX + dx, cabinZ + dz, cabinY, Blocks.GRASS_BLOCK);
        CityBuilding.build(t, new CityBuilding.Plot(cabinX, cabinZ,
                15, 17, 1, 0, true, "sign.hxhmod.exam.guides"), cabinY);
        for (int px = pathX(540); px < cabinX + 8; px++)
            for (int dz = 0; dz <= 2; dz++) t.column(px, cabinZ + 18 + dz,
                    cabinY, Blocks.DIRT_PATH);
        t.finish();
    }

    /**
     * Rebâtit l'arbre de la guide : les épicéas voisins sont d'abord retirés dans un rayon
     * de neuf blocs, sans remodeler le reste du bosquet.
     */
    public static void guideTree(TownBrush t) {
        // Expects the raised clearing around this centre. Its ramp, 5 to 20 blocks east of the
        // path, rises by round((k - 5)·6/15), from 0 at k 5 to 6 at k 20, so it meets the clearing
        // level.
        int n = 170, x = pathX(n) + 24, z = -150 - n, y = pathY(t, n) + 6;
        for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++)
            for (int h = 1; h <= 30; h++) {
                BlockState state = t.get(x + dx, y + h, z + dz);
                if (state.is(Blocks.SPRUCE_LOG) || state.is(Blocks.SPRUCE_LEAVES))
                    t.set(x + dx, y + h, z + dz, Blocks.AIR);
            }
        // Le chemin remonte en douceur du sentier vers le tronc.
        for (int k = 5; k <= 20; k++) for (int dz = -1; dz <= 1; dz++)
            t.column(pathX(n) + k, z + dz,
                    pathY(t, n) + (int) Math.round((k - 5) * 6.0 / 15.0),
                    Blocks.DIRT_PATH);
        // The trunk is 3 by 3 and 22 high.
        t.box(x - 1, y + 1, z - 1, x + 1, y + 22, z + 1, Blocks.SPRUCE_LOG);
        for (int h = 5; h <= 28; h++) {
            // The radius falls from 8 at h 5 to 0 at h 28, and the layers 8, 12, ..., 28 lose one
            // more, so h 8 gets 6. Leaves fill dx²+dz² ≤ r²+r and skip the trunk columns until h
            // passes 22.
            int r = Math.max(0, (29 - h) / 3);
            if ((h - 5) % 4 == 3) r = Math.max(0, r - 1);
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= r * r + r
                        && (Math.abs(dx) > 1 || Math.abs(dz) > 1 || h > 22))
                    t.set(x + dx, y + h, z + dz, Build.leaves(Blocks.SPRUCE_LEAVES));
        }
        t.finish();
    }

    /**
     * Builds a walled cellar and a stair leading down to it from z -904.
     */
    public static void cellar(TownBrush t) {
        int y = t.site.cityY();
        // The shell is one block thick; it leaves a room of x 26..38, z -943..-910, from y-13 up
        // to y-6.
        t.box(25, y - 14, -944, 39, y - 5, -909, Blocks.STONE_BRICKS);
        t.box(26, y - 13, -943, 38, y - 6, -910, Blocks.AIR);
        // Each step goes one block down and toward -z, from z -904 to -917 with 4-high headroom,
        // and cuts the cellar wall at z -909 when h is 5.
        for (int h = 0; h <= 13; h++) {
            int sz = -904 - h;
            t.box(36, y - h, sz, 37, y - h + 3, sz, Blocks.AIR);
            for (int sx = 36; sx <= 37; sx++) t.set(sx, y - h - 1, sz,
                    Build.stairs(Blocks.STONE_BRICK_STAIRS, Direction.SOUTH, false));
        }
        // Sea lanterns replace the top interior layer at z -940, -932, -924 and -916.
        for (int sz = -940; sz <= -915; sz += 8) t.set(30, y - 6, sz, Blocks.SEA_LANTERN);
        // Bars across the room at z -941 close off z -943 and -942, and the sign hangs just in
        // front of them.
        t.box(26, y - 13, -941, 38, y - 6, -941, Blocks.IRON_BARS);
        t.sign(30, y - 9, -940, Direction.SOUTH, "sign.hxhmod.exam.exam_future");
        t.finish();
    }
}
