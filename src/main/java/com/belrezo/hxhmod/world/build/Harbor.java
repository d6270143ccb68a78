package com.belrezo.hxhmod.world.build;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The fishing port of Baleia Island: a dredged basin, a stone quay, two timber piers with fishing
 * boats, a cargo crane, fish stalls, harbour buildings, the lighthouse and the breakwater arm that
 * wraps the basin mouth.
 */
public final class Harbor {
    private Harbor() {}

    public record Result(BlockPos quayEntrance, BlockPos lighthouse) {}

    public static Result build(Build b, int px, int coastZ, RandomSource rnd) {
        int sea = b.level.getSeaLevel();
        int deck = sea + 1;
        int quayZ = coastZ + 2;     // quay front
        int baseZ = coastZ - 26;    // quay back

        // the quay shelf
        Terraform.rect(b, px - 52, baseZ, px + 40, quayZ, 16, deck, Blocks.STONE_BRICKS.defaultBlockState());
        for (int x = px - 52; x <= px + 40; x++) {
            for (int z = baseZ; z <= quayZ; z++) {
                // Java's % keeps the sign, but a zero remainder still matches multiples of 7 on
                // both sides of 0.
                Block s = (z == quayZ || z == baseZ)
                        ? Blocks.POLISHED_ANDESITE
                        : (((x + z) % 7 == 0) ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS);
                b.set(x, deck, z, s);
                b.air(x, deck + 1, z, x, deck + 6, z);
            }
            // retaining wall down the water front
            b.pillarDown(x, deck - 1, quayZ, Blocks.STONE_BRICKS.defaultBlockState());
            if (x % 6 == 0) b.set(x, deck + 1, quayZ, Blocks.SPRUCE_FENCE);
        }

        // the basin, dredged in front of the quay
        dredge(b, px - 45, quayZ + 1, px + 28, quayZ + 66, sea);

        // two timber piers
        pier(b, px - 36, quayZ + 1, 7, 42, deck);
        pier(b, px - 4, quayZ + 1, 7, 58, deck);

        // breakwater arm stepping out from the quay's east end, then turning west into the sea
        int bwX = px + 33, bwZ = quayZ - 2;
        // The arm is centred at px + 33 and is 5 wide, so it clears the basin's east edge at px +
        // 28. It starts two rows back into the quay and runs past the basin's far end at quayZ +
        // 66.
        for (int z = bwZ; z <= quayZ + 74; z++) breakwater(b, bwX, z, deck);
        for (int x = bwX; x >= bwX - 14; x--) breakwater(b, x, quayZ + 74, deck);
        BlockPos lighthouse = new BlockPos(bwX - 6, deck + 2, quayZ + 74);
        // Built after the breakwater so the base clears the parapet inside its 6-block circle. The
        // base pillars start at deck + 1, the same top as the breakwater blocks.
        Lighthouse.build(b, lighthouse.getX(), deck + 2, lighthouse.getZ());

        // warehouse, crane, fish stalls, harbourmaster office, fish market
        House wh = House.atDoor(b, px - 44, deck, baseZ + 13, 11, 9, 1, Direction.SOUTH, House.Style.WOOD)
                .build(new House.Interior(Blocks.BARREL, 1));
        BlockPos wd = wh.door();
        b.sign(wd.getX() + 2, wd.getY() + 1, wd.getZ() + 1, Direction.SOUTH, "", "Armazém", "do Porto", "");

        crane(b, px + 4, deck, quayZ - 3);
        fishStall(b, px - 20, deck, quayZ - 8, DyeColor.CYAN);
        fishStall(b, px - 12, deck, quayZ - 8, DyeColor.ORANGE);

        House office = House.atDoor(b, px - 24, deck, baseZ + 11, 9, 7, 2, Direction.SOUTH, House.Style.SLATE)
                .build(new House.Interior(Blocks.CARTOGRAPHY_TABLE, 1));
        BlockPos od = office.door();
        b.sign(od.getX() + 2, od.getY() + 1, od.getZ() + 1, Direction.SOUTH, "", "Capitania", "dos Portos", "");

        House market = House.atDoor(b, px + 20, deck, baseZ + 11, 11, 7, 1, Direction.SOUTH, House.Style.RED)
                .build(new House.Interior(Blocks.BARREL, 1));
        BlockPos mk = market.door();
        b.sign(mk.getX() + 2, mk.getY() + 1, mk.getZ() + 1, Direction.SOUTH, "", "Mercado", "de Peixe", "");

        // fishing boats in the basin
        fishingBoat(b, px - 39, deck, quayZ + 10);
        fishingBoat(b, px - 39, deck, quayZ + 24);
        fishingBoat(b, px - 27, deck, quayZ + 16);

        // stacks of barrels and hay bales
        for (int i = 0; i < 9; i++) {
            // A 3×3 grid at 2-block spacing. Slices i = 0, 4 and 8 become hay; the middle column
            // (i % 3 == 1) gets a second barrel on top.
            int x = px + 28 + (i % 3) * 2;
            int z = baseZ + 4 + (i / 3) * 2;
            b.set(x, deck + 1, z, (i % 4 == 0) ? Blocks.HAY_BLOCK : Blocks.BARREL);
            if (i % 3 == 1) b.set(x, deck + 2, z, Blocks.BARREL);
        }

        // street lamps along the quay
        for (int x = px - 50; x <= px + 38; x += 12) Village.lamp(b, x, deck, baseZ + 2);
        for (int x = px - 46; x <= px + 34; x += 16) Village.lamp(b, x, deck, quayZ - 1);

        // signboard at the landward entrance
        b.set(px + 6, deck + 1, baseZ + 1, Blocks.STONE_BRICKS);
        b.set(px + 6, deck + 2, baseZ + 1, Blocks.STONE_BRICKS);
        // The sign hangs on the landward (-z) face of the two-block post at baseZ + 1.
        b.sign(px + 6, deck + 2, baseZ, Direction.NORTH, "Porto da", "Ilha da Baleia", "", "Navios p/ o Exame");

        b.finish();
        // The entrance is the middle of the quay's back edge.
        return new Result(new BlockPos(px, deck, baseZ), lighthouse);
    }

