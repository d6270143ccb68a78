/*
 * Defines each character's skill-tree nodes and the rules that turn a Character level into ranks.
 * Each node names its parent by id string, which parentSkill resolves through byId, and treeOf
 * gathers one character's nodes in declaration order. levelFor gives the level each rank needs,
 * and rankAtLevel walks those ranks upwards to find the highest one met. Display text comes from
 * translation keys built from the node id.
 */
package com.belrezo.hxhmod.nen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Per-character skill trees. Each node names its character, an optional parent
 * node, its maximum rank, the Character level that unlocks it and its position
 * in the tree layout.
 */
public enum CharacterSkill {
    // ── Chrollo ────────────────────────────────────────────────────────────
    SKILL_HUNTER ("chrollo", "skill_hunter",  null,              1, 20, 1.0f, 0),
    /**
     * Arguments run character, id, parent id, max rank, unlock level, column (nodeX), row (nodeY);
     * the parent is matched against another node's id string, not the constant name.
     */
    INDOOR_FISH  ("chrollo", "indoor_fish",   "skill_hunter",    3, 20, 0.0f, 1),
    TELEPORT     ("chrollo", "teleport",      "skill_hunter",    3, 20, 1.0f, 1),
    FUN_FUN_CLOTH("chrollo", "fun_fun_cloth", "skill_hunter",    3, 30, 2.0f, 1),
    DOUBLE_FACE  ("chrollo", "double_face",   null,              1, 35, 3.0f, 0),
    SUN_AND_MOON ("chrollo", "sun_and_moon",  "double_face",     2, 45, 3.0f, 1),
    BLACK_VOICE  ("chrollo", "black_voice",   "skill_hunter",    2, 50, 0.5f, 2),
    ORDER_STAMP  ("chrollo", "order_stamp",   "skill_hunter",    1, 60, 1.5f, 2),
    // ── Netero ─────────────────────────────────────────────────────────────
    KANNON       ("netero",  "kannon",        null,              3, 20, 1.0f, 0),
    FIRST_HAND   ("netero",  "first_hand",    "kannon",          3, 30, 0.0f, 1),
    SHINGEN_STEP ("netero",  "shingen_step",  null,              2, 35, 3.0f, 0),
    THIRD_HAND   ("netero",  "third_hand",    "kannon",          2, 45, 2.0f, 1),
    NINETY_NINE_HAND("netero","ninety_nine_hand","kannon",       2, 50, 0.5f, 2),
    ZERO_HAND    ("netero",  "zero_hand",     "kannon",          1, 60, 1.5f, 2),
    // ── Gon ────────────────────────────────────────────────────────────────
    JAJANKEN     ("gon",     "jajanken",      null,              3, 20, 1.0f, 0),
    JAJANKEN_ROCK("gon",     "jajanken_rock", "jajanken",        3, 30, 0.0f, 1),
    WILD_INSTINCT("gon",     "wild_instinct", null,              2, 35, 3.0f, 0),
    JAJANKEN_SCISSORS("gon", "jajanken_scissors","jajanken",     2, 45, 2.0f, 1),
    JAJANKEN_PAPER("gon",    "jajanken_paper","jajanken",        2, 50, 0.5f, 2),
    JAJANKEN_ROUND_TWO("gon","jajanken_round_two","jajanken",    1, 60, 1.5f, 2),
    // ── Killua ─────────────────────────────────────────────────────────────
    LIGHTNING_PALM("killua", "lightning_palm",null,              3, 20, 1.0f, 0),
    NARUKAMI     ("killua",  "narukami",      "lightning_palm",  3, 30, 0.0f, 1),
    RHYTHM_ECHO  ("killua",  "rhythm_echo",   null,              2, 35, 3.0f, 0),
    ELECTRIC_YOYO("killua",  "electric_yoyo", "lightning_palm",  2, 45, 2.0f, 1),
    GODSPEED     ("killua",  "godspeed",      "lightning_palm",  2, 50, 0.5f, 2),
    WHIRLWIND    ("killua",  "whirlwind",     "godspeed",        1, 60, 1.5f, 2);

    /** Number of node columns in a tree layout. */
    public static final int COLUMNS = 4;

    public final String character, id;
    @Nullable public final String parent;
    /**
     * A float nodeX lets a node sit between columns, e.g. 0.5 or 1.5; the table's values run from
     * 0 to 3.
     */
    public final int maxRank, unlockLevel, nodeY;
    public final float nodeX;

