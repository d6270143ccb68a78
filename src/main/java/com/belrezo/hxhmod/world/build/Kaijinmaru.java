package com.belrezo.hxhmod.world.build;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The ferry Kaijinmaru (海神丸).
 *
 * <p>The hull is built slice by slice along its length from a half-width profile
 * (full at the transom, parallel midships, tapering to the bow), with a sheer rise at
 * both ends, a dark strake below the waterline and wales under the deck. On top: a
 * quarterdeck and a small forecastle bulkhead, transom windows and lanterns, a helm,
 * a bowsprit, three masts with bellied white sails (the main one carrying a crow's
 * nest) and barrels, a chest and hay on deck. A gangway leads aboard from the pier,
 * and below deck ({@link #buildHold}) a hatch leads to bunks and stores.</p>
 */
public final class Kaijinmaru {
    private Kaijinmaru() {}

    public static final int LENGTH = 46;
    /** beam at midships, blocks. */
    public static final double BEAM = 5.5;
    /** depth of the hull below deck Y. */
    private static final int DEPTH = 7;

    /** Spots for the scenes: on board, at the gangway and in the hold. */
    public record Result(BlockPos captainSpot, BlockPos katzoSpot, BlockPos gangway,
                         BlockPos leorioSpot, BlockPos kurapikaSpot) {}

    /** Cross-section half-width at normalised length {@code t} in [0,1] (0=stern). */
    static double half(double t) {
        // 4.4 blocks at the transom, widening to the full 5.5 by slice 5.
        if (t < 0.10) return BEAM * (0.8 + 0.2 * t / 0.10); // transom end
        // Math.max keeps the cosine from going slightly negative near t=1, where pow with exponent
        // 0.7 would give NaN; at t=1 the half-width is 0.
        if (t > 0.62) return BEAM * Math.pow(Math.max(0.0, Math.cos((t - 0.62) / 0.38 * Math.PI / 2.0)), 0.7); // tapering to the bow
        return BEAM;
    }

    /// Deck sheer: how many blocks the weather deck rises at {@code t} (0=stern).
    static int sheer(double t) { return t < 0.20 ? 3 : (t > 0.84 ? 2 : 0); }

    /**
     * Builds the Kaijinmaru alongside the pier and returns her spots.
     * The hull's centreline runs along {@code cx}; the gangway runs from the pier
     * edge (x={@code pierEdgeX}) aboard at deck level.
     */
    public static Result build(Build b, int cx, int deckY, int sternZ, int pierEdgeX) {
        BlockState topDark = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState band = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState wale = Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState();
        BlockState deck = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState rail = Blocks.DARK_OAK_FENCE.defaultBlockState();
        int sea = b.level.getSeaLevel();

        for (int i = 0; i < LENGTH; i++) {
            // t runs 0 at the stern slice to 1 at the bow slice, in steps of 1/45.
            double t = i / (LENGTH - 1.0);
            int z = sternZ + i;
            double h0 = half(t);
            // The quarterdeck rise of 3 covers slices 0 to 8 and the forecastle rise of 2 covers
            // slices 38 to 45.
            int top = deckY + sheer(t);
            for (int y = deckY - DEPTH; y <= top + 1; y++) {
                // Each block below the deck takes 11% off, so midships the bottom row (6 below
                // deckY-1) is 5.5*0.34 = 1.87 blocks.
                double hk = y <= deckY - 1 ? h0 * (1.0 - 0.11 * (deckY - 1 - y)) : h0 * 0.96; // hull narrows towards the keel
                // At the narrow bow the two lowest rows are dropped, leaving only the keel log
                // below.
                if (hk < 0.6 && y < deckY - DEPTH + 2) continue;
                int r = (int) Math.ceil(hk);
                for (int dx = -r; dx <= r; dx++) {
                    // The 0.45 slack lets a column just past hk stand, e.g. hk 5.28 above deck
                    // gives columns up to dx=5.
                    if (Math.abs(dx) > hk + 0.45) continue;
                    // Only the outermost column is shell; the rest is deck or air.
                    boolean edge = Math.abs(dx) > hk - 1.0;
                    boolean bottom = y == deckY - DEPTH;
                    boolean transom = i == 0;
                    BlockState s;
                    if (y == top + 1) {
                        // The row above the deck is only a gunwale round the sides and across the
                        // transom.
                        if (!edge && !transom) continue;
                        s = sheer(t) > 0 ? rail : band; // rail where the deck rises, plank band elsewhere
                    } else if (edge || bottom || transom) {
                        // The wales sit at deckY-1 and deckY-3, and only above sea level.
                        s = y < sea ? topDark : (y == deckY - 1 || y == deckY - 3 ? wale : band); // dark planking below the waterline, wales under the deck
                    } else if (y == deckY || (y == top && sheer(t) > 0)) {
                        s = deck;
                    } else {
                        s = y < deckY ? Blocks.AIR.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    }
                    b.set(cx + dx, y, z, s);
                }
            }
            // Placed on every slice, even where the lowest rows were dropped.
            b.set(cx, deckY - DEPTH - 1, z, Blocks.DARK_OAK_LOG); // keel
        }

        // Superstructure: a quarterdeck aft and a small forecastle forward.
        int qEnd = sternZ + (int) Math.floor(9), fStart = sternZ + (int) Math.ceil(37.8);
        cabinWall(b, cx, deckY, qEnd, 3, Direction.SOUTH); // quarterdeck bulkhead + door
        cabinWall(b, cx, deckY, fStart, 2, Direction.NORTH); // small forecastle bulkhead
        // Steps from the waist up onto the quarterdeck, and up onto the forecastle.
        for (int k = 0; k < 3; k++)
            b.set(cx + 3, deckY + 1 + k, qEnd + 3 - k, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH, false));
        // Landing level with the quarterdeck planks at deckY+3, bridging from the top stair at
        // qEnd+1 over the bulkhead.
        b.set(cx + 3, deckY + 3, qEnd, deck);
        for (int k = 0; k < 2; k++)
            b.set(cx - 3, deckY + 1 + k, fStart - 2 + k, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.SOUTH, false));
        for (int dx = -3; dx <= 3; dx += 2) {
            b.set(cx + dx, deckY + 1, sternZ, Blocks.GLASS_PANE);
            b.set(cx + dx, deckY + 2, sternZ, Blocks.GLASS_PANE);
        }
        b.set(cx - 4, deckY + 5, sternZ, Blocks.LANTERN);
        b.set(cx + 4, deckY + 5, sternZ, Blocks.LANTERN);
        // Name board on the stern.
        b.sign(cx, deckY - 1, sternZ - 1, Direction.NORTH,
                "", "KAIJINMARU", "海神丸", "");
        // Helm up on the quarterdeck.
        b.set(cx, deckY + 4, sternZ + 6, Blocks.DARK_OAK_FENCE);
        b.set(cx, deckY + 5, sternZ + 6, Blocks.SPRUCE_TRAPDOOR); // tiller

        // Bowsprit rising forward past the bow.
        int bowZ = sternZ + LENGTH - 1, bowY = deckY + 2;
        // Rises one block for every two forward, from bowZ to bowZ+9, ending five blocks higher.
        for (int k = 1; k <= 10; k++)
            b.set(cx, bowY + 1 + k / 2, bowZ - 1 + k, Blocks.DARK_OAK_FENCE);

        // Sailing rig: three masts - a small mizzen aft on the quarterdeck, the main
        // with the crow's nest, and a foremast.
        int mizzenZ = sternZ + 5, mainZ = sternZ + 21, foreZ = sternZ + 32;
        // Each sail row holds first row, last row and half-width, relative to the foot; the mizzen
        // stands on the quarterdeck at deckY+3.
        mast(b, cx, deckY + 3, mizzenZ, 20, new int[][]{{7, 14, 4}});
        mast(b, cx, deckY, mainZ, 33, new int[][]{{6, 15, 7}, {18, 26, 5}});
        mast(b, cx, deckY, foreZ, 27, new int[][]{{5, 13, 6}, {16, 22, 5}});
        // deckY+28 is one above the main's upper yard (foot + 26 + 1).
        crowsNest(b, cx, deckY + 28, mainZ);
        // barrels, chest, hay and a lantern on deck
        b.set(cx - 2, deckY + 1, mainZ - 4, Blocks.BARREL);
        b.set(cx - 2, deckY + 1, mainZ - 5, Blocks.BARREL);
        b.set(cx - 2, deckY + 2, mainZ - 4, Blocks.BARREL);
        b.set(cx + 2, deckY + 1, mainZ + 4, Blocks.CHEST);
        b.set(cx + 3, deckY + 1, foreZ - 3, Blocks.HAY_BLOCK);
        b.set(cx - 3, deckY + 1, foreZ - 4, Blocks.BARREL);
        b.set(cx, deckY + 1, foreZ + 3, Blocks.BARREL);
        b.set(cx - 1, deckY + 1, mainZ + 8, Blocks.LANTERN);

        // Gangway at the waist, from the pier edge up to the ship's side.
        int gz = gangZ(sternZ);
        // floor(5.95) = 5: midships the above-deck half-width is 5.28, so cx-5 is the port shell
        // column.
        int side = cx - (int) Math.floor(5.95);
        for (int z = gz; z <= gz + 1; z++) {
            for (int x = pierEdgeX + 1; x < side; x++)
                b.set(x, deckY - 1, z, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.EAST, false));
            // Replaces the shell plank at deck level with the top step.
            b.set(side, deckY, z, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.EAST, false)); // aboard, at the waist
            b.air(side, deckY + 1, z, side, deckY + 2, z); // opening in the side to walk in
        }
        // A sign at the foot of the gangway, so players know where to board.
        gangSign(b, pierEdgeX, deckY, gz);
        b.finish();
        // The hold replaces a deck plank with the hatch, so it runs after the hull.
        Hold hold = buildHold(b, cx, deckY, sternZ);
        return new Result(new BlockPos(cx, deckY + 4, sternZ + 4), new BlockPos(cx - 2, deckY + 1, gz + 1),
                new BlockPos(side, deckY + 1, gz), hold.leorio(), hold.kurapika());
    }

    /** Hold spots for Leorio and Kurapika. */
    public record Hold(BlockPos leorio, BlockPos kurapika) {}

    /// Z of the deck hatch leading down into the hold.
    static int hatchZ(int sternZ) { return sternZ + 21 - 6; }

    /// Z of the gangway.
    public static int gangZ(int sternZ) { return sternZ + 18; }

    /**
     * The crew's quarters below deck, reached through a hatch in the weather deck.
     *
     * <p>A floor and cleared space amidships, a ladder down from the hatch, hanging
     * lanterns, bunks (beds stacked two high), stocked chests, barrels and a crafting
     * table. Returns the two spots for Leorio and Kurapika.</p>
     */
    public static Hold buildHold(Build b, int cx, int deckY, int sternZ) {
        int floor = deckY - DEPTH + 2;
        // Relative 10 and 35, forward of the quarterdeck bulkhead at 9 and aft of the forecastle
        // at 38.
        int z0 = sternZ + (int) Math.ceil(9.9), z1 = sternZ + (int) Math.floor(35.1); // amidships only
        // Hold floor and cleared space up to the deck, which serves as the ceiling.
        for (int z = z0; z <= z1; z++) {
            double t = (z - sternZ) / (double) (LENGTH - 1);
            double hk = half(t) * (1.0 - 0.11 * (deckY - 1 - floor)); // same narrowing as the shell
            // One block inside the shell at floor height: midships 5.5*0.56 = 3.08 gives r=2, five
            // wide; at z1 it is only three wide.
            int r = (int) Math.floor(hk - 1.0);
            for (int dx = -r; dx <= r; dx++) {
                b.set(cx + dx, floor, z, Blocks.SPRUCE_PLANKS);
                for (int y = floor + 1; y < deckY; y++) b.set(cx + dx, y, z, Blocks.AIR);
            }
        }
        // The entry hatch in the deck + a ladder down.
        int hz = hatchZ(sternZ);
        b.set(cx + 1, deckY, hz, Blocks.SPRUCE_TRAPDOOR);
        for (int y = floor + 1; y < deckY; y++) {
            // A west-facing ladder hangs on the block to its east, so cx+2 needs a solid block.
            b.set(cx + 2, y, hz, Blocks.DARK_OAK_PLANKS); // backing for the ladder
            b.set(cx + 1, y, hz, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        }
        // Hanging lanterns along the overhead.
        for (int z = z0 + 2; z <= z1 - 2; z += 5)
            b.set(cx, deckY - 1, z, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // Bunks: two beds abreast, bunked two-high - skipping the hatch's
        // stretch so its ladder column stays clear.
        int bedN = 0;
        // The bound keeps each head at z+1 clear of z1, where the chest and table stand.
        for (int z = z0 + 1; z + 1 <= z1 - 1; z += 3) {
            // The hatch ladder's backing is at cx+2, the bunks' column; this skip drops the bunk
            // rows at 14 and 17, with the hatch at 15.
            if (Math.abs(z - hz) <= 2 || Math.abs(z + 1 - hz) <= 2) continue;
            for (int side : new int[]{-2, 2}) {
                // Colours cycle red, blue, white per bunk column; both tiers share a colour.
                int shade = bedN++ % 3;
                DyeColor color = (shade == 0) ? DyeColor.RED : (shade == 1) ? DyeColor.BLUE : DyeColor.WHITE;
                bed(b, cx + side, floor + 1, z, color);   // lower bunk
                bed(b, cx + side, floor + 3, z, color);   // upper bunk
                b.set(cx + side, floor + 2, z, Blocks.AIR); // headroom gap
            }
        }
        // Stores at each end.
        stockedChest(b, cx - 1, floor + 1, z0);
        stockedChest(b, cx + 1, floor + 1, z1);
        // Barrels and a crafting table.
        b.set(cx + 1, floor + 1, z0, Blocks.BARREL);
        b.set(cx - 1, floor + 1, z1, Blocks.BARREL);
        b.set(cx, floor + 1, z1, Blocks.CRAFTING_TABLE);
        b.finish();
        // Spots just aft and forward of the middle of the hold.
        int mid = (z0 + z1) / 2;
        return new Hold(new BlockPos(cx - 1, floor + 1, mid - 3), new BlockPos(cx + 1, floor + 1, mid + 4));
    }

    /// Standing spruce sign by the gangway foot naming the ship and where to board;
    /// the text is written directly and the sign is waxed.
    public static void gangSign(Build b, int pierEdgeX, int deckY, int gz) {
        BlockPos pos = new BlockPos(pierEdgeX - 1, deckY - 1, gz - 1);
        b.set(pos.getX(), pos.getY(), pos.getZ(),
                Blocks.SPRUCE_SIGN.defaultBlockState().setValue(BlockStateProperties.ROTATION_16, 4));
        if (b.level.getBlockEntity(pos) instanceof SignBlockEntity be) {
            SignText front = be.getFrontText();
            String[] lines = {"Kaijinmaru", "→ Porto Dolle", "", "Embarque aqui"};
            for (int i = 0; i < 4; i++) front = front.setMessage(i, Component.literal(lines[i]));
            // true writes the front side; waxing stops players editing it.
            be.setText(front, true);
            be.setWaxed(true);
        }
    }

    /** A bed facing south: foot at {@code z}, head at {@code z + 1}. */
    private static void bed(Build b, int x, int y, int z, DyeColor color) {
        BlockState bed = Blocks.BED.pick(color).defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        b.set(x, y, z, bed.setValue(BedBlock.PART, BedPart.FOOT));
        b.set(x, y, z + 1, bed.setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** A chest with food so the hold reads as stocked. */
    private static void stockedChest(Build b, int x, int y, int z) {
        b.set(x, y, z, Blocks.CHEST);
        BlockPos pos = new BlockPos(x, y, z);
        if (b.level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            Item[] items = {Items.APPLE, Items.BREAD, Items.COOKED_BEEF, Items.COOKED_COD,
                    Items.COOKED_SALMON, Items.BAKED_POTATO};
            int[] n = {8, 12, 6, 8, 4, 6};
            // Even slots only, leaving a gap between stacks.
            for (int i = 0; i < items.length; i++) chest.setItem(i * 2, new ItemStack(items[i], n[i]));
        }
    }

    /** A transverse bulkhead across the hull with a door or hatch in the middle. */
    private static void cabinWall(Build b, int cx, int deckY, int z, int height, Direction doorFacing) {
        // At qEnd the above-deck half-width is 5.28, so the shell sits at dx=±5 and ±4 spans the
        // inside.
        int r = (int) Math.floor(4.78); // keeps x within ±4
        for (int dx = -r; dx <= r; dx++)
            for (int k = 1; k < height; k++) {
                boolean window = k == 1 && Math.abs(dx) == 3;
                b.set(cx + dx, deckY + k, z, window ? Blocks.GLASS_PANE.defaultBlockState()
                        : Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        // Height 3 gives rows deckY+1 and deckY+2, exactly a two-block door under the quarterdeck
        // at deckY+3.
        if (height >= 3) {
            b.set(cx, deckY + 1, z, Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, doorFacing)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            b.set(cx, deckY + 2, z, Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, doorFacing)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        } else {
            b.set(cx, deckY + 1, z, Blocks.SPRUCE_TRAPDOOR); // low forecastle bulkhead: a hatch, no door
        }
    }

    /** A mast: log pole with yards and bellied white wool sails, topped with a pennant. */
    private static void mast(Build b, int cx, int footY, int z, int height, int[][] sails) {
        for (int k = 1; k <= height; k++)
            b.set(cx, footY + k, z, Blocks.DARK_OAK_LOG);
        for (int[] s : sails) {
            int y0 = footY + s[0], y1 = footY + s[1], w = s[2];
            // yard above and fence boom below the sail, one block forward of the mast
            for (int dx = -w - 1; dx <= w + 1; dx++) {
                if (dx == 0) continue;
                b.set(cx + dx, y1 + 1, z + 1, Build.axis(Blocks.SPRUCE_LOG, Direction.Axis.X));
                if (Math.abs(dx) <= w) b.set(cx + dx, y0 - 1, z + 1, Blocks.SPRUCE_FENCE);
            }
            // Bellied sail: bulges furthest forward at mid-height and in the centre,
            // flat at the head, foot and edges.
            for (int yr = y0; yr <= y1; yr++) {
                // Math.max avoids division by zero for a one-row sail.
                double v = (double) (yr - y0) / Math.max(1, y1 - y0); // 0 foot → 1 head
                for (int dx = -w; dx <= w; dx++) {
                    // Dividing by w+0.5 keeps |u| below 1, so the cosine stays positive; at the
                    // edges the bulge rounds to 0.
                    double u = dx / (w + 0.5);
                    // Peak 2.2 rounds to 2, so the centre bulges to z+3.
                    int bulge = (int) Math.round(2.2 * Math.sin(Math.PI * v) * Math.cos(u * Math.PI / 2.0));
                    b.set(cx + dx, yr, z + 1 + bulge, Blocks.WOOL.pick(DyeColor.WHITE));
                }
            }
        }
        // mast top: fence + short pennant
        b.set(cx, footY + height + 1, z, Blocks.DARK_OAK_FENCE);
        b.set(cx, footY + height + 2, z, Blocks.DARK_OAK_FENCE);
        // The pennant trails toward the stern (lower z).
        b.set(cx, footY + height + 2, z - 1, Blocks.WOOL.pick(DyeColor.WHITE));
        b.set(cx, footY + height + 2, z - 2, Blocks.WOOL.pick(DyeColor.WHITE));
        b.set(cx, footY + height + 1, z - 1, Blocks.WOOL.pick(DyeColor.WHITE));
    }

    /// The main-mast crow's nest: a slab ring with a fence rail around the mast.
    private static void crowsNest(Build b, int cx, int y, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                b.set(cx + dx, y, z + dz, Blocks.SPRUCE_SLAB);
                b.set(cx + dx, y + 1, z + dz, Blocks.SPRUCE_FENCE);
            }
    }

    /// Clears the area next to the pier: water below sea level, air above.
    public static void clearOld(Build b, int px, int quayFront) {
        int sea = b.level.getSeaLevel();
        // A 15 by 58 box; 58 covers the 46-slice hull plus the bowsprit.
        for (int x = px + 3; x <= px + 17; x++)
            for (int z = quayFront + 5; z <= quayFront + 62; z++)
                for (int y = sea - DEPTH; y <= sea + 32; y++) {
                    BlockState cur = b.get(x, y, z);
                    // Any non-source state below sea level, solid blocks and flowing water alike,
                    // becomes water.
                    if (y < sea) { if (!cur.getFluidState().isSource()) b.set(x, y, z, Blocks.WATER); }
                    else if (!cur.isAir()) b.set(x, y, z, Blocks.AIR);
                }
        b.finish();
    }
}