    /** A 9-long fishing boat, bow toward +z. */
    private static void fishingBoat(Build b, int cx, int deck, int z0) {
        int len = 9;
        for (int i = 0; i < len; i++) {
            int z = z0 + i;
            // Rows 0, 7 and 8 are 3 wide and rows 1–6 are 5 wide.
            int half = (i == 0 || i >= len - 2) ? 0 : 1;
            for (int dx = -half - 1; dx <= half + 1; dx++) {
                b.set(cx + dx, deck - 2, z, Blocks.SPRUCE_PLANKS);               // bottom
                boolean side = Math.abs(dx) == half + 1;
                b.set(cx + dx, deck - 1, z, side ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                if (side && i > 0 && i < len - 1) b.set(cx + dx, deck, z, Blocks.SPRUCE_TRAPDOOR);
            }
            // close off the bow
            if (i == len - 1) b.set(cx, deck - 1, z, Blocks.SPRUCE_PLANKS);
        }
        // thwart and a barrel
        b.set(cx, deck - 1, z0 + 3, Blocks.SPRUCE_SLAB);
        b.set(cx, deck - 1, z0 + 5, Blocks.BARREL);
        // a small mast + sail near the bow
        for (int k = 0; k <= 4; k++) b.set(cx, deck + k - 1, z0 + 6, k == 0 ? Blocks.SPRUCE_PLANKS : Blocks.SPRUCE_FENCE);
        b.set(cx + 1, deck + 2, z0 + 6, Blocks.WOOL.pick(DyeColor.WHITE));
        b.set(cx + 1, deck + 3, z0 + 6, Blocks.WOOL.pick(DyeColor.WHITE));
    }

    /** Fills a basin with water from sea level - 7 up, and clears the layer at sea level. */
    private static void dredge(Build b, int x0, int z0, int x1, int z1, int sea) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = sea - 7; y <= sea; y++) {
                    BlockState s = b.get(x, y, z);
                    if (y == sea) { if (!s.isAir()) b.set(x, y, z, Blocks.AIR); }
                    else if (s.isAir() || s.getFluidState().isEmpty()) b.set(x, y, z, Blocks.WATER);
                }
    }

    /** A timber pier stepping out from the quay, on spruce-log pilings, with fence posts and lanterns. */
    private static void pier(Build b, int x0, int z0, int width, int length, int deck) {
        for (int dz = 0; dz < length; dz++) {
            for (int dx = 0; dx < width; dx++) {
                int x = x0 + dx, z = z0 + dz;
                boolean edge = dx == 0 || dx == width - 1;
                b.set(x, deck, z, edge ? Build.axis(Blocks.SPRUCE_LOG, Direction.Axis.Z) : Blocks.SPRUCE_PLANKS.defaultBlockState());
                b.air(x, deck + 1, z, x, deck + 4, z);
                // Pilings and fence posts stand every 4 rows along both edges, with a lantern
                // every 8.
                if (edge && dz % 4 == 0) {
                    b.pillarDown(x, deck - 1, z, Blocks.SPRUCE_LOG.defaultBlockState());
                    b.set(x, deck + 1, z, Blocks.SPRUCE_FENCE);
                    if (dz % 8 == 0) b.set(x, deck + 2, z, Blocks.LANTERN);
                }
            }
        }
        // the pier head, one block wider on each side
        for (int dx = -1; dx <= width; dx++) {
            int z = z0 + length;
            b.set(x0 + dx, deck, z, Blocks.SPRUCE_PLANKS);
            b.pillarDown(x0 + dx, deck - 1, z, Blocks.SPRUCE_LOG.defaultBlockState());
        }
    }

    /** A 5-wide breakwater block, partly mossy stone, with a parapet. */
    private static void breakwater(Build b, int x0, int z, int deck) {
        for (int dx = -2; dx <= 2; dx++) {
            int x = x0 + dx;
            // A fixed hash of the coordinates rather than rnd, so the moss pattern is repeatable.
            // The & 3 works for negative coordinates too and marks about one block in four.
            b.pillarDown(x, deck + 1, z, ((x * 31 + z * 17) & 3) == 0 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            b.air(x, deck + 2, z, x, deck + 5, z);
            if (Math.abs(dx) == 2) b.set(x, deck + 2, z, Blocks.STONE_BRICK_WALL);
        }
    }

    /** A cargo crane: a spruce post, a jib, and a chain holding a barrel. */
    private static void crane(Build b, int x, int y, int z) {
        for (int k = 1; k <= 9; k++) b.set(x, y + k, z, Blocks.SPRUCE_LOG);
        // The quay edge is at z + 3, so a 5-long jib reaches two blocks out over the basin; the
        // chain and barrel hang from its tip.
        for (int k = 1; k <= 5; k++) b.set(x, y + 9, z + k, Build.axis(Blocks.SPRUCE_LOG, Direction.Axis.Z));
        for (int k = 4; k <= 8; k++) b.set(x, y + k, z + 5, Blocks.IRON_CHAIN);      // hanging chain
        b.set(x, y + 3, z + 5, Blocks.BARREL);
    }

    /** An open-air stall: a spruce-slab counter under a striped awning, with a barrel behind. */
    private static void fishStall(Build b, int x, int y, int z, DyeColor awning) {
        for (int dx = -2; dx <= 2; dx++) {
            b.set(x + dx, y + 1, z, Math.abs(dx) == 2 ? Blocks.SPRUCE_FENCE : Blocks.SPRUCE_SLAB);
            // dx & 1 also works for negative dx, so the stripes alternate colour, white on odd
            // columns.
            for (int dz = -1; dz <= 1; dz++) b.set(x + dx, y + 3, z + dz, Blocks.WOOL.pick((dx & 1) == 0 ? awning : DyeColor.WHITE));
        }
        b.set(x - 2, y + 2, z, Blocks.SPRUCE_FENCE); b.set(x + 2, y + 2, z, Blocks.SPRUCE_FENCE);
        b.set(x - 2, y + 1, z + 1, Blocks.SPRUCE_FENCE); b.set(x - 2, y + 2, z + 1, Blocks.SPRUCE_FENCE);
        b.set(x + 2, y + 1, z + 1, Blocks.SPRUCE_FENCE); b.set(x + 2, y + 2, z + 1, Blocks.SPRUCE_FENCE);
        b.set(x, y + 1, z - 1, Blocks.BARREL);
    }

    /** The lighthouse: a banded concrete tower with gallery, lantern room and a red dome. */
    static final class Lighthouse {
        static void build(Build b, int x, int y, int z) {
            BlockState white = Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState();
            BlockState red = Blocks.CONCRETE.pick(DyeColor.RED).defaultBlockState();
            int h = 24;
            // a wide round stone base
            for (int dx = -6; dx <= 6; dx++)
                for (int dz = -6; dz <= 6; dz++)
                    if (dx * dx + dz * dz <= 36) {
                        b.pillarDown(x + dx, y - 1, z + dz, Blocks.STONE_BRICKS.defaultBlockState());
                        // Clears up to y + 32, just above the end rod at gy + 7 = y + 31.
                        b.air(x + dx, y, z + dz, x + dx, y + h + 8, z + dz);
                    }
            // the tower: a hollow cylinder in white and red bands, with windows every sixth layer
            for (int k = 0; k < h; k++) {
                // Bands of five layers alternate, starting with white.
                BlockState band = ((k / 5) & 1) == 0 ? white : red;
                int r = 3;
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        double d = Math.sqrt(dx * dx + dz * dz);
                        // A ring from just over 2.2 to 3.4 from the axis: a wall about one block
                        // thick around a 5-wide shaft.
                        if (d <= r + 0.4 && d > r - 0.8) {
                            // Windows are at layers 3, 9, 15 and 21, on the four axis points only.
                            boolean window = (k % 6 == 3) && (dx == 0 || dz == 0);
                            b.set(x + dx, y + k, z + dz, window ? Blocks.GLASS.defaultBlockState() : band);
                        }
                    }
                // ladder on the inside face
                b.set(x, y + k, z + 2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
            }
            // door at the tower base
            b.set(x, y, z - 3, Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            b.set(x, y + 1, z - 3, Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
            // lantern gallery
            int gy = y + h;
            for (int dx = -5; dx <= 5; dx++)
                for (int dz = -5; dz <= 5; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > 5.3) continue;
                    // Leaves a hole in the gallery floor above the ladder at z + 2.
                    if (dx == 0 && dz == 2) continue;
                    b.set(x + dx, gy, z + dz, Blocks.POLISHED_ANDESITE);
                    if (d > 4.3) b.set(x + dx, gy + 1, z + dz, Blocks.IRON_BARS);
                }
            // The ladder runs on up into the hole, so a climber steps out onto the gallery floor.
            b.set(x, gy, z + 2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
            // the lantern room
            for (int k = 1; k <= 3; k++)
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++) {
                        double d = Math.sqrt(dx * dx + dz * dz);
                        // The column above the gallery floor hole stays open as the way in.
                        if (d <= 2.3 && d > 1.2 && !(dx == 0 && dz == 2)) b.set(x + dx, gy + k, z + dz, Blocks.GLASS);
                    }
            b.set(x, gy + 1, z, Blocks.SEA_LANTERN);
            b.set(x, gy + 2, z, Blocks.SEA_LANTERN);
            b.set(x, gy + 3, z, Blocks.GLOWSTONE);
            // red lantern dome
            for (int k = 0; k < 3; k++) {
                int r = 3 - k;
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++)
                        if (dx * dx + dz * dz <= r * r + 1) b.set(x + dx, gy + 4 + k, z + dz, red);
            }
            b.set(x, gy + 7, z, Blocks.END_ROD);
        }
    }

    // ----------------------------------------------------------------------- ship

    /** A tall ship: tapered hull, aftcastle, two masts with square sails. Bow is +z. */
    static final class Ship {
        /**
         * @param cx      centreline x
         * @param deckY   y of the weather deck
         * @param sternZ  z where the hull starts (the bow is at sternZ + length - 1)
         * @param length  hull length in blocks
         */
        static void build(Build b, int cx, int deckY, int sternZ, int length, RandomSource rnd) {
            BlockState hull = Blocks.DARK_OAK_PLANKS.defaultBlockState();
            BlockState strake = Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState();
            BlockState deck = Blocks.SPRUCE_PLANKS.defaultBlockState();
            double beam = 4.6;  // half-beam amidships
            int depth = 7;

            // ---- hull section profile along the length ----
            double[] half = new double[length];
            for (int i = 0; i < length; i++) {
                // Needs length of at least 2, so that t runs from 0 at the stern to 1 at the bow.
                double t = (double) i / (length - 1);
                double h;
                // The stern widens from 0.78 of the beam at t = 0 to the full beam at t = 0.12.
                // The bow follows a cosine from the full beam at t = 0.6 down to about zero at t =
                // 1.
                if (t < 0.12) h = beam * (0.78 + 0.22 * t / 0.12);            // narrower stern
                else if (t > 0.6) h = beam * Math.pow(Math.cos(((t - 0.6) / 0.4) * Math.PI / 2), 0.75); // narrow bow
                else h = beam;
                half[i] = h;
            }

            // ---- the hull: each section a groundplan that slims with depth ----
            for (int i = 0; i < length; i++) {
                int z = sternZ + i;
                for (int k = 0; k <= depth; k++) {                     // k = 0 weather deck, depth = keel
                    // The hull narrows by 11.5% of the section half-width per level down, so a 4.6
                    // half-width shrinks to about 0.9 at the keel (k = 7).
                    double hk = half[i] * (1.0 - 0.115 * k);           // half-width at this drop
                    double hk1 = half[i] * (1.0 - 0.115 * (k + 1));
                    int y = deckY - k;
                    int wExt = (int) Math.ceil(hk);
                    for (int xx = -wExt; xx <= wExt; xx++) {
                        // The 0.45 slack rounds the edge outward: a half-width of 4.6 keeps |xx|
                        // up to 5, giving an 11-block-wide deck.
                        if (Math.abs(xx) > hk + 0.45) continue;
                        // shell: a stripped-wood strake just below the deck, dark oak elsewhere
                        boolean outerRow = (k == depth) || (Math.abs(xx) > Math.min(hk, hk1) - 1.0) || (i == 0);
                        BlockState s;
                        if (outerRow) s = (k == 1) ? strake : hull;
                        else s = (k == 0) ? deck : Blocks.AIR.defaultBlockState();
                        b.set(cx + xx, y, z, s);
                    }
                }
                // gunwale rail on the deck edge
                int ex = (int) Math.floor(half[i] + 0.45);
                if (ex >= 1) {
                    b.set(cx - ex, deckY + 1, z, Blocks.DARK_OAK_FENCE);
                    b.set(cx + ex, deckY + 1, z, Blocks.DARK_OAK_FENCE);
                }
            }
            // bowsprit
            int bowZ = sternZ + length - 1;
            // The integer k / 3 raises the spar one block every three: +1 for k = 1–2, +2 for k =
            // 3–5, +3 for k = 6–7.
            for (int k = 1; k <= 7; k++) b.set(cx, deckY + 1 + k / 3, bowZ + k, Blocks.DARK_OAK_FENCE);

            // ---- aftcastle: a cabin 7 blocks deep ----
            int castleDepth = 7, w = (int) Math.floor(beam) - 1;
            for (int i = 0; i < castleDepth; i++) {
                for (int xx = -w; xx <= w; xx++)
                    for (int k = 1; k <= 3; k++) {
                        boolean side = Math.abs(xx) == w, end = (i == 0), front = (i == castleDepth - 1);
                        if (side || end || front) {
                            // windows
                            boolean port = (k == 2) && ((end) ? (Math.abs(xx) % 2 == 0) : (front ? false : (i % 2 == 1)));
                            b.set(cx + xx, deckY + k, sternZ + i, port ? Blocks.GLASS_PANE.defaultBlockState() : hull);
                        }
                    }
            }
            // castle roof, overhanging one block on each side
            for (int i = 0; i < castleDepth; i++)
                for (int xx = -w - 1; xx <= w + 1; xx++)
                    b.set(cx + xx, deckY + 4, sternZ + i, Blocks.SPRUCE_SLAB.defaultBlockState());
            // door at the front of the castle, a lantern inside
            int door = sternZ + castleDepth - 1;
            b.set(cx, deckY + 1, door, Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            b.set(cx, deckY + 2, door, Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
            b.set(cx, deckY + 2, sternZ + 2, Blocks.LANTERN);

            // ---- two masts ----
            mast(b, cx, deckY, sternZ + (int) (length * 0.42), beam, 22);   // main mast
            mast(b, cx, deckY, sternZ + (int) (length * 0.70), beam, 18);   // fore mast

            // ---- deck fittings ----
            b.set(cx - 2, deckY + 1, sternZ + 12, Blocks.BARREL);
            b.set(cx - 2, deckY + 1, sternZ + 13, Blocks.BARREL);
            b.set(cx + 2, deckY + 1, sternZ + 12, Blocks.CHEST);
            b.set(cx + 1, deckY + 1, sternZ + 26, Blocks.BARREL);

            // a short gangway off the side
            for (int xx = -7; xx <= -5; xx++) b.set(cx + xx, deckY - 1, sternZ + 16, Blocks.SPRUCE_SLAB);
        }

        /** A mast with two yards, a sail between them and a red pennant. */
        private static void mast(Build b, int cx, int deckY, int z, double beam, int height) {
            for (int k = 1; k <= height; k++) b.set(cx, deckY + k, z, Blocks.DARK_OAK_LOG);
            // ceil(4.6) + 1 = 6, so the yards span 13 blocks, skipping the mast column at xx = 0.
            int sailHalf = (int) Math.ceil(beam) + 1;
            // two yards, with the sail between them
            int y1 = deckY + 6, y2 = deckY + height - 4;
            for (int xx = -sailHalf; xx <= sailHalf; xx++) {
                if (xx == 0) continue;
                b.set(cx + xx, y1, z, Build.axis(Blocks.SPRUCE_LOG, Direction.Axis.X));
                b.set(cx + xx, y2, z, Build.axis(Blocks.SPRUCE_LOG, Direction.Axis.X));
                // sail between the yards, slightly bellied forward
                for (int k = y1 + 1; k < y2; k++) {
                    // The outer columns and the rows next to each yard stay flat, so the bellied
                    // part stays joined to the rest of the sail.
                    int belly = Math.abs(xx) < sailHalf - 1 && k > y1 + 1 && k < y2 - 1 ? 1 : 0;
                    b.set(cx + xx, k, z + belly, Blocks.WOOL.pick(DyeColor.WHITE));
                }
            }
            // pennant
            b.set(cx, deckY + height + 1, z, Blocks.WOOL.pick(DyeColor.RED));
            b.set(cx, deckY + height + 1, z + 1, Blocks.WOOL.pick(DyeColor.RED));
        }
    }

    // ----------------------------------------------------------------------- road

    /** A graded road along z, terraced into the ground, with lamps every 16 blocks. */
    public static void road(Build b, int x, int zStart, int yStart, int zEnd, int yEnd) {
        int n = zEnd - zStart + 1;
        // Leaves at least three slices, so n - 1 is never zero below.
        if (n <= 2) return;
        // sample the surface under the corridor, smooth it, then ease the two ends to the given
        // heights so the road sits flush at both joins
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            int z = zStart + i, sum = 0;
            for (int dx = -2; dx <= 2; dx++) sum += b.ground(x + dx, z);
            ys[i] = sum / 5.0;
        }
        double[] g = new double[n];
        for (int i = 0; i < n; i++) {
            double s = 0; int c = 0;
            // A ±10-slice moving average; near the ends the window is cut short and c counts only
            // the samples actually summed.
            for (int j = Math.max(0, i - 10); j <= Math.min(n - 1, i + 10); j++) { s += ys[j]; c++; }
            g[i] = s / c;
        }
        for (int i = 0; i < n; i++) {
            double t = (double) i / (n - 1);
            // wA ramps from 1 at the first slice to 0 twelve slices in, and wB mirrors it at the
            // far end. With n of 13 or more, the first slice takes exactly yStart and the last
            // exactly yEnd.
            double wA = Math.max(0, 1 - i / 12.0), wB = Math.max(0, 1 - (n - 1 - i) / 12.0);
            g[i] = g[i] * (1 - wA - wB) + yStart * wA + yEnd * wB;
        }
        // keep the road at least one above sea level, then limit the slope to half a block per step
        double floor = b.level.getSeaLevel() + 1.0;
        for (int i = 0; i < n; i++) g[i] = Math.max(g[i], floor);
        // The forward pass bounds each step against the previous slice and the backward pass
        // against the next, so neighbours end up within 0.5. After rounding they then differ by at
        // most one block, which the stairs in roadSlice can take.
        for (int i = 1; i < n; i++) g[i] = Math.clamp(g[i], g[i - 1] - 0.5, g[i - 1] + 0.5);
        for (int i = n - 2; i >= 0; i--) g[i] = Math.clamp(g[i], g[i + 1] - 0.5, g[i + 1] + 0.5);
        int[] yy = new int[n];
        for (int i = 0; i < n; i++) yy[i] = (int) Math.round(g[i]);
        for (int i = 0; i < n; i++) {
            int z = zStart + i;
            roadSlice(b, x, z, yy, i);
            // Lamps stand at slices 8, 24, 40 and so on, switching between the +3 and -3 shoulders
            // every 16 slices.
            if (i % 16 == 8) Village.lamp(b, x + ((i / 16) % 2 == 0 ? 3 : -3), yy[i], z);
        }
        b.finish();
    }

    /**
     * Cuts one cross-section of road at height {@code hy[i]}: strips vegetation, grades the
     * shoulders, fills under the deck, clears the headroom and lays the deck. The caller calls
     * {@code finish()}.
     */
    private static void roadSlice(Build b, int x, int z, int[] hy, int i) {
        int n = hy.length, y = hy[i];
        for (int dx = -3; dx <= 3; dx++) {
            int xx = x + dx;
            Terraform.clearVegetation(b, xx, z);
            int ground = b.ground(xx, z);
            // Shoulders within one block of the road height are left as they are.
            if (Math.abs(dx) == 3) {
                // shoulder: fill up toward the road (cobble in water) or cut down to it
                if (ground < y - 1)
                    for (int py = ground + 1; py < y; py++) b.set(xx, py, z, wet(b, xx, py, z) ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.DIRT.defaultBlockState());
                if (ground > y + 1) b.air(xx, y + 1, z, xx, ground, z);
                continue;
            }
            // fill under the deck: dirt near the top, stone deeper or in water
            for (int py = ground + 1; py < y; py++) b.set(xx, py, z, py >= y - 3 && !wet(b, xx, py, z) ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState());
            // headroom
            b.air(xx, y + 1, z, xx, y + 5, z);
            // the deck: cobble at the edges, stairs on steps, dirt path elsewhere
            boolean edge = Math.abs(dx) == 2;
            boolean downRun = i + 1 < n && hy[i + 1] < y, upRun = i > 0 && hy[i - 1] < y;
            BlockState deck;
            // A drop on both sides resolves as downRun. The edge columns (|dx| == 2) never become
            // stairs and stay cobblestone.
            if (!edge && downRun) {
                // the road drops toward +z
                deck = Build.stairs(Blocks.COBBLESTONE_STAIRS, Direction.NORTH, false);
                b.set(xx, y, z, deck); b.set(xx, y - 1, z, Blocks.DIRT); continue;
            }
            if (!edge && upRun) {
                // the road drops toward -z
                b.set(xx, y, z, Build.stairs(Blocks.COBBLESTONE_STAIRS, Direction.SOUTH, false));
                b.set(xx, y - 1, z, Blocks.DIRT); continue;
            }
            deck = edge ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.DIRT_PATH.defaultBlockState();
            b.set(xx, y, z, deck);
            b.set(xx, y - 1, z, Blocks.DIRT);
        }
    }

    private static boolean wet(Build b, int x, int y, int z) {
        return !b.level.getFluidState(new BlockPos(x, y, z)).isEmpty();
    }

    /**
     * Raises the parts of a road that lie below sea level + 1, keeping a slope of at most half a
     * block per step, and re-cuts the changed slices and their neighbours.
     *
     * Returns how many slices it re-cut.
     */
    public static int raiseFloodedRoad(Build b, int x, int zStart, int zEnd) {
        int n = zEnd - zStart + 1;
        if (n <= 2) return 0;
        int sea = b.level.getSeaLevel();
        int[] cur = new int[n];
        // Samples only the centreline column, unlike road(), which averages five columns.
        for (int i = 0; i < n; i++) cur[i] = b.ground(x, zStart + i);

        // target heights: never below the current ground or sea level + 1, and falling off by
        // at most half a block per step
        double[] g = new double[n];
        for (int i = 0; i < n; i++) g[i] = Math.max(cur[i], sea + 1.0);
        for (int i = 1; i < n; i++) g[i] = Math.max(g[i], g[i - 1] - 0.5);
        // Only raises values, so the slope limit is met by lifting the lower neighbour, never by
        // cutting.
        for (int i = n - 2; i >= 0; i--) g[i] = Math.max(g[i], g[i + 1] - 0.5);   // raising only

        int[] hy = new int[n];
        boolean[] redo = new boolean[n];
        for (int i = 0; i < n; i++) {
            // Heights only ever rise, so the road is never cut into existing ground.
            hy[i] = Math.max(cur[i], (int) Math.round(g[i]));
            // The neighbours are recut too, so their stairs are recomputed against the new height.
            if (hy[i] != cur[i])
                for (int j = Math.max(0, i - 1); j <= Math.min(n - 1, i + 1); j++) redo[j] = true;
        }
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (!redo[i]) continue;
            roadSlice(b, x, zStart + i, hy, i);
            count++;
        }
        b.finish();
        return count;
    }
}
