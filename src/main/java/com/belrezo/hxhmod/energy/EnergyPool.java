package com.belrezo.hxhmod.energy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A shared stamina/aura pool: {@code current} of {@code max}, plus a regen cooldown that ticks
 * down before the pool starts refilling (e.g. after sprinting/jumping). Immutable — updates
 * produce a new value via the {@code with*} helpers. Used for both STAMINA and AURA.
 */
public record EnergyPool(float current, int max, int regenCooldown) {

    /**
     * The regen_cooldown field is optional, so saved data without it loads with no cooldown.
     */
    public static final MapCodec<EnergyPool> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.FLOAT.fieldOf("current").forGetter(EnergyPool::current),
            Codec.INT.fieldOf("max").forGetter(EnergyPool::max),
            Codec.INT.optionalFieldOf("regen_cooldown", 0).forGetter(EnergyPool::regenCooldown)
    ).apply(inst, EnergyPool::new));

    /**
     * This carries the same three fields as CODEC, and the decoded values pass through the
     * normalizing constructor.
     */
    public static final StreamCodec<ByteBuf, EnergyPool> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, EnergyPool::current,
            ByteBufCodecs.VAR_INT, EnergyPool::max,
            ByteBufCodecs.VAR_INT, EnergyPool::regenCooldown,
            EnergyPool::new
    );

    public EnergyPool {
        // Keeping max at least 1 means fraction() never divides by zero.
        max = Math.max(1, max);
        // Every instance, including decoded ones, is normalized here. For example, (12.5, 10, -3)
        // becomes (10, 10, 0).
        current = Math.clamp(current, 0f, max);
        regenCooldown = Math.max(0, regenCooldown);
    }

    /** A pool that starts full. */
    public static EnergyPool initial(int max) {
        return new EnergyPool(max, max, 0);
    }

    public float fraction() {
        // The result is in [0, 1] because current is clamped to max.
        return current / max;
    }

    public boolean isFull() {
        return current >= max;
    }

    public EnergyPool withCurrent(float current) {
        return new EnergyPool(current, max, regenCooldown);
    }

    public EnergyPool withMax(int max) {
        return new EnergyPool(current, max, regenCooldown);
    }

    public EnergyPool withCooldown(int regenCooldown) {
        return new EnergyPool(current, max, regenCooldown);
    }
}
