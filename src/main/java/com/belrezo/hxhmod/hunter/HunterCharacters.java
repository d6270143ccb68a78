/*
 * Builds a fixed set of characters when the class initializes. Each public constant passes its
 * built HunterCharacter through register, which stores it by id in one shared insertion-ordered
 * map. get looks characters up by id, and all exposes them in registration order. ALL must be
 * declared above the constants, because static initializers run top to bottom and register would
 * otherwise see a null map.
 */
package com.belrezo.hxhmod.hunter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** Registry of the canon playable characters. */
public final class HunterCharacters {

	/**
	 * LinkedHashMap keeps registration order for all(). Registering a duplicate id replaces the
	 * stored character but keeps the first entry's position.
	 */
	private static final Map<String, HunterCharacter> ALL = new LinkedHashMap<>();

	private HunterCharacters() {
	}

	private static HunterCharacter register(HunterCharacter c) {
		// Returning c lets a field initializer register and assign in one expression.
		ALL.put(c.id(), c);
		return c;
	}

	/**
	 * All five stats are set explicitly, though build would fill any omitted stat with 1.0. GON
	 * and NETERO have identical values but remain separate entries under different ids.
	 */
	public static final HunterCharacter GON = register(HunterCharacter.builder("gon", NenType.ENHANCER)
			.stat(HunterStat.STRENGTH, 1.4f)
			.stat(HunterStat.DEXTERITY, 1.0f)
			.stat(HunterStat.CONSTITUTION, 1.3f)
			.stat(HunterStat.INTELLIGENCE, 0.8f)
			.stat(HunterStat.SPIRIT, 1.1f)
			.build());

	public static final HunterCharacter KILLUA = register(HunterCharacter.builder("killua", NenType.TRANSMUTER)
			.stat(HunterStat.STRENGTH, 1.0f)
			.stat(HunterStat.DEXTERITY, 1.4f)
			.stat(HunterStat.CONSTITUTION, 1.0f)
			.stat(HunterStat.INTELLIGENCE, 1.2f)
			.stat(HunterStat.SPIRIT, 1.0f)
			.build());

	public static final HunterCharacter KURAPIKA = register(HunterCharacter.builder("kurapika", NenType.CONJURER)
			.stat(HunterStat.STRENGTH, 0.9f)
			.stat(HunterStat.DEXTERITY, 1.0f)
			.stat(HunterStat.CONSTITUTION, 0.9f)
			.stat(HunterStat.INTELLIGENCE, 1.4f)
			.stat(HunterStat.SPIRIT, 1.4f)
			.build());

	public static final HunterCharacter CHROLLO = register(HunterCharacter.builder("chrollo", NenType.SPECIALIST)
			.stat(HunterStat.STRENGTH, 1.0f)
			.stat(HunterStat.DEXTERITY, 1.1f)
			.stat(HunterStat.CONSTITUTION, 1.0f)
			.stat(HunterStat.INTELLIGENCE, 1.3f)
			.stat(HunterStat.SPIRIT, 1.2f)
			.build());

	public static final HunterCharacter ILLUMI = register(HunterCharacter.builder("illumi", NenType.MANIPULATOR)
			.stat(HunterStat.STRENGTH, 1.0f)
			.stat(HunterStat.DEXTERITY, 1.2f)
			.stat(HunterStat.CONSTITUTION, 1.0f)
			.stat(HunterStat.INTELLIGENCE, 1.4f)
			.stat(HunterStat.SPIRIT, 1.0f)
			.build());

	public static final HunterCharacter LEORIO = register(HunterCharacter.builder("leorio", NenType.EMITTER)
			.stat(HunterStat.STRENGTH, 1.1f)
			.stat(HunterStat.DEXTERITY, 1.2f)
			.stat(HunterStat.CONSTITUTION, 1.2f)
			.stat(HunterStat.INTELLIGENCE, 1.0f)
			.stat(HunterStat.SPIRIT, 1.1f)
			.build());

	public static final HunterCharacter NETERO = register(HunterCharacter.builder("netero", NenType.ENHANCER)
			.stat(HunterStat.STRENGTH, 1.4f)
			.stat(HunterStat.DEXTERITY, 1.0f)
			.stat(HunterStat.CONSTITUTION, 1.3f)
			.stat(HunterStat.INTELLIGENCE, 0.8f)
			.stat(HunterStat.SPIRIT, 1.1f)
			.build());

	/** The character registered under {@code id}, or {@code null} if none is. */
	public static @Nullable HunterCharacter get(String id) {
		// An unknown id gives null. HunterData.hasCharacter and effective rely on this to treat a
		// stale saved id as no character, which gives a x1.0 multiplier.
		return ALL.get(id);
	}

	public static Collection<HunterCharacter> all() {
		// The view is read-only and backed by ALL, so callers cannot add or remove characters.
		return Collections.unmodifiableCollection(ALL.values());
	}
}