    CharacterSkill(String character, String id, @Nullable String parent, int maxRank,
                   int unlockLevel, float nodeX, int nodeY) {
        this.character = character;
        this.id = id;
        this.parent = parent;
        this.maxRank = maxRank;
        this.unlockLevel = unlockLevel;
        this.nodeX = nodeX;
        this.nodeY = nodeY;
    }

    /** Character level needed for the given rank (L20/40/60, never below the unlock level;
     *  rank 2 of a two-rank skill needs L60). */
    public int levelFor(int rank) {
        if (rank <= 1) return unlockLevel;
        // Two-rank nodes skip the 40 step: SUN_AND_MOON (unlock 45) needs 45 for rank 1 and 60 for
        // rank 2.
        if (maxRank == 2) return 60;
        // Ranks above 3 are clamped to the last table entry. Example, KANNON (unlock 20): rank 2
        // gives max(20, 40) = 40 and rank 3 gives 60; NARUKAMI (unlock 30) at rank 2 gives 40.
        return Math.max(unlockLevel, RANK_LEVEL[Math.min(RANK_LEVEL.length - 1, rank - 1)]);
    }
    /**
     * Enum constants are built before this field is set, so constructors must not read it;
     * levelFor reads it only when called.
     */
    private static final int[] RANK_LEVEL = {20, 40, 60};

    /** Rank reachable at a given Character level (cumulative). */
    public int rankAtLevel(int level) {
        int r = 0;
        // Keeps the last rank whose level is met; KANNON at level 45 gives 2, and any node below
        // its unlock level gives 0.
        for (int i = 1; i <= maxRank; i++) if (level >= levelFor(i)) r = i;
        return r;
    }

    public String kanji() {
        // This is a switch expression over the enum with no default, so a new constant without a
        // case will not compile.
        return switch (this) {
            case SKILL_HUNTER -> "盗";
            case INDOOR_FISH -> "魚";
            case TELEPORT -> "転";
            case FUN_FUN_CLOTH -> "布";
            case DOUBLE_FACE -> "栞";
            case SUN_AND_MOON -> "陽";
            case BLACK_VOICE -> "操";
            case ORDER_STAMP -> "印";
            case KANNON -> "観";
            case FIRST_HAND -> "壱";
            case SHINGEN_STEP -> "心";
            case THIRD_HAND -> "参";
            case NINETY_NINE_HAND -> "九";
            case ZERO_HAND -> "零";
            case JAJANKEN -> "拳";
            case JAJANKEN_ROCK -> "石";
            case WILD_INSTINCT -> "獣";
            case JAJANKEN_SCISSORS -> "鋏";
            case JAJANKEN_PAPER -> "紙";
            case JAJANKEN_ROUND_TWO -> "弐";
            case LIGHTNING_PALM -> "雷";
            case NARUKAMI -> "落";
            case RHYTHM_ECHO -> "肢";
            case ELECTRIC_YOYO -> "球";
            case GODSPEED -> "神";
            case WHIRLWIND -> "疾";
        };
    }

    /**
     * Returns null both for roots and for a parent id that matches no node.
     */
    @Nullable
    public CharacterSkill parentSkill() { return parent == null ? null : byId(parent); }

    public Component displayName() { return Component.translatable("char_skill.hxhmod." + id); }
    public Component description() { return Component.translatable("char_skill.hxhmod." + id + ".desc"); }
    public Component condition() { return Component.translatable("char_skill.hxhmod." + id + ".cond"); }
    /**
     * The key ends in .rank plus the number, e.g. narukami at rank 2 reads
     * char_skill.hxhmod.narukami.rank2.
     */
    public Component rankText(int rank) {
        return Component.translatable("char_skill.hxhmod." + id + ".rank" + rank);
    }

    @Nullable
    public static CharacterSkill byId(String id) {
        // Linear scan in declaration order with case-sensitive matching; unknown ids return null.
        for (CharacterSkill s : values()) if (s.id.equals(id)) return s;
        return null;
    }

    public static List<CharacterSkill> treeOf(String character) {
        List<CharacterSkill> l = new ArrayList<>();
        // Returns a new list in declaration order, empty for an unknown character.
        for (CharacterSkill s : values()) if (s.character.equals(character)) l.add(s);
        return l;
    }
}
