package com.belrezo.hxhmod.world;

import com.belrezo.hxhmod.world.build.Build;
import com.belrezo.hxhmod.world.build.GiantTree;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** A Árvore Gigante. The shape of the tree lives in {@link GiantTree};
 *  this class only decides where it can stand. */
public class GiantTreeFeature extends Feature<NoneFeatureConfiguration> {

    public GiantTreeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int x = origin.getX();
        int z = origin.getZ();

        // Inland only.
        if (!WhaleIsland.isInland(x, z, 0.18)) return false;
        // Keeps clear of the village.
        if (Math.hypot(x - -60, z - 130) < 125) return false;
        // Nor in the strip south of the village.
        if (Math.abs(x - -60) < 80 && z > 130) return false;
        // rooted on real ground (not on water, in the air, on a roof)
        BlockState ground = level.getBlockState(origin.below());
        // The origin block must also be replaceable, so the trunk never starts inside an existing
        // solid block such as a roof.
        if (!Build.isGround(ground) || !level.getBlockState(origin).canBeReplaced()) return false;

        RandomSource random = context.random();
        GiantTree.grow(new GiantTree.Writer() {
            @Override public boolean set(BlockPos pos, BlockState state) {
                // feature placers write inside the active chunk only
                if (!level.ensureCanWrite(pos)) return false;
                BlockState cur = level.getBlockState(pos);
                // only overwrite replaceable blocks, leaves and ground
                if (!cur.canBeReplaced() && !cur.is(BlockTags.LEAVES) && !Build.isGround(cur)) return false;
                return level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }

            @Override public BlockState get(BlockPos pos) {
                return level.getBlockState(pos);
            }
        }, random, origin, 1.0);
        // Returns true once grow has run, even if the writer refused every block.
        return true;
    }
}
