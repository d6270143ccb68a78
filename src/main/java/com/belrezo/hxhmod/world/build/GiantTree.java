package com.belrezo.hxhmod.world.build;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Árvores gigantes: tronco grosso com musgo, galhos grossos curvos e
 * folhagem esponjosa em cada ponta e no topo.
 */
public final class GiantTree {

    private static final BlockState WOOD = Blocks.SPRUCE_WOOD.defaultBlockState();
    private static final BlockState LOG_Y = Blocks.SPRUCE_LOG.defaultBlockState();
    private static final BlockState MOSS = Blocks.MOSS_BLOCK.defaultBlockState();
    private static final BlockState LEAVES = Blocks.OAK_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState LEAVES2 = Blocks.AZALEA_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);

    private GiantTree() {}

    /** Planta uma árvore gigante com a base em {@code base} (raiz, nível do chão). */
    public static void grow(Writer w, RandomSource rnd, BlockPos base, double scale) {
        // Height is 24..33 times scale. For example, scale 1.5 gives 36..50.
        int height = (int) Math.round((24 + rnd.nextInt(10)) * scale);
        double radius = (2.2 + rnd.nextDouble() * 0.8) * Math.sqrt(scale);

        // tronco: círculo que alarga perto da base e desce 3 blocos enterrando as raízes,
        // afinando aos poucos para cima; a casca ganha musgo
        for (int y = -3; y < height; y++) {
            // The trunk flares below y=4 and thins by 0.025 per block. With radius 2.5, y=-3 gives
            // 6.425 and y=30 gives 1.75.
            double r = radius + (y < 4 ? (4 - y) * 0.55 : 0.0) - y * 0.025;
            int ri = (int) Math.ceil(r);
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > r) continue;
                    // Only the outer 1.2-block shell can become moss: 35% at y≤2 and 18% above.
                    // The core is always vertical log.
                    boolean surface = d > r - 1.2;
                    BlockState s = surface && rnd.nextFloat() < (y > 2 ? 0.18F : 0.35F) ? MOSS : WOOD;
                    w.set(base.offset(dx, y, dz), surface ? s : LOG_Y);
                }
            }
        }

        // galhos grossos saindo da metade de cima do tronco
        int branches = 5 + rnd.nextInt(3);
        double angle0 = rnd.nextDouble() * Math.PI * 2;
        for (int i = 0; i < branches; i++) {
            double ang = angle0 + i * (Math.PI * 2 / branches) + (rnd.nextDouble() - 0.5) * 0.6;
            // Branch i starts between 45% and just under 90% of the height, so later branches sit
            // higher.
            double startY = height * (0.45 + 0.45 * i / branches); // sobem em espiral
            double len = (7 + rnd.nextInt(4)) * Math.max(0.8, scale);
            double pitch = Math.toRadians(18 + rnd.nextInt(25));
            double x = Math.cos(ang) * radius * 0.6, z = Math.sin(ang) * radius * 0.6, y = startY;
            double thick = 1.6;
            // Each 0.7 step stamps a sphere whose radius tapers from 1.6 to 0.6.
            for (double t = 0; t < len; t += 0.7) {
                double bend = Math.sin(t * 0.5 + i) * 0.25; // curva
                x += Math.cos(ang + bend) * 0.7 * Math.cos(pitch);
                z += Math.sin(ang + bend) * 0.7 * Math.cos(pitch);
                y += Math.sin(pitch) * 0.7;
                double th = Mth.lerp(t / len, thick, 0.6);
                sphere(w, rnd, base, x, y, z, th, true);
            }
            leafBlob(w, rnd, base.offset((int) Math.round(x), (int) Math.round(y), (int) Math.round(z)),
                    3.2 + rnd.nextDouble() * 1.4);
        }
        // coroa no topo
        leafBlob(w, rnd, base.above(height), 4.5 * Math.max(0.85, scale));
    }

    private static void sphere(Writer w, RandomSource rnd, BlockPos base,
                               double cx, double cy, double cz, double r, boolean branch) {
        int ri = (int) Math.ceil(r);
        for (int dx = -ri; dx <= ri; dx++)
            for (int dy = -ri; dy <= ri; dy++)
                for (int dz = -ri; dz <= ri; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    BlockPos p = base.offset((int) Math.round(cx) + dx, (int) Math.round(cy) + dy,
                            (int) Math.round(cz) + dz);
                    // The top two layers of each branch sphere get moss 45% of the time.
                    boolean top = dy >= ri - 1;
                    w.set(p, branch && top && rnd.nextFloat() < 0.45F ? MOSS : WOOD);
                }
    }

    /** Folhagem esponjosa com furos e pendentes de cipós. */
    private static void leafBlob(Writer w, RandomSource rnd, BlockPos c, double r) {
        int ri = (int) Math.ceil(r);
        for (int dx = -ri; dx <= ri; dx++)
            for (int dy = -ri / 2 - 1; dy <= ri / 2 + 1; dy++)
                for (int dz = -ri; dz <= ri; dz++) {
                    // The blob is flattened vertically: its vertical half-axis is about 0.59·r,
                    // and dy is limited to ri/2+1.
                    double d = (dx * dx) / (r * r) + (dy * dy) / (r * r * 0.35) + (dz * dz) / (r * r);
                    if (d > 1.0 || rnd.nextFloat() < 0.08F) continue; // furo
                    BlockPos p = c.offset(dx, dy, dz);
                    // Leaves fill only air, so they never overwrite trunk or branch wood. This
                    // relies on the wood being placed first.
                    if (!w.get(p).isAir()) continue;
                    w.set(p, rnd.nextFloat() < 0.25F ? LEAVES2 : LEAVES);
                    // Vines hang only from the lowest dy layer that the blob reaches. Each vine is one block attached
                    // upward to the leaf above it.
                    if (dy == -(int) Math.sqrt(r * r * 0.35) && rnd.nextFloat() < 0.3F) hangVine(w, rnd, p.below());
                }
    }

    private static void hangVine(Writer w, RandomSource rnd, BlockPos start) {
        if (!w.get(start).isAir()) return;
        w.set(start, Blocks.VINE.defaultBlockState().setValue(VineBlock.UP, true));
    }

    public interface Writer {
        boolean set(BlockPos pos, BlockState state);

        BlockState get(BlockPos pos);
    }
}
