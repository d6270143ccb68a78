/*
 * Immutable record holding one player's ability state: a selected page id, cooldown end times
 * keyed by id, an ordered list of marked positions, and a marked id, where "" means none for both
 * ids. Each with-method returns a new record and copies only the collection it changes, so
 * unchanged collections are shared between instances. CODEC stores the four fields with defaults
 * for any missing key, and STREAM_CODEC sends them over the network in the order page, cooldowns,
 * marks, marked.
 */
package com.belrezo.hxhmod.hatsu;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Hatsu state: the selected page id (empty = none), per-ability cooldown end times,
 * a list of marked positions and a marked id (empty = none).
 */
public record HatsuData(String page, Map<String, Long> cooldowns, List<GlobalPos> marks,
		String marked) {

	/**
	 * Empty strings here mean "none" for hasPage and hasMarked, and the Map.of and List.of
	 * collections are immutable, which is why every mutator copies before changing anything.
	 */
	public static final HatsuData EMPTY = new HatsuData("", Map.of(), List.of(), "");

	public boolean hasPage() {
		return !page.isEmpty();
	}

	public boolean hasMarked() {
		return !marked.isEmpty();
	}

	/** Whether {@code id} is non-empty and is either the selected page or the marked one. */
	public boolean isActive(String id) {
		// The empty check matters because "" means none, so without it isActive("") would be true
		// on EMPTY.
		return !id.isEmpty() && (page.equals(id) || marked.equals(id));
	}

	public HatsuData withMarked(String m) {
		return new HatsuData(page, cooldowns, marks, m);
	}

	public long cooldownEnd(String id) {
		// An id with no entry yields 0 instead of null, so callers always get a plain long.
		return cooldowns.getOrDefault(id, 0L);
	}

	public HatsuData withPage(String p) {
		return new HatsuData(p, cooldowns, marks, marked);
	}

	public HatsuData withCooldown(String id, long end) {
		// Copies first because cooldowns may be the immutable Map.of from EMPTY or from a decoded
		// default.
		Map<String, Long> c = new HashMap<>(cooldowns);
		c.put(id, end);
		return new HatsuData(page, c, marks, marked);
	}

	public HatsuData withMarks(List<GlobalPos> m) {
		return new HatsuData(page, cooldowns, List.copyOf(m), marked);
	}

	/** Toggles {@code pos} in/out of the mark list, dropping the oldest beyond {@code max}. */
	public HatsuData toggleMark(GlobalPos pos, int max) {
		List<GlobalPos> m = new java.util.ArrayList<>(marks);
		// remove returns true only if pos was already marked, which turns this into a toggle. With
		// max 3 and marks [A,B,C], toggling D drops A and gives [B,C,D], while toggling B gives
		// [A,C].
		if (!m.remove(pos)) {
			if (m.size() >= max) {
				m.remove(0);
			}
			m.add(pos);
		}
		return withMarks(m);
	}

	/**
	 * Each default equals the value in EMPTY, so a record with no saved keys decodes to the empty
	 * state.
	 */
	public static final MapCodec<HatsuData> CODEC = RecordCodecBuilder.mapCodec(i -> i
			.group(Codec.STRING.optionalFieldOf("page", "").forGetter(HatsuData::page),
					Codec.unboundedMap(Codec.STRING, Codec.LONG)
							.optionalFieldOf("cooldowns", Map.of())
							.forGetter(HatsuData::cooldowns),
					GlobalPos.CODEC.listOf().optionalFieldOf("marks", List.of())
							.forGetter(HatsuData::marks),
					Codec.STRING.optionalFieldOf("marked", "")
							.forGetter(HatsuData::marked))
			.apply(i, HatsuData::new));

	public static final StreamCodec<ByteBuf, HatsuData> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8, HatsuData::page,
			ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8,
					ByteBufCodecs.VAR_LONG),
			d -> new HashMap<>(d.cooldowns()),
			GlobalPos.STREAM_CODEC.apply(ByteBufCodecs.list()), HatsuData::marks,
			ByteBufCodecs.STRING_UTF8, HatsuData::marked,
			HatsuData::new);
}
