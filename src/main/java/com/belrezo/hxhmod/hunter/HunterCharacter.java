package com.belrezo.hxhmod.hunter;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * A playable Hunter character: its Nen type plus per-stat multipliers.
 * Any stat missing from {@code multipliers} defaults to x1.0.
 */
public record HunterCharacter(String id, NenType nenType, Map<HunterStat, Float> multipliers) {

	/** The multiplier for {@code stat}, defaulting to x1.0. */
	public float multiplier(HunterStat stat) {
		// The fallback only matters for instances not made by Builder, because build() fills in
		// every stat.
		return multipliers.getOrDefault(stat, 1F);
	}

	public Component displayName() {
		return Component.translatable("character.hxhmod." + id);
	}

	public Component description() {
		return Component.translatable("character.hxhmod." + id + ".desc");
	}

	public static Builder builder(String id, NenType type) {
		return new Builder(id, type);
	}

	public static final class Builder {
		private final String id;
		private final NenType type;
		private final EnumMap<HunterStat, Float> mult = new EnumMap<>(HunterStat.class);

		private Builder(String id, NenType type) {
			this.id = id;
			this.type = type;
		}

		/** Sets {@code stat}'s multiplier; others default to x1.0. */
		public Builder stat(HunterStat stat, float multiplier) {
			mult.put(stat, multiplier);
			return this;
		}

		public HunterCharacter build() {
			for (HunterStat s : HunterStat.values()) {
				// putIfAbsent keeps explicitly set multipliers and gives every other stat x1.0.
				mult.putIfAbsent(s, 1F);
			}
			// The snapshot means later stat() calls on this builder do not change characters
			// already built.
			return new HunterCharacter(id, type, Map.copyOf(mult));
		}
	}
}
