/*
 * Wraps a Build so that callers draw in site-local coordinates. Every write maps (x, z) through
 * site.wx and site.wz, keeps y as the world height and rotates horizontal facings to the site's
 * orientation. box, column, lamp, tree and sign are all composed from set. finish delegates to
 * Build.finish once drawing ends.
 */
package com.belrezo.hxhmod.world.exam;

import com.belrezo.hxhmod.world.build.Build;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;

/** Places blocks in site-local coordinates, turning facings to match the site's orientation. */
public final class TownBrush {
    public final Build b;
    public final ExamRegionData site;
    public final int sea;
    /**
     * Quay walking height, two blocks above sea level.
     */
    public final int quay;

    public TownBrush(ServerLevel level, ExamRegionData site) {
        this.b = new Build(level, true);
        this.site = site;
        this.sea = level.getSeaLevel();
        this.quay = sea + 2;
    }

    public void set(int x, int y, int z, Block block) {
        set(x, y, z, block.defaultBlockState());
    }

    /**
     * Facings are given in the local frame and rotated here, including the face passed to sign.
     */
    public void set(int x, int y, int z, BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    site.facing(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        }
        b.set(site.wx(x, z), y, site.wz(x, z), state);
    }

    public BlockState get(int x, int y, int z) {
        return b.get(site.wx(x, z), y, site.wz(x, z));
    }

    public int ground(int x, int z) {
        return b.ground(site.wx(x, z), site.wz(x, z));
    }

    /**
     * Bounds are inclusive; if any minimum exceeds its maximum, nothing is placed.
     */
    public void box(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    set(x, y, z, block);
                }
            }
        }
    }

    /**
     * Clears from just above target up to the surface, always leaving at least two air blocks. It
     * then fills from three below the lower of the old ground and target, with stone at depth and
     * three dirt blocks under the top. For example, target 64 with old ground 60 fills 57 to 63:
     * stone 57 to 60 and dirt 61 to 63.
     */
    public void column(int x, int z, int target, Block top) {
        int old = ground(x, z);
        int surface = b.level.getHeight(Heightmap.Types.WORLD_SURFACE, site.wx(x, z), site.wz(x, z));
        for (int y = target + 1; y <= Math.max(surface, target + 2); y++) {
            set(x, y, z, Blocks.AIR);
        }
        for (int y = Math.min(old, target) - 3; y < target; y++) {
            set(x, y, z, y < target - 3 ? Blocks.STONE : Blocks.DIRT);
        }
        set(x, target, z, top);
    }

    /**
     * A four-block wall post, a lantern at y+5 and a slab cap at y+6.
     */
    public void lamp(int x, int y, int z) {
        box(x, y + 1, z, x, y + 4, z, Blocks.STONE_BRICK_WALL);
        set(x, y + 5, z, Blocks.SEA_LANTERN);
        set(x, y + 6, z, Blocks.SMOOTH_STONE_SLAB);
    }

    /**
     * The canopy is an ellipsoid, dx²+dz²+2dy² ≤ 13, centred at the trunk top; at dy = ±2 only
     * dx²+dz² ≤ 5 remains. Cells on the trunk axis at or below the top are skipped so logs are not
     * overwritten.
     */
    public void tree(int x, int y, int z, int h) {
        box(x, y + 1, z, x, y + h, z, Blocks.OAK_LOG);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (dx * dx + dz * dz + dy * dy * 2 <= 13 && (dx != 0 || dz != 0 || dy > 0)) {
                        set(x + dx, y + h + dy, z + dz, Build.leaves(Blocks.OAK_LEAVES));
                    }
                }
            }
        }
    }

    public void sign(int x, int y, int z, Direction face, String... keys) {
        set(x, y, z, Blocks.OAK_WALL_SIGN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, face));
        // Only the first four keys are written to the front text, and the sign is waxed. If no
        // sign block entity is found, the text is skipped.
        if (b.level.getBlockEntity(site.pos(x, y, z)) instanceof SignBlockEntity sign) {
            SignText text = sign.getFrontText();
            for (int n = 0; n < Math.min(keys.length, 4); n++) {
                text = text.setMessage(n, Component.translatable(keys[n]));
            }
            sign.setText(text, true);
            sign.setWaxed(true);
        }
    }

    public void finish() {
        b.finish();
    }
}
