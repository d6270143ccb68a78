package com.belrezo.hxhmod.npc;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Os tipos de NPC do mod.
 *
 * Três grupos:
 *
 * <ul>
 *   <li><b>Únicos</b> (unique) — personagens com nome próprio.</li>
 *   <li><b>Moradores</b> — aparências genéricas para povoar o mundo.</li>
 *   <li><b>Variantes de região</b> ("_dolle", "_zaban") — morador com a mesma
 *       aparência e altura do morador-base, mas com id e nome de loja próprios.</li>
 * </ul>
 */
public enum NpcKind {
    // --- únicos ----------------------------------------------------------------
    MITO("mito", true, 1.8F),
    AVO("avo", true, 1.3F),
    NOKO("noko", true, 1.3F),
    GON("gon", true, 1.8F),
    KILLUA("killua", true, 1.8F),
    KURORO("kuroro", true, 1.9F),
    NETERO("netero", true, 1.8F),

    // --- moradores genéricos ---------------------------------------------------
    MORADOR_COLETE("morador_colete", false, 1.8F),
    MORADOR_REGATA("morador_regata", false, 1.8F),
    MORADORA_VERDE("moradora_verde", false, 1.75F),
    MORADORA_AVENTAL("moradora_avental", false, 1.75F),

    // --- variantes de Dolle ----------------------------------------------------
    DOLLE_MORADOR_COLETE("morador_colete_dolle", MORADOR_COLETE, "dolle"),
    DOLLE_MORADOR_REGATA("morador_regata_dolle", MORADOR_REGATA, "dolle"),
    DOLLE_MORADORA_VERDE("moradora_verde_dolle", MORADORA_VERDE, "dolle"),
    DOLLE_MORADORA_AVENTAL("moradora_avental_dolle", MORADORA_AVENTAL, "dolle"),

    // --- variantes de Zaban ----------------------------------------------------
    ZABAN_MORADOR_COLETE("morador_colete_zaban", MORADOR_COLETE, "zaban"),
    ZABAN_MORADOR_REGATA("morador_regata_zaban", MORADOR_REGATA, "zaban"),
    ZABAN_MORADORA_VERDE("moradora_verde_zaban", MORADORA_VERDE, "zaban"),
    ZABAN_MORADORA_AVENTAL("moradora_avental_zaban", MORADORA_AVENTAL, "zaban"),

    // --- mais únicos -----------------------------------------------------------
    CAPTAIN("captain", true, 1.9F),
    KATZO("katzo", true, 1.8F),
    LEORIO("leorio", true, 1.95F),
    KURAPIKA("kurapika", true, 1.75F);

    /** Estável no save: NPC antigo não some se o nome da constante mudar. */
    private final String id;
    private final boolean unique;
    private final float height;
    /** Chave do asset; default = o próprio id. */
    private final String modelId;
    /** Sufixo de região pro nome do lojista — vazio = sem região. */
    private final String region;

    NpcKind(String id, boolean unique, float height) {
        this.id = id;
        this.unique = unique;
        this.height = height;
        this.modelId = id;
        this.region = "";
    }

    /** Variante de região: mesma altura e mesmo asset do morador-base. */
    NpcKind(String id, NpcKind appearance, String region) {
        this.id = id;
        this.unique = false;
        // The variant copies the base height, so DOLLE_MORADORA_VERDE is 1.75 like MORADORA_VERDE.
        this.height = appearance.height;
        this.modelId = appearance.modelId;
        this.region = region;
    }

    public String id() {
        return id;
    }

    public boolean unique() {
        return unique;
    }

    public float height() {
        return height;
    }

    public String modelId() {
        return modelId;
    }

    /** Nome de exibição padrão ({@code npc.hxhmod.<id>}). */
    public Component displayName() {
        return Component.translatable("npc.hxhmod." + id);
    }

    /**
     * Nome do lojista: com região, o título da loja entra numa tradução própria da região.
     */
    public Component merchantName(Shops shop) {
        // Without a region the name is the plain shop title. With a region it is
        // npc.hxhmod.merchant.<region>, taking the title as its argument.
        return region.isEmpty()
            ? shop.title()
            : Component.translatable("npc.hxhmod.merchant." + region, shop.title());
    }

    /**
     * Never returns null. A null or unknown id gives MORADOR_COLETE. Ids must be distinct because
     * the first match wins.
     */
    public static NpcKind byId(@Nullable String id) {
        if (id != null) {
            for (NpcKind k : values()) {
                if (k.id.equals(id)) return k;
            }
        }
        return MORADOR_COLETE; // id desconhecido não quebra o save
    }

    /** Os moradores-base. */
    public static NpcKind[] residents() {
        // A new array on every call, so callers can change it without touching the others.
        return new NpcKind[]{MORADOR_COLETE, MORADOR_REGATA, MORADORA_VERDE, MORADORA_AVENTAL};
    }

    /** Os moradores de Dolle. */
    public static NpcKind[] dolleResidents() {
        return new NpcKind[]{DOLLE_MORADOR_COLETE, DOLLE_MORADOR_REGATA, DOLLE_MORADORA_VERDE, DOLLE_MORADORA_AVENTAL};
    }

    /** Os moradores de Zaban. */
    public static NpcKind[] zabanResidents() {
        return new NpcKind[]{ZABAN_MORADOR_COLETE, ZABAN_MORADOR_REGATA, ZABAN_MORADORA_VERDE, ZABAN_MORADORA_AVENTAL};
    }

    @Override
    public String toString() {
        // This prints the upper-case id, not the constant name. DOLLE_MORADOR_COLETE prints as
        // MORADOR_COLETE_DOLLE.
        return id.toUpperCase(Locale.ROOT);
    }
}
