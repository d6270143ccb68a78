package com.belrezo.hxhmod.world.build;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

/**
 * Correção da água numa região do mapa: remove fontes empilhadas no nível do
 * mar e preenche com água as cavidades de ar abaixo do mar que tocam água e
 * estão abertas ao céu.
 */
public final class WaterFix {

    /** Profundidade vasculhada abaixo do mar. */
    private static final int DEPTH = 40;

    private WaterFix() {}

    /** Resultado: células preenchidas + fontes removidas no nível do mar + faixa da região. */
    public record Result(int holesFilled, int raisedRemoved, String where) {}

    /**
     * Acerta a água na faixa x0..x1 × z0..z1 do mapa.
     *   <ul>
     *     <li>3A — remove a fonte no nível do mar quando há outra fonte logo abaixo.</li>
     *     <li>3B — preenche com fontes as células de ar abaixo do mar ligadas à água,
     *         somente as abertas ao céu.</li>
     *   </ul>
     * Com {@code apply = false} só conta, sem alterar o mundo.
     */
    public static Result settle(ServerLevel level, int x0, int z0, int x1, int z1, boolean apply) {
        // Only cells strictly below sea level are filled, because the scan starts at sea-1 and the
        // fill never moves up.
        int sea = level.getSeaLevel();
        int yMin = sea - DEPTH;
        var p = new BlockPos.MutableBlockPos();
        BlockState water = Blocks.WATER.defaultBlockState();

        // --- 3A: remove as fontes altas ------------------------------------
        int raised = 0;
        HashSet<Long> pending = new HashSet<>(); // fontes que seriam removidas quando apply = false
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                p.set(x, sea, z);
                // Removal needs a source at sea level and another directly below it; a source at
                // sea over anything else stays.
                if (isWaterSource(level.getBlockState(p)) && isWaterSource(level.getBlockState(p.below()))) {
                    raised++;
                    if (apply) {
                        // Flag 2: sem atualizar os vizinhos.
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else {
                        pending.add(BlockPos.asLong(x, sea, z));
                    }
                }
            }
        }

        // --- 3B: flood-fill de fontes a partir da água existente -----------
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Each column is walked down from sea-1. Water sources are passed through, air is
                // seeded only if it touches a source, and any other block, flowing water included,
                // ends the column.
                for (int y = sea - 1; y >= yMin; y--) {
                    p.set(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (s.isAir()) {
                        if (touchesWater(level, p)) {
                            queue.add(p.immutable());
                        }
                    } else if (!isWaterSource(s)) {
                        break; // fundo sólido: fim da coluna
                    }
                }
            }
        }
        int filled = 0, minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        // minY/maxY and minZ/maxZ reuse the MAX/MIN sentinels through minX and maxX.
        int minY = minX, maxY = maxX, minZ = minX, maxZ = maxX;
        TreeMap<Integer, Integer> byY = new TreeMap<>();
        StringBuilder samples = new StringBuilder();
        // Seeds are distinct positions, so each cell is enqueued at most once.
        var seen = new HashSet<>(queue); // evita enfileirar a mesma célula várias vezes
        while (!queue.isEmpty()) {
            BlockPos cur = queue.poll();
            // The sky test runs when a cell is taken, not when it is queued; since openToSky
            // accepts water, cells filled earlier do not close the column of a cell below them.
            if (!level.getBlockState(cur).isAir() || !(openToSky(level, cur, sea)
                    || pending.contains(BlockPos.asLong(cur.getX(), sea, cur.getZ())) && openBelowRemoved(level, cur, sea))) continue;
            filled++;
            minX = Math.min(minX, cur.getX()); maxX = Math.max(maxX, cur.getX());
            minY = Math.min(minY, cur.getY()); maxY = Math.max(maxY, cur.getY());
            minZ = Math.min(minZ, cur.getZ()); maxZ = Math.max(maxZ, cur.getZ());
            byY.merge(cur.getY(), 1, Integer::sum);
            if (filled <= 6) {
                // Amostra com o que está acima da célula, para diagnóstico.
                samples.append(' ').append(cur.toShortString()).append(" [").append(aboveSummary(level, cur, sea)).append(']');
            }
            if (apply) level.setBlock(cur, water, Block.UPDATE_CLIENTS);
            // The fill spreads sideways and down only, bounded by the x/z box and yMin.
            for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN}) {
                BlockPos n = cur.relative(d);
                if (n.getX() < x0 || n.getX() > x1 || n.getZ() < z0 || n.getZ() > z1 || n.getY() < yMin) continue;
                if (seen.add(n) && level.getBlockState(n).isAir()) queue.add(n);
            }
            // The limit is checked after each fill, so at most 400,001 cells are filled.
            if (filled > 400_000) break; // limite de segurança
        }
        // With nothing filled the min/max sentinels are untouched, hence the "-".
        String where = filled == 0 ? "-"
                : String.format("x %d..%d, y %d..%d, z %d..%d, por y %s, ex:%s",
                minX, maxX, minY, maxY, minZ, maxZ, byY, samples);
        return new Result(filled, raised, where);
    }

    /** Resumo do que está acima da célula até mar+3, para diagnóstico. */
    private static String aboveSummary(ServerLevel level, BlockPos p, int sea) {
        var sb = new StringBuilder();
        for (int y = p.getY() + 1; y <= sea + 3; y++) {
            BlockState s = level.getBlockState(new BlockPos(p.getX(), y, p.getZ()));
            String n = s.isAir() ? "ar" : s.is(Blocks.WATER) ? "agua"
                    : s.getBlock().getDescriptionId().replace("block.minecraft.", "");
            sb.append(y).append('=').append(n).append(' ');
        }
        return sb.toString().trim();
    }

    private static boolean isWaterSource(BlockState s) {
        // The block itself must be water, so waterlogged blocks do not count here; touchesWater
        // checks only the fluid, so a waterlogged neighbour still seeds a cell.
        return s.getFluidState().isSourceOfType(Fluids.WATER) && s.is(Blocks.WATER);
    }

    private static boolean touchesWater(ServerLevel level, BlockPos p) {
        for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP}) {
            if (level.getBlockState(p.relative(d)).getFluidState().isSourceOfType(Fluids.WATER)) return true;
        }
        return false;
    }

    /**
     * Célula "aberta" = o heightmap da coluna não passa do mar e a coluna acima
     * da célula até o mar só tem ar ou água.
     */
    private static boolean openToSky(ServerLevel level, BlockPos p, int sea) {
        // MOTION_BLOCKING counts water and reports one above the top such block. Water ending at
        // sea-1 reads sea and passes; anything at sea or higher reads at least sea+1 and rejects
        // the column.
        if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, p.getX(), p.getZ()) > sea) return false;
        for (int y = p.getY() + 1; y < sea; y++) {
            BlockState s = level.getBlockState(new BlockPos(p.getX(), y, p.getZ()));
            if (!s.isAir() && !s.is(Blocks.WATER)) return false;
        }
        return true;
    }

    /** Como openToSky, aceitando no topo a fonte no nível do mar que a etapa 3A removeria. */
    private static boolean openBelowRemoved(ServerLevel level, BlockPos p, int sea) {
        if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, p.getX(), p.getZ()) > sea + 1) return false;
        for (int y = p.getY() + 1; y < sea; y++) {
            BlockState s = level.getBlockState(new BlockPos(p.getX(), y, p.getZ()));
            if (!s.isAir() && !s.is(Blocks.WATER)) return false;
        }
        return true;
    }
}
