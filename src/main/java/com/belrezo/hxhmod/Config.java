/*
 * Declares the mod's common configuration as a NeoForge ModConfigSpec. A static initializer walks
 * one builder through four named sections and defines each option with a default and, for numbers,
 * an allowed range. The returned value handles are kept in public fields for gameplay code to
 * read. The finished spec is stored in SPEC, which the mod entry point registers as a common
 * config. Each push is matched by a pop before the next section starts, so every key lands in its
 * own table.
 */
package com.belrezo.hxhmod;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Configurações do mod (balanceamento acessível). Ficam em config/hxhmod-common.toml. */
public final class Config {

    /**
     * Used only while the static initializer runs; build() at the end turns everything defined on
     * it into SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Energia de combate comprimida (Nen) — a aura
    public static final ModConfigSpec.IntValue BASE_MAX_AURA;
    public static final ModConfigSpec.DoubleValue REGEN_PER_SECOND;
    /**
     * Measured in ticks; at 20 ticks per second, the default of 40 means two seconds without
     * regeneration after aura is spent.
     */
    public static final ModConfigSpec.IntValue REGEN_DELAY_TICKS;
    // Estamina
    public static final ModConfigSpec.IntValue BASE_MAX_STAMINA;
    public static final ModConfigSpec.DoubleValue STAMINA_REGEN_PER_SECOND;
    public static final ModConfigSpec.IntValue STAMINA_REGEN_DELAY_TICKS;
    /**
     * The stamina costs are doubles, so fractional values such as the default 1.5 per jump can be
     * expressed.
     */
    public static final ModConfigSpec.DoubleValue SPRINT_COST_PER_SECOND;
    public static final ModConfigSpec.DoubleValue ATTACK_COST;
    public static final ModConfigSpec.DoubleValue JUMP_COST;
    // Progressão
    public static final ModConfigSpec.IntValue STARTING_POINTS;
    public static final ModConfigSpec.IntValue POINTS_PER_LEVEL;
    public static final ModConfigSpec.IntValue XP_BASE;
    public static final ModConfigSpec.IntValue XP_PER_LEVEL;
    /**
     * The upper bound of the range equals the default, so the file can lower the level cap but
     * never raise it above 60.
     */
    public static final ModConfigSpec.IntValue MAX_LEVEL;
    // Depuração (desligar na produção)
    public static final ModConfigSpec.BooleanValue DEBUG_REPEAT_QUESTS;
    public static final ModConfigSpec.BooleanValue DEBUG_DOLLE_SPAWN;
    public static final ModConfigSpec.BooleanValue EXAM_REGION_ENABLED;

    static {
        // push opens the aura table, and every define up to the matching pop is keyed inside it.
        BUILDER.push("aura");
        BASE_MAX_AURA = BUILDER.comment("Aura máxima base (antes do bônus de Espírito).")
                .defineInRange("baseMaxAura", 100, 1, 1_000_000);
        REGEN_PER_SECOND = BUILDER.comment("Aura regenerada por segundo (antes dos bônus).")
                .defineInRange("regenPerSecond", 5.0, 0.0, 100_000.0);
        REGEN_DELAY_TICKS = BUILDER.comment("Ticks (20 = 1s) sem regenerar depois de gastar aura.")
                .defineInRange("regenDelayTicks", 40, 0, 1200);
        BUILDER.pop();

        BUILDER.push("estamina");
        BASE_MAX_STAMINA = BUILDER.comment("Estamina máxima base (antes dos bônus de CON/DES/ESP).")
                .defineInRange("baseMaxStamina", 100, 1, 1_000_000);
        STAMINA_REGEN_PER_SECOND = BUILDER.comment("Estamina regenerada por segundo (antes dos bônus).")
                .defineInRange("staminaRegenPerSecond", 12.0, 0.0, 100_000.0);
        STAMINA_REGEN_DELAY_TICKS = BUILDER.comment("Ticks sem regenerar estamina depois de gastar.")
                .defineInRange("staminaRegenDelayTicks", 30, 0, 1200);
        SPRINT_COST_PER_SECOND = BUILDER.comment("Estamina gasta por segundo correndo.")
                .defineInRange("sprintCostPerSecond", 8.0, 0.0, 10_000.0);
        ATTACK_COST = BUILDER.comment("Estamina gasta por ataque corpo a corpo.")
                .defineInRange("attackCost", 4.0, 0.0, 10_000.0);
        JUMP_COST = BUILDER.comment("Estamina gasta por pulo.")
                .defineInRange("jumpCost", 1.5, 0.0, 10_000.0);
        BUILDER.pop();

        BUILDER.push("progressao");
        STARTING_POINTS = BUILDER.comment("Pontos de atributo que o jogador recebe ao começar.")
                .defineInRange("startingPoints", 5, 0, 1000);
        POINTS_PER_LEVEL = BUILDER.comment("Pontos de atributo ganhos a cada nível.")
                .defineInRange("pointsPerLevel", 3, 0, 1000);
        XP_BASE = BUILDER.comment("XP necessário para o nível 2. Cada nível pede xpBase + xpPerLevel * (nível - 1).")
                .defineInRange("xpBase", 50, 1, 1_000_000);
        // This option has no comment of its own; its meaning is given in the xpBase comment above,
        // where it is the per-level increment.
        XP_PER_LEVEL = BUILDER.defineInRange("xpPerLevel", 25, 0, 1_000_000);
        MAX_LEVEL = BUILDER.comment("Nível máximo do jogador (trava atual até o arco de Yorknew: 60).")
                .defineInRange("maxLevel", 60, 1, 60);
        BUILDER.pop();

        BUILDER.push("depuracao");
        DEBUG_REPEAT_QUESTS = BUILDER.comment("Mostra o botão 'Repetir' nas missões concluídas (só para testes; desligar ao publicar).")
                .define("repetirMissoes", false);
        DEBUG_DOLLE_SPAWN = BUILDER.comment("Spawn de validação em Dolle Harbor (desligar na produção; não libera missões nem Nen).")
                .define("spawnTesteDolle", false);
        EXAM_REGION_ENABLED = BUILDER.comment("Gera uma única região Dolle/Zaban em uma costa livre do Overworld.")
                .define("gerarContinenteExame", false);
        BUILDER.pop();

        // SPEC is built only after the last pop, so the spec holds all four sections.
        SPEC = BUILDER.build();
    }

    /**
     * Package-private and assigned inside the static block above, which Java allows for a blank
     * final even though it is declared later. The block runs on first use of Config, such as the
     * registration in the mod constructor.
     */
    static final ModConfigSpec SPEC;

    /**
     * The private constructor means the class only holds static configuration handles.
     */
    private Config() {}
}
