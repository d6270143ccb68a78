// Stand-in for the host's API (Mojang serialization): the primitive codecs behind Codec.INT, BOOL, STRING...
package com.mojang.serialization;

import java.util.function.Function;

final class Primitives {
    private Primitives() {}

    record Num<A extends Number>(Function<Number, A> convert) implements Codec<A> {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
            // Mojang's number codecs write through the ops' own method for their type, such as
            // createInt for Codec.INT; this stub writes every number through createNumeric.
            return DataResult.success(ops.createNumeric(value));
        }

        @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(convert);
        }
    }

    record Bool() implements Codec<Boolean> {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    }

    record Str() implements Codec<String> {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    }
}
