// Stand-in for the host's API (Minecraft/NeoForge): Feature.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    protected Feature(Codec<FC> configCodec) {
    }

    /** Places the feature; true when it placed something. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
