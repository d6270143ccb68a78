/*
 * Builds a whole village on one flat level around the centre (cx, cz). build first samples the
 * ground to choose a single height y, flattens a grass disc at that height, and then places
 * everything on it in order: roads, plaza, houses, trees and flower beds, the walled garden and
 * giant tree, signs, market stalls, well and farms. After b.finish() it spawns two cats and
 * returns the arrival point, y and the south exit. The lamp, smallTree, flowerBed, writer and
 * spawn helpers are package-visible.
 */
package com.belrezo.hxhmod.world.build;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vilarejo da Ilha da Baleia: praça central, ruas, casas, mercado, poço,
 * fazendas, jardim da casa da Mito e uma árvore gigante, tudo sobre um platô
 * nivelado à altura média do relevo.
 */
public final class Village {

    /** Raio do núcleo plano do vilarejo. */
    public static final int CORE = 62;
    /** Raio total da transição até o terreno natural. */
    public static final int FADE = 92;

    /**
     * spawn stands one block above the plaza paving at cz+7, next to the plaza cat at cz+8.
     * groundY is the plateau height y. southExit lies on the south road at ground level y.
     */
    public record Result(BlockPos spawn, int groundY, BlockPos southExit) {}

    private Village() {}

    /**
     * Every placement uses the same y returned by plateauHeight. The grass disc is laid first, so
     * everything placed later sits on grass or replaces it at y.
     */
    public static Result build(Build b, int cx, int cz, RandomSource rnd) {
        // Base plana do platô: altura média do relevo em volta da praça.
        int y = plateauHeight(b, cx, cz);
        // Grass is the surface state for the whole disc. Roads, paving, farmland and beds later
        // overwrite it at y.
        Terraform.circle(b, cx, cz, CORE, FADE, y, Blocks.GRASS_BLOCK.defaultBlockState());

        // The roads start at distance 12 and the plaza paving reaches only 11, so the roads meet
        // the plaza edge without overlapping it.
        roads(b, cx, cz, y);
        plaza(b, cx, cz, y);

        // --- casas ---------------------------------------------------------
        List<House> houses = new ArrayList<>();
        // The houses at cz-15 and cz-31 face south toward the plaza. The west-side houses
        // (negative x offsets) face east and the east-side ones face west, so every door opens
        // toward the north-south axis.
        houses.add(House.atDoor(b, cx - 20, y, cz - 15, 9, 7, 2, Direction.SOUTH, House.Style.RED)
                .build(new House.Interior(Blocks.BARREL, 2)));
        // The tavern is kept in a local because its door() position is read later to place its
        // sign.
        House tavern = House.atDoor(b, cx, y, cz - 15, 13, 9, 2, Direction.SOUTH, House.Style.SLATE)
                .build(new House.Interior(Blocks.SMOKER, 3));
        houses.add(tavern);
        houses.add(House.atDoor(b, cx + 20, y, cz - 15, 9, 7, 1, Direction.SOUTH, House.Style.WOOD)
                .build(new House.Interior(Blocks.COMPOSTER, 2)));
        houses.add(House.atDoor(b, cx - 15, y, cz - 8, 9, 7, 2, Direction.EAST, House.Style.WOOD)
                .build(new House.Interior(Blocks.CARTOGRAPHY_TABLE, 2)));
        houses.add(House.atDoor(b, cx - 15, y, cz + 9, 9, 7, 1, Direction.EAST, House.Style.RED)
                .build(new House.Interior(Blocks.LOOM, 1)));
        houses.add(House.atDoor(b, cx + 15, y, cz - 8, 9, 7, 2, Direction.WEST, House.Style.SLATE)
                .build(new House.Interior(Blocks.LECTERN, 2)));
        houses.add(House.atDoor(b, cx + 15, y, cz + 9, 9, 7, 1, Direction.WEST, House.Style.RED)
                .build(new House.Interior(Blocks.BREWING_STAND, 1)));
        houses.add(House.atDoor(b, cx - 38, y, cz - 24, 7, 7, 1, Direction.EAST, House.Style.WOOD)
                .build(new House.Interior(Blocks.SMITHING_TABLE, 1)));
        houses.add(House.atDoor(b, cx + 38, y, cz - 24, 9, 7, 2, Direction.WEST, House.Style.SLATE)
                .build(new House.Interior(Blocks.BLAST_FURNACE, 2)));
        houses.add(House.atDoor(b, cx + 30, y, cz + 30, 9, 7, 1, Direction.WEST, House.Style.WOOD)
                .build(new House.Interior(Blocks.BARREL, 2)));
        houses.add(House.atDoor(b, cx - 30, y, cz + 12, 7, 7, 1, Direction.EAST, House.Style.SLATE)
                .build(new House.Interior(Blocks.FLETCHING_TABLE, 1)));
        houses.add(House.atDoor(b, cx + 30, y, cz + 12, 7, 7, 1, Direction.WEST, House.Style.RED)
                .build(new House.Interior(Blocks.COMPOSTER, 1)));
        houses.add(House.atDoor(b, cx - 22, y, cz - 31, 9, 7, 2, Direction.SOUTH, House.Style.RED)
                .build(new House.Interior(Blocks.BARREL, 2)));
        houses.add(House.atDoor(b, cx + 22, y, cz - 31, 9, 7, 2, Direction.SOUTH, House.Style.WOOD)
                .build(new House.Interior(Blocks.GRINDSTONE, 2)));
        houses.add(House.atDoor(b, cx, y, cz - 31, 9, 7, 1, Direction.SOUTH, House.Style.SLATE)
                .build(new House.Interior(Blocks.BREWING_STAND, 1)));
        houses.add(House.atDoor(b, cx + 16, y, cz + 40, 9, 7, 1, Direction.WEST, House.Style.SLATE)
                .build(new House.Interior(Blocks.BARREL, 2)));

        // --- árvores e canteiros de flores ----------------------------------
        int[][] trees = {{-44, -6}, {44, -10}, {-8, 48}, {10, 54}, {-48, 10}, {28, -44},
                {-30, -44}, {48, 38}, {-12, -44}, {38, 46}};
        // Offsets are relative to the centre. smallTree writes its trunk unconditionally, but it
        // only puts leaves into air.
        for (int[] t : trees) smallTree(b, rnd, cx + t[0], y, cz + t[1]);
        int[][] beds = {{-6, 26}, {6, 26}, {-6, 36}, {6, 36}, {-26, 4}, {26, 4}, {-26, -4}, {26, -4}};
        // Each bed replaces a 3×3 patch at y with grass before planting.
        for (int[] f : beds) flowerBed(b, rnd, cx + f[0], y, cz + f[1]);

        // --- casa da Mito + jardim murado + árvore gigante ---
        House mito = House.atDoor(b, cx - 30, y, cz + 34, 11, 9, 2, Direction.SOUTH, House.Style.RED)
                .build(new House.Interior(Blocks.BARREL, 3));
        houses.add(mito);
        // The garden is given the same coordinates passed to the Mito house's atDoor, so its gate
        // and path line up with that door.
        garden(b, cx - 30, y, cz + 34);
        // GiantTree receives the writer adapter, so its placements go through b. The trunk base is
        // one block above the plateau, west of the Mito house.
        GiantTree.grow(writer(b), rnd, new BlockPos(cx - 52, y + 1, cz + 24), 0.75);

        // --- placas e toques finais --------------------------------------
        BlockPos td = tavern.door();
        // The sign is two blocks east, one up and one south of the door, in front of the
        // south-facing facade.
        b.sign(td.getX() + 2, td.getY() + 1, td.getZ() + 1, Direction.SOUTH, "", "Taverna", "do Porto", "");
        BlockPos md = mito.door();
        b.sign(md.getX() + 2, md.getY() + 1, md.getZ() + 1, Direction.SOUTH, "", "Casa da", "Mito", "");

        // The two stalls flank the south road at cz+17, one with red awnings and one with blue.
        market(b, cx - 8, y, cz + 17, DyeColor.RED);
        market(b, cx + 8, y, cz + 17, DyeColor.BLUE);
        well(b, cx - 19, y, cz + 22);
        // Each farm spans z±5 around its centre. Centres 13 apart give z ranges +7..+17 and
        // +20..+30, which leaves a two-block gap between them.
        farm(b, cx + 46, y, cz + 12, rnd);
        farm(b, cx + 46, y, cz + 25, rnd);

        // --- saída sul e chegada --------------------------------------------
        BlockPos exit = new BlockPos(cx, y, cz + 62);
        // Two stacked bricks form a post beside the road. The welcome sign hangs on its south
        // face, at z+51.
        b.set(cx + 3, y + 1, cz + 50, Blocks.STONE_BRICKS);
        b.set(cx + 3, y + 2, cz + 50, Blocks.STONE_BRICKS);
        b.sign(cx + 3, y + 2, cz + 51, Direction.SOUTH, "Vilarejo da", "Ilha da Baleia", "", "Bem-vindo!");

        // The cats are created only after b.finish(), so every block placement call happens before
        // any entity is added.
        b.finish();

        // Dois gatos: um na praça, outro à porta da casa da Mito.
        spawn(b, EntityTypes.CAT, new BlockPos(cx + 2, y + 1, cz + 8));
        // The cat goes one block south of the door, inside the garden fence.
        spawn(b, EntityTypes.CAT, mito.door().south());

        return new Result(new BlockPos(cx + 2, y + 1, cz + 7), y, exit);
    }

