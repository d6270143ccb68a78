package com.belrezo.hxhmod.world.build;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * A timber-frame house of one or more storeys, built on a footprint described in <em>local</em>
 * coordinates (column along the wall that holds the door, {@code x}; depth away from it,
 * {@code z}; height, {@code y}).
 *
 * <p>A stone foundation is run down from every footprint column to the ground below, and a
 * floor is laid on top of it.</p>
 */
public final class House {
    private final Build build;
    private final int ox, oy, oz;     // local (0,0,0) maps to passed in world space
    private final int w;              // along wall x      (0..w-1, door at w/2)
    private final int d;              // away from door z   (0..d-1)
    private final int floors;
    private final Direction facing;   // outward, the way the door faces
    private final Direction inward;
    private final Direction along;    // local +x in world space
    private final Style style;

    public record Style(Block wall, Block frame, Block base, Block roofStairs, Block roofBlock, Block floor) {
        /** Red brick roof on stone bricks. */
        public static final Style RED = new Style(Blocks.CALCITE, Blocks.STRIPPED_SPRUCE_LOG, Blocks.STONE_BRICKS,
                Blocks.BRICK_STAIRS, Blocks.BRICKS, Blocks.SPRUCE_PLANKS);
        /** Deepslate tile roof on cobblestone. */
        public static final Style SLATE = new Style(Blocks.CALCITE, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.COBBLESTONE,
                Blocks.DEEPSLATE_TILE_STAIRS, Blocks.DEEPSLATE_TILES, Blocks.SPRUCE_PLANKS);
        /** Dark oak roof on mossy stone bricks. */
        public static final Style WOOD = new Style(Blocks.CALCITE, Blocks.STRIPPED_SPRUCE_LOG, Blocks.MOSSY_STONE_BRICKS,
                Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_PLANKS, Blocks.OAK_PLANKS);
    }

    /** What the generator asks the house to furnish itself with. */
    public record Interior(Block workstation, int beds) {}

    /** Spawn positions inside this house. */
    public final List<BlockPos> spawnPoints = new ArrayList<>();

    public House(Build build, int ox, int oy, int oz, int w, int d, int floors, Direction facing, Style style) {
        this.build = build;
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
        this.w = w;
        this.d = d;
        this.floors = floors;
        this.facing = facing;
        this.inward = facing.getOpposite();
        this.along = facing.getCounterClockWise();
        this.style = style;
    }

    /**
     * Create a house whose door lands on {@code (doorX, ?, doorZ)} at the centre of the
     * outward wall; the footprint extends back from that door.
     */
    public static House atDoor(Build build, int doorX, int groundY, int doorZ,
                               int w, int d, int floors, Direction facing, Style style) {
        Direction along = facing.getCounterClockWise();
        // Shifts the origin back by half the width along the wall, so local column w/2 lands on
        // the door. For example, w=7 with along pointing east gives ox = doorX-3.
        int half = w / 2;
        return new House(build, doorX - along.getStepX() * half, groundY, doorZ - along.getStepZ() * half,
            w, d, floors, facing, style);
    }

    /**
     * along and inward are perpendicular, so only one of them moves each world axis.
     */
    private int wx(int lx, int lz) { return ox + along.getStepX() * lx + inward.getStepX() * lz; }

    private int wz(int lx, int lz) { return oz + along.getStepZ() * lx + inward.getStepZ() * lz; }

    private void put(int lx, int ly, int lz, BlockState state) {
        build.set(wx(lx, lz), oy + ly, wz(lx, lz), state);
    }

    private void put(int lx, int ly, int lz, Block block) {
        put(lx, ly, lz, block.defaultBlockState());
    }

    /** The lower door block position. */
    public BlockPos door() {
        return new BlockPos(wx(w / 2, 0), oy + 1, wz(w / 2, 0));
    }

