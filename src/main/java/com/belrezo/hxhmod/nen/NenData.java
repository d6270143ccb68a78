/*
 * Holds one player's Nen state as an immutable record; each with method returns a new instance
 * that changes one component and passes the rest through. Mastery is kept per skill id, active is
 * a list of toggled ids, and charSkills maps character-tree node ids to ranks. CODEC stores the
 * state with every field optional, and STREAM_CODEC sends it over the network.
 */
package com.belrezo.hxhmod.nen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player Nen state.
 *
 * mastery: skillId → 0.0–1.0 (0 new, 1 mastered).
 * active:  toggled skill ids.
 */
public record NenData(Map<String, Float> mastery, List<String> active, int auraColor, boolean devAll,
                      boolean koPrimed, boolean meditating, Map<String, Integer> charSkills) {

    public static final int DEFAULT_COLOR = 0x7FD7FF;
    /**
     * An aura color of 0 means unset, so color() reports DEFAULT_COLOR for EMPTY.
     */
    public static final NenData EMPTY = new NenData(Map.of(), List.of(), 0, false, false, false, Map.of());

    public float mastery(NenSkill s) { return mastery.getOrDefault(s.id(), 0f); }
    public boolean isActive(NenSkill s) { return active.contains(s.id()); }
    public int color() { return auraColor == 0 ? DEFAULT_COLOR : auraColor; }

    public NenData withMastery(NenSkill s, float m) {
        Map<String, Float> copy = new HashMap<>(mastery);
        // Clamps into 0–1, so 1.3 is stored as 1.0 and a negative value as 0.
        copy.put(s.id(), Math.max(0f, Math.min(1f, m)));
        return new NenData(copy, active, auraColor, devAll, koPrimed, meditating, charSkills);
    }

    public NenData withActive(List<String> list) {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach this record.
        return new NenData(mastery, List.copyOf(list), auraColor, devAll, koPrimed, meditating, charSkills);
    }

    public NenData withActive(NenSkill s, boolean on) {
        List<String> l = new ArrayList<>(active);
        // Removing first keeps the id from appearing twice; turning a skill on again moves it to
        // the end of the list.
        l.remove(s.id());
        if (on) l.add(s.id());
        return withActive(l);
    }

    public NenData withColor(int rgb) {
        // Drops bits above 24 so only RGB is kept; passing 0 (black) reads back as DEFAULT_COLOR
        // through color().
        return new NenData(mastery, active, rgb & 0xFFFFFF, devAll, koPrimed, meditating, charSkills);
    }

    public NenData withDevAll(boolean v) { return new NenData(mastery, active, auraColor, v, koPrimed, meditating, charSkills); }

    public NenData withKoPrimed(boolean v) { return new NenData(mastery, active, auraColor, devAll, v, meditating, charSkills); }

    public NenData withMeditating(boolean v) {
        return new NenData(mastery, active, auraColor, devAll, koPrimed, v, charSkills);
    }

    // ── Character tree ranks ────────────────────────────────────────────────

    public int rank(String skillId) { return charSkills.getOrDefault(skillId, 0); }

    public int spentSkillPoints() {
        int n = 0;
        // Each rank counts as one point: {kannon 3, first_hand 1} sums to 4.
        for (int v : charSkills.values()) n += v;
        return n;
    }

    public NenData withRank(String skillId, int rank) {
        Map<String, Integer> copy = new HashMap<>(charSkills);
        // A rank of 0 or less removes the key, so this method never stores a non-positive rank.
        if (rank <= 0) copy.remove(skillId); else copy.put(skillId, rank);
        return new NenData(mastery, active, auraColor, devAll, koPrimed, meditating, copy);
    }

    /** Clears all character-tree ranks. */
    public NenData withoutCharSkills() {
        return new NenData(mastery, active, auraColor, devAll, koPrimed, meditating, Map.of());
    }

    /**
     * Missing keys fall back to their defaults, so saved data without char_skills loads with an
     * empty map.
     */
    public static final MapCodec<NenData> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("mastery", Map.of()).forGetter(NenData::mastery),
            Codec.STRING.listOf().optionalFieldOf("active", List.of()).forGetter(NenData::active),
            Codec.INT.optionalFieldOf("aura_color", 0).forGetter(NenData::auraColor),
            Codec.BOOL.optionalFieldOf("dev_all", false).forGetter(NenData::devAll),
            Codec.BOOL.optionalFieldOf("ko_primed", false).forGetter(NenData::koPrimed),
            Codec.BOOL.optionalFieldOf("meditating", false).forGetter(NenData::meditating),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("char_skills", Map.of()).forGetter(NenData::charSkills)
    ).apply(i, NenData::new));

    /**
     * The map codecs are typed to HashMap, hence the getters copy each map; fields are written and
     * read in the listed order, with ranks as VarInts.
     */
    public static final StreamCodec<ByteBuf, NenData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(HashMap::new,
                    ByteBufCodecs.STRING_UTF8, ByteBufCodecs.FLOAT),
            d -> new HashMap<>(d.mastery()),
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            NenData::active,
            ByteBufCodecs.INT, NenData::auraColor,
            ByteBufCodecs.BOOL, NenData::devAll,
            ByteBufCodecs.BOOL, NenData::koPrimed,
            ByteBufCodecs.BOOL, NenData::meditating,
            ByteBufCodecs.map(HashMap::new,
                    ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT),
            d -> new HashMap<>(d.charSkills()),
            (m, a, c, d, k, med, cs) -> new NenData(m, a, c, d, k, med, cs)
    );
}
