/*
 * Turns a player's attached hunter record into gameplay effects and keeps that record updated. The
 * formula methods read effective stats from a HunterData and return bonuses, caps and multipliers;
 * the same numbers drive attribute modifiers, Aura and stamina pools, and Hatsu ability scaling.
 * The mutators read the current record, build a new one through its with-methods, and store it
 * through set. Set then calls applyEffects at once, so attribute modifiers, health, max Aura and
 * max stamina match the new stats. applyEffects also clamps a stored level that is above the
 * current cap before it uses the record.
 */
package com.belrezo.hxhmod.hunter;

import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.registry.ModAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Applies the effects of the player's hunter data: vanilla attributes driven by
 * STR / DEX / CON, an Aura pool driven by SPI, and the attack power used by Hatsu abilities
 * driven by INT + SPI.
 */
public final class HunterManager {
    // Scaling factors (per stat point)
    public static final double DAMAGE_PER_STR = 0.25;   // flat attack damage
    public static final double SPEED_PER_DEX = 0.004;  // +0.4% movement speed
    public static final double ATTACK_SPEED_PER_DEX = 0.01;   // +1% attack speed
    public static final double HEALTH_PER_CON = 1.0;    // +1 max health
    public static final double KNOCKBACK_RES_PER_CON = 0.005;  // +0.5% knockback resistance
    public static final double ARMOR_PER_CON = 0.4;    // armor points
    /**
     * Dodge chance grows by 0.006 per DEX until it hits MAX_FLEE, which it reaches at about 67
     * DEX.
     */
    public static final double FLEE_PER_DEX = 0.006;  // dodge chance
    public static final double MAX_FLEE = 0.40;
    public static final float DODGE_STAMINA_COST = 3.0F;
    /**
     * Aura cost drops by 1% per INT and stops at 50% off, which it reaches at 50 INT.
     */
    public static final double AURA_COST_REDUCTION_PER_INT = 0.01;
    public static final double MAX_AURA_COST_REDUCTION = 0.50;
    public static final double AURA_PER_SPI = 5.0; // +5 max Aura
    public static final double REGEN_PER_SPI = 0.02;

    public static final double HATSU_POWER_PER_INT = 0.010; // +1.0% Hatsu output per INT
    public static final double HATSU_POWER_PER_SPI = 0.006; // +0.6% Hatsu output per SPI
    /**
     * Applied to the sum of INT and SPI, so 20 INT and 10 SPI add 1.8 to the Hatsu base attack.
     */
    public static final double HATSU_BASE_PER_NEN_STAT = 0.06;  // mainly INT + SPI, plus weapon AD

    // Stamina tuning
    public static final double STAMINA_PER_CON = 3.0;
    public static final double STAMINA_PER_DEX = 2.0;
    public static final double STAMINA_PER_SPI = 1.0;
    public static final double STAMINA_REGEN_PER_CON = 0.010;

    /**
     * Each attribute bonus has a fixed modifier id, so re-applying it replaces the earlier value
     * instead of stacking a second modifier.
     */
    public static final Identifier MOD_STR_DAMAGE = id("str_damage");
    public static final Identifier MOD_DEX_SPEED = id("dex_speed");
    public static final Identifier MOD_DEX_ATTACK_SPEED = id("dex_attack_speed");
    public static final Identifier MOD_CON_HEALTH = id("con_health");
    public static final Identifier MOD_CON_KNOCKBACK = id("con_knockback");
    public static final Identifier MOD_CON_ARMOR = id("con_armor");