    /** Build the foundation, shell, roof, chimney and interior. */
    public House build(Interior interior) {
        final int wallH = 3;
        // Three wall courses plus one beam course. The beam course of one storey is the floor
        // level of the next, so top = floors*4.
        final int storyH = wallH + 1;
        final int top = floors * storyH;

        // Clear the footprint plus a one-block ring around it, high enough for the roof.
        for (int lx = -1; lx <= w; lx++) {
            for (int lz = -1; lz <= d; lz++) {
                // Levels start at ly=1 because level 0 becomes floor. The ring from -1 to w and -1
                // to d matches the roof overhang.
                for (int ly = 1; ly <= top + w / 2 + 4; ly++) {
                    put(lx, ly, lz, Blocks.AIR);
                }
            }
        }

        // Foundation and floor: a stone pillar down to the ground under every footprint column,
        // then the floor itself on top.
        for (int lx = 0; lx < w; lx++) {
            for (int lz = 0; lz < d; lz++) {
                // The floor must be placed after the pillar, so that the floor block rather than
                // the base block ends up at oy.
                build.pillarDown(wx(lx, lz), oy, wz(lx, lz), style.base().defaultBlockState());
                put(lx, 0, lz, style.floor());
            }
        }

        Direction.Axis alongAxis = along.getAxis();
        Direction.Axis inwardAxis = inward.getAxis();

        for (int f = 0; f < floors; f++) {
            int y0 = f * storyH;
            for (int lx = 0; lx < w; lx++) {
                for (int lz = 0; lz < d; lz++) {
                    boolean edgeX = lx == 0 || lx == w - 1;
                    boolean edgeZ = lz == 0 || lz == d - 1;
                    if (edgeX || edgeZ) {
                        for (int ly = y0 + 1; ly <= y0 + wallH; ly++) {
                            BlockState state;
                            // The corner test comes first, so corners stay frame even on the stone
                            // lower course.
                            if (edgeX && edgeZ) state = style.frame().defaultBlockState();                 // corner post
                            else if (ly == y0 + 1 && f == 0) state = style.base().defaultBlockState();     // stone lower courses
                            else state = style.wall().defaultBlockState();
                            put(lx, ly, lz, state);
                        }
                        // beam rings the top of each storey
                        BlockState beam = (edgeX && edgeZ) ? style.frame().defaultBlockState()
                            : Build.axis(style.frame(), edgeZ ? alongAxis : inwardAxis);
                        put(lx, y0 + storyH, lz, beam);
                    } else if (f > 0) {
                        // Only the interior is filled, because the edge columns at this level
                        // already hold the previous storey's beam ring.
                        put(lx, y0, lz, style.floor()); // upper floors; the ground floor was laid with the foundation
                    }
                }
            }
            windows(y0);
        }

        // Door on the ground storey, left hinge.
        int dx = w / 2;
        put(dx, 1, 0, Blocks.SPRUCE_DOOR.defaultBlockState()
            .setValue(DoorBlock.FACING, inward)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)
            .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT));
        put(dx, 2, 0, Blocks.SPRUCE_DOOR.defaultBlockState()
            .setValue(DoorBlock.FACING, inward)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)
            .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT));
        put(dx, 3, 0, style.frame().defaultBlockState());

        // a lantern on one side of the door and a potted tulip on the other
        build.set(wx(dx - 1, -1), oy + 1, wz(dx - 1, -1), Blocks.LANTERN.defaultBlockState());
        build.set(wx(dx + 1, -1), oy + 1, wz(dx + 1, -1), Blocks.POTTED_RED_TULIP.defaultBlockState());

        roof(top);
        chimney(top);
        furnish(interior, storyH);
        return this;
    }

    private void windows(int y0) {
        // Two window slots on the front and back walls, clear of the corner posts, and never on
        // the door centre line. Glass runs two blocks tall.
        int[] fx = w >= 9 ? new int[] {2, w - 3} : new int[] {1, w - 2};
        for (int lx : fx) {
            if (lx == w / 2) continue;
            pane(lx, y0 + 2, 0);
            pane(lx, y0 + 2, d - 1);
            if (y0 == 0) {
                build.set(wx(lx, -1), oy + 1, wz(lx, -1), Build.leaves(Blocks.FLOWERING_AZALEA_LEAVES));
            }
        }
        // Side walls get a window every third block.
        for (int lz = 2; lz < d - 2; lz += 3) {
            pane(0, y0 + 2, lz);
            pane(w - 1, y0 + 2, lz);
        }
    }

    private void pane(int lx, int ly, int lz) {
        put(lx, ly, lz, Blocks.GLASS_PANE);
        put(lx, ly + 1, lz, Blocks.GLASS_PANE);
    }

    /**
     * A pitched roof: rows of stairs rising from the front and back eaves to a ridge running
     * along {@code w}, with the gable ends beneath the slopes filled in with wall.
     */
    private void roof(int top) {
        int base = top + 1;
        int front = -1;
        int back = d;
        int y = base;
        // Each pass lowers one row of stairs per slope by one block inward and one block up. An
        // odd d meets in a single ridge row (d=7: five rows, ridge at base+4). An even d ends with
        // two adjacent rows capped by slabs (d=6: slabs at base+4).
        while (front <= back) {
            for (int lx = -1; lx <= w; lx++) {
                if (front == back) {
                    put(lx, y, front, style.roofBlock());
                } else {
                    put(lx, y, front, Build.stairs(style.roofStairs(), inward, false));
                    put(lx, y, back, Build.stairs(style.roofStairs(), facing, false));
                }
            }
            // fill the gable ends beneath the slopes with wall, so the inside is enclosed
            for (int lz = front + 1; lz < back; lz++) {
                // Only columns inside the footprint are filled, which keeps the overhang rows at
                // -1 and d open.
                if (lz >= 0 && lz < d) {
                    put(0, y, lz, style.wall());
                    put(w - 1, y, lz, style.wall());
                }
            }
            if (back - front == 1) {
                for (int lx = -1; lx <= w; lx++) put(lx, y + 1, front, Blocks.BRICK_SLAB);
                for (int lx = -1; lx <= w; lx++) put(lx, y + 1, back, Blocks.BRICK_SLAB);
                break;
            }
            front++;
            back--;
            y++;
        }
        // gable-end apex windows
        int mid = d / 2;
        // Placed after the gable fill so the glass replaces it.
        put(0, base + 1, mid, Blocks.GLASS_PANE);
        put(w - 1, base + 1, mid, Blocks.GLASS_PANE);
    }

    private void chimney(int top) {
        int lx = w - 2;
        int lz = d - 2;
        // For example, top=4 and d=7 give a chimney 10 high with the campfire at 11, above the
        // ridge at 9. The chimney is built after the roof, so its bricks replace roof blocks in
        // its column.
        int height = top + d / 2 + 3;
        // brick column from the floor up past the roof, topped with a campfire
        for (int ly = 1; ly <= height; ly++) put(lx, ly, lz, Blocks.BRICKS);
        put(lx, height + 1, lz, Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.SIGNAL_FIRE, false));
        // and a furnace beside the base of the chimney
        put(lx, 1, lz - 1, Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
    }

    private void furnish(Interior interior, int storyH) {
        // ground floor: the workstation at the back, a barrel, a lantern on a fence post and a chest near the door
        put(1, 1, d - 2, interior.workstation());
        put(1, 1, 1, Blocks.BARREL);
        put(w - 2, 1, 1, Blocks.SPRUCE_FENCE);
        put(w - 2, 2, 1, Blocks.LANTERN);
        put(1, 1, 2, Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, along));

        // beds: with more than one storey, at most one bed stays on the ground floor and the rest
        // go upstairs; a single-storey house keeps all of them downstairs.
        int bedsDown = floors > 1 ? Math.min(1, interior.beds()) : interior.beds();
        int bedsUp = interior.beds() - bedsDown;
        for (int i = 0; i < bedsDown; i++) bed(2 + i * 2, 0);
        // There is always exactly one spawn point, at the ground-floor centre, whatever the bed
        // count.
        spawnPoints.add(new BlockPos(wx(w / 2, d / 2), oy + 1, wz(w / 2, d / 2)));

        if (floors > 1) {
            int lx = w - 2;
            int lz = 3;
            for (int ly = 1; ly <= storyH; ly++) {
                // The top rung at ly=storyH replaces that upper-floor block, which leaves the
                // opening to climb through.
                put(lx, ly, lz, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, along.getOpposite()));
            }
            for (int i = 0; i < bedsUp; i++) bed(1 + i * 2, storyH);
            put(w / 2, storyH + 1, 1, Blocks.LANTERN); // lantern for the upper storey
        }
    }

    private void bed(int lx, int ly) {
        // Keeps beds off column w-2, which holds the chimney, the furnace, the fence lantern and
        // the ladder. A bed that would land there is silently dropped.
        if (lx >= w - 2) return;
        Block bed = Blocks.BED.pick(DyeColor.RED);
        // FACING points from foot to head, and since local z grows inward the head sits against
        // the back wall.
        put(lx, ly + 1, d - 3, bed.defaultBlockState().setValue(BedBlock.FACING, inward).setValue(BedBlock.PART, BedPart.FOOT));
        put(lx, ly + 1, d - 2, bed.defaultBlockState().setValue(BedBlock.FACING, inward).setValue(BedBlock.PART, BedPart.HEAD));
    }
}
