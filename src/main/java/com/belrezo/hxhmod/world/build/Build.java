package com.belrezo.hxhmod.world.build;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Pincel de construção: escreve blocos direto no mundo em coordenadas absolutas.
 * Every write reaches the level before {@code set} returns, so a block entity can be read
 * right after placing its block. A deferred Build skips the neighbour updates while it writes and
 * sends them once per written block in {@link #finish()}.
 */
public final class Build {

    public final ServerLevel level;
    /** true: writes skip neighbour updates until {@link #finish()}. */
    private final boolean deferred;
    /** Positions written since the last finish, as packed longs (deferred mode only). */
    private final Set<Long> pending = new LinkedHashSet<>();

    public Build(ServerLevel level) {
        this(level, false);
    }

    /**
     * @param deferred the exam region builds in short steps each tick; its Build writes with
     *                 client updates only and notifies the neighbours of the whole step at finish.
     */
    public Build(ServerLevel level, boolean deferred) {
        this.level = level;
        this.deferred = deferred;
    }

    public void set(int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (deferred) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            pending.add(pos.asLong());
        } else {
            level.setBlock(pos, state, 3); // neighbours + clients
        }
    }

    public void set(int x, int y, int z, Block block) {
        set(x, y, z, block.defaultBlockState());
    }

    public BlockState get(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * Y of the highest ground block in the column, under water too (a lake floor counts). The scan
     * starts at the top non-air block and walks down past water, plants, leaves and logs, so
     * trees standing on the ground do not count. Returns the world bottom if nothing is found.
     */
    public int ground(int x, int z) {
        int min = level.getMinY();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1; y > min; y--) {
            p.set(x, y, z);
            if (isGround(level.getBlockState(p))) return y;
        }
        return min;
    }

    /** Air in the box between the two corners, both inclusive; blocks already air are skipped. */
    public void air(int x0, int y0, int z0, int x1, int y1, int z1) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                    if (!get(x, y, z).isAir()) set(x, y, z, air);
    }

    /**
     * A pillar from y downward through air, water and plants, stopping at the first ground block
     * (which is left as it is). Starting inside ground places nothing.
     */
    public void pillarDown(int x, int y, int z, BlockState state) {
        int min = level.getMinY();
        for (int yy = y; yy > min && !isGround(get(x, yy, z)); yy--) set(x, yy, z, state);
    }

    /**
     * A wall sign hung on the block behind it, facing {@code facing}; the four lines are written
     * as plain text on the front and the sign is waxed so players cannot edit it.
     */
    public void sign(int x, int y, int z, Direction facing, String l1, String l2, String l3, String l4) {
        set(x, y, z, Blocks.OAK_WALL_SIGN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        if (level.getBlockEntity(new BlockPos(x, y, z)) instanceof SignBlockEntity sign) {
            SignText text = sign.getFrontText();
            String[] lines = {l1, l2, l3, l4};
            for (int i = 0; i < 4; i++) text = text.setMessage(i, Component.literal(lines[i]));
            sign.setText(text, true);
            sign.setWaxed(true);
        }
    }

    /**
     * Sends the neighbour updates held back since the last call (deferred mode), then forgets
     * them; an immediate Build has nothing to send. Safe to call any number of times.
     */
    public void finish() {
        for (long packed : pending) {
            BlockPos pos = BlockPos.of(packed);
            level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
        }
        pending.clear();
    }

    // --- estados prontos ----------------------------------------------------

    /** A log (or any pillar block) lying along {@code axis}. */
    public static BlockState axis(Block block, Direction.Axis axis) {
        return block.defaultBlockState().setValue(BlockStateProperties.AXIS, axis);
    }

    /** Stairs facing {@code facing}; {@code top} puts them upside down. */
    public static BlockState stairs(Block block, Direction facing, boolean top) {
        return block.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.HALF, top ? Half.TOP : Half.BOTTOM);
    }

    /** Leaves that never decay, even far from a log. */
    public static BlockState leaves(Block block) {
        return block.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * Chão de verdade: any solid block that is not air, fluid (waterlogged included), leaves, logs
     * or a plant. The plant list matches what {@link Terraform#clearVegetation} strips, so the
     * ground it reads stays ground after the strip.
     */
    public static boolean isGround(BlockState s) {
        return !s.isAir() && s.getFluidState().isEmpty()
                && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS)
                && !s.is(BlockTags.REPLACEABLE) && !s.is(BlockTags.FLOWERS)
                && !s.is(Blocks.VINE) && !s.is(Blocks.SWEET_BERRY_BUSH) && !s.is(Blocks.MOSS_CARPET)
                && !s.is(Blocks.BEE_NEST) && !s.is(Blocks.COCOA);
    }
}
