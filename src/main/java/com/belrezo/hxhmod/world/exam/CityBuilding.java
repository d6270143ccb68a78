/*
 * Places one town building through a TownBrush from a Plot and a ground height y. It clears the
 * air above the footprint, lays a stone-brick bed, and raises a hollow one-block shell whose
 * storeys sit five blocks apart. Each storey then gets windows, trim and furniture, followed by
 * the door, awning and sign, an optional balcony, interior stairs, and either a gabled brick roof
 * or a walled roof terrace. Later placements replace earlier ones at the same spot, so the order
 * of steps matters, and finish is called once at the end. The style number selects each variation
 * through different remainders.
 */
package com.belrezo.hxhmod.world.exam;

import com.belrezo.hxhmod.world.build.Build;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * One styled town building. The style picks the wall material, awning and
 * bed colour, work station, balcony and roof type. All blocks go through
 * {@link TownBrush}.
 */
public final class CityBuilding {

    /** A building's footprint and style. */
    public record Plot(int x, int z, int width, int depth, int floors,
            int style, boolean south, String label) {
        /**
         * Centre column of the footprint, taking the higher of the two middle columns on even
         * widths: x=10, width=12 gives 16.
         */
        public int doorX() {
            return x + width / 2;
        }

        public int doorZ() {
            // The door row is the last row, z + depth - 1, when the front faces south, and the
            // first row, z, otherwise; the awning, sign and balcony extend outward from it.
            return south ? z + depth - 1 : z;
        }
    }

