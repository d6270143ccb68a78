// Stand-in for the host's API (Minecraft/NeoForge): Feature.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    protected Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    /** Places the feature; true when it placed something. */
    public abstract boolean place(FeaturePlaceContext<FC> context);

    /** Places it as a configured feature of the data: its {@code config} read through the feature's codec. */
    public boolean place(JsonElement config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, generator, random, origin, configCodec.parse(JsonOps.INSTANCE, config).getOrThrow()));
    }
}
