/*
 * Lists the Nen skills with their kind, required level, base aura cost, mastery units and
 * prerequisites, each given as another skill's id with a mastery threshold. cost scales the base
 * cost down as mastery rises, and lerp maps mastery onto any other range; both clamp mastery to
 * 0–1 first.
 */
package com.belrezo.hxhmod.nen;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public enum NenSkill {

    /**
     * Arguments run id, kind, level, base cost, mastery units, prerequisites.
     */
    TEN  ("ten",      Kind.TOGGLE, 15, 0.5f, 3600, List.of()),
    ZETSU("zetsu",    Kind.TOGGLE, 15, 0.0f, 3600, List.of(req("ten", 0.25f))),
    REN  ("ren",      Kind.TOGGLE, 16, 3.0f, 5400, List.of(req("ten", 0.5f))),
    GYO_EYES("gyo_eyes", Kind.TOGGLE, 17, 1.0f, 5400, List.of(req("ren", 0.25f))),
    GYO_LEGS("gyo_legs", Kind.TOGGLE, 17, 2.0f, 5400, List.of(req("ren", 0.25f))),
    SHU  ("shu",      Kind.TOGGLE, 18, 1.5f, 7200, List.of(req("ren", 0.5f))),
    KEN  ("ken",      Kind.TOGGLE, 19, 5.0f, 9000, List.of(req("ren", 0.75f), req("ten", 1.0f))),
    EN   ("en",       Kind.TOGGLE, 19, 4.0f, 9000, List.of(req("ten", 0.75f), req("gyo_eyes", 0.5f))),

    /**
     * KO is the only ACTIVE skill and RYU the only PASSIVE one.
     */
    KO   ("ko",       Kind.ACTIVE, 20, 25f, 150,  List.of(req("ken", 0.5f))),

    RYU  ("ryu",      Kind.PASSIVE, 20, 1.0f, 300, List.of(req("ken", 0.75f), req("ko", 0.5f)));

    public enum Kind {TOGGLE, ACTIVE, PASSIVE}

    /**
     * skillOrNull resolves the id on each call and yields null for an id that no constant has.
     */
    public record Req(String skill, float mastery) {
        @Nullable public NenSkill skillOrNull() { return NenSkill.byId(skill); }
    }

    private static Req req(String s, float m) { return new Req(s, m); }

    public final Kind kind;
    public final int level;
    public final float baseCost;
    public final int masteryUnits;
    public final List<Req> reqs;
    private final String id;

    NenSkill(String id, Kind kind, int level, float baseCost, int masteryUnits, List<Req> reqs) {
        this.id = id;
        this.kind = kind;
        this.level = level;
        this.baseCost = baseCost;
        this.masteryUnits = masteryUnits;
        this.reqs = reqs;
    }

    public String id() { return id; }

    public String kanji() {
        return switch (this) {
            case TEN -> "纏";
            case ZETSU -> "絶";
            case REN -> "練";
            // Both Gyo variants share one glyph.
            case GYO_EYES, GYO_LEGS -> "凝";
            case SHU -> "周";
            case KEN -> "堅";
            case EN -> "円";
            case KO -> "硬";
            case RYU -> "流";
        };
    }

    public Component displayName() { return Component.translatable("nen_skill.hxhmod." + id); }

    public Component description() { return Component.translatable("nen_skill.hxhmod." + id + ".desc"); }

    /** mul(m) = 3 − 2m  →  3.0 at 0%, 1.0 at 100%. */
    public float cost(float mastery) { return baseCost * (3f - 2f * clamp(mastery)); }

    public static float lerp(float m, float at0, float at100) {
        // lerp(0.5, 10, 20) is 15; mastery above 1 returns at100.
        return at0 + (at100 - at0) * clamp(m);
    }

    static float clamp(float m) { return Math.max(0f, Math.min(1f, m)); }

    @Nullable
    public static NenSkill byId(String id) {
        // Case-sensitive linear scan; null for unknown ids.
        for (NenSkill s : values()) if (s.id.equals(id)) return s;
        return null;
    }

    /** Level of the first basic aura skills. */
    public static final int AURA_LEVEL = 15;
    /** Hatsu (special ability) level. */
    public static final int HATSU_LEVEL = 20;
}
