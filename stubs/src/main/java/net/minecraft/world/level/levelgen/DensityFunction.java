// Stand-in for the host's API (Minecraft/NeoForge): DensityFunction (the interface the mod implements, and the codec its
// worldgen data is read with: a number, a named function, or an object of a registered type).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToDoubleBiFunction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.RegisterEvent;

public interface DensityFunction {
    /**
     * A number reads as a constant; a name as the stand-in overworld's field of that name or the data file
     * {@code data/<ns>/worldgen/density_function/<path>.json} on the class path; an object by its {@code type} among the
     * registered density function types. Writing gives the same three forms back.
     */
    Codec<DensityFunction> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DensityFunction value) {
            if (value instanceof Plain p) return DataResult.success(p.constant() ? ops.createNumeric(p.minValue()) : ops.createString(p.name()));
            MapCodec<DensityFunction> codec = (MapCodec<DensityFunction>) value.codec().codec();
            Identifier type = RegisterEvent.idOf(codec);
            if (type == null) return DataResult.error(() -> "Unregistered density function type: " + value);
            Map<String, T> out = new LinkedHashMap<>();
            out.put("type", ops.createString(type.toString()));
            codec.encode(value, ops, out);
            return DataResult.success(ops.createMap(out));
        }

        @Override public <T> DataResult<DensityFunction> parse(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            if (!number.isError()) {
                double v = number.getOrThrow().doubleValue();
                return DataResult.success(new Plain(String.valueOf(v), v, v, (x, z) -> v));
            }
            DataResult<String> name = ops.getStringValue(input);
            if (!name.isError()) return named(name.getOrThrow());
            return ops.getMap(input).flatMap(map -> {
                T type = map.get("type");
                if (type == null) return DataResult.error(() -> "No key type in " + input);
                return ops.getStringValue(type).flatMap(id -> {
                    Object codec = RegisterEvent.lookup(Registries.DENSITY_FUNCTION_TYPE, Identifier.parse(id));
                    if (!(codec instanceof MapCodec<?> c)) return DataResult.error(() -> "Unknown density function type: " + id);
                    return c.decode(ops, map).map(f -> (DensityFunction) f);
                });
            });
        }
    };

    /** The stand-in overworld's fields by name (continents from the generator; it has no erosion or ridges), else a data file. */
    private static DataResult<DensityFunction> named(String name) {
        switch (name) {
            case "minecraft:overworld/continents" -> {
                return DataResult.success(new Plain(name, -0.9, 0.1, ChunkGenerator::continents));
            }
            case "minecraft:overworld/erosion", "minecraft:overworld/ridges" -> {
                return DataResult.success(new Plain(name, 0, 0, (x, z) -> 0.0));
            }
            default -> { }
        }
        Identifier id = Identifier.parse(name);
        String path = "data/" + id.getNamespace() + "/worldgen/density_function/" + id.getPath() + ".json";
        InputStream in = DensityFunction.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return DataResult.error(() -> "Unknown density function: " + name);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader));
        } catch (java.io.IOException e) {
            return DataResult.error(() -> path + ": " + e);
        }
    }

    /** A field of x and z alone: a constant (named by its value) or a named field. */
    record Plain(String name, double minValue, double maxValue, ToDoubleBiFunction<Integer, Integer> field) implements DensityFunction {
        boolean constant() { return minValue == maxValue && name.equals(String.valueOf(minValue)); }

        @Override public double compute(FunctionContext c) { return field.applyAsDouble(c.blockX(), c.blockZ()); }

        @Override public void fillArray(double[] output, ContextProvider provider) {
            for (int i = 0; i < output.length; i++) output[i] = compute(provider.forIndex(i));
        }

        @Override public DensityFunction mapChildren(Visitor visitor) { return visitor.apply(this); }

        /** None: CODEC writes these as a number or a name. */
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return null; }
    }

    double compute(FunctionContext context);

    void fillArray(double[] output, ContextProvider contextProvider);

    DensityFunction mapChildren(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockZ();
    }

    /** One block's position. */
    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface ContextProvider {
        FunctionContext forIndex(int index);
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }
}
