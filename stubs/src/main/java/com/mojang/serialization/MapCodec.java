// Stand-in for the host's API (Mojang serialization): a codec for some keys of a map-shaped value.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public abstract <T> void encode(A value, DynamicOps<T> ops, Map<String, T> out);

    /** One key; when {@code defaultValue} is null the key is required. */
    static <A> MapCodec<A> field(String name, Codec<A> codec, A defaultValue) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T raw = input.get(name);
                if (raw == null) {
                    return defaultValue != null ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name);
                }
                DataResult<A> result = codec.parse(ops, raw);
                // An optional field that fails to read falls back to its default.
                return result.isError() && defaultValue != null ? DataResult.success(defaultValue) : result;
            }

            @Override public <T> void encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                // The key is always written, while DFU's optionalFieldOf leaves it out when the
                // value equals the default.
                out.put(name, codec.encodeStart(ops, value).getOrThrow());
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                Map<String, T> out = new LinkedHashMap<>();
                self.encode(value, ops, out);
                return DataResult.success(ops.createMap(out));
            }

            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }
        };
    }
}
