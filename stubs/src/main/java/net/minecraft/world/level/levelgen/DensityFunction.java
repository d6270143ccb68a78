// Stand-in for the host's API (Minecraft/NeoForge): DensityFunction (the interface the mod implements; worldgen from density
// functions is not rebuilt, so CODEC reads and writes none).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.util.KeyDispatchDataCodec;

public interface DensityFunction {
    Codec<DensityFunction> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DensityFunction value) {
            return DataResult.error(() -> "Density functions are not serialized by the stand-in");
        }

        @Override public <T> DataResult<DensityFunction> parse(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "Density functions are not read by the stand-in");
        }
    };

    double compute(FunctionContext context);

    void fillArray(double[] output, ContextProvider contextProvider);

    DensityFunction mapChildren(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    interface ContextProvider {
        FunctionContext forIndex(int index);
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }
}