    /**
     * Indexed by style % 6; style must be non-negative, since the remainder is used directly as an
     * array index here and in AWNINGS.
     */
    private static final Block[] WALLS = {
            Blocks.SMOOTH_SANDSTONE, Blocks.CALCITE,
            Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE), Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW),
            Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE), Blocks.DYED_TERRACOTTA.pick(DyeColor.PINK),
    };

    /**
     * Shared by the awning and the upper-floor beds through style % 4, so both take the same
     * colour.
     */
    private static final DyeColor[] AWNINGS = {
            DyeColor.GREEN, DyeColor.RED, DyeColor.LIGHT_BLUE, DyeColor.YELLOW,
    };

    public static void build(TownBrush t, Plot p, int y) {
        final int x = p.x, z = p.z, w = p.width, d = p.depth;
        // top is the ceiling layer, for example y=64 with 3 floors gives 79. The air cleared below
        // reaches top + d/2 + 4, one above the chimney's highest block.
        final int top = y + p.floors * 5;
        final Block wall = WALLS[p.style % WALLS.length];

        // Environment: clear the air column, bed the footprint on stone brick.
        t.box(x - 1, y + 1, z - 1, x + w, top + d / 2 + 4, z + d, Blocks.AIR);
        t.box(x, y - 2, z, x + w - 1, y - 1, z + d - 1, Blocks.STONE_BRICKS);

        // ---- Shell ----
        t.box(x, y, z, x + w - 1, top, z + d - 1, wall);
        // Hollowing after the solid fill leaves one-block walls, the ground floor at y and the
        // ceiling at top; swapping the two calls would leave a solid block.
        t.box(x + 1, y + 1, z + 1, x + w - 2, top - 1, z + d - 2, Blocks.AIR);

        // ---- Floors, windows and interior ----
        for (int f = 0; f < p.floors; f++) {
            // fy is this storey's floor level; the planks refill the hollowed interior, so each
            // upper storey gets its own floor.
            int fy = y + f * 5;
            t.box(x + 1, fy, z + 1, x + w - 2, fy, z + d - 2, Blocks.BIRCH_PLANKS);
            // Quartz edges frame the storey.
            for (int ix = x; ix < x + w; ix++) {
                t.set(ix, fy, z, Blocks.SMOOTH_QUARTZ);
                t.set(ix, fy, z + d - 1, Blocks.SMOOTH_QUARTZ);
                // Slab ledges run one block outside the front and back walls at fy + 4, the
                // storey's top layer.
                t.set(ix, fy + 4, z - 1, Blocks.SMOOTH_QUARTZ_SLAB);
                t.set(ix, fy + 4, z + d, Blocks.SMOOTH_QUARTZ_SLAB);
            }
            for (int iz = z; iz < z + d; iz++) {
                t.set(x, fy, iz, Blocks.SMOOTH_QUARTZ);
                t.set(x + w - 1, fy, iz, Blocks.SMOOTH_QUARTZ);
            }
            // Windows on the long run either side of the doorway (2-wide).
            for (int ix = x + 3; ix <= x + w - 4; ix += 4) {
                // Each window spans ix and ix + 1, and a pair touching the door column is skipped
                // on both long walls: with x=0 and w=9, the only pair, 3..4, covers doorX 4 and is
                // dropped.
                if (ix == p.doorX() || ix + 1 == p.doorX()) {
                    continue;
                }
                for (int h = 2; h <= 3; h++) {
                    for (int n = 0; n < 2; n++) {
                        t.set(ix + n, fy + h, z, Blocks.GLASS_PANE);
                        t.set(ix + n, fy + h, z + d - 1, Blocks.GLASS_PANE);
                    }
                }
                // Quartz sill below each window.
                t.set(ix, fy + 1, z - 1, Blocks.SMOOTH_QUARTZ_SLAB);
                t.set(ix, fy + 1, z + d, Blocks.SMOOTH_QUARTZ_SLAB);
            }
            // Windows on both end walls.
            for (int iz = z + 3; iz < z + d - 3; iz += 5) {
                // Single-column end windows repeat every five rows, starting three in and stopping
                // before the last three rows.
                for (int h = 2; h <= 3; h++) {
                    t.set(x, fy + h, iz, Blocks.GLASS_PANE);
                    t.set(x + w - 1, fy + h, iz, Blocks.GLASS_PANE);
                }
            }
            // Corner posts and a furnished interior on every storey.
            for (int cornerX : new int[]{x, x + w - 1}) {
                for (int cornerZ : new int[]{z, z + d - 1}) {
                    // Posts cover fy + 1 to fy + 4, above the quartz corner at fy.
                    t.box(cornerX, fy + 1, cornerZ, cornerX, fy + 4, cornerZ,
                            Blocks.SMOOTH_SANDSTONE);
                }
            }
            // Furniture goes in before the stairs, so a later stair flight can replace anything in
            // its path.
            furnish(t, p, fy, f);
        }

        // ---- Door (two blocks tall, on the facing wall) ----
        Direction facing = p.south ? Direction.SOUTH : Direction.NORTH;
        for (int h = 1; h <= 2; h++) {
            // The lower half stands on the ground floor at y + 1 and the upper half at y + 2, both
            // with the same facing.
            t.set(p.doorX(), y + h, p.doorZ(),
                    Blocks.OAK_DOOR.defaultBlockState()
                            .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                            .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                                    h == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER));
        }

        // ---- Striped awning along the front wall ----
        int az = p.doorZ() + (p.south ? 1 : -1);
        for (int ix = x + 1; ix < x + w - 1; ix++) {
            for (int dz = 0; dz < 3; dz++) {
                // Stripes follow the world x coordinate, so every third column is white; the rest
                // take the style colour.
                Block topper = Blocks.WOOL.pick(
                        ix % 3 == 0 ? DyeColor.WHITE : AWNINGS[p.style % 4]);
                t.set(ix, y + 4, az + (p.south ? dz : -dz), topper);
            }
        }
        // The sign sits one block outside the door at y + 3, directly beneath the awning.
        t.sign(p.doorX(), y + 3, az, facing, p.label);

        // ---- Second-storey front balcony on tall buildings ----
        if (p.floors >= 3 && p.style % 2 == 0) {
            // Only buildings with three or more floors and an even style get this: a 7 by 3 quartz
            // platform level with the second storey, centred on the door, railed with iron bars on
            // its outer row and both sides.
            int step = p.south ? 1 : -1;
            int by = y + 5;
            for (int ix = p.doorX() - 3; ix <= p.doorX() + 3; ix++) {
                for (int n = 1; n <= 3; n++) {
                    int bz = p.doorZ() + step * n;
                    t.set(ix, by, bz, Blocks.SMOOTH_QUARTZ);
                    if (n == 3 || ix == p.doorX() - 3 || ix == p.doorX() + 3) {
                        t.set(ix, by + 1, bz, Blocks.IRON_BARS);
                    }
                }
            }
            for (int h = 1; h <= 2; h++) {
                // A second door in the front wall lets the second storey open onto the balcony.
                t.set(p.doorX(), by + h, p.doorZ(),
                        Blocks.OAK_DOOR.defaultBlockState()
                                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                                        h == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER));
            }
        }

        // ---- Interior stairs between floors, and up to the roof on terraces ----
        boolean terrace = p.style % 4 == 1;
        // Terraces get one extra flight climbing through the ceiling onto the roof.
        int flights = terrace ? p.floors : p.floors - 1;
        for (int f = 0; f < flights; f++) {
            for (int h = 0; h < 5; h++) {
                int sx = x + w - 3;
                // Each flight climbs five steps south in column x + w - 3: flight 0 runs from y+1
                // at z+2 to y+5 at z+6, and that last step lands in the next storey's floor layer.
                int sy = y + f * 5 + h + 1;
                int sz = z + 2 + h;
                // Clearing four blocks above each step cuts headroom through the floor or ceiling
                // overhead.
                t.box(sx, sy, sz, sx, sy + 3, sz, Blocks.AIR);
                t.set(sx, sy, sz, Build.stairs(Blocks.BIRCH_STAIRS, Direction.SOUTH, false));
            }
        }

        // ---- The roof ----
        if (!terrace) {
            // Brick gabled roof: stair courses climbing toward a ridge.
            for (int k = 0; k <= d / 2 + 1; k++) {
                int za = z - 1 + k;
                int zb = z + d - k;
                // Stops once the slopes cross: d=10 ends with za=z+4, zb=z+5; with d=9 both reach
                // z+4, where the north-facing stair replaces the south-facing one as the ridge.
                if (za > zb) {
                    break;
                }
                // Each course overhangs one block past both side walls.
                for (int ix = x - 1; ix <= x + w; ix++) {
                    t.set(ix, top + k + 1, za, Build.stairs(Blocks.BRICK_STAIRS, Direction.SOUTH, false));
                    t.set(ix, top + k + 1, zb, Build.stairs(Blocks.BRICK_STAIRS, Direction.NORTH, false));
                }
                if (za < zb) {
                    for (int iz = za + 1; iz < zb; iz++) {
                        // Filling the side walls between the slopes closes each gable triangle.
                        t.set(x, top + k + 1, iz, wall);
                        t.set(x + w - 1, top + k + 1, iz, wall);
                    }
                }
            }
            // Brick chimney rising out the slope.
            t.box(x + 3, top, z + 3, x + 4, top + d / 2 + 3, z + 4, Blocks.BRICKS);
        } else {
            // Terrace: a parapet ring, a little garden and an open sky.
            for (int ix = x; ix < x + w; ix++) {
                for (int iz = z; iz < z + d; iz++) {
                    // Only perimeter cells get a wall post, leaving the roof interior open.
                    if (ix == x || ix == x + w - 1 || iz == z || iz == z + d - 1) {
                        t.set(ix, top + 1, iz, Blocks.SANDSTONE_WALL);
                    }
                }
            }
            t.box(x + 2, top + 1, z + d - 4, x + 5, top + 1, z + d - 3, Blocks.GRASS_BLOCK);
            for (int ix = x + 2; ix <= x + 5; ix++) {
                t.set(ix, top + 2, z + d - 3, Blocks.AZALEA);
            }
            t.set(x + 2, top + 1, z + 2, Blocks.LANTERN);
        }

        t.finish();
    }

    /** Simple familiar furnishings for one storey. */
    private static void furnish(TownBrush t, Plot p, int y, int floor) {
        final int x = p.x, z = p.z, w = p.width, d = p.depth;
        // y is the storey's floor; the centre light sits in its top layer, just under the next
        // floor.
        t.set(x + w / 2, y + 4, z + d / 2, Blocks.SEA_LANTERN);
        t.set(x + 2, y + 1, z + 2, Blocks.BARREL);
        t.set(x + 2, y + 2, z + 2, Blocks.LANTERN);
        if (floor == 0) {
            // Work floor: a station, table & stools in the middle.
            Block station = switch (p.style % 5) {
                // Using style % 5 lets the station vary independently of wall and awning choices.
                case 0 -> Blocks.SMOKER;
                case 1 -> Blocks.CARTOGRAPHY_TABLE;
                case 2 -> Blocks.SMITHING_TABLE;
                case 3 -> Blocks.LOOM;
                default -> Blocks.CRAFTING_TABLE;
            };
            t.set(x + 2, y + 1, z + d - 3, station);
            // Table slabs run from x + 4 to x + w - 6; w=13 gives four slabs, and widths of 9 or
            // less give none.
            for (int ix = x + 4; ix < x + w - 5; ix++) {
                t.set(ix, y + 1, z + d / 2 + 2, Blocks.SPRUCE_SLAB);
            }
            // Stools every three columns, two rows either side of the table and facing it: w=13
            // puts them at x+4 and x+7.
            for (int ix = x + 4; ix < x + w - 5; ix += 3) {
                t.set(ix, y + 1, z + d / 2, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.SOUTH, false));
                t.set(ix, y + 1, z + d / 2 + 4, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH, false));
            }
            t.set(x + 2, y + 1, z + d / 2, Blocks.BOOKSHELF);
        } else {
            // Upper floors: beds along a back wall, a pair of bookshelves.
            Block bed = Blocks.BED.pick(AWNINGS[p.style % 4]);
            // Each bed is placed as two blocks, with the foot at z + d - 4 and the head one block
            // south; w=13 gives beds at x+2 and x+6.
            for (int ix = x + 2; ix < x + w - 6; ix += 4) {
                t.set(ix, y + 1, z + d - 4, bed.defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT));
                t.set(ix, y + 1, z + d - 3, bed.defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD));
            }
            t.set(x + 2, y + 1, z + 4, Blocks.BOOKSHELF);
            t.set(x + 2, y + 1, z + 5, Blocks.BOOKSHELF);
        }
    }
}
