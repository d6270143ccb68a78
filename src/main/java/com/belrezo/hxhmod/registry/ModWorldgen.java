/*
 * Registers, under the hxhmod namespace, a density function type whose codec is
 * WhaleIslandDensity.MAP_CODEC and a world feature built by GiantTreeFeature, each through its own
 * deferred register.
 */
package com.belrezo.hxhmod.registry;

import com.mojang.serialization.MapCodec;
import com.belrezo.hxhmod.world.GiantTreeFeature;
import com.belrezo.hxhmod.world.WhaleIslandDensity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Worldgen registrations: the whale island density function type and the giant mossy tree feature. */
public final class ModWorldgen {

    private ModWorldgen() {}

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
            DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "hxhmod");

    static {
        // Java runs static initializers in textual order, so this block sees the register above
        // already set. The returned handle is not kept, and the type is reached by its
        // hxhmod:whale_island name.
        DENSITY_FUNCTION_TYPES.register("whale_island", () -> WhaleIslandDensity.MAP_CODEC);
    }

    public static final DeferredRegister<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "hxhmod");

    /**
     * Typed as a Supplier, so callers reach the feature through get() after registration. It takes
     * NoneFeatureConfiguration, so it has no settings of its own.
     */
    public static final java.util.function.Supplier<net.minecraft.world.level.levelgen.feature.Feature<
            net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration>>
            GIANT_MOSSY_TREE = FEATURES.register("giant_mossy_tree", GiantTreeFeature::new);
}