    private HunterManager() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("hxhmod", path);
    }

    public static HunterData get(Player player) {
        return player.getData(ModAttachments.HUNTER);
    }

    /**
     * The requirement grows linearly from the configured base: level 1 needs exactly XP_BASE, and
     * level 3 needs XP_BASE + 2 * XP_PER_LEVEL.
     */
    public static int xpToNextLevel(int level) {
        return Config.XP_BASE.getAsInt() + Config.XP_PER_LEVEL.getAsInt() * (level - 1);
    }

    /**
     * Because the reduction is capped at 0.50, this never drops below 0.50; for example, 20 INT
     * gives 1 - 0.20 = 0.80.
     */
    public static double auraCostMultiplier(Player player) {
        return 1.0 - auraCostReduction(get(player));
    }

    public static double auraRegenMultiplier(Player player) {
        // Uncapped: 50 SPI gives 1 + 50 * 0.02 = 2.0, which doubles Aura regeneration.
        return 1.0 + get(player).effective(HunterStat.SPIRIT) * REGEN_PER_SPI;
    }

    // ---- Stat effect formulas (also consumed by ability scaling) ----

    public static double damageBonus(HunterData d) {
        // Flat attack damage: 12 STR adds 3.0 damage.
        return d.effective(HunterStat.STRENGTH) * DAMAGE_PER_STR;
    }

    /**
     * Used as a fraction of base speed; the 0.60 cap is reached at 150 DEX.
     */
    public static double speedBonus(HunterData d) {
        // Cap at +60% movement speed.
        return Math.min(d.effective(HunterStat.DEXTERITY) * SPEED_PER_DEX, 0.60);
    }

    public static double attackSpeedBonus(HunterData d) {
        // Uncapped fraction of base attack speed: 30 DEX gives 0.30, or +30%.
        return d.effective(HunterStat.DEXTERITY) * ATTACK_SPEED_PER_DEX;
    }

    public static double healthBonus(HunterData d) {
        // Rounded down, so max health only changes in whole units.
        return Math.floor(d.effective(HunterStat.CONSTITUTION) * HEALTH_PER_CON);
    }

    public static double knockbackBonus(HunterData d) {
        // Added straight to knockback resistance and capped at 0.60, which it reaches at 120 CON.
        return Math.min(d.effective(HunterStat.CONSTITUTION) * KNOCKBACK_RES_PER_CON, 0.60);
    }

    public static double armorBonus(HunterData d) {
        // Uncapped: 25 CON gives 10 armor points.
        return d.effective(HunterStat.CONSTITUTION) * ARMOR_PER_CON;
    }

    /** Dodge chance from DEX, capped at MAX_FLEE. */
    public static double flee(HunterData d) {
        // For example, 30 DEX gives 0.18; the cap applies from about 67 DEX.
        return Math.min(d.effective(HunterStat.DEXTERITY) * FLEE_PER_DEX, MAX_FLEE);
    }

    public static double auraCostReduction(HunterData d) {
        return Math.min(d.effective(HunterStat.INTELLIGENCE) * AURA_COST_REDUCTION_PER_INT,
                MAX_AURA_COST_REDUCTION);
    }

    public static float hatsuPowerMultiplier(HunterData d) {
        // Both stats add on top of 1.0: 20 INT and 10 SPI give 1 + 0.20 + 0.06 = 1.26.
        return (float) (1.0
                + d.effective(HunterStat.INTELLIGENCE) * HATSU_POWER_PER_INT
                + d.effective(HunterStat.SPIRIT) * HATSU_POWER_PER_SPI);
    }

    /** Base attack used by Hatsu abilities: mainly INT + SPI, with current weapon damage included. */
    public static float hatsuAttackPower(Player player) {
        HunterData d = get(player);
        // The attack damage attribute already holds the STR modifier and any weapon bonus. With
        // attack 5, 20 INT and 10 SPI, base is 5 + 30 * 0.06 = 6.8, and the result is 6.8 * 1.26 ≈
        // 8.57.
        float base = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                + (float) ((d.effective(HunterStat.INTELLIGENCE)
                + d.effective(HunterStat.SPIRIT)) * HATSU_BASE_PER_NEN_STAT);
        return base * hatsuPowerMultiplier(d);
    }

    public static int maxStamina(HunterData data) {
        // Rounded to the nearest whole point: 10 CON, 5 DEX and 2 SPI add 30 + 10 + 2 = 42 to the
        // configured base.
        return (int) Math.round(Config.BASE_MAX_STAMINA.getAsInt()
                + data.effective(HunterStat.CONSTITUTION) * STAMINA_PER_CON
                + data.effective(HunterStat.DEXTERITY) * STAMINA_PER_DEX
                + data.effective(HunterStat.SPIRIT) * STAMINA_PER_SPI);
    }

    public static double staminaRegenMultiplier(Player player) {
        // 40 CON gives 1 + 0.40 = 1.4 times the stamina regeneration.
        return 1.0 + get(player).effective(HunterStat.CONSTITUTION) * STAMINA_REGEN_PER_CON;
    }

    public static int maxAura(HunterData data) {
        // Each SPI point adds 5, so 10 SPI adds 50 to the configured base.
        return (int) Math.round(Config.BASE_MAX_AURA.getAsInt() + data.effective(HunterStat.SPIRIT) * AURA_PER_SPI);
    }

    // ---- Mutators ----

    private static void set(ServerPlayer player, HunterData data) {
        // The record is stored first, because applyEffects reads it again through get.
        player.setData(ModAttachments.HUNTER, data);
        applyEffects(player);
    }

    public static boolean setHunterLicense(ServerPlayer player, boolean value) {
        HunterData data = get(player);
        // Returns false when nothing changes, so the message and sound do not repeat; only
        // granting is announced, and revoking is silent.
        if (data.hunterLicense() == value) return false;
        set(player, data.withHunterLicense(value));
        if (value) {
            player.sendSystemMessage(Component.translatable("message.hxhmod.license_granted")
                    .withStyle(ChatFormatting.GOLD));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        return true;
    }

    public static boolean awakenNen(ServerPlayer player) {
        HunterData data = get(player);
        // Awakening happens once. The refill runs after set, so it works with the max Aura that
        // applyEffects has just set.
        if (data.nenAwakened()) return false;
        set(player, data.withNenAwakened(true));
        AuraManager.refill(player);
        player.sendSystemMessage(Component.translatable("message.hxhmod.nen_awakened")
                .withStyle(ChatFormatting.AQUA));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F, 1.4F);
        return true;
    }

    public static boolean chooseCharacter(ServerPlayer player, String characterId, boolean force) {
        HunterCharacter c = HunterCharacters.get(characterId);
        // An unknown character id changes nothing.
        if (c == null) return false;
        HunterData data = get(player);
        // Without force, the player must be awakened, have no character yet and be at least level
        // 20. Force skips all three checks and still marks Nen as awakened, but without the Aura
        // refill that awakenNen does.
        if (!force && (!data.nenAwakened() || data.hasCharacter() || data.level() < 20)) return false;
        set(player, data.withNenAwakened(true).withCharacter(c.id()));
        // Only these three ids receive starting items; any other character gets none.
        if ("chrollo".equals(c.id())) {
            KuroroAbilities.giveBookIfNeeded(player);
        } else if ("gon".equals(c.id())) {
            GonAbilities.giveFishingRodIfNeeded(player);
        } else if ("killua".equals(c.id())) {
            KilluaAbilities.giveStarterKit(player);
        }
        // The key ends in the Nen type id, for example message.hxhmod.water_reaction.enhancer.
        player.sendSystemMessage(Component.translatable("message.hxhmod.water_reaction." + c.nenType().id())
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        player.sendSystemMessage(Component.translatable("message.hxhmod.character_chosen",
                c.displayName().copy().withColor(c.nenType().color()),
                c.nenType().displayName().copy().withColor(c.nenType().color())));
        return true;
    }

    public static int spendPoints(ServerPlayer player, HunterStat stat, int amount) {
        HunterData data = get(player);
        // Spending is clamped to the points on hand: with 3 points, a request for 5 spends 3. A
        // zero or negative request, or an empty pool, returns 0 and stores nothing.
        int spend = Math.min(amount, data.points());
        if (spend <= 0) return 0;
        set(player, data.withStat(stat, data.stat(stat) + spend).withPoints(data.points() - spend));
        return spend;
    }

    public static void addPoints(ServerPlayer player, int amount) {
        HunterData data = get(player);
        set(player, data.withPoints(data.points() + amount));
    }

    /** Converts every invested point back to unspent points. */
    public static void respec(ServerPlayer player) {
        HunterData data = get(player);
        // The refund comes from the original record's invested total, so the stats can then be
        // zeroed on the copy.
        HunterData reset = data.withPoints(data.points() + data.totalInvested());
        for (HunterStat s : HunterStat.values()) {
            reset = reset.withStat(s, 0);
        }
        set(player, reset);
    }

    public static void reset(ServerPlayer player) {
        set(player, HunterData.initial(Config.STARTING_POINTS.getAsInt()));
        AuraManager.refill(player);
        StaminaManager.refill(player);
    }

    public static void addXp(ServerPlayer player, int amount) {
        if (amount <= 0) return;
        HunterData data = get(player);
        int level = data.level();
        int xp = data.xp() + amount;
        int gained = 0;

        // The level cap is never above 60, even if the config allows more.
        int maxLevel = Math.min(60, Config.MAX_LEVEL.getAsInt());
        if (level >= maxLevel) {
            // At or above the cap, gained xp is dropped. The record is rewritten only to clear
            // leftover xp or to lower an excess level, so further awards at the cap store nothing.
            if (data.xp() != 0 || level > maxLevel) {
                set(player, data.withLevelAndXp(maxLevel, 0));
            }
            return;
        }

        // One award can cross several levels. With base 100 and 50 per level, level 1 gaining 260
        // xp becomes level 2 with 160 xp, then level 3 with 10 xp, so gained is 2.
        while (level < maxLevel && xp >= xpToNextLevel(level)) {
            xp -= xpToNextLevel(level);
            level++;
            gained++;
        }
        // Xp left over when reaching the cap is discarded.
        if (level >= maxLevel) xp = 0;

        HunterData updated = data.withLevelAndXp(level, xp);
        if (gained > 0) {
            // Points are granted per level gained, and the message shows the final level and the
            // total points added.
            updated = updated.withPoints(updated.points() + gained * Config.POINTS_PER_LEVEL.getAsInt());
            player.sendSystemMessage(Component.translatable("message.hxhmod.level_up",
                            level, gained * Config.POINTS_PER_LEVEL.getAsInt())
                    .withStyle(ChatFormatting.GOLD));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        set(player, updated);
    }

    /** Pushes all stat-derived bonuses onto the player and (re)adjusts max Aura and stamina. */
    public static void applyEffects(ServerPlayer player) {
        HunterData data = get(player);

        // Clamp persisted levels that exceed the current cap.
        int maxLevel = Math.min(60, Config.MAX_LEVEL.getAsInt());
        if (data.level() > maxLevel) {
            // Written with setData rather than set, because set calls applyEffects, which would
            // run this method again.
            data = data.withLevelAndXp(maxLevel, 0);
            player.setData(ModAttachments.HUNTER, data);
        }

        // ADD_VALUE / ADD_MULTIPLIED_BASE — flat +X, optional +N%.
        modifier(player, Attributes.ATTACK_DAMAGE, MOD_STR_DAMAGE, damageBonus(data),
                AttributeModifier.Operation.ADD_VALUE);
        // The multiplied-base operation adds a fraction of the base value, so 0.20 means +20% of
        // base speed.
        modifier(player, Attributes.MOVEMENT_SPEED, MOD_DEX_SPEED, speedBonus(data),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(player, Attributes.ATTACK_SPEED, MOD_DEX_ATTACK_SPEED, attackSpeedBonus(data),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(player, Attributes.MAX_HEALTH, MOD_CON_HEALTH, healthBonus(data),
                AttributeModifier.Operation.ADD_VALUE);
        modifier(player, Attributes.KNOCKBACK_RESISTANCE, MOD_CON_KNOCKBACK, knockbackBonus(data),
                AttributeModifier.Operation.ADD_VALUE);
        modifier(player, Attributes.ARMOR, MOD_CON_ARMOR, armorBonus(data),
                AttributeModifier.Operation.ADD_VALUE);
        // Keep current HP within the (possibly reduced) cap.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        // The pools are resized after the attributes, from the same (possibly clamped) record.
        AuraManager.setMax(player, maxAura(data));
        StaminaManager.setMax(player, maxStamina(data));
    }

    private static void modifier(ServerPlayer player, Holder<Attribute> attribute, Identifier id,
                                 double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = player.getAttribute(attribute);
        // If the player lacks the attribute, that bonus is skipped.
        if (instance == null) return;
        // A zero bonus removes the modifier instead of keeping a zero-valued one. Transient
        // modifiers are not saved with the entity, so these bonuses exist only while applyEffects
        // keeps them in place.
        if (amount == 0) {
            instance.removeModifier(id);
        } else {
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }
}
