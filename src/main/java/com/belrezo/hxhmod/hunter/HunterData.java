package com.belrezo.hxhmod.hunter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public record HunterData(
		boolean nenAwakened,
		boolean hunterLicense,
		// Chosen character id, or "" if none picked yet
		String character,
		int level,
		int xp,
		int points,
		// Allocated points per HunterStat, normalized by the constructor
		List<Integer> stats) {

	/** Per-level scaling bonus awarded to every effective stat, before character multipliers. */
	public static final float LEVEL_GROWTH = 0.5F;

	/** Normalizes {@code stats} to exactly {@code HunterStat.values().length} non-negative ints. */
	public HunterData {
		// Every constructor call passes through these clamps, including codec decoding and every
		// with* copy. A negative level, xp, points or stat is never stored.
		level = Math.max(1, level);
		xp = Math.max(0, xp);
		points = Math.max(0, points);
		List<Integer> fixed = new java.util.ArrayList<>(stats);
		// Padding and trimming keep exactly one entry per HunterStat, so stat() never goes out of
		// bounds. A short saved list gains zeros for the missing stats.
		while (fixed.size() < HunterStat.values().length) {
			fixed.add(0);
		}
		while (fixed.size() > HunterStat.values().length) {
			fixed.removeLast();
		}
		fixed.replaceAll(v -> Math.max(0, v));
		stats = List.copyOf(fixed);
	}

	/** A fresh level-1 hunter with {@code startingPoints} unspent points. */
	public static HunterData initial(int startingPoints) {
		return new HunterData(false, false, "", 1, 0, startingPoints, List.of());
	}

	public boolean hasCharacter() {
		// An id that no longer resolves to a registered character counts as no character.
		return !character.isEmpty() && HunterCharacters.get(character) != null;
	}

	/** The resolved character, or {@code null} if none is chosen or it no longer exists. */
	public @Nullable HunterCharacter characterOrNull() {
		return HunterCharacters.get(character);
	}

	public int stat(HunterStat stat) {
		return stats.get(stat.ordinal());
	}

	/** Flat all-stat bonus from level alone (uncapped). */
	public float levelBonus() {
		// For example, level 5 gives 0.5 × 4 = 2.0, and level 1 gives 0.
		return LEVEL_GROWTH * Math.max(0, level - 1);
	}

	/**
	 * Effective value of {@code stat}: (allocated points + level bonus) × the
	 * character's multiplier. Uses the currently chosen character, or x1.0 if none
	 * is set.
	 */
	public float effective(HunterStat stat) {
		HunterCharacter c = characterOrNull();
		// For example, 3 points at level 5 with a 1.4 multiplier gives (3 + 2.0) × 1.4 = 7.0.
		return (stat(stat) + levelBonus()) * (c == null ? 1F : c.multiplier(stat));
	}

	/** Points actually spent on stats. */
	public int totalInvested() {
		// This sum is separate from the points field, which holds unspent points.
		return stats.stream().mapToInt(Integer::intValue).sum();
	}

	public HunterData withNenAwakened(boolean value) {
		return new HunterData(value, hunterLicense, character, level, xp, points, stats);
	}

	public HunterData withHunterLicense(boolean value) {
		return new HunterData(nenAwakened, value, character, level, xp, points, stats);
	}

	public HunterData withCharacter(String id) {
		return new HunterData(nenAwakened, hunterLicense, id, level, xp, points, stats);
	}

	public HunterData withStat(HunterStat stat, int value) {
		List<Integer> copy = new java.util.ArrayList<>(stats);
		// A negative value is clamped to 0 by the constructor.
		copy.set(stat.ordinal(), value);
		return new HunterData(nenAwakened, hunterLicense, character, level, xp, points, copy);
	}

	public HunterData withPoints(int value) {
		return new HunterData(nenAwakened, hunterLicense, character, level, xp, value, stats);
	}

	public HunterData withLevelAndXp(int newLevel, int newXp) {
		return new HunterData(nenAwakened, hunterLicense, character, newLevel, newXp, points, stats);
	}

	/**
	 * A missing stats field decodes as an empty list, which the constructor pads with zeros.
	 */
	public static final MapCodec<HunterData> CODEC = RecordCodecBuilder.mapCodec(inst -> inst
			.group(
					Codec.BOOL.optionalFieldOf("nen_awakened", false).forGetter(HunterData::nenAwakened),
					Codec.BOOL.optionalFieldOf("hunter_license", false).forGetter(HunterData::hunterLicense),
					Codec.STRING.optionalFieldOf("character", "").forGetter(HunterData::character),
					Codec.INT.optionalFieldOf("level", 1).forGetter(HunterData::level),
					Codec.INT.optionalFieldOf("xp", 0).forGetter(HunterData::xp),
					Codec.INT.optionalFieldOf("points", 0).forGetter(HunterData::points),
					Codec.INT.listOf().optionalFieldOf("stats", List.of()).forGetter(HunterData::stats))
			.apply(inst, HunterData::new));

	public static final StreamCodec<ByteBuf, HunterData> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, HunterData::nenAwakened,
			ByteBufCodecs.BOOL, HunterData::hunterLicense,
			ByteBufCodecs.STRING_UTF8, HunterData::character,
			ByteBufCodecs.VAR_INT, HunterData::level,
			ByteBufCodecs.VAR_INT, HunterData::xp,
			ByteBufCodecs.VAR_INT, HunterData::points,
			ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), HunterData::stats,
			HunterData::new);
}
