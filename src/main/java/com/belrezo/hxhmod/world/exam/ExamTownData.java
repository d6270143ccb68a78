/*
 * Immutable saved state of the town network: a revision number and the set of placed resident ids,
 * which CODEC stores as a list. placed and repaired each return a new instance instead of changing
 * this one.
 */
package com.belrezo.hxhmod.world.exam;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Estado persistente da rede de cidades. */
public record ExamTownData(int revision, Set<String> residents) {
	public static final ExamTownData EMPTY = new ExamTownData(0, Set.of());
	public static final Codec<ExamTownData> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("revision").forGetter(ExamTownData::revision),
			Codec.STRING.listOf().xmap(Set::copyOf, ArrayList::new).fieldOf("residents")
					.forGetter(ExamTownData::residents)
	).apply(i, ExamTownData::new));

	/**
	 * Copies into an unmodifiable set, which is why placed copies into a HashSet before adding.
	 */
	public ExamTownData {
		residents = Set.copyOf(residents);
	}

	public ExamTownData placed(String id) {
		var next = new HashSet<>(residents);
		next.add(id);
		return new ExamTownData(revision, next);
	}

	public ExamTownData repaired(int version) {
		return new ExamTownData(version, residents);
	}
}
