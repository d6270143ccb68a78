// Stand-in for the host's API (Mojang serialization): a two-way conversion between a value and a DynamicOps tree.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = new Primitives.Num<>(Number::intValue);
    Codec<Long> LONG = new Primitives.Num<>(Number::longValue);
    Codec<Float> FLOAT = new Primitives.Num<>(Number::floatValue);
    Codec<Boolean> BOOL = new Primitives.Bool();
    Codec<String> STRING = new Primitives.Str();

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? null : "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<String> key = keys.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(key::message);
                    // A failed value encoding throws IllegalStateException here through
                    // getOrThrow, where DFU returns it as an error result.
                    out.put(key.getOrThrow(), values.encodeStart(ops, e.getValue()).getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(in -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : in.entrySet()) {
                        DataResult<K> k = keys.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = values.parse(ops, e.getValue());
                        if (k.isError() || v.isError()) return DataResult.error(() -> k.message() + v.message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Map.copyOf(out));
                });
            }
        };
    }

    /** Rejects decoded values for which {@code check} returns an error message. */
    default Codec<A> validate(Function<A, String> check) {
        Codec<A> self = this;
        return new Codec<>() {
            // Encoding skips the check in this stub; DFU's validate applies it when encoding as
            // well as when decoding.
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return self.encodeStart(ops, value);
            }

            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(v -> {
                    String error = check.apply(v);
                    return error == null ? DataResult.success(v) : DataResult.error(() -> error);
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }

            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                // As in unboundedMap, a failed element encoding throws here instead of becoming an
                // error result as in DFU.
                for (A a : value) out.add(self.encodeStart(ops, a).getOrThrow());
                return DataResult.success(ops.createList(out));
            }

            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(in -> {
                    List<A> out = new ArrayList<>();
                    for (T t : in) {
                        DataResult<A> a = self.parse(ops, t);
                        if (a.isError()) return DataResult.error(a::message);
                        out.add(a.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(name, this, defaultValue);
    }
}
