package com.belrezo.hxhmod.story;

import net.minecraft.network.chat.Component;

/** Um "arco" da história: um bloco de missões. */
public enum StoryArc {
    /**
     * Declaration order is the unlock order, because Quests.isArcUnlocked uses ordinal(). An empty
     * questGiver means the arc has no starting character.
     */
    WHALE_ISLAND("whale_island", "mito"),
    HUNTER_EXAM("hunter_exam", ""),
    NEN_TRAINING("nen_training", "");

    private final String id;
    /** Personagem de quem esta história começa, ou "" se nenhum. */
    private final String questGiver;

    StoryArc(String id, String questGiver) { this.id = id; this.questGiver = questGiver; }

    /** Personagem de quem esta história começa, ou "" se nenhum. */
    public String questGiver() { return questGiver; }

    public String id() { return id; }

    public Component displayName() {
        // The id forms the translation key, for example "arc.hxhmod.whale_island". Renaming an id
        // needs matching language entries.
        return Component.translatable("arc.hxhmod." + id);
    }

    public Component description() {
        return Component.translatable("arc.hxhmod." + id + ".desc");
    }
}
