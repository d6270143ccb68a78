/*
 * Runs Gon's server-side abilities: the Jajanken stance with its Rock, Scissors and Paper
 * finishers, the Round Two follow-up, the Wild Instinct dash and the Flagstone slab. Client
 * actions arrive through action(), which routes by action code. Rock, Scissors and Paper fire only
 * while the stance is active; each reads the stance's charge, ends the stance and may then open a
 * Round Two window, and Round Two re-enters the stance already overcharged. Static maps shared by
 * the whole class hold stance timing per player UUID, Round Two windows, Paper marks (read by
 * Rock, Scissors and Round Two), Scissors bleeds and Rock wall slams. The event handlers advance
 * that state each tick, scale incoming damage during the stance and end the stance on logout or
 * dimension change; tickPaperProjectile and tickFlagstone step the spawned effect entities one
 * tick at a time.
 */
package com.belrezo.hxhmod.hatsu;

import com.belrezo.hxhmod.combat.Defense;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.entity.GonEffectEntity;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Holds only static state and methods, so every map below is shared by all players and entities
 * the handlers see.
 */
public final class GonAbilities {
    private GonAbilities() {
    }

    /**
     * Compared with the character stored by HunterManager in isGon.
     */
    public static final String CHARACTER = "gon";
    /**
     * Written into HatsuData as the active page to mark the stance as on, and also used as the key
     * of the stance's own cooldown.
     */
    public static final String PAGE = "jajanken";

    /**
     * Action codes matched by action(): V toggles the stance or fires Paper, Shift+V triggers
     * Round Two or cancels, and the remaining codes each map to one ability.
     */
    public static final int ACTION_V = 0;
    public static final int ACTION_SHIFT_V = 1;
    public static final int ACTION_ROCK = 2;
    public static final int ACTION_SCISSORS = 3;
    public static final int ACTION_PAPER = 4;
    public static final int ACTION_WILD_DASH = 5;
    public static final int ACTION_FLAGSTONE = 6;

    /**
     * Fixed modifier ids let applyStanceMovement remove the previous stance modifiers by id before
     * adding new ones.
     */
    private static final Identifier MOD_STANCE_SPEED = Identifier.fromNamespaceAndPath("hxhmod", "gon_stance_speed");
    private static final Identifier MOD_STANCE_KB = Identifier.fromNamespaceAndPath("hxhmod", "gon_stance_kb");

    /** Per-player stance state: { gameStartTick, maxChargeTicks, overcharged(0/1) }. */
    private static final Map<UUID, int[]> STANCE = new HashMap<>();
    /** Per-player Round Two re-stance window: { expiryTick, targetEntityId (-1 if none) }. */
    private static final Map<UUID, long[]> ROUND_TWO_WINDOW = new HashMap<>();
    /** Entities marked by Paper: entity -> expiry tick. */
    private static final Map<LivingEntity, Long> PAPER_MARKED = new WeakHashMap<>();
    /** Entities bleeding from Scissors: entity -> bleed state. */
    private static final Map<LivingEntity, BleedState> BLEEDING = new WeakHashMap<>();
    /** Entities eligible for Rock wall-slams: entity -> { expiryTick, slamDamage, dirX, dirZ }. */
    private static final Map<LivingEntity, double[]> WALL_SLAM = new WeakHashMap<>();
    /** Flagstone entity id -> tracks which mobs it already hit (one charge each). */
    private static final Map<Integer, Set<Integer>> FLAGSTONE_HIT = new HashMap<>();

    /**
     * Aura amounts passed to AuraManager.consume. A failed consume aborts the ability, and for a
     * finisher it also ends the stance with a 10-tick cooldown.
     */
    public static final float STANCE_START_COST = 8.0F;
    public static final float STANCE_UPKEEP_PER_SEC = 3.0F;
    public static final float ROCK_EXTRA_COST = 6.0F;
    public static final float SCISSORS_EXTRA_COST = 8.0F;
    public static final float PAPER_EXTRA_COST = 10.0F;
    public static final float ROUND_TWO_COST = 18.0F;
    public static final float WILD_DASH_COST = 12.0F;
    public static final float FLAGSTONE_COST = 15.0F;

    /**
     * endTick is an absolute game tick, dmgPerHalfSec is the damage of each pulse dealt every 10
     * ticks, and owner is the UUID used to find the attacking player when a pulse lands.
     */
    private record BleedState(long endTick, float dmgPerHalfSec, UUID owner) {
    }