    /** Média das alturas do relevo numa grade, limitada a 88..125. */
    private static int plateauHeight(Build b, int cx, int cz) {
        int sum = 0;
        int n = 0;
        // Offsets run -30, -24, … 30, which is 11 values per axis, so n ends at 121 samples.
        for (int dx = -30; dx <= 30; dx += 6) {
            for (int dz = -30; dz <= 30; dz += 6) {
                sum += b.ground(cx + dx, cz + dz);
                n++;
            }
        }
        // The float division avoids integer truncation. For example, a sum of 12100 gives 100 and
        // stays, while an all-low relief averaging 70 is clamped up to 88.
        return Math.clamp(Math.round((float) sum / n), 88, 125);
    }

    // --- infraestrutura ----------------------------------------------

    private static void roads(Build b, int cx, int cz, int y) {
        BlockState path = Blocks.DIRT_PATH.defaultBlockState();
        // Rua sul e ruas leste/oeste, largura 3, com lampiões a cada 14 blocos.
        for (int d = 12; d <= 68; d++) {
            for (int w = -1; w <= 1; w++) {
                // The south road runs for d from 12 to 68, but the east and west roads stop at 56.
                // Each is three wide, w from -1 to 1.
                b.set(cx + w, y, cz + d, path);                       // norte→sul (x = cx)
                if (d <= 56) {
                    b.set(cx - d, y, cz + w, path);                   // leste→oeste
                    b.set(cx + d, y, cz + w, path);
                }
            }
            // Lamps go at d = 14, 28, 42 and 56. On the south road they sit at x+3, two blocks off
            // the road edge. On the west road they are at z-3 and on the east road at z+3, on
            // opposite sides.
            if (d % 14 == 0) {
                lamp(b, cx + 3, y, cz + d);
                if (d <= 56) {
                    lamp(b, cx - d, y, cz - 3);
                    lamp(b, cx + d, y, cz + 3);
                }
            }
        }
        // Trilha do jardim da Mito (faixa 40-44).
        for (int x = cx - 30; x <= cx - 2; x++) b.set(x, y, cz + 44, path);
        // The east-west strip at cz+44 ends at cx-2, touching the south road's west edge at cx-1.
        // This short north-south piece at cx-30 runs from cz+44 up to cz+40, directly under the
        // garden gate.
        for (int z = cz + 40; z <= cz + 44; z++) b.set(cx - 30, y, z, path);
    }

