// Stand-in for the host's API (Minecraft/NeoForge): NoneFeatureConfiguration.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    /** Writes an empty object and reads back INSTANCE. */
    public static final Codec<NoneFeatureConfiguration> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, NoneFeatureConfiguration value) {
            return DataResult.success(ops.createMap(Map.of()));
        }

        // Any input parses to INSTANCE here; the game's unit map codec rejects non-object input.
        @Override public <T> DataResult<NoneFeatureConfiguration> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(INSTANCE);
        }
    };
}