    /** Grants the Gon Fishing Rod if the player doesn't already own one. */
    public static void giveFishingRodIfNeeded(ServerPlayer p) {
        // Scans every container slot, so a rod anywhere in the inventory counts and stops the
        // method early.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(ModItems.GON_FISHING_ROD.get())) return;
        }
        ItemStack rod = new ItemStack(ModItems.GON_FISHING_ROD.get());
        // When add reports the rod did not fit, it is dropped at the player instead.
        if (!p.getInventory().add(rod)) p.drop(rod, false);
    }

    /**
     * The HATSU attachment holds the active page and the per-ability cooldown end ticks; changes
     * below build a new value with withPage or withCooldown and store it with setData.
     */
    public static HatsuData data(Player p) {
        return p.getData(ModAttachments.HATSU);
    }

    public static boolean isGon(Player p) {
        return CHARACTER.equals(HunterManager.get(p).character());
    }

    public static boolean canUseJajanken(Player p) {
        // Requires both the Gon character and Jajanken rank 1 or higher; startStance and the
        // per-tick check rely on it, while inStance only looks at the page.
        return isGon(p) && NenManager.charRank(p, CharacterSkill.JAJANKEN) >= 1;
    }

    public static boolean inStance(Player p) {
        // Being in the stance means the page is Jajanken, not that a STANCE entry exists;
        // onPlayerTick reconciles the two when they disagree.
        return isGon(p) && PAGE.equals(data(p).page());
    }

    public static int stanceRank(Player p) {
        // Can be 0 when Jajanken is unlearned; callers that pick values by rank clamp it to at
        // least 1.
        return NenManager.charRank(p, CharacterSkill.JAJANKEN);
    }

    /**
     * Ticks needed to fully charge Jajanken. Dexterity and falling below 50% HP shorten it.
     */
    public static int maxChargeTicks(Player p) {
        // Rank picks a base of 28, 20 or 15 ticks. Dexterity removes up to 5 ticks at 0.06 per
        // point, and being under half health removes 2 more, with 8 ticks as the floor. Rank 2,
        // Dexterity 50 and 40% health give 20 - 3 - 2 = 15 ticks.
        int r = Math.max(1, stanceRank(p));
        int base = r == 1 ? 28 : r == 2 ? 20 : 15;
        double dex = HunterManager.get(p).effective(HunterStat.DEXTERITY);
        int dexBonus = (int) Math.min(5, dex * 0.06);
        // A non-positive max health counts as full health, which avoids dividing by zero.
        float hpRatio = p.getMaxHealth() > 0 ? p.getHealth() / p.getMaxHealth() : 1F;
        int detBonus = hpRatio < 0.5f ? 2 : 0;
        return Math.max(8, base - dexBonus - detBonus);
    }

    /**
     * Determination: damage multiplier that grows as HP drops below 75%, scaled by Constitution and Spirit.
     */
    public static float determinationMultiplier(Player p) {
        float hpRatio = p.getMaxHealth() > 0 ? p.getHealth() / p.getMaxHealth() : 1F;
        if (hpRatio >= 0.75f) return 1F;
        HunterData hd = HunterManager.get(p);
        // The stat scale grows by 0.0025 per combined Constitution and Spirit point and is capped
        // at 1.35, which is reached at 140 points.
        float statScale = 1F + (float) Math.min(0.35, (hd.effective(HunterStat.CONSTITUTION) + hd.effective(HunterStat.SPIRIT)) * 0.0025);
        // The bonus ramps linearly from nothing at 75% health to its full amount at 20% health,
        // then holds. With Constitution plus Spirit at 100 the scale is 1.25, so 47.5% health
        // gives 1 + 0.30 * 0.5 * 1.25 = 1.1875, and 20% health or less gives 1.375.
        float missing = Mth.clamp((0.75f - hpRatio) / 0.55f, 0f, 1f);
        return 1F + 0.30F * missing * statScale;
    }

    /** Constitution-scaled damage guard while Jajanken is prepared. */
    public static float stanceGuard(Player p) {
        int r = Math.max(1, stanceRank(p));
        float base = r == 1 ? 0.15f : r == 2 ? 0.22f : 0.30f;
        double con = HunterManager.get(p).effective(HunterStat.CONSTITUTION);
        // Base guard by rank is 15%, 22% or 30%; Constitution adds 0.0015 per point up to 0.15,
        // and the total is capped at 0.45. Rank 1 with Constitution 40 gives 0.21, so onHurt cuts
        // a 10-damage hit to 7.9.
        return Math.min(0.45f, base + (float) Math.min(0.15, con * 0.0015));
    }

    /* ------------------------------------------------------------------ actions */

    public static void action(ServerPlayer p, int act, int targetId) {
        // Dead players and non-Gon characters are ignored for every code. targetId is an entity id
        // from the caller, and a negative value means nothing is aimed at.
        if (!isGon(p) || !p.isAlive()) return;
        switch (act) {
            case ACTION_V -> {
                // In the stance, V fires Paper once Paper is unlocked; outside the stance it
                // starts a normal stance that is not overcharged.
                if (inStance(p)) {
                    if (NenManager.charRank(p, CharacterSkill.JAJANKEN_PAPER) >= 1) firePaper(p);
                    else endStance(p, null, 0); // without Paper, re-press cancels the stance
                } else startStance(p, false);
            }
            case ACTION_SHIFT_V -> {
                // An open Round Two window takes priority, so Shift+V only cancels the stance when
                // no follow-up is available; cancelling sets a 15-tick stance cooldown.
                if (canTriggerRoundTwo(p)) triggerRoundTwo(p, targetId);
                else if (inStance(p)) endStance(p, "message.hxhmod.gon.stance_cancel", 15);
            }
            case ACTION_ROCK -> {
                // The finishers do nothing outside the stance, and each one ends the stance
                // itself.
                if (inStance(p)) fireRock(p, targetId);
            }
            case ACTION_SCISSORS -> {
                if (inStance(p)) fireScissors(p);
            }
            case ACTION_PAPER -> {
                if (inStance(p)) firePaper(p);
            }
            case ACTION_WILD_DASH -> useWildDash(p);
            case ACTION_FLAGSTONE -> useFlagstone(p);
            default -> {
            }
        }
    }

    /* ------------------------------------------------------------------ stance */

    private static void startStance(ServerPlayer p, boolean roundTwoOvercharge) {
        // Round Two passes roundTwoOvercharge as true, which skips the stance cooldown and the
        // aura cost but still requires canUseJajanken.
        if (!canUseJajanken(p)) return;
        HatsuData d = data(p);
        long now = p.level().getGameTime();
        if (!roundTwoOvercharge && now < d.cooldownEnd(PAGE)) {
            // Remaining ticks are rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20
            // = 2, and exactly 20 gives 1. The other cooldown messages use the same formula.
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.cooldown",
                    CharacterSkill.JAJANKEN.displayName(), (d.cooldownEnd(PAGE) - now + 19) / 20)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Meditation is stopped before the aura check, so it ends even when the stance then fails
        // for lack of aura.
        if (NenManager.meditating(p)) NenManager.stopMeditate(p, null);
        if (!roundTwoOvercharge && !AuraManager.consume(p, STANCE_START_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        // The charge target is fixed when the stance starts; later changes to Dexterity or health
        // do not change st[1] until the next stance.
        int need = maxChargeTicks(p);
        int startTick = roundTwoOvercharge ? (int) now - need : (int) now; // overcharge = already full
        // The array holds the start tick, the ticks needed for full charge and the overcharge
        // flag; currentCharge and the full-charge sound in onPlayerTick both read it.
        STANCE.put(p.getUUID(), new int[]{startTick, need, roundTwoOvercharge ? 1 : 0});
        // Setting the page makes inStance true. That enables the finishers, blocks melee in
        // onAttack and turns on the guard in onHurt.
        p.setData(ModAttachments.HATSU, d.withPage(PAGE));
        applyStanceMovement(p, true);
        // The visual starts at 0.05 for a fresh stance and at 1.25 for Round Two; onPlayerTick
        // then keeps its charge in step.
        spawnStanceEntity(p, roundTwoOvercharge ? 1.25f : 0.05f);
        ServerLevel level = p.level();
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.35f);
        level.playSound(null, p.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 0.9f, 0.85f);
        if (!roundTwoOvercharge) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.chant").withColor(0xFFFFCA28));
        }
    }

    public static void endStance(ServerPlayer p, @Nullable String msgKey, int cdTicks) {
        // Works even with no active stance, because removing the entry, the modifiers and the
        // visuals then changes nothing. The page and cooldown are written only while the page is
        // still Jajanken.
        STANCE.remove(p.getUUID());
        applyStanceMovement(p, false);
        for (GonEffectEntity e : stanceEntities(p)) e.discard();
        HatsuData d = data(p);
        if (PAGE.equals(d.page())) {
            HatsuData next = d.withPage("");
            // A cdTicks of 0 or less clears the page without a stance cooldown. Finishers pass 20,
            // a cancel 15, a failed finisher cost 10, and running out of aura 20.
            if (cdTicks > 0) next = next.withCooldown(PAGE, p.level().getGameTime() + cdTicks);
            p.setData(ModAttachments.HATSU, next);
        }
        if (msgKey != null) p.sendOverlayMessage(Component.translatable(msgKey).withStyle(ChatFormatting.GRAY));
    }

    private static void applyStanceMovement(ServerPlayer p, boolean on) {
        // Rank sets both effects: speed is multiplied by 0.55 at rank 1 and 0.85 at rank 2 with no
        // penalty at rank 3, and knockback resistance gains 0.35, 0.60 or 0.90.
        int r = Math.max(1, stanceRank(p));
        AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Because the modifier is removed by id before it is added, repeated calls never stack
            // it, and a call with on set to false leaves it removed.
            speed.removeModifier(MOD_STANCE_SPEED);
            double pen = r == 1 ? -0.45 : r == 2 ? -0.15 : 0.0;
            if (on && pen < 0) {
                speed.addOrUpdateTransientModifier(new AttributeModifier(MOD_STANCE_SPEED, pen,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        AttributeInstance kb = p.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) {
            kb.removeModifier(MOD_STANCE_KB);
            if (on) {
                double kbRes = r == 1 ? 0.35 : r == 2 ? 0.60 : 0.90;
                kb.addOrUpdateTransientModifier(new AttributeModifier(MOD_STANCE_KB, kbRes,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    private static List<GonEffectEntity> stanceEntities(ServerPlayer p) {
        // Stance visuals are matched by kind and owner UUID inside the player's box grown by 32
        // blocks; a visual farther away is not found, and onPlayerTick then spawns a new one.
        return p.level().getEntitiesOfClass(GonEffectEntity.class, p.getBoundingBox().inflate(32),
                e -> e.kind() == GonEffectEntity.KIND_STANCE && p.getUUID().equals(e.ownerUuid()));
    }

    private static void spawnStanceEntity(ServerPlayer p, float initialCharge) {
        // Existing stance visuals are discarded first, so at most one remains near the player
        // after this spawn.
        for (GonEffectEntity e : stanceEntities(p)) e.discard();
        GonEffectEntity e = ModEntities.GON_EFFECT.get().create(p.level(), EntitySpawnReason.TRIGGERED);
        // create can return null, and the stance then runs without a visual; the other effect
        // spawns below skip their visual the same way.
        if (e == null) return;
        e.setup(p, GonEffectEntity.KIND_STANCE, stanceRank(p), initialCharge, NenManager.get(p).color());
        e.snapTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        p.level().addFreshEntity(e);
    }

    /** Current charge: 0 without a stance, 0.1 to 1 while charging, 1.25 for the Round Two over-charge. */
    public static float currentCharge(ServerPlayer p) {
        int[] st = STANCE.get(p.getUUID());
        if (st == null) return 0f;
        // The overcharge flag gives 1.25 no matter how much time has passed.
        if (st[2] > 0) return 1.25f;
        // Elapsed ticks are counted from st[0], and the result has a floor of 0.1 so a finisher
        // fired at once still scales. With 20 ticks to full charge, 5 ticks in gives 0.25 and 30
        // ticks in gives 1.
        long elapsed = Math.max(0, p.level().getGameTime() - st[0]);
        return Mth.clamp(elapsed / (float) Math.max(1, st[1]), 0.1f, 1f);
    }

    /* ------------------------------------------------------------------ Rock (V) */

    private static void fireRock(ServerPlayer p, int targetId) {
        long now = p.level().getGameTime();
        // Rock's cooldown is stored under the skill id, separate from the stance cooldown stored
        // under PAGE.
        String cdKey = CharacterSkill.JAJANKEN_ROCK.id;
        long cdEnd = data(p).cooldownEnd(cdKey);
        if (now < cdEnd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.cooldown",
                    CharacterSkill.JAJANKEN_ROCK.displayName(), (cdEnd - now + 19) / 20).withStyle(ChatFormatting.RED));
            return;
        }
        if (!AuraManager.consume(p, ROCK_EXTRA_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            endStance(p, null, 10);
            return;
        }

        // The charge must be read before endStance, which deletes the STANCE entry; read
        // afterwards it would be 0.
        float charge = currentCharge(p);
        // rockRank is clamped to 1 for the formulas, while unlockedRockSkill records whether Rock
        // itself is learned and selects the stronger reach, cone, damage and wall-slam branch. The
        // cooldown is 5, 4 or 3 seconds by rank.
        int rockRank = Math.max(1, NenManager.charRank(p, CharacterSkill.JAJANKEN_ROCK));
        boolean unlockedRockSkill = NenManager.charRank(p, CharacterSkill.JAJANKEN_ROCK) >= 1;
        int cdTicks = (rockRank == 1 ? 5 : rockRank == 2 ? 4 : 3) * 20;
        // The stance ends with a 20-tick stance cooldown, then setCooldown reads the updated
        // HatsuData and adds Rock's own cooldown alongside it.
        endStance(p, null, 20);
        setCooldown(p, cdKey, cdTicks);

        ServerLevel level = p.level();
        HunterData hd = HunterManager.get(p);
        Vec3 look = p.getViewVector(1f);
        // The lunge uses only the horizontal part of the look. When looking almost straight up or
        // down, that part stays tiny and is not normalized, so the lunge is weak.
        Vec3 horiz = new Vec3(look.x, 0, look.z);
        if (horiz.lengthSqr() > 1e-4) horiz = horiz.normalize();
        // Rank 1 pushes 1.1 blocks per tick along that direction and rank 3 pushes 1.6, with a
        // small fixed lift; hurtMarked makes the server send the new velocity to the client.
        double lunge = 0.85 + 0.25 * rockRank;
        p.push(horiz.x * lunge, 0.12, horiz.z * lunge);
        p.hurtMarked = true;

        // With Rock learned at rank 2 and Dexterity 50, reach is 3.8 + 1.2 + 0.5 = 5.5 blocks and
        // the cone width is 3.0.
        float reach = (unlockedRockSkill ? 3.8f + 0.6f * rockRank : 3.5f)
                + (float) Math.min(0.8, hd.effective(HunterStat.DEXTERITY) * 0.01);
        float coneWidth = unlockedRockSkill ? 1.8f + 0.6f * rockRank : 1.4f;
        // Damage multiplies attack power by a rank share, charge, Strength and determination. Rank
        // 2, full charge, Strength 100 and no determination bonus give power * 2.85 * 1.10 * 1.4,
        // about 4.39 times attack power; the lowest charge of 0.1 gives a charge factor of 0.515.
        float chargeMult = 0.45f + 0.65f * charge;
        float strScale = 1f + (float) Math.min(0.45, hd.effective(HunterStat.STRENGTH) * 0.004);
        float baseShare = unlockedRockSkill ? 2.35f + 0.25f * rockRank : 1.95f;
        float dmg = HunterManager.hatsuAttackPower(p) * baseShare * chargeMult * strScale * determinationMultiplier(p);

        Vec3 eye = p.getEyePosition();
        Vec3 impactOrigin = eye.add(look.scale(1.6));

        // Visual: Rock effect travelling from just ahead of the eyes out to full reach.
        GonEffectEntity fx = ModEntities.GON_EFFECT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (fx != null) {
            fx.setup(p, GonEffectEntity.KIND_ROCK, rockRank, charge, NenManager.get(p).color());
            fx.snapTo(impactOrigin.x, impactOrigin.y, impactOrigin.z, p.getYRot(), p.getXRot());
            fx.setDest(eye.add(look.scale(reach)));
            level.addFreshEntity(fx);
        }

        // Targets: aimed entity + everything in a cone in front.
        LivingEntity primary = null;
        // An aimed target is kept only if it is alive, is not the caster, is not an allied player,
        // and has its bounding box within reach + 1.5 of the eyes; it does not have to be inside
        // the cone.
        if (targetId >= 0 && level.getEntity(targetId) instanceof LivingEntity t && t.isAlive() && t != p
                && !(t instanceof Player tp && tp.isAlliedTo(p))
                && t.getBoundingBox().distanceToSqr(eye) <= (reach + 1.5) * (reach + 1.5)) {
            primary = t;
        }
        // The box only bounds the search; inAttackCone applies the actual distance and angle
        // tests.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(reach + 1.5),
                o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p))
                        && inAttackCone(eye, look, o, reach, coneWidth));
        // Without a valid aimed target, the cone target nearest to the caster becomes the primary
        // and takes full damage.
        if (primary == null && !targets.isEmpty()) {
            primary = targets.stream().min(Comparator.comparingDouble(o -> o.distanceToSqr(p))).orElse(null);
        }
        // An aimed target outside the cone is put first in the list so it is still hit.
        if (primary != null && !targets.contains(primary)) targets.add(0, primary);

        int lastHitId = -1;
        for (LivingEntity victim : targets) {
            boolean isMain = victim == primary;
            // Secondary targets take 72%, so with the 4.39 multiplier above they take about 3.16
            // times attack power. A Paper mark adds another 25% and is used up by the hit.
            float targetDmg = isMain ? dmg : dmg * 0.72f;
            if (consumePaperMark(victim, now)) {
                targetDmg *= 1.25f; // marked by Paper -> bonus damage
                level.playSound(null, victim.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                        SoundSource.PLAYERS, 1f, 1.4f);
            }
            // Rock breaks through shields: blocking players get their shield put on cooldown.
            if (victim instanceof Player tp && tp.isBlocking()) {
                // The item in use goes on a 100-tick cooldown before its use stops, so a blocking
                // player cannot raise it again at once.
                tp.getCooldowns().addCooldown(tp.getUseItem(), 100);
                tp.stopUsingItem();
            }
            // Clearing invulnerableTime lets this hit land even if the victim was damaged moments
            // before.
            victim.invulnerableTime = 0;
            // By Rock rank, 30%, 40% or 50% of the victim's Defense.defense value is passed to
            // NenManager.addPierce before the damage call.
            NenManager.addPierce(victim, (float) (Defense.defense(victim) * (0.20f + 0.10f * rockRank)));
            boolean hurt = victim.hurtServer(level, p.damageSources().playerAttack(p), targetDmg);
            if (hurt) {
                lastHitId = victim.getId();
                // Knockback scales with rank and with charge, and the charge factor never drops
                // below 0.7. Rank 1 at charge 0.5 gives (1.10 + 0.45) * 0.7 = 1.085 horizontally
                // and 0.36 upward. setDeltaMovement replaces the victim's velocity rather than
                // adding to it.
                double kbPower = (1.10 + 0.45 * rockRank) * Math.max(0.7, charge);
                Vec3 push = new Vec3(horiz.x * kbPower, 0.28 + 0.08 * rockRank, horiz.z * kbPower);
                victim.setDeltaMovement(push);
                victim.hurtMarked = true;
                // From Rock rank 2, victims that NeteroAbilities.isBoss does not report get
                // Slowness IV for 45 ticks at rank 2 and 55 ticks at rank 3.
                if (rockRank >= 2 && !NeteroAbilities.isBoss(victim)) {
                    victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25 + 10 * rockRank, 3, false, true));
                }
                // Wall Slam: if knocked into a wall within 0.6s, the victim takes follow-up damage.
                if (unlockedRockSkill) {
                    // The entry expires 12 ticks later and stores 30% of the damage this victim
                    // took; onEntityTick applies it on the victim's first horizontal collision
                    // within that window.
                    WALL_SLAM.put(victim, new double[]{now + 12, targetDmg * 0.30, horiz.x, horiz.z});
                }
            }
        }

        level.playSound(null, p.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.1f, 0.75f);
        level.playSound(null, p.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.75f, 0.6f);
        level.playSound(null, p.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.65f, 1.35f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.rock").withColor(0xFFFFB300));
        // The window targets the last victim that took damage, or -1 when no victim did.
        openRoundTwoWindow(p, lastHitId);
    }

    /* --------------------------------------------------------------- Scissors */

    private static void fireScissors(ServerPlayer p) {
        int scissorsRank = NenManager.charRank(p, CharacterSkill.JAJANKEN_SCISSORS);
        // Scissors needs its own skill at rank 1; otherwise only the locked message is shown and
        // the stance stays active.
        if (scissorsRank < 1) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.locked",
                    CharacterSkill.JAJANKEN_SCISSORS.displayName(),
                    CharacterSkill.JAJANKEN_SCISSORS.unlockLevel).withStyle(ChatFormatting.RED));
            return;
        }
        long now = p.level().getGameTime();
        String cdKey = CharacterSkill.JAJANKEN_SCISSORS.id;
        long cdEnd = data(p).cooldownEnd(cdKey);
        if (now < cdEnd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.cooldown",
                    CharacterSkill.JAJANKEN_SCISSORS.displayName(), (cdEnd - now + 19) / 20).withStyle(ChatFormatting.RED));
            return;
        }
        if (!AuraManager.consume(p, SCISSORS_EXTRA_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            endStance(p, null, 10);
            return;
        }

        // The charge is read before endStance for the same reason as in Rock.
        float charge = currentCharge(p);
        // The cooldown is 3.5 seconds from rank 2 and 5 seconds before that.
        int cdTicks = scissorsRank >= 2 ? 70 : 100;
        endStance(p, null, 20);
        setCooldown(p, cdKey, cdTicks);

        ServerLevel level = p.level();
        HunterData hd = HunterManager.get(p);
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1f);
        // Reach is 4.6 or 6 blocks, plus 0.02 per Dexterity point up to 1.2 more.
        float reach = (scissorsRank >= 2 ? 6.0f : 4.6f)
                + (float) Math.min(1.2, hd.effective(HunterStat.DEXTERITY) * 0.02);
        // The X-slash needs rank 2 and a charge of at least 0.95, so Round Two's 1.25 overcharge
        // always qualifies at that rank. At full charge the X-slash factor is 0.50 + 0.55 + 0.20 =
        // 1.25.
        boolean xSlash = scissorsRank >= 2 && charge >= 0.95f;
        float chargeMult = 0.50f + 0.55f * charge + (xSlash ? 0.20f : 0f);
        float dexScale = 1f + (float) Math.min(0.40, hd.effective(HunterStat.DEXTERITY) * 0.004);
        // Every target in the arc takes the same damage, since there is no primary. Rank 2 with
        // Dexterity 50 gives power * 2.65 * charge factor * 1.2 * determination.
        float dmg = HunterManager.hatsuAttackPower(p) * (2.05f + 0.30f * scissorsRank) * chargeMult * dexScale
                * determinationMultiplier(p);

        GonEffectEntity fx = ModEntities.GON_EFFECT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (fx != null) {
            fx.setup(p, GonEffectEntity.KIND_SCISSORS, scissorsRank, charge, NenManager.get(p).color());
            fx.snapTo(p.getX(), p.getY() + 1.1, p.getZ(), p.getYRot(), p.getXRot());
            level.addFreshEntity(fx);
        }

        // inSlashArc does the real test; the box only bounds the search.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(reach + 1.5),
                o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p))
                        && inSlashArc(eye, look, o, reach));
        int lastHitId = -1;
        // The pierce fraction is 0.70 of Defense.defense at rank 1 and 0.85 at rank 2, higher than
        // Rock's.
        float pierce = 0.55f + 0.15f * scissorsRank;
        for (LivingEntity t : targets) {
            float targetDmg = dmg;
            if (consumePaperMark(t, now)) targetDmg *= 1.25f;
            t.invulnerableTime = 0;
            if (t instanceof Player tp && tp.isBlocking()) {
                // Shields get a shorter 60-tick cooldown than they do from Rock.
                tp.getCooldowns().addCooldown(tp.getUseItem(), 60);
                tp.stopUsingItem();
            }
            NenManager.addPierce(t, (float) (Defense.defense(t) * pierce));
            boolean hurt = t.hurtServer(level, p.damageSources().playerAttack(p), targetDmg);
            if (hurt) {
                lastHitId = t.getId();
                // A new hit replaces any bleed already running. Each pulse deals 12% of the hit,
                // at least 1.5, so a 40-damage hit bleeds 4.8 per pulse until 80 ticks pass, with
                // pulses on game ticks divisible by 10.
                BLEEDING.put(t, new BleedState(now + 80, Math.max(1.5f, targetDmg * 0.12f), p.getUUID()));
                syncGonVisual(t, 2, 80); // bleed visual
            }
        }

        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 0.75f);
        level.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1f, 1.45f);
        if (xSlash) {
            level.playSound(null, p.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.9f, 1.3f);
        }
        p.sendOverlayMessage(Component.translatable(xSlash ? "message.hxhmod.gon.scissors_x" : "message.hxhmod.gon.scissors")
                .withColor(0xFFFF7043));
        openRoundTwoWindow(p, lastHitId);
    }

    /* ------------------------------------------------------------------ Paper */

    private static void firePaper(ServerPlayer p) {
        int paperRank = NenManager.charRank(p, CharacterSkill.JAJANKEN_PAPER);
        if (paperRank < 1) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.locked",
                    CharacterSkill.JAJANKEN_PAPER.displayName(),
                    CharacterSkill.JAJANKEN_PAPER.unlockLevel).withStyle(ChatFormatting.RED));
            return;
        }
        long now = p.level().getGameTime();
        String cdKey = CharacterSkill.JAJANKEN_PAPER.id;
        long cdEnd = data(p).cooldownEnd(cdKey);
        if (now < cdEnd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.cooldown",
                    CharacterSkill.JAJANKEN_PAPER.displayName(), (cdEnd - now + 19) / 20).withStyle(ChatFormatting.RED));
            return;
        }
        if (!AuraManager.consume(p, PAPER_EXTRA_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            endStance(p, null, 10);
            return;
        }

        float charge = currentCharge(p);
        // The cooldown is 3.5 seconds from rank 2 and 5 seconds at rank 1; the charge read here is
        // stored in the projectile and used when it explodes.
        int cdTicks = paperRank >= 2 ? 70 : 100;
        endStance(p, null, 20);
        setCooldown(p, cdKey, cdTicks);

        ServerLevel level = p.level();
        Vec3 look = p.getViewVector(1f);
        // The projectile starts 1.1 blocks ahead of the eyes and 0.2 lower, and moves 1.12 or 1.35
        // blocks per tick along the look.
        Vec3 spawnPos = p.getEyePosition().add(look.scale(1.1)).add(0, -0.2, 0);
        double speed = paperRank >= 2 ? 1.35 : 1.12;

        GonEffectEntity proj = ModEntities.GON_EFFECT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (proj != null) {
            proj.setup(p, GonEffectEntity.KIND_PAPER, paperRank, charge, NenManager.get(p).color());
            proj.snapTo(spawnPos.x, spawnPos.y, spawnPos.z, p.getYRot(), p.getXRot());
            // tickPaperProjectile reads this velocity each tick and moves the projectile by it.
            proj.setDeltaMovement(look.scale(speed));
            level.addFreshEntity(proj);
        }
        level.playSound(null, p.blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 1.1f, 0.9f);
        level.playSound(null, p.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.9f, 0.75f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.paper").withColor(0xFF00E676));
        // No target is known yet; explodePaper fills in the marked foe if the window is still open
        // when the projectile lands.
        openRoundTwoWindow(p, -1);
    }

    /** Advances a flying Paper projectile by one tick and explodes it on impact or timeout. */
    public static void tickPaperProjectile(GonEffectEntity proj, ServerPlayer owner) {
        ServerLevel level = (ServerLevel) proj.level();
        int r = proj.rank();
        // The projectile explodes after 20 ticks, or 26 from rank 2, even in open air.
        int maxTicks = r >= 2 ? 26 : 20;

        Vec3 start = proj.position();
        Vec3 vel = proj.getDeltaMovement();
        // From the third tick on, each step moves the velocity 16% of the way toward the owner's
        // current look scaled to the present speed, so the heading bends while the speed stays
        // roughly constant.
        if (r >= 2 && proj.tickCount > 2) {
            // Rank 2+ guidance: gently steers toward the owner's crosshair.
            Vec3 aim = owner.getViewVector(1f).scale(vel.length());
            vel = vel.lerp(aim, 0.16);
            proj.setDeltaMovement(vel);
        }
        Vec3 end = start.add(vel);
        // The block ray ignores fluids; on a hit the step is cut short at the hit point.
        BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, proj));
        boolean hitWall = blockHit.getType() != HitResult.Type.MISS;
        if (hitWall) end = blockHit.getLocation();

        LivingEntity hitEntity = null;
        double bestDist = Double.MAX_VALUE;
        // The search box spans this step and is grown by 1.4 at rank 1 or 1.65 at rank 2, and the
        // entity nearest to the step's start is chosen, so a hit can register slightly beside the
        // flight path.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.15 + 0.25 * r),
                o -> o != owner && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(owner)))) {
            double d = e.distanceToSqr(start);
            if (d < bestDist) {
                bestDist = d;
                hitEntity = e;
            }
        }

        // The projectile only keeps moving when nothing was hit and its lifetime remains;
        // otherwise it explodes at the struck entity's center or at the end of the step.
        if (hitEntity == null && !hitWall && proj.tickCount < maxTicks) {
            proj.setPos(end.x, end.y, end.z);
            return;
        }
        Vec3 impactPos = hitEntity != null ? hitEntity.getBoundingBox().getCenter() : end;
        proj.setPos(impactPos.x, impactPos.y, impactPos.z);
        proj.markImpact();
        explodePaper(proj, owner, impactPos);
    }

    private static void explodePaper(GonEffectEntity proj, ServerPlayer owner, Vec3 impactPos) {
        ServerLevel level = (ServerLevel) proj.level();
        int r = proj.rank();
        float charge = proj.charge();
        HunterData hd = HunterManager.get(owner);
        // Damage is power * (1.5 + 0.25 * rank) * charge factor * a Spirit-plus-Intelligence scale
        // capped at 1.45 * determination. Paper is the weakest finisher per hit, but it marks
        // every target it damages.
        float chargeMult = 0.50f + 0.55f * charge;
        float nenScale = 1f + (float) Math.min(0.45, (hd.effective(HunterStat.SPIRIT) + hd.effective(HunterStat.INTELLIGENCE)) * 0.0035);
        float dmg = HunterManager.hatsuAttackPower(owner) * (1.5f + 0.25f * r) * chargeMult * nenScale
                * determinationMultiplier(owner);
        // The blast area is an axis-aligned cube reaching 2.3 or 3.2 blocks from the impact on
        // each axis, not a sphere.
        float radius = r >= 2 ? 3.2f : 2.3f;
        // The mark lasts 100 ticks plus 0.8 per Intelligence point, at most 160 ticks;
        // Intelligence 50 gives 140.
        int markDuration = 100 + (int) Math.min(60, hd.effective(HunterStat.INTELLIGENCE) * 0.8);
        long now = level.getGameTime();
        int markedId = -1;

        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(impactPos, impactPos).inflate(radius),
                o -> o != owner && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(owner)))) {
            t.invulnerableTime = 0;
            if (t.hurtServer(level, owner.damageSources().playerAttack(owner), dmg)) {
                // A repeat hit overwrites the mark's expiry; Rock, Scissors and Round Two read
                // these marks.
                PAPER_MARKED.put(t, now + markDuration);
                syncGonVisual(t, 1, markDuration); // paper mark visual
                markedId = t.getId();
                // Each damaged target is pushed 0.45 horizontally away from the impact and 0.18
                // upward.
                Vec3 push = t.position().subtract(impactPos).normalize().scale(0.45);
                t.push(push.x, 0.18, push.z);
                t.hurtMarked = true;
            }
        }
        // With several targets marked, Round Two aims at the last one in iteration order; an
        // expired or missing window is left unchanged.
        if (markedId >= 0) {
            long[] win = ROUND_TWO_WINDOW.get(owner.getUUID());
            if (win != null && win[0] > now) win[1] = markedId; // Round Two now targets the marked foe
        }
        level.playSound(null, BlockPos.containing(impactPos), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 1.2f, 0.9f);
        level.playSound(null, BlockPos.containing(impactPos), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.7f, 1.35f);
    }

    private static boolean consumePaperMark(LivingEntity target, long now) {
        // The mark is removed even when it has already expired, so one call always clears it; only
        // a mark that has not expired grants the bonus and clears the visual.
        Long until = PAPER_MARKED.remove(target);
        if (until != null && until >= now) {
            syncGonVisual(target, 0, 0); // clear the mark visual
            return true;
        }
        return false;
    }

    /* ------------------------------------------------------------- Round Two */

    private static void openRoundTwoWindow(ServerPlayer p, int targetId) {
        // Requires the Round Two skill and no running Round Two cooldown; a new window replaces
        // any earlier one.
        if (NenManager.charRank(p, CharacterSkill.JAJANKEN_ROUND_TWO) < 1) return;
        long now = p.level().getGameTime();
        if (now < data(p).cooldownEnd(CharacterSkill.JAJANKEN_ROUND_TWO.id)) return;
        // The window lasts 65 ticks after the finisher and stores the follow-up target id, or -1
        // for none.
        ROUND_TWO_WINDOW.put(p.getUUID(), new long[]{now + 65, targetId});
    }

    public static boolean canTriggerRoundTwo(ServerPlayer p) {
        if (NenManager.charRank(p, CharacterSkill.JAJANKEN_ROUND_TWO) < 1) return false;
        long now = p.level().getGameTime();
        if (now < data(p).cooldownEnd(CharacterSkill.JAJANKEN_ROUND_TWO.id)) return false;
        long[] win = ROUND_TWO_WINDOW.get(p.getUUID());
        // The end tick is inclusive: at exactly the expiry tick Round Two can still fire.
        return win != null && now <= win[0];
    }

    /**
     * Jajanken Round Two: instantly re-stances in overcharged form and teleports behind the target
     * (or blinks forward along the look direction if no valid target).
     */
    private static void triggerRoundTwo(ServerPlayer p, int aimedTargetId) {
        // The window is removed before the aura check, so an attempt without enough aura still
        // uses it up.
        long[] win = ROUND_TWO_WINDOW.remove(p.getUUID());
        if (win == null) return;
        if (!AuraManager.consume(p, ROUND_TWO_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        // The 240-tick cooldown also stops openRoundTwoWindow from opening new windows until it
        // ends.
        setCooldown(p, CharacterSkill.JAJANKEN_ROUND_TWO.id, 240);
        ServerLevel level = p.level();
        HunterData hd = HunterManager.get(p);
        Vec3 startPos = p.position();

        LivingEntity flankTarget = null;
        // A target aimed at when the key is pressed beats the one saved in the window; either one
        // must be alive and within 14 blocks.
        int candidateId = aimedTargetId >= 0 ? aimedTargetId : (int) win[1];
        if (candidateId >= 0 && level.getEntity(candidateId) instanceof LivingEntity le && le.isAlive()
                && le.distanceTo(p) <= 14) {
            flankTarget = le;
        }
        if (flankTarget == null) {
            long now = level.getGameTime();
            // The fallback is the nearest entity in the caster's box grown by 12 that has an
            // unexpired Paper mark; reading the mark here does not use it up.
            flankTarget = level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(12),
                            o -> o != p && o.isAlive() && PAPER_MARKED.getOrDefault(o, 0L) >= now)
                    .stream().min(Comparator.comparingDouble(o -> o.distanceToSqr(p))).orElse(null);
        }

        float newYaw = p.getYRot();
        Vec3 dest;
        if (flankTarget != null) {
            // behindDir points horizontally from the caster to the target, so landing at target +
            // 1.6 * behindDir puts the caster on the far side. If both stand at the same spot, the
            // look direction is used instead.
            Vec3 toTarget = flankTarget.position().subtract(startPos);
            Vec3 behindDir = new Vec3(toTarget.x, 0, toTarget.z);
            if (behindDir.lengthSqr() > 1e-4) behindDir = behindDir.normalize();
            else behindDir = p.getViewVector(1f);
            dest = flankTarget.position().add(behindDir.scale(1.6));
            // If the spot behind is blocked, land on the near side instead.
            BlockPos bp = BlockPos.containing(dest);
            // Only the block containing the landing point is checked; if it is not air, the caster
            // lands 1.6 blocks on the near side instead.
            if (!level.getBlockState(bp).isAir()) dest = flankTarget.position().subtract(behindDir.scale(1.6));
            Vec3 lookBack = flankTarget.getEyePosition().subtract(dest.add(0, p.getEyeHeight(), 0));
            // The yaw faces the target's eyes from the new eye position: atan2(-dx, dz) in radians
            // times about 57.3 gives degrees, so a target straight along +z gives yaw 0.
            newYaw = (float) (Mth.atan2(-lookBack.x, lookBack.z) * 57.2957763671875);
        } else {
            // No target: blink forward along the look direction, stopping at walls.
            float maxDash = 7f + (float) Math.min(3.5, hd.effective(HunterStat.DEXTERITY) * 0.04);
            // Dash length is 7 blocks plus 0.04 per Dexterity point, up to 3.5 more. The vertical
            // part of the look is clamped to the range -0.15 to 0.35 before normalizing, which
            // flattens steep looks; on a miss the destination is measured from the feet.
            Vec3 look = p.getViewVector(1f);
            Vec3 dir = new Vec3(look.x, Math.max(-0.15, Math.min(0.35, look.y)), look.z).normalize();
            BlockHitResult clip = level.clip(new ClipContext(p.getEyePosition(), p.getEyePosition().add(dir.scale(maxDash)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            // On a wall hit, stop 0.8 blocks short of the hit point so the player isn't placed
            // inside the block. The ray runs from the eye, so unless it met a floor the feet go one
            // eye height lower.
            dest = clip.getType() != HitResult.Type.MISS
                    ? clip.getLocation().subtract(dir.scale(0.8)).subtract(0, clip.getDirection() == Direction.UP ? 0 : p.getEyeHeight(), 0)
                    : startPos.add(dir.scale(maxDash));
        }

        GonEffectEntity fx = ModEntities.GON_EFFECT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (fx != null) {
            // The afterimage always uses rank 3 and charge 1.25, and runs from the old position to
            // the destination.
            fx.setup(p, GonEffectEntity.KIND_AFTERIMAGE, 3, 1.25f, NenManager.get(p).color());
            fx.snapTo(startPos.x, startPos.y, startPos.z, p.getYRot(), p.getXRot());
            fx.setDest(dest);
            level.addFreshEntity(fx);
        }
        // The teleport happens before startStance, so the new stance visual, which spawns at the
        // player's position, appears at the destination; resetting fall distance keeps the blink
        // from causing fall damage.
        p.teleportTo(level, dest.x, dest.y, dest.z, Set.of(), newYaw, p.getXRot(), true);
        p.resetFallDistance();
        // With the overcharge flag, the stance skips its cost and cooldown and is fully charged at
        // once, but it still does not start if canUseJajanken fails.
        startStance(p, true);
        level.playSound(null, BlockPos.containing(dest), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 1.1f, 1.25f);
        level.playSound(null, BlockPos.containing(dest), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1f, 1.4f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.round_two").withColor(0xFFFF5252));
    }

    /* ------------------------------------------------------------ Wild Instinct */

    private static void useWildDash(ServerPlayer p) {
        int r = NenManager.charRank(p, CharacterSkill.WILD_INSTINCT);
        // The dash is gated by the Wild Instinct rank; without it the action is ignored with no
        // message.
        if (r < 1) return;
        long now = p.level().getGameTime();
        String cdKey = CharacterSkill.WILD_INSTINCT.id;
        long cdEnd = data(p).cooldownEnd(cdKey);
        if (now < cdEnd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.cooldown",
                    CharacterSkill.WILD_INSTINCT.displayName(), (cdEnd - now + 19) / 20).withStyle(ChatFormatting.RED));
            return;
        }
        if (NenManager.meditating(p)) NenManager.stopMeditate(p, null);
        if (!AuraManager.consume(p, WILD_DASH_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        // The cooldown is 4 seconds from rank 2 and 6 seconds at rank 1.
        int cdTicks = r >= 2 ? 4 * 20 : 6 * 20;
        setCooldown(p, cdKey, cdTicks);

        ServerLevel level = p.level();
        HunterData hd = HunterManager.get(p);
        Vec3 startPos = p.position();
        Vec3 look = p.getViewVector(1f);
        // Dash speed is 1.3 or 1.65 plus 0.005 per Dexterity point, up to 0.45 more. The lift is
        // at least 0.32: looking level at rank 1 gives 0.30, which is raised to 0.32, while
        // looking up with y at 0.5 at rank 2 gives 0.375 + 0.42 = 0.795.
        double dashStrength = (r >= 2 ? 1.65 : 1.3) + Math.min(0.45, hd.effective(HunterStat.DEXTERITY) * 0.005);
        // Upward boost so the dash turns into a leap.
        double upBoost = Math.max(0.32, look.y * 0.75 + (r >= 2 ? 0.42 : 0.30));

        GonEffectEntity fx = ModEntities.GON_EFFECT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (fx != null) {
            fx.setup(p, GonEffectEntity.KIND_AFTERIMAGE, r, 0.8f, NenManager.get(p).color());
            fx.snapTo(startPos.x, startPos.y, startPos.z, p.getYRot(), p.getXRot());
            // The afterimage ends 3.2 times the dash speed along the full look, vertical part
            // included.
            fx.setDest(startPos.add(look.scale(dashStrength * 3.2)));
            level.addFreshEntity(fx);
        }
        // This replaces the current velocity, so earlier momentum is dropped; the horizontal parts
        // come from the look without normalizing, so looking up or down shortens the dash.
        p.setDeltaMovement(look.x * dashStrength, upBoost, look.z * dashStrength);
        p.hurtMarked = true;
        p.resetFallDistance();
        p.removeEffect(MobEffects.POISON);
        p.removeEffect(MobEffects.SLOWNESS);

        // Heightened senses: hidden speed boost plus a sense visual sent to the caster.
        int senseTicks = (r >= 2 ? 180 : 120) + (int) Math.min(80, hd.effective(HunterStat.INTELLIGENCE) * 1.2);
        // Speed I, or Speed II from rank 2, lasts 120 or 180 ticks plus 1.2 ticks per Intelligence
        // point up to 80 more, with its particles and icon hidden.
        p.addEffect(new MobEffectInstance(MobEffects.SPEED, senseTicks, r >= 2 ? 1 : 0, false, false));
        // The sense visual is sent only to the caster, with flag value 64 and the same duration as
        // the speed effect.
        PacketDistributor.sendToPlayer(p, new ModNetwork.KuroroVisualSync(p.getId(), 64, senseTicks));

        level.playSound(null, p.blockPosition(), SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 1f, 1.15f);
        level.playSound(null, p.blockPosition(), SoundEvents.FOX_AGGRO, SoundSource.PLAYERS, 0.55f, 1.55f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.wild_instinct").withColor(0xFF69F0AE));
    }

    /* ----------------------------------------------------------------- Flagstone */

    private static void useFlagstone(ServerPlayer p) {
        // Flagstone is gated by the Wild Instinct rank and keeps its cooldown under a fixed key of
        // its own: 110 ticks from rank 2 and 150 before that.
        int r = NenManager.charRank(p, CharacterSkill.WILD_INSTINCT);
        if (r < 1) return;
        long now = p.level().getGameTime();
        String cdKey = "gon_flagstone";
        long cdEnd = data(p).cooldownEnd(cdKey);
        if (now < cdEnd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.cooldown",
                    Component.translatable("message.hxhmod.gon.flagstone_name"), (cdEnd - now + 19) / 20)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (NenManager.meditating(p)) NenManager.stopMeditate(p, null);
        if (!AuraManager.consume(p, FLAGSTONE_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        int cdTicks = r >= 2 ? 110 : 150;
        setCooldown(p, cdKey, cdTicks);

        ServerLevel level = p.level();
        Vec3 look = p.getViewVector(1f);
        Vec3 horiz = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves no horizontal part, so the direction falls back to
        // the body yaw.
        if (horiz.lengthSqr() < 1e-4) horiz = Vec3.directionFromRotation(0, p.getYRot());
        else horiz = horiz.normalize();
        Vec3 spawnPos = p.position().add(horiz.scale(1.6)).add(0, 0.2, 0);

        GonEffectEntity slab = ModEntities.GON_EFFECT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (slab != null) {
            slab.setup(p, GonEffectEntity.KIND_FLAGSTONE, r, 1f, NenManager.get(p).color());
            slab.snapTo(spawnPos.x, spawnPos.y, spawnPos.z, p.getYRot(), 0);
            // Stash intended velocity in dest; tickFlagstone launches it after a short raise animation.
            Vec3 launchVel = new Vec3(horiz.x, Mth.clamp(look.y * 0.4, -0.1, 0.25), horiz.z)
                    .normalize().scale(r >= 2 ? 1.25 : 1.05);
            // The launch pitch is 40% of the look's vertical part, clamped to the range -0.1 to
            // 0.25 before normalizing, then scaled to 1.05 or 1.25 blocks per tick. Looking 45
            // degrees up clamps to 0.25, so the slab rises at about 14 degrees.
            slab.setDest(launchVel);
            level.addFreshEntity(slab);
            // The hit set is keyed by the slab's entity id and is registered only when the slab
            // was created; tickFlagstone recreates it if it is missing.
            FLAGSTONE_HIT.put(slab.getId(), new HashSet<>());
        }
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE_BRICKS.defaultBlockState()),
                spawnPos.x, spawnPos.y + 0.3, spawnPos.z, 28, 0.6, 0.3, 0.6, 0.15);
        level.playSound(null, BlockPos.containing(spawnPos), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.2f, 0.65f);
        level.playSound(null, BlockPos.containing(spawnPos), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.7f, 0.8f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.gon.flagstone").withColor(0xFFFFCA28));
    }

    /** Advances an active flagstone by one tick. */
    public static void tickFlagstone(GonEffectEntity slab, ServerPlayer owner) {
        ServerLevel level = (ServerLevel) slab.level();
        int r = slab.rank();

        // Destroys nearby projectiles not fired by the owner, like a shield.
        for (Projectile proj : level.getEntitiesOfClass(Projectile.class, slab.getBoundingBox().inflate(1.6 + 0.3 * r),
                pr -> pr.getOwner() != owner)) {
            // Each tick, every projectile inside a box grown by 1.6 + 0.3 * rank whose owner is
            // not this slab's owner is removed, including during the raise phase; the block sound
            // plays once per removed projectile.
            proj.discard();
            level.playSound(null, slab.blockPosition(), SoundEvents.SHIELD_BLOCK.value(), SoundSource.PLAYERS, 1f, 0.85f);
        }

        if (slab.tickCount < 6) {
            return; // Hovering/raising before launch.
        }
        if (slab.tickCount == 6) {
            // Launch: intended velocity was stashed in dest by useFlagstone.
            Vec3 launchVel = slab.dest();
            // From this tick on, tickFlagstone steps the position by the stored velocity itself on
            // every call.
            slab.setDeltaMovement(launchVel);
            level.playSound(null, slab.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.2f, 0.7f);
            level.playSound(null, slab.blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 1f, 0.75f);
        }

        Vec3 start = slab.position();
        Vec3 vel = slab.getDeltaMovement();
        Vec3 end = start.add(vel);
        // The slab moves before the hit test, so hits are checked at its new position.
        slab.setPos(end.x, end.y, end.z);

        HunterData hd = HunterManager.get(owner);
        float strScale = 1f + (float) Math.min(0.45, hd.effective(HunterStat.STRENGTH) * 0.004);
        // Damage uses attack power, 1.6 + 0.35 per rank and Strength, without charge or
        // determination; rank 2 with Strength 100 gives power * 2.3 * 1.4 = 3.22 times attack
        // power.
        float dmg = HunterManager.hatsuAttackPower(owner) * (1.6f + 0.35f * r) * strScale;
        Set<Integer> hitSet = FLAGSTONE_HIT.computeIfAbsent(slab.getId(), k -> new HashSet<>());

        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, slab.getBoundingBox().inflate(1.35 + 0.25 * r),
                o -> o != owner && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(owner)) && !hitSet.contains(o.getId()))) {
            // The id is recorded before damage is tried, so a target whose hurt call fails is
            // still never struck again by this slab.
            hitSet.add(t.getId());
            t.invulnerableTime = 0;
            if (t.hurtServer(level, owner.damageSources().playerAttack(owner), dmg)) {
                // Knockback follows the slab's velocity at 65% with a fixed 0.32 lift, and struck
                // targets get Blindness and Slowness III for 2 seconds.
                t.push(vel.x * 0.65, 0.32, vel.z * 0.65);
                t.hurtMarked = true;
                t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, true));
                t.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2, false, true));
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE_BRICKS.defaultBlockState()),
                        t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(), 20, 0.5, 0.5, 0.5, 0.15);
                level.playSound(null, t.blockPosition(), SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.1f, 0.7f);
            }
        }
        // The slab lives 20 ticks and each mob can be struck once.
        if (slab.tickCount >= 20) {
            // The hit set is removed along with the slab. Since the launch happens at tick 6, the
            // slab moves on ticks 6 through 20, which is 15 steps.
            FLAGSTONE_HIT.remove(slab.getId());
            slab.discard();
        }
    }

    private static void setCooldown(ServerPlayer p, String id, int ticks) {
        // Cooldowns are stored as absolute end ticks; reading data(p) here picks up any change
        // endStance just made, so both cooldowns are kept.
        p.setData(ModAttachments.HATSU, data(p).withCooldown(id, p.level().getGameTime() + ticks));
    }

    /** Visual flags: 1 paper mark, 2 bleed, 0 clears. */
    private static void syncGonVisual(LivingEntity target, int flag, int ticks) {
        if (target.level() instanceof ServerLevel sl) {
            // The flag is shifted up by 4 bits, so 1 becomes 16 for the Paper mark, 2 becomes 32
            // for bleed, and 0 clears. The packet goes to every player tracking the target and to
            // the target itself when it is a player.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                    new ModNetwork.KuroroVisualSync(target.getId(), flag << 4, ticks));
        }
    }

    private static boolean inAttackCone(Vec3 from, Vec3 look, LivingEntity o, float reach, float width) {
        // Distance runs from the eyes to the box center, with the target's width as slack: reach
        // 5.5 and width 0.6 accept up to 6.1 blocks.
        Vec3 to = o.getBoundingBox().getCenter().subtract(from);
        double d = to.length();
        if (d > reach + o.getBbWidth()) return false;
        // Anything closer than the cone width is hit in any direction, even behind; farther
        // targets need a cosine above 0.55 with the look, at most about 57 degrees off-axis.
        return d < width || to.normalize().dot(look) > 0.55;
    }

    private static boolean inSlashArc(Vec3 from, Vec3 look, LivingEntity o, float reach) {
        Vec3 to = o.getBoundingBox().getCenter().subtract(from);
        double d = to.length();
        if (d > reach + o.getBbWidth()) return false;
        // The arc test is horizontal: a cosine above 0.30, about 72 degrees to each side, plus at
        // most 2.4 blocks of height difference.
        Vec3 flatLook = new Vec3(look.x, 0, look.z).normalize();
        Vec3 flatTo = new Vec3(to.x, 0, to.z);
        // Targets less than one block away horizontally pass whatever their direction or height.
        if (flatTo.lengthSqr() < 1) return true; // point blank
        return flatTo.normalize().dot(flatLook) > 0.30 && Math.abs(to.y) <= 2.4;
    }

    /* ------------------------------------------------------------------ events */

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (inStance(event.getEntity())) event.setCanceled(true); // no normal attacks while in stance
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && inStance(p)) {
            // Every incoming hit is scaled while the page is Jajanken; a guard of 0.30 turns 10
            // damage into 7.
            event.setAmount(event.getAmount() * (1f - stanceGuard(p)));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!inStance(p)) {
            // A STANCE entry without the page means the page was cleared without endStance; the
            // entry and the movement modifiers are dropped here, with no cooldown.
            if (STANCE.remove(p.getUUID()) != null) applyStanceMovement(p, false);
            return;
        }
        // The stance ends without cooldown if the player loses the Gon character or the Jajanken
        // rank, dies, or rides something.
        if (!canUseJajanken(p) || !p.isAlive() || p.isPassenger()) {
            endStance(p, null, 0);
            return;
        }
        float charge = currentCharge(p);
        // The charge is pushed to the visuals each tick, and if none is found within 32 blocks a
        // new one is spawned at the current charge.
        for (GonEffectEntity e : stanceEntities(p)) e.setCharge(charge);
        if (stanceEntities(p).isEmpty()) spawnStanceEntity(p, charge);

        int[] st = STANCE.get(p.getUUID());
        // The full-charge sound plays on exactly the tick where elapsed time equals the charge
        // target, and never for an overcharged stance.
        if (st != null && p.level().getGameTime() - st[0] == st[1] && st[2] == 0) {
            p.level().playSound(null, p.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.PLAYERS, 0.9f, 1.3f);
        }
        // Upkeep is 1.5 aura every 10 player ticks, which is 3 per second; running out ends the
        // stance with a 20-tick cooldown and a message. The timing follows the player's own
        // tickCount, not game time.
        if (p.tickCount % 10 == 0 && !AuraManager.consume(p, 1.5f)) {
            endStance(p, "message.hxhmod.nen.aura_out", 20);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Client-side ticks are skipped; for entities with no bleed or slam entry, the two map
        // lookups are all the work done.
        if (!(event.getEntity() instanceof LivingEntity t) || t.level().isClientSide()) return;
        ServerLevel level = (ServerLevel) t.level();
        long now = level.getGameTime();

        // Scissors bleed: damage every 0.5s until it expires.
        BleedState bleed = BLEEDING.get(t);
        if (bleed != null) {
            // Expired entries and entries for dead entities are dropped; pulses land on game ticks
            // divisible by 10, and invulnerableTime is cleared so each pulse registers.
            if (now >= bleed.endTick || !t.isAlive()) {
                BLEEDING.remove(t);
            } else if (now % 10 == 0) {
                // If the owner is not found in this level, the pulse uses generic damage instead
                // of a player attack.
                Player owner = level.getPlayerByUUID(bleed.owner);
                t.invulnerableTime = 0;
                t.hurtServer(level, owner != null ? owner.damageSources().playerAttack(owner) : level.damageSources().generic(),
                        bleed.dmgPerHalfSec);
            }
        }

        // Rock wall slam: knocked into a wall right after the hit -> extra impact damage.
        double[] slam = WALL_SLAM.get(t);
        if (slam != null) {
            if (now >= slam[0] || !t.isAlive()) {
                WALL_SLAM.remove(t);
            } else if (t.horizontalCollision) {
                WALL_SLAM.remove(t);
                t.invulnerableTime = 0;
                t.hurtServer(level, level.damageSources().flyIntoWall(), (float) slam[1]);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(), 24, 0.4, 0.5, 0.4, 0.15);
                level.playSound(null, t.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.7f, 0.75f);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Ending the stance with no cooldown or message clears the STANCE entry and the modifiers
        // as the player leaves.
        if (event.getEntity() instanceof ServerPlayer p && inStance(p)) endStance(p, null, 0);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension ends the stance without a cooldown or message.
        if (event.getEntity() instanceof ServerPlayer p && inStance(p)) endStance(p, null, 0);
    }
}