    private static void plaza(Build b, int cx, int cz, int y) {
        // Calçada 23×23 + orla e anel de andesito polido.
        for (int dx = -11; dx <= 11; dx++) {
            for (int dz = -11; dz <= 11; dz++) {
                // The border is the outermost row at |d| = 11. The ring is the square at Chebyshev
                // distance 5.
                boolean border = Math.abs(dx) == 11 || Math.abs(dz) == 11;
                boolean ring = Math.max(Math.abs(dx), Math.abs(dz)) == 5;
                Block s = border || ring ? Blocks.POLISHED_ANDESITE
                        : ((dx + dz) & 1) == 0 ? Blocks.STONE_BRICKS : Blocks.ANDESITE;
                b.set(cx + dx, y, cz + dz, s);
            }
        }
        // Pedestal escalonado 5×5 no centro da praça.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int m = Math.max(Math.abs(dx), Math.abs(dz));
                if (m == 2) {
                    // Stairs on the 5×5 rim face the centre. On corners |dx| is 2, so the x
                    // direction wins: (2,2) faces WEST.
                    Direction toCenter = Math.abs(dx) == 2 ? (dx > 0 ? Direction.WEST : Direction.EAST)
                            : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
                    b.set(cx + dx, y + 1, cz + dz, Build.stairs(Blocks.STONE_BRICK_STAIRS, toCenter, false));
                } else {
                    b.set(cx + dx, y + 1, cz + dz, Blocks.STONE_BRICKS);
                    if (m == 1) {
                        // The four edge-centre cells of the inner 3×3 get stairs facing inward.
                        // The diagonal cells give null and get full bricks: (1,1) fails both tests
                        // and becomes a full brick.
                        Direction toCenter = Math.abs(dx) == 1 && dz == 0 ? (dx > 0 ? Direction.WEST : Direction.EAST)
                                : dx == 0 ? (dz > 0 ? Direction.NORTH : Direction.SOUTH) : null;
                        b.set(cx + dx, y + 2, cz + dz, toCenter == null
                                ? Blocks.STONE_BRICKS.defaultBlockState()
                                : Build.stairs(Blocks.STONE_BRICK_STAIRS, toCenter, false));
                    }
                }
            }
        }
        // Coluna central sobre o pedestal.
        b.set(cx, y + 2, cz, Blocks.CHISELED_STONE_BRICKS);
        // Together with the block at y+2, the column has chiseled bricks at y+2 and y+3 and
        // polished andesite from y+4 to y+12. The slab caps it at y+13.
        for (int k = 3; k <= 12; k++) b.set(cx, y + k, cz, k == 3 ? Blocks.CHISELED_STONE_BRICKS : Blocks.POLISHED_ANDESITE);
        b.set(cx, y + 13, cz, Blocks.STONE_BRICK_SLAB);
        // Quatro lampiões nas esquinas.
        lamp(b, cx - 10, y, cz - 10);
        lamp(b, cx + 10, y, cz - 10);
        lamp(b, cx - 10, y, cz + 10);
        lamp(b, cx + 10, y, cz + 10);
        // Sino da cidade.
        b.set(cx + 7, y + 1, cz - 7, Blocks.BELL);
        // Dois bancos laterais.
        for (int k = -1; k <= 1; k++) {
            // The benches run along z-1..z+1, and the stairs on opposite sides face opposite ways.
            b.set(cx - 8, y + 1, cz + k, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.WEST, false));
            b.set(cx + 8, y + 1, cz + k, Build.stairs(Blocks.SPRUCE_STAIRS, Direction.EAST, false));
        }
    }

    static void lamp(Build b, int x, int y, int z) {
        // Cobblestone replaces whatever is at ground level as the base. Three fence posts carry
        // the lantern at y+4.
        b.set(x, y, z, Blocks.COBBLESTONE);
        for (int k = 1; k <= 3; k++) b.set(x, y + k, z, Blocks.SPRUCE_FENCE);
        b.set(x, y + 4, z, Blocks.LANTERN);
    }

    /** Barraca 3×3: cobertura de lã listrada, balcão com barril e fardo de feno. */
    private static void market(Build b, int x, int y, int z, DyeColor color) {
        for (int dx = -1; dx <= 1; dx++) {
            b.set(x + dx, y + 1, z - 1, dx == 0 ? Blocks.BARREL : Blocks.SPRUCE_SLAB);
            for (int dz = -1; dz <= 1; dz++) {
                // ((dx+1)&1) is 0 for dx = -1 and dx = 1, so the outer columns take the colour and
                // the middle column is white, giving stripes along z.
                b.set(x + dx, y + 3, z + dz, Blocks.WOOL.pick((((dx + 1) & 1) == 0) ? color : DyeColor.WHITE));
            }
        }
        // This runs after the counter row, so the front corner posts replace the slabs at x±1,
        // z-1, leaving the barrel between them.
        for (int dx : new int[]{-1, 1}) {
            for (int dz : new int[]{-1, 1}) {
                for (int k = 1; k <= 2; k++) b.set(x + dx, y + k, z + dz, Blocks.SPRUCE_FENCE);
            }
        }
        b.set(x, y + 1, z, Blocks.HAY_BLOCK);
    }

    /** Poço da aldeia: anel de pedra, água no centro, cobertura de laje. */
    private static void well(Build b, int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean center = dx == 0 && dz == 0;
                // Water fills the centre at y and y+1 over a cobblestone floor at y-1, making a
                // two-deep shaft. The eight surrounding cells form the rim.
                b.set(x + dx, y, z + dz, center ? Blocks.WATER : Blocks.COBBLESTONE);
                b.set(x + dx, y - 1, z + dz, Blocks.COBBLESTONE);
                b.set(x + dx, y + 1, z + dz, center ? Blocks.WATER : Blocks.MOSSY_COBBLESTONE);
                b.set(x + dx, y + 4, z + dz, Blocks.SPRUCE_SLAB);
            }
        }
        // Only two opposite corners, (-1,-1) and (+1,+1), get posts under the slab roof at y+4.
        for (int k = 2; k <= 3; k++) {
            b.set(x - 1, y + k, z - 1, Blocks.SPRUCE_FENCE);
            b.set(x + 1, y + k, z + 1, Blocks.SPRUCE_FENCE);
        }
    }

    /** Fazendinha 11×11: borda de toras de carvalho, água no centro, plantio em idades variadas. */
    private static void farm(Build b, int x, int y, int z, RandomSource rnd) {
        Block[] crops = {Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES};
        // A single crop type is chosen per farm, so every plant in one farm matches.
        Block crop = crops[rnd.nextInt(crops.length)];
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                boolean edge = Math.abs(dx) == 5 || Math.abs(dz) == 5;
                if (edge) {
                    // The west and east edges, including the corners, get logs along Z. The north
                    // and south edges get logs along X.
                    b.set(x + dx, y, z + dz, Build.axis(Blocks.OAK_LOG, Math.abs(dx) == 5 ? Direction.Axis.Z : Direction.Axis.X));
                } else if (dx == 0 && dz == 0) {
                    b.set(x, y, z, Blocks.WATER);
                } else {
                    b.set(x + dx, y, z + dz, Blocks.FARMLAND);
                    // The 9×9 interior minus the water centre gives 80 crops. nextInt(8) yields
                    // ages 0 to 7 independently for each crop.
                    b.set(x + dx, y + 1, z + dz, crop.defaultBlockState()
                            .setValue(CropBlock.AGE, rnd.nextInt(8)));
                }
            }
        }
        // The composter stands just outside the west log edge at x-5, on the grass at y.
        b.set(x - 6, y + 1, z, Blocks.COMPOSTER);
    }

    // --- decoração ---------------------------------------------------------

    /** Jardim de flores da Mito: cerca baixa com portão, flores e caminho até a porta. */
    private static void garden(Build b, int doorX, int y, int doorZ) {
        for (int dx = -7; dx <= 7; dx++) {
            // The front fence is at doorZ+6 with the gate at doorX, above the trail's end at
            // cz+40.
            b.set(doorX + dx, y + 1, doorZ + 6, dx == 0 ? Blocks.SPRUCE_FENCE_GATE : Blocks.SPRUCE_FENCE);
        }
        for (int dz = 1; dz <= 6; dz++) {
            b.set(doorX - 7, y + 1, doorZ + dz, Blocks.SPRUCE_FENCE);
            b.set(doorX + 7, y + 1, doorZ + dz, Blocks.SPRUCE_FENCE);
        }
        Block[] flowers = {Blocks.POPPY, Blocks.DANDELION, Blocks.OXEYE_DAISY, Blocks.CORNFLOWER, Blocks.AZURE_BLUET};
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = 2; dz <= 5; dz++) {
                // 3·dz is always divisible by 3, so the test holds only when dx is a multiple of
                // 3. Together with |dx|>1 that leaves dx = ±3 and ±6, which makes 16 flowers. For
                // example, dx=3 and dz=2 gives floorMod(5,5)=0, a poppy.
                if (Math.abs(dx) > 1 && (dx * 7 + dz * 3) % 3 == 0) {
                    b.set(doorX + dx, y + 1, doorZ + dz, flowers[Math.floorMod(dx + dz, flowers.length)]);
                }
            }
        }
        // The path runs from the doorstep to dz 5 and ends just before the gate at dz 6.
        for (int dz = 1; dz <= 5; dz++) b.set(doorX, y, doorZ + dz, Blocks.DIRT_PATH);
    }

    /** Árvore pequena: tronco de carvalho e copa arredondada, às vezes com folhas de azaleia florida. */
    static void smallTree(Build b, RandomSource rnd, int x, int y, int z) {
        // Height is 4 or 5.
        int h = 4 + rnd.nextInt(2);
        for (int k = 1; k <= h; k++) b.set(x, y + k, z, Blocks.OAK_LOG);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // The crown is an ellipsoid flattened in y. (2,1,0) scores 5 and is kept,
                    // (2,1,1) scores 7 and is skipped, and (2,2,0) scores 8 and is skipped.
                    if (dx * dx + dz * dz + dy * dy * 2 > 6) continue;
                    if (dx == 0 && dz == 0 && dy <= 0) continue;
                    // Leaves only go into air, so neighbouring buildings and trunks are left
                    // untouched. About 20% of them are flowering azalea.
                    if (b.get(x + dx, y + h + dy, z + dz).isAir()) {
                        b.set(x + dx, y + h + dy, z + dz, Build.leaves(
                                rnd.nextFloat() < 0.2f ? Blocks.FLOWERING_AZALEA_LEAVES : Blocks.OAK_LEAVES));
                    }
                }
            }
        }
        // This forces the tip above the trunk to plain oak leaves, whatever the loop placed there.
        b.set(x, y + h + 1, z, Build.leaves(Blocks.OAK_LEAVES));
    }

    static void flowerBed(Build b, RandomSource rnd, int x, int y, int z) {
        Block[] flowers = {Blocks.POPPY, Blocks.DANDELION, Blocks.OXEYE_DAISY, Blocks.CORNFLOWER, Blocks.ALLIUM, Blocks.AZURE_BLUET};
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                b.set(x + dx, y, z + dz, Blocks.GRASS_BLOCK);
                b.set(x + dx, y + 1, z + dz, flowers[rnd.nextInt(flowers.length)]);
            }
        }
    }

    /** Ponte do Build até o GiantTree, que trabalha por interface. */
    static GiantTree.Writer writer(Build b) {
        // set always reports true. get reads from b.level directly instead of through b.get as
        // smallTree does.
        return new GiantTree.Writer() {
            @Override public boolean set(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
                b.set(pos.getX(), pos.getY(), pos.getZ(), state);
                return true;
            }
            @Override public net.minecraft.world.level.block.state.BlockState get(BlockPos pos) {
                return b.level.getBlockState(pos);
            }
        };
    }

    /** Cria uma entidade no centro do bloco, com direção aleatória; mobs ficam persistentes. */
    static void spawn(Build b, EntityType<?> type, BlockPos p) {
        var e = type.create(b.level, EntitySpawnReason.STRUCTURE);
        // A null from create ends the call without spawning anything.
        if (e == null) return;
        // The entity is centred in the block with pitch 0. Its yaw comes from the level's random
        // source, not the RandomSource passed to build.
        e.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                b.level.getRandom().nextFloat() * 360f, 0f);
        if (e instanceof Mob m) m.setPersistenceRequired();
        b.level.addFreshEntity(e);
    }

}
