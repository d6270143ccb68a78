/*
 * Runs the Killua character's server-side kit. Each player has an electric charge stored in the
 * ELECTRIC attachment, and action() dispatches the abilities by integer code. Event handlers turn
 * those actions into damage, stuns and effects over later ticks. Timed state lives in static maps
 * keyed by player UUID (palm and echo windows, effect entity ids, cooldowns in CDS), in weak maps
 * keyed by entity (stuns, bleeds), and in two lists of deferred work (pending bolts, ground
 * fields) that onServerTick drains. Every ability damage call sets the shared applying flag first,
 * so onIncoming skips its own bonuses and counters for that hit.
 */
package com.belrezo.hxhmod.hatsu;

import com.belrezo.hxhmod.combat.Defense;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.entity.SkillFxEntity;
import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.hunter.NenType;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Killua's character abilities: an electric charge pool spent by Lightning Palm, Narukami,
 * Godspeed, its dash and the Whirlwind counter, plus Rhythm Echo, Assassin Hand and the
 * Electric Yoyo.
 *
 * Ability damage is dealt with {@link #applying} set so {@link #onIncoming} does not add the
 * on-hit bonuses or trigger counters on it again.
 */
public final class KilluaAbilities {
    /**
     * Static-only holder; all state and behaviour are class-level.
     */
    private KilluaAbilities() {}

    /* ---- action codes ---- */
    public static final int ACTION_V        = 0; // Lightning Palm
    /**
     * These codes are the values action() switches on; any other code falls to the empty default
     * and does nothing.
     */
    public static final int ACTION_GODSPEED = 1; // Godspeed toggle
    public static final int ACTION_NARUKAMI = 2; // Narukami
    public static final int ACTION_ECHO     = 3; // Rhythm Echo
    public static final int ACTION_CLAW     = 4; // Assassin Hand
    public static final int ACTION_DASH     = 5; // Godspeed dash

    /**
     * RGB colour (no alpha) passed to SkillFxEntity.spawn through fx() and used for the blue
     * overlay text.
     */
    public static final int BLUE = 0x6FB7FF;

    /**
     * Compared against the character string stored in the player's hunter data; every ability
     * entry point checks it through isKillua.
     */
    public static final String CHARACTER = "killua";

    /**
     * Gate for all abilities: action(), onPlayerTick and the incoming-hit bonuses return early for
     * any other character.
     */
    public static boolean isKillua(Player p) {
        return CHARACTER.equals(HunterManager.get(p).character());
    }

    /**
     * Returns 0 for non-Killua players, so every "rank < 1" check also rejects other characters,
     * whatever skills their data holds.
     */
    public static int rank(Player p, CharacterSkill s) {
        return isKillua(p) ? NenManager.charRank(p, s) : 0;
    }

    /**
     * Lightning Palm rank 1 is the single switch for block charging, lightning absorption,
     * meditation conversion, the yoyo pull shock and Godspeed upkeep.
     */
    public static boolean canUseElectric(Player p) {
        return rank(p, CharacterSkill.LIGHTNING_PALM) >= 1; // the awakening opens his kit
    }

    /* ---- the electric pool — public reads over ModAttachments.ELECTRIC: every electric
     * ability spends from it --- */

    public static float charge(Player p) {
        // Reads the raw attachment value; within this class every write goes through addCharge, so
        // the value stays within 0 and maxCharge at the time of writing.
        return p.getData(ModAttachments.ELECTRIC);
    }

    /**
     * Grows with effective Spirit: a Spirit of 20 gives a pool of 120.
     */
    public static float maxCharge(Player p) {
        return 100.0f + HunterManager.get(p).effective(HunterStat.SPIRIT);
    }

    /**
     * Clamps the result into [0, maxCharge], so overfilling wastes the excess and overspending
     * stops at 0; for example charge 110 of 120 plus 40 stores 120.
     */
    public static void addCharge(Player p, float amount) {
        p.setData(ModAttachments.ELECTRIC, Math.max(0.0f, Math.min(maxCharge(p), charge(p) + amount)));
    }

    /** Intelligence shaves up to 30% off every charge spend. Creative always passes. */
    public static boolean spend(ServerPlayer p, float amount) {
        // Creative players pass without any deduction or message.
        if (p.isCreative()) return true;
        // The discount is Intelligence × 0.5%, capped at 30%: Intelligence 40 turns a 10-charge
        // cost into 8, and Intelligence 60 or more always pays 70%.
        float eff = amount * (1.0f - (float) Math.min(0.30,
                HunterManager.get(p).effective(HunterStat.INTELLIGENCE) * 0.005));
        // The check uses the discounted cost, so a player with 8 charge and the 20% discount can
        // still pay a listed cost of 10.
        if (charge(p) < eff) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.no_charge")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        addCharge(p, -eff);
        return true;
    }

    /* ============================================================== Electric Yoyo pull shock */

    /**
     * Shock delivered when the yoyo pulls a mob: costs 3 charge, stuns for a second and deals a
     * quarter of his hatsu power.
     */
    public static void yoyoPullShock(ServerPlayer p, LivingEntity mob) {
        // Needs both the yoyo skill and the awakened palm; a mob pulled without them gets no
        // shock.
        if (rank(p, CharacterSkill.ELECTRIC_YOYO) < 1 || !canUseElectric(p)) return;
        // The cost is checked and taken by hand rather than through spend(), so the flat 3 gets no
        // Intelligence discount and no "no charge" message is shown.
        if (!p.isCreative() && charge(p) < 3.0f) return;
        if (!p.isCreative()) addCharge(p, -3.0f);
        ServerLevel level = p.level();
        // Stun is applied before the damage, so a mob's AI is already off when the hit lands.
        stun(mob, 20);
        // The flag stops onIncoming from adding palm, yoyo or echo bonuses to this shock, since
        // the source is a player attack from this player.
        applying = true;
        try {
            // Clearing the invulnerability frames lets the shock land even if the mob was hit
            // moments earlier; the same reset appears before every ability hit in this class.
            mob.invulnerableTime = 0;
            mob.hurtServer(level, p.damageSources().playerAttack(p), power(p) * 0.25f);
        } finally {
            applying = false;
        }
        // The arc starts 0.4 below the eye, roughly at hand height, and its delta points to the
        // mob's box centre.
        Vec3 hand = p.getEyePosition().add(0, -0.4, 0);
        fx(level, SkillFxEntity.KL_ARC, hand, 2,
                mob.getBoundingBox().getCenter().subtract(hand), 1.0f, null, p);
    }

    /* ================================================================================ state */

    private static final Identifier MOD_GS_SPEED = Identifier.fromNamespaceAndPath("hxhmod", "godspeed_speed");
    /**
     * Fixed ids for the transient Godspeed attribute modifiers; mod() adds, replaces or removes by
     * these ids, so each attribute carries at most one Godspeed modifier.
     */
    private static final Identifier MOD_GS_JUMP  = Identifier.fromNamespaceAndPath("hxhmod", "godspeed_jump");
    private static final Identifier MOD_GS_STEP  = Identifier.fromNamespaceAndPath("hxhmod", "godspeed_step");

    /**
     * Values are absolute game times; a missing entry reads as 0, which palmActive treats as
     * expired.
     */
    private static final Map<UUID, Long> PALM_UNTIL = new HashMap<>();  // palm touch active until
    /**
     * Consulted by onPlayerTick to expire the echo and by onIncoming for the counter-strike;
     * removed on the first echo counter hit.
     */
    private static final Map<UUID, Long> ECHO_UNTIL = new HashMap<>();  // echo counter-strike window
    /**
     * Game time of the last accepted conductor click per player, used by onRightClickBlock to
     * space clicks at least 4 ticks apart.
     */
    private static final Map<UUID, Long> LAST_CHARGE_CLICK = new HashMap<>(); // block-charging cadence
    /**
     * Stores the entity id, not the entity, so the aura is looked up again in the level before
     * being discarded.
     */
    private static final Map<UUID, Integer> PALM_FX = new HashMap<>();   // active palm-touch aura id
    /**
     * The presence of a key is the Godspeed-on flag read by godspeed(); endGodspeed removes it and
     * discards the effect entity.
     */
    private static final Map<UUID, Integer> GODSPEED_FX = new HashMap<>(); // id == godspeed active

    /** Share of one strike's power carried by the charged palm. */
    public static float palmShare(int rank) { return 0.5f + 0.10f * rank; }
    /** Palm stun duration on hit (ticks). */
    public static int palmStun(int rank) { return 4 + 4 * rank; }

    /**
     * Strictly less than: a palm cast at game time 1000 (until 1160) is active through tick 1159.
     */
    public static boolean palmActive(Player p) {
        return p.level().getGameTime() < PALM_UNTIL.getOrDefault(p.getUUID(), 0L);
    }

    public static boolean godspeed(Player p) { return GODSPEED_FX.containsKey(p.getUUID()); }

    /**
     * Base figure every ability scales from; each call reads it afresh, so stat changes apply
     * immediately.
     */
    private static float power(ServerPlayer p) {
        return HunterManager.hatsuAttackPower(p);
    }

    /**
     * Affinity from this character's Transmuter type toward another type; it scales Narukami
     * (Emitter) and the yoyo shock (Enhancer).
     */
    private static float aff(NenType other) {
        return NenType.TRANSMUTER.affinity(other);
    }

    /**
     * Keys are the UUID string joined with the ability id in the shared CDS map. The cooldown is
     * stored as soon as it is ready, so callers that then fail to pay remove the key themselves.
     * The remaining time is shown in whole seconds, rounded up: 21 ticks left gives (21+19)/20 =
     * 2.
     */
    private static boolean cooldownReady(ServerPlayer p, String id, long ticks, CharacterSkill s) {
        long now = p.level().getGameTime();
        String key = p.getUUID() + id;
        long until = CDS.getOrDefault(key, 0L);
        if (now < until) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                    s.displayName(), (until - now + 19) / 20).withStyle(ChatFormatting.RED));
            return false;
        }
        CDS.put(key, now + ticks);
        return true;
    }

    /**
     * Uses the followed entity's yaw, or 0 when nothing is followed, and always passes BLUE as the
     * colour.
     */
    private static void fx(ServerLevel level, int kind, Vec3 pos, int state,
                           @Nullable Vec3 delta, float scale, @Nullable Entity follow, @Nullable Entity viewer) {
        SkillFxEntity.spawn(level, kind, pos, follow != null ? follow.getYRot() : 0, BLUE, state, delta, scale, follow, viewer);
    }

    /** The starter kit: his yoyo (if missing) plus two batteries. */
    public static void giveStarterKit(ServerPlayer p) {
        // The yoyo is added only when the inventory does not already contain one; the two
        // batteries are added on every call.
        if (!p.getInventory().contains(new ItemStack(ModItems.KILLUA_YOYO.get())))
            p.getInventory().add(new ItemStack(ModItems.KILLUA_YOYO.get()));
        p.getInventory().add(new ItemStack(ModItems.KILLUA_BATTERY.get(), 2));
    }

    /** Consume one battery: adds 40 charge unless the pool is already full. */
    public static boolean useBattery(ServerPlayer p) {
        // Treats a pool within 0.5 of full as full, so a battery is not used up for a fractional
        // top-off.
        if (charge(p) >= maxCharge(p) - 0.5f) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.charge_full")
                    .withStyle(ChatFormatting.GRAY));
            return false;
        }
        // A partial top-off still uses the whole battery: at 100 of 120 it yields 20 and the rest
        // is lost to the clamp in addCharge.
        addCharge(p, 40.0f);
        ServerLevel level = p.level();
        fx(level, SkillFxEntity.KL_CHARGE, p.position(), 1, null, 1.0f, p, p);
        level.playSound(null, p.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.6f, 1.8f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.charged",
                Math.round(charge(p)), Math.round(maxCharge(p))).withColor(BLUE));
        return true;
    }

    /**
     * Charging from a block: right-clicking a redstone block or lightning rod with an empty hand
     * adds 1.2 charge per click, at most one click every 4 ticks.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side players with the awakened kit and an empty main hand can charge.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!canUseElectric(p) || !p.getMainHandItem().isEmpty()) return;
        BlockState state = p.level().getBlockState(event.getPos());
        // The lightning rod is matched by registry path containing "lightning_rod", so any block
        // whose id contains that text also counts.
        boolean conductor = state.is(Blocks.REDSTONE_BLOCK)
                || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("lightning_rod");
        if (!conductor) return;
        long now = p.level().getGameTime();
        // Clicks closer than 4 ticks return before the event is cancelled, so throttled clicks
        // still reach normal block interaction.
        if (now - LAST_CHARGE_CLICK.getOrDefault(p.getUUID(), 0L) < 4) return; // 5/s stop
        LAST_CHARGE_CLICK.put(p.getUUID(), now);
        // Cancelled before the full-pool check, so an accepted click on a conductor never opens or
        // uses the block, even when no charge is added.
        event.setCanceled(true);
        if (charge(p) >= maxCharge(p) - 0.5f) return;
        // At the maximum click rate of 5 per second this yields 6 charge per second.
        addCharge(p, 1.2f);
        ServerLevel level = p.level();
        // Because accepted clicks are at least 4 ticks apart, at most one click per 20-tick window
        // falls in the first 4 ticks, so the readout appears at most once a second.
        if (now % 20 < 4) { // FX, sound and readout only once per second
            fx(level, SkillFxEntity.KL_CHARGE, p.position(), 1, null, 0.8f, p, p);
            level.playSound(null, event.getPos(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.35f, 2.0f);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.charged",
                    Math.round(charge(p)), Math.round(maxCharge(p))).withColor(BLUE));
        }
    }

    /* ---------------- dispatch ---------------- */

    public static void action(ServerPlayer p, int act, int targetId) {
        // Dead or non-Killua players are ignored, whatever the client sent.
        if (!isKillua(p) || !p.isAlive()) return;
        // A negative id means no target. A dead, non-living, self or allied target also becomes null.
        Entity e = targetId >= 0 ? p.level().getEntity(targetId) : null;
        // Allies count only when the target is a Player allied to him; allied non-player mobs stay
        // valid targets.
        LivingEntity target = (e instanceof LivingEntity le && le.isAlive() && le != p
                && !(le instanceof Player op && op.isAlliedTo(p))) ? le : null;
        // Godspeed, Echo and Dash take no target; Narukami falls back to aiming by look when the
        // target is null, while Assassin Hand refuses.
        switch (act) {
            case ACTION_V        -> lightningPalm(p);
            case ACTION_GODSPEED -> toggleGodspeed(p);
            case ACTION_NARUKAMI -> narukami(p, target);
            case ACTION_ECHO     -> rhythmEcho(p);
            case ACTION_CLAW     -> assassinHand(p, target);
            case ACTION_DASH     -> dash(p);
            default -> {}
        }
    }

    /* ================================================================== LIGHTNING PALM (V) */

    private static void lightningPalm(ServerPlayer p) {
        // Re-casting while active is allowed: it spends again, resets the 8-second window and
        // replaces the aura.
        int rank = rank(p, CharacterSkill.LIGHTNING_PALM);
        if (rank < 1) return;
        if (!spend(p, 10.0f)) return;
        long now = p.level().getGameTime();
        // 160 ticks matches the aura's life set below, so the visual and the window end together.
        PALM_UNTIL.put(p.getUUID(), now + 160); // 8s to deliver on
        ServerLevel level = p.level();
        // One palm aura at a time — replace any previous.
        Integer old = PALM_FX.remove(p.getUUID());
        // getEntity is called twice; the id is already removed from the map, so a stale id is
        // simply dropped.
        if (old != null && level.getEntity(old) != null) level.getEntity(old).discard();
        SkillFxEntity fx = SkillFxEntity.spawn(level, SkillFxEntity.KL_PALM_AURA, p.position(),
                p.getYRot(), BLUE, rank, null, 1.0f, p);
        // spawn may return null; the window still opens, but there is no aura to track or time
        // out.
        if (fx != null) {
            fx.setLife(160);
            PALM_FX.put(p.getUUID(), fx.getId());
        }
        level.playSound(null, p.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.7f, 1.9f);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.palm_on").withColor(BLUE));
    }

    /* ============================================================================ NARUKAMI */

    public static float boltRange(int rank) { return 8.0f + 4.0f * rank; }
    /**
     * Range and radius grow linearly: rank 1 gives 12 blocks and radius 2.0, rank 3 gives 20
     * blocks and radius 3.0.
     */
    public static float boltRadius(int rank) { return 1.5f + 0.5f * rank; }

    private static void narukami(ServerPlayer p, @Nullable LivingEntity target) {
        int rank = rank(p, CharacterSkill.NARUKAMI);
        if (rank < 1) return;
        // The palm window is only checked, never consumed, so several bolts can be cast within one
        // palm.
        if (!palmActive(p)) { // needs Lightning Palm active
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.need_palm")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel level = p.level();
        Vec3 point;
        // The +2 margin lets a target slightly beyond the nominal range still be struck directly.
        if (target != null && target.distanceTo(p) <= boltRange(rank) + 2) {
            point = target.position(); // strike the targeted entity when in range
        } else {
            Vec3 eye = p.getEyePosition();
            // The look ray stops at the first solid block; a miss uses the full-range end point.
            Vec3 end = eye.add(p.getViewVector(1.0f).scale(boltRange(rank)));
            BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p));
            point = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : end;
            // The look point may be mid-air — drop to the ground below.
            BlockHitResult down = level.clip(new ClipContext(point, point.add(0, -12, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            // The ground search reaches 12 blocks down; with nothing below, the bolt lands at the
            // mid-air point.
            if (down.getType() != HitResult.Type.MISS) point = down.getLocation();
        }
        // Cooldown is (11 − 2×rank) seconds: rank 1 waits 9 s (180 ticks), rank 3 waits 5 s; ranks
        // of 6 or more would give zero or negative waits.
        if (!cooldownReady(p, "narukami", (11 - 2L * rank) * 20L, CharacterSkill.NARUKAMI)) return;
        // When the charge runs short, the cooldown just stored is removed so the failed cast costs
        // no wait.
        if (!spend(p, 25.0f)) { CDS.remove(p.getUUID() + "narukami"); return; }
        // Effect and sound play at cast time; the damage comes later from the queue.
        fx(level, SkillFxEntity.KL_BOLT, point, rank, null, 1.0f + 0.15f * rank, null, p);
        level.playSound(null, BlockPos.containing(point), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.9f, 1.4f);
        // The bolt lands on tick+6 (fx telegraphs the delay) — delivered from the server loop.
        PENDING_BOLTS.add(new Object[] { level, p, point, level.getGameTime() + 6, rank });
    }

    /**
     * Filled by narukami and emptied by onServerTick once the fire time is reached.
     */
    private static final List<Object[]> PENDING_BOLTS = new ArrayList<>(); // {level,p,point,when,rank}

    /**
     * Called only from the server tick, after the 6-tick delay; the caster may have moved by then,
     * but the point is fixed.
     */
    private static void fireBolt(ServerLevel level, ServerPlayer p, Vec3 point, int rank) {
        // Emitter affinity scales the base; with an affinity of 0.8 and power 10, the base is 8.
        float base = power(p) * aff(NenType.EMITTER);
        float rad = boltRadius(rank);
        applying = true;
        try {
            // The search box extends rad horizontally and 3 up and down, and being a box it also
            // catches entities in its corners past the circular radius.
            for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(rad, 3, rad),
                    o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
                double d = o.position().distanceTo(point);
                // Direct blow at the fall point; the ring takes the spread.
                float dmg = d < 1.2 ? base * 2.2f : base * 0.8f;
                o.invulnerableTime = 0;
                o.hurtServer(level, p.damageSources().indirectMagic(p, p), dmg);
                // Targets that isBoss reports get a 4-tick stun instead of 10.
                stun(o, NeteroAbilities.isBoss(o) ? 4 : 10);
            }
        } finally { applying = false; }
        level.playSound(null, BlockPos.containing(point), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.7f, 1.5f);
        level.playSound(null, BlockPos.containing(point), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.2f, 1.1f);
        // From rank 3 a ground field stays for 40 ticks with the bolt's radius; onServerTick
        // pulses it.
        if (rank >= 3) {
            GROUNDS.add(new Object[] { level, p, point, level.getGameTime() + 40, rad });
            fx(level, SkillFxEntity.KL_GROUND, point, rank, null, rad, null, p);
        }
    }

    /* ========================================================================= RHYTHM ECHO */

    public static int echoCount(int rank) { return rank >= 2 ? 5 : 3; }

    /** Point i of n on the ring of echoes around origin; the radius widens with i. */
    public static Vec3 echoPoint(Vec3 origin, float yaw, int i, int n) {
        // Echoes are spread evenly around the circle starting from the yaw; with n = 3, i = 1 sits
        // 120° from the facing direction.
        double a = Math.toRadians(yaw) + (i * Math.PI * 2 / n);
        // Each later echo sits 0.35 further out: 2.6, 2.95, 3.3 for three echoes.
        double rr = 2.6 + 0.35 * i;
        // Uses the usual yaw convention (−sin, cos), so at yaw 0 echo 0 lies 2.6 blocks along +Z,
        // the facing direction.
        return origin.add(-Math.sin(a) * rr, 0, Math.cos(a) * rr);
    }

    /**
     * The array layout is {origin, yaw, count}; onPlayerTick reads the slots by position and uses
     * the origin and yaw from cast time, not his current position.
     */
    private static final Map<UUID, Object[]> ECHO = new HashMap<>(); // {origin Vec3, yaw, count}

    private static void rhythmEcho(ServerPlayer p) {
        int rank = rank(p, CharacterSkill.RHYTHM_ECHO);
        if (rank < 1) return;
        // Cooldown is 12 s at rank 1 and 9 s from rank 2; it is cleared again if the stamina
        // payment fails.
        if (!cooldownReady(p, "echo", rank >= 2 ? 180L : 240L, CharacterSkill.RHYTHM_ECHO)) return;
        if (!StaminaManager.consume(p, 8.0f)) { // costs stamina, not charge
            CDS.remove(p.getUUID() + "echo");
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.no_stamina")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Dexterity × 0.4 ticks, capped at 40: Dexterity 50 adds 20 ticks, for a 100-tick window.
        int dexTicks = (int) Math.min(40, HunterManager.get(p).effective(HunterStat.DEXTERITY) * 0.4);
        long now = p.level().getGameTime();
        // This window also bounds the counter-strike in onIncoming and the mob redirection in
        // onPlayerTick.
        ECHO_UNTIL.put(p.getUUID(), now + 80 + dexTicks);
        int n = echoCount(rank);
        ECHO.put(p.getUUID(), new Object[] { p.position(), p.getYRot(), n });
        ServerLevel level = p.level();
        // Dexterity extends how long the echoes last.
        SkillFxEntity fx = SkillFxEntity.spawn(level, SkillFxEntity.KL_ECHO, p.position(),
                p.getYRot(), 0xB39DDB, n, null, 1.0f, null, p);
        // Life matches the echo window, so the visual ends when the window does.
        if (fx != null) fx.setLife(80 + dexTicks);
        level.playSound(null, p.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0f, 1.2f);
        // 1.5 s of invisibility without particles or icon, much shorter than the echo window.
        p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 30, 0, false, false));
        p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.echo").withColor(0xB39DDB));
    }

    /* ========================================================================= ASSASSIN HAND */

    private static void assassinHand(ServerPlayer p, @Nullable LivingEntity t) {
        // Assassin Hand reads the Rhythm Echo rank for its gate, thresholds and cooldown; it has
        // no rank of its own here.
        int rank = rank(p, CharacterSkill.RHYTHM_ECHO);
        if (rank < 1) return;
        // A null target (none, dead, self or allied player) and one beyond 4.5 blocks give the
        // same message.
        if (t == null || t.distanceTo(p) > 4.5f) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.teleport.no_target")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Cooldown is 10 s at rank 1 and 7 s from rank 2, and is removed if stamina cannot be
        // paid.
        if (!cooldownReady(p, "claw", rank >= 2 ? 140L : 200L, CharacterSkill.RHYTHM_ECHO)) return;
        if (!StaminaManager.consume(p, 6.0f)) {
            CDS.remove(p.getUUID() + "claw");
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.no_stamina")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel level = p.level();
        Vec3 c = t.getBoundingBox().getCenter();
        // With 40 max health, rank 1 executes at 6 health or less, rank 2 at 10 or less.
        float execAt = rank >= 2 ? 0.25f : 0.15f; // execute threshold as share of max health
        applying = true;
        try {
            // Targets that isBoss reports never take the execute path and always get the heavy
            // strike.
            if (!NeteroAbilities.isBoss(t) && t.getHealth() <= t.getMaxHealth() * execAt) {
                // Pierce equal to the full defense value is added before the hit, and the hit is
                // current health plus 50, so the execute overshoots the health left.
                NenManager.addPierce(t, (float) Defense.defense(t)); // the execute ignores all defense
                t.invulnerableTime = 0;
                t.hurtServer(level, p.damageSources().playerAttack(p), t.getHealth() + 50.0f);
                fx(level, SkillFxEntity.KL_EXECUTE, c, rank, null,
                        Math.max(0.9f, t.getBbHeight() * 0.6f), null, p);
                level.playSound(null, t.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 0.6f);
                level.playSound(null, t.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.2f, 1.6f);
                p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.execute").withStyle(ChatFormatting.DARK_RED));
                // The early return runs inside the try, so the finally still clears applying; the
                // claw effect and sweep sounds below are skipped for an execute.
                return;
            }
            // Otherwise a heavy strike that leaves the target bleeding for 3 seconds.
            float dmg = power(p) * 1.3f * (1.0f + HunterManager.get(p).effective(HunterStat.STRENGTH) * 0.005f);
            NenManager.addPierce(t, (float) (Defense.defense(t) * 0.4)); // ignores 40% of defense
            t.invulnerableTime = 0;
            t.hurtServer(level, p.damageSources().playerAttack(p), dmg);
            // Each bleed tick is 8% of the strike (1.144 here), pulsed every 10 ticks for 60
            // ticks, so up to six ticks; a new strike replaces any bleed already on the target.
            BLEED.put(t, new Object[] { level.getGameTime() + 60, dmg * 0.08f, p });
        } finally { applying = false; }
        fx(level, SkillFxEntity.KL_CLAW, c, rank, null, Math.max(0.8f, t.getBbHeight() * 0.55f), null, p);
        level.playSound(null, t.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.7f);
        level.playSound(null, t.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /**
     * Weak keys let an unloaded entity's entry disappear without an explicit removal; the array
     * layout is {until, per-tick damage, owner}.
     */
    private static final Map<LivingEntity, Object[]> BLEED = new WeakHashMap<>(); // {until, perHit, owner}

    /* =============================================================================== GODSPEED */

    private static void toggleGodspeed(ServerPlayer p) {
        int rank = rank(p, CharacterSkill.GODSPEED);
        if (rank < 1) return;
        // The same action turns Godspeed off when it is already on.
        if (godspeed(p)) { endGodspeed(p, null); return; }
        // At least 10 charge is needed to start, but nothing is spent here; the drain comes from
        // the upkeep in onPlayerTick.
        if (charge(p) < 10.0f && !p.isCreative()) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.no_charge")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel level = p.level();
        SkillFxEntity fx = SkillFxEntity.spawn(level, SkillFxEntity.KL_GODSPEED, p.position(),
                p.getYRot(), BLUE, rank, null, 1.0f, p);
        // Without an effect entity there is no GODSPEED_FX entry, so Godspeed does not start and
        // no modifiers are added.
        if (fx == null) return;
        // 36000 ticks (30 minutes) keeps the visual alive; endGodspeed discards it much sooner in
        // normal play.
        fx.setLife(36000); // steady until he says otherwise
        GODSPEED_FX.put(p.getUUID(), fx.getId());
        double dex = HunterManager.get(p).effective(HunterStat.DEXTERITY);
        // ADD_MULTIPLIED_BASE adds amount × base: rank 2 with Dexterity 50 adds 0.90 + 0.15 =
        // 1.05, about 2.05× walking speed; the Dexterity share caps at 0.3.
        mod(p, Attributes.MOVEMENT_SPEED, MOD_GS_SPEED, (rank >= 2 ? 0.90 : 0.60) + Math.min(0.3, dex * 0.003), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        mod(p, Attributes.JUMP_STRENGTH, MOD_GS_JUMP, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // A flat 0.6 added to step height lets him walk up full blocks while Godspeed lasts.
        mod(p, Attributes.STEP_HEIGHT, MOD_GS_STEP, 0.6, AttributeModifier.Operation.ADD_VALUE);
        level.playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.5f, 1.8f);
        fx(level, SkillFxEntity.KL_BLINK, p.position().add(0, 1, 0), rank, null, 1.2f, null, p);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.killua.godspeed_on").withColor(BLUE));
    }

    public static void endGodspeed(ServerPlayer p, @Nullable String reasonKey) {
        // Removing the map entry first makes a second call a no-op, so cleanup and toggles can
        // call this freely.
        Integer id = GODSPEED_FX.remove(p.getUUID());
        if (id == null) return;
        Entity e = p.level().getEntity(id);
        if (e != null) e.discard();
        // Amount 0 with a null operation means removal in mod().
        mod(p, Attributes.MOVEMENT_SPEED, MOD_GS_SPEED, 0, null);
        mod(p, Attributes.JUMP_STRENGTH, MOD_GS_JUMP, 0, null);
        mod(p, Attributes.STEP_HEIGHT, MOD_GS_STEP, 0, null);
        p.level().playSound(null, p.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.5f, 1.8f);
        // The caller may pass a message key, as the upkeep does when the pool empties; null shows
        // the default "off" message.
        p.sendOverlayMessage(Component.translatable(
                reasonKey != null ? reasonKey : "message.hxhmod.killua.godspeed_off")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Adds or updates the modifier; a null operation removes it. */
    private static void mod(ServerPlayer p, Holder<Attribute> a, Identifier id,
                            double amount, AttributeModifier.@Nullable Operation op) {
        // Players without one of these attributes are skipped silently.
        AttributeInstance inst = p.getAttribute(a);
        if (inst == null) return;
        if (op == null) inst.removeModifier(id);
        else inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }

    /* ========================================================================= GODSPEED DASH */

    private static void dash(ServerPlayer p) {
        // The dash works only while Godspeed is on.
        int rank = rank(p, CharacterSkill.GODSPEED);
        if (rank < 1 || !godspeed(p)) return;
        long now = p.level().getGameTime();
        String key = p.getUUID() + "dash";
        // The dash cooldown is silent, unlike cooldownReady, and is stored only after spend()
        // succeeds, so a failed payment leaves no cooldown.
        if (now < CDS.getOrDefault(key, 0L)) return;
        if (!spend(p, 2.0f)) return;
        CDS.put(key, now + 15);
        ServerLevel level = p.level();
        Vec3 look = p.getViewVector(1.0f);
        // The vertical aim is clamped to [−0.2, 0.35] before normalising, which keeps the dash
        // mostly horizontal even when looking straight up or down.
        Vec3 dir = new Vec3(look.x, Math.max(-0.2, Math.min(0.35, look.y)), look.z).normalize();
        // Distance is 8 plus Dexterity × 0.02, capped at 11: Dexterity 100 gives 10 blocks.
        double dist = 8.0 + Math.min(3.0, HunterManager.get(p).effective(HunterStat.DEXTERITY) * 0.02);
        Vec3 start = p.position();
        // Stop short of any wall in the way.
        Vec3 eye = p.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(dir.scale(dist)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The ray runs from the eye, but the end point is measured from the feet, 0.8 short of the
        // hit: a wall 6 blocks ahead gives a 5.2-block dash.
        Vec3 end = hit.getType() != HitResult.Type.MISS
                ? start.add(dir.scale(Math.max(0, hit.getLocation().distanceTo(eye) - 0.8)))
                : start.add(dir.scale(dist));
        // Everything along the dash path is hit and briefly stunned.
        float dmg = power(p) * palmShare(Math.max(1, rank(p, CharacterSkill.LIGHTNING_PALM))) * 0.8f;
        applying = true;
        try {
            // The box spans start to end inflated by 1.2, so it catches anything near the straight
            // path, including beside and just behind the start.
            for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(start, end).inflate(1.2),
                    o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
                o.invulnerableTime = 0;
                o.hurtServer(level, p.damageSources().playerAttack(p), dmg);
                stun(o, 6);
            }
        } finally { applying = false; }
        // The teleport happens after the damage, so hits are taken from the pre-dash path even
        // though he is not there yet.
        p.teleportTo(end.x, end.y, end.z);
        p.resetFallDistance();
        fx(level, SkillFxEntity.KL_DASH, start, rank, end.subtract(start), 1.0f, null, p);
        level.playSound(null, BlockPos.containing(end), SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.PLAYERS, 0.8f, 1.8f);
        level.playSound(null, BlockPos.containing(end), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.4f, 2.0f);
    }

    /* ============================================================== stun / cooldown machinery */

    private static final Map<LivingEntity, long[]> STUN = new WeakHashMap<>(); // {until, clearedAi?1:0}
    /** Marks a mob whose AI a stun switched off; saved with the mob so the AI can be given back after a reload. */
    private static final String STUN_TAG = "hxhmod_killua_stun";

    /** Stun: no-AI for mobs and heavy slowness for players; the AI is restored when it ends. */
    public static void stun(LivingEntity t, int ticks) {
        long until = t.level().getGameTime() + ticks;
        long[] old = STUN.get(t);
        boolean setAi = false;
        // Only a mob whose AI is currently on is switched off and tagged; a mob already without AI
        // keeps the earlier flag, so AI that this stun did not turn off is never turned back on.
        if (t instanceof Mob m && !m.isNoAi()) { m.setNoAi(true); m.addTag(STUN_TAG); setAi = true; }
        else if (old != null) setAi = old[1] > 0;
        if (t instanceof Player pl) { // players can't lose AI — slowness stands in
            // Slowness amplifier 5 is level VI for the stun length; players get no STUN entry
            // handling other than the movement clamp in onEntityTick.
            pl.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ticks, 5, false, false));
        }
        // Overlapping stuns never shorten each other: a 6-tick stun during a longer one keeps the
        // later end time.
        STUN.put(t, new long[] { Math.max(until, old != null ? old[0] : 0), setAi ? 1 : 0 });
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // Only server-side living entities with a stun entry are handled, so other entities cost
        // one map lookup.
        if (!(event.getEntity() instanceof LivingEntity t) || t.level().isClientSide()) return;
        long[] st = STUN.get(t);
        if (st == null) return;
        // Expiry and death both restore AI, but only when this system switched it off.
        if (t.level().getGameTime() >= st[0] || !t.isAlive()) {
            STUN.remove(t);
            if (st[1] > 0 && t instanceof Mob m) { m.setNoAi(false); m.removeTag(STUN_TAG); }
            return;
        }
        // Held in place: kill horizontal drift and upward motion, but still let it fall.
        t.setDeltaMovement(0, Math.min(0, t.getDeltaMovement().y), 0);
        // Marks the motion as changed so the server sends the new velocity, which players need for
        // the clamp to reach their client.
        t.hurtMarked = true;
    }

    /** A mob saved mid-stun comes back without its stun entry, so its AI is given back on load. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // The tag persists with the mob, while STUN is in memory only, so a tagged mob joining
        // with no entry must have been saved mid-stun.
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof Mob m
                && m.entityTags().contains(STUN_TAG) && !STUN.containsKey(m)) {
            m.setNoAi(false);
            m.removeTag(STUN_TAG);
        }
    }

    /** Rank-3 Narukami ground fields; processed with pending bolts and bleeds in the server tick. */
    private static final List<Object[]> GROUNDS = new ArrayList<>(); // {level,p,point,until,rad}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Pending Narukami bolts.
        var it = PENDING_BOLTS.iterator();
        while (it.hasNext()) {
            Object[] b = it.next();
            ServerLevel level = (ServerLevel) b[0];
            if (level.getGameTime() < (long) b[3]) continue;
            it.remove();
            ServerPlayer p = (ServerPlayer) b[1];
            // The entry is always removed, but the bolt fires only if the caster is alive and
            // still in that level; otherwise it is dropped.
            if (p.isAlive() && p.level() == level) fireBolt(level, p, (Vec3) b[2], (int) b[4]);
        }
        // Standing fields (rank 3) — half-second pulse.
        var git = GROUNDS.iterator();
        while (git.hasNext()) {
            Object[] g = git.next();
            ServerLevel level = (ServerLevel) g[0];
            long now = level.getGameTime();
            // Expired fields are removed before the pulse check, so a field lasts exactly its 40
            // ticks.
            if (now >= (long) g[3]) { git.remove(); continue; }
            // Pulses on game times divisible by 10, so the first pulse can come anywhere from 0 to
            // 9 ticks after the bolt.
            if (now % 10 != 0) continue;
            ServerPlayer p = (ServerPlayer) g[1];
            Vec3 c = (Vec3) g[2];
            float rad = (float) g[4];
            applying = true;
            try {
                for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(c, c).inflate(rad, 1.5, rad),
                        o -> o != p && o.isAlive() && o.onGround()
                                && !(o instanceof Player op && op.isAlliedTo(p)))) {
                    o.invulnerableTime = 0;
                    o.hurtServer(level, p.damageSources().indirectMagic(p, p), power(p) * 0.25f);
                    // Each 6-tick stun is renewed every 10 ticks, leaving short gaps of movement
                    // in between.
                    stun(o, 6); // anything standing in the field keeps getting stunned
                }
            } finally { applying = false; }
        }
        // Assassin Hand bleeds — a hit every half second for 3 seconds.
        if (!BLEED.isEmpty()) {
            // The map is walked with its iterator so that expired or dead targets can be removed
            // during the pass.
            var bit = BLEED.entrySet().iterator();
            while (bit.hasNext()) {
                var en = bit.next();
                LivingEntity t = en.getKey();
                Object[] b = en.getValue();
                if (!t.isAlive() || t.level().getGameTime() >= (long) b[0]) { bit.remove(); continue; }
                // Pulses on game times divisible by 10 of the target's level, up to six per
                // 60-tick bleed.
                if (t.level().getGameTime() % 10 == 0 && t.level() instanceof ServerLevel sl) {
                    // The owner is held strongly in the value and is used even if they have logged
                    // out since the strike.
                    ServerPlayer p = (ServerPlayer) b[2];
                    applying = true;
                    try {
                        t.invulnerableTime = 0;
                        t.hurtServer(sl, p.damageSources().playerAttack(p), (float) b[1]);
                    } finally { applying = false; }
                    // 0xFFB71C1C is an ARGB colour for the red dust, emitted at 60% of the
                    // target's height.
                    sl.sendParticles(new DustParticleOptions(0xFFB71C1C, 1.0f),
                            t.getX(), t.getY() + t.getBbHeight() * 0.6, t.getZ(), 3, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
    }

    /* ========================================================================== player tick */

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each tick, for Killua players on the server only.
        if (!(event.getEntity() instanceof ServerPlayer p) || !isKillua(p)) return;
        long now = p.level().getGameTime();
        ServerLevel level = p.level();

        // Palm timeout drops the aura.
        if (PALM_FX.containsKey(p.getUUID()) && !palmActive(p)) {
            Integer id = PALM_FX.remove(p.getUUID());
            Entity e = id != null ? level.getEntity(id) : null;
            if (e != null) e.discard();
        }

        // Godspeed upkeep: drains charge and shocks nearby hostiles every half second.
        // Nothing to spend -> Godspeed ends.
        if (godspeed(p) && p.tickCount % 10 == 0) {
            int rank = Math.max(1, rank(p, CharacterSkill.GODSPEED));
            // Death or losing the awakened palm ends Godspeed with the default message.
            if (!p.isAlive() || !canUseElectric(p)) { endGodspeed(p, null); }
            else if (!p.isCreative() && charge(p) < (rank >= 2 ? 1.5f : 2.0f)) {
                endGodspeed(p, "message.hxhmod.killua.godspeed_empty");
            } else {
                if (!p.isCreative()) addCharge(p, -(rank >= 2 ? 1.5f : 2.0f)
                        * (1.0f - (float) Math.min(0.30, HunterManager.get(p).effective(HunterStat.INTELLIGENCE) * 0.005)));
                // Each pulse deals 30% of power to every hostile within 1.3 blocks of his box.
                float dmg = power(p) * 0.30f;
                applying = true;
                try {
                    for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(1.3),
                            o -> o != p && o.isAlive() && (o instanceof Enemy || (o instanceof Mob m && m.getTarget() == p)))) {
                        o.invulnerableTime = 0;
                        o.hurtServer(level, p.damageSources().playerAttack(p), dmg);
                        fx(level, SkillFxEntity.KL_ARC, p.position().add(0, 1, 0), 1,
                                o.getBoundingBox().getCenter().subtract(p.position().add(0, 1, 0)), 0.6f, null, p);
                    }
                } finally { applying = false; }
            }
        }

        // Rhythm Echo: mobs targeting him drop the target and walk to the echo points instead.
        Object[] echo = ECHO.get(p.getUUID());
        if (echo != null) {
            // When the window ends, only ECHO is removed here; the entry in ECHO_UNTIL is left and
            // reads as expired.
            if (now >= ECHO_UNTIL.getOrDefault(p.getUUID(), 0L)) {
                ECHO.remove(p.getUUID());
            } else if (p.tickCount % 5 == 0) {
                Vec3 origin = (Vec3) echo[0];
                float yaw = (float) echo[1];
                int n = (int) echo[2], i = 0;
                for (Mob m : level.getEntitiesOfClass(Mob.class,
                        p.getBoundingBox().inflate(20), m -> m.getTarget() == p)) {
                    m.setTarget(null);
                    // Mobs are spread across the echo points in turn: with three echoes, the
                    // fourth mob goes back to the first point.
                    Vec3 d = echoPoint(origin, yaw, i++ % n, n);
                    m.getNavigation().moveTo(d.x, d.y, d.z, 1.0);
                }
            }
        }

        // Meditating converts aura into charge once per second.
        if (p.tickCount % 20 == 0 && NenManager.meditating(p) && canUseElectric(p)
                && charge(p) < maxCharge(p) && AuraManager.consume(p, 2.0f)) {
            addCharge(p, 1.0f);
        }
    }

    /* ========================================================================= incoming hits */

    private static boolean applying = false;
    /**
     * Shared cooldown store, keyed by UUID string plus ability id ("narukami", "echo", "claw",
     * "dash", "whirl") and holding game-time ends.
     */
    private static final Map<String, Long> CDS = new HashMap<>();

    /**
     * HIGH priority runs this before normal-priority listeners, so cancellations and amount
     * changes made here are seen by them.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource src = event.getSource();
        // Damage in client levels is ignored, which also gives the server level for effects.
        if (!(victim.level() instanceof ServerLevel level)) return;

        // Lightning never hurts him: it is cancelled, puts out his fire and, once his kit is
        // awakened, fills the pool.
        if (victim instanceof ServerPlayer k && isKillua(k)) {
            // Lightning-tagged damage is cancelled even before the kit is awakened; only the
            // refill needs canUseElectric.
            if (src.is(DamageTypeTags.IS_LIGHTNING)) {
                event.setCanceled(true);
                k.clearFire();
                if (canUseElectric(k)) {
                    // Adding the full maximum fills the pool whatever its level, since addCharge
                    // clamps.
                    addCharge(k, maxCharge(k));
                    fx(level, SkillFxEntity.KL_CHARGE, k.position(), 2, null, 1.4f, k, k);
                    k.sendOverlayMessage(Component.translatable("message.hxhmod.killua.lightning_absorb")
                            .withColor(BLUE));
                }
                return;
            }
            // Poison resistance: magic damage while poisoned is halved.
            if (k.hasEffect(MobEffects.POISON) && src.is(DamageTypes.MAGIC)) {
                event.setAmount(event.getAmount() * 0.5f);
            }
            // Whirlwind counter: during Godspeed, a hit from a living attacker costs 8 charge
            // instead and he counters (1.5s cooldown).
            if (!applying && godspeed(k) && rank(k, CharacterSkill.WHIRLWIND) >= 1
                    && src.getEntity() instanceof LivingEntity atk && atk != k) {
                long now = level.getGameTime();
                String key = k.getUUID() + "whirl";
                // The hit passes through unchanged while the counter is on its 30-tick cooldown or
                // the pool is below 8.
                if (now >= CDS.getOrDefault(key, 0L) && (k.isCreative() || charge(k) >= 8.0f)) {
                    event.setCanceled(true);
                    CDS.put(key, now + 30);
                    if (!k.isCreative()) addCharge(k, -8.0f);
                    // The hit counts as ranged when the direct source differs from the attacker,
                    // such as an arrow shot by a skeleton.
                    whirlwind(level, k, atk, src.getDirectEntity() != src.getEntity());
                    return;
                }
            }
        }

        // SHOCK ON STRIKE: his hits carry current.
        if (!applying && src.getEntity() instanceof ServerPlayer p && src.getDirectEntity() == p && isKillua(p)) {
            float add = 0f;
            int palmR = rank(p, CharacterSkill.LIGHTNING_PALM);
            boolean yoyo = p.getMainHandItem().is(ModItems.KILLUA_YOYO.get())
                    && rank(p, CharacterSkill.ELECTRIC_YOYO) >= 1;
            // With the yoyo held and Electric Yoyo ranked, the palm bonus is replaced by the yoyo
            // shock rather than stacked.
            if (palmActive(p) && palmR >= 1 && !yoyo) {
                add += power(p) * palmShare(palmR);
                // Targets that isBoss reports get half the palm stun, using integer division: rank
                // 1 gives 4 ticks.
                stun(victim, NeteroAbilities.isBoss(victim) ? palmStun(palmR) / 2 : palmStun(palmR));
                fx(level, SkillFxEntity.KL_ARC, p.getEyePosition().add(0, -0.4, 0), palmR,
                        victim.getBoundingBox().getCenter().subtract(p.getEyePosition().add(0, -0.4, 0)), 0.8f, null, p);
                level.playSound(null, victim.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.35f, 2.0f);
                // From palm rank 2, the current jumps palmR − 1 times at 70% of the palm bonus.
                if (palmR >= 2) chain(level, p, victim, palmR - 1, power(p) * palmShare(palmR) * 0.7f);
            }
            // ELECTRIC YOYO: each yoyo hit costs 3 charge and adds shock damage.
            if (yoyo && (p.isCreative() || charge(p) >= 3.0f)) {
                int yr = rank(p, CharacterSkill.ELECTRIC_YOYO);
                if (!p.isCreative()) addCharge(p, -3.0f);
                // The Enhancer affinity is averaged with 1, so an affinity of 1 keeps the full
                // share and 0 halves it; palm rank 0 still uses the rank 1 share of 0.6.
                add += power(p) * palmShare(Math.max(1, palmR)) * 0.8f * ((aff(NenType.ENHANCER) + 1.0f) / 2.0f);
                Vec3 hand = YoyoEntity.handPos(p);
                Vec3 c = victim.getBoundingBox().getCenter();
                fx(level, SkillFxEntity.KL_ARC, hand, yr, c.subtract(hand), 1.0f, null, p);
                // Knock the target away from him, harder with Strength.
                double str = HunterManager.get(p).effective(HunterStat.STRENGTH);
                // Push strength is 0.9 plus Strength × 0.006, capped at 1.5, always with an upward
                // push of 0.25.
                Vec3 push = c.subtract(p.position()).normalize().scale(0.9 + Math.min(0.6, str * 0.006));
                victim.push(push.x, 0.25, push.z);
                victim.hurtMarked = true;
                level.playSound(null, victim.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35f, 1.6f);
                // From yoyo rank 2, anything in the box between his hand and the victim, other
                // than the victim, takes 40% of power.
                if (yr >= 2) { // the line holds its current: everything between hand and mark crackles
                    applying = true;
                    try {
                        float line = power(p) * 0.4f;
                        for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class,
                                new AABB(hand, c).inflate(0.6),
                                o2 -> o2 != p && o2 != victim && o2.isAlive()
                                        && !(o2 instanceof Player op && op.isAlliedTo(p)))) {
                            o.invulnerableTime = 0;
                            o.hurtServer(level, p.damageSources().playerAttack(p), line);
                        }
                    } finally { applying = false; }
                    // Only with a second yoyo in the offhand does the rank-2 yoyo shock also
                    // chain, one jump at 60% of power.
                    if (p.getOffhandItem().is(ModItems.KILLUA_YOYO.get())) { // a second yoyo chains once
                        chain(level, p, victim, 1, power(p) * 0.6f);
                    }
                }
            }
            // RHYTHM ECHO counter: his first hit during the echo deals 150%, or 175% when he
            // strikes from behind the victim; the echo then ends.
            if (ECHO_UNTIL.getOrDefault(p.getUUID(), 0L) > level.getGameTime()) {
                // The direction points from the victim to him; a dot below −0.3 with the victim's
                // look means he is more than about 107° off its facing, with −1 being directly
                // behind.
                Vec3 toAtk = p.position().subtract(victim.position()).normalize();
                boolean behind = victim.getLookAngle().dot(toAtk) < -0.3;
                // The bonus is added before the multiplier, so with a hit of 6 and a bonus of 4
                // from behind the result is 10 × 1.75 = 17.5.
                event.setAmount((event.getAmount() + add) * (behind ? 1.75f : 1.5f));
                ECHO_UNTIL.remove(p.getUUID());
                ECHO.remove(p.getUUID());
                fx(level, SkillFxEntity.KL_CLAW, victim.getBoundingBox().getCenter(), 1, null, 0.9f, null, p);
                // Returning here skips the plain bonus line below, since the bonus was already
                // included.
                return;
            }
            // Outside the echo, the palm and yoyo bonuses are simply added to the hit.
            if (add > 0) event.setAmount(event.getAmount() + add);
        }
    }

    /** Chain lightning: from the struck mob to the nearest other hostile, n jumps. */
    private static void chain(ServerLevel level, ServerPlayer p, LivingEntity from, int n, float dmg) {
        // The hit list starts with the origin so the current never jumps back to it or to any
        // earlier link.
        LivingEntity cur = from;
        List<LivingEntity> hit = new ArrayList<>();
        hit.add(from);
        applying = true;
        try {
            outer:
            for (int i = 0; i < n; i++) {
                LivingEntity src = cur;
                // Each jump picks the closest eligible entity within 3 blocks of the last link, so
                // the chain can wander farther from the first victim with every jump.
                LivingEntity next = level.getEntitiesOfClass(LivingEntity.class,
                        src.getBoundingBox().inflate(3.0),
                        o -> o != p && !hit.contains(o) && o.isAlive() && (o instanceof Enemy || (o instanceof Mob m && m.getTarget() == p)))
                        .stream().min(Comparator.comparingDouble(o -> o.distanceToSqr(src))).orElse(null);
                // The chain stops early when no eligible entity remains; jumps not made are lost.
                if (next == null) break outer;
                next.invulnerableTime = 0;
                next.hurtServer(level, p.damageSources().indirectMagic(p, p), dmg);
                // Every link is stunned for 6 ticks, bosses included.
                stun(next, 6);
                Vec3 a = src.getBoundingBox().getCenter();
                fx(level, SkillFxEntity.KL_ARC, a, 1, next.getBoundingBox().getCenter().subtract(a), 0.7f, null, p);
                hit.add(next);
                cur = next;
            }
        } finally { applying = false; }
    }

    /** Whirlwind counter: against a nearby melee attacker he appears behind it and strikes back;
     *  against projectiles or distant attackers he only sidesteps. */
    private static void whirlwind(ServerLevel level, ServerPlayer k, LivingEntity atk, boolean projectile) {
        // The old position is kept for the departure effect and as the fallback destination.
        Vec3 from = k.position();
        Vec3 dest;
        if (!projectile && atk.distanceTo(k) <= 6) {
            // The spot behind the attacker is 1.4 blocks opposite its horizontal facing.
            Vec3 back = atk.getLookAngle().multiply(1, 0, 1).normalize().scale(-1.4);
            dest = atk.position().add(back);
        } else { // sidestep to a random side
            Vec3 look = k.getLookAngle();
            // The sidestep is 1.8 blocks to the left or right of his own look, chosen at random.
            Vec3 side = new Vec3(-look.z, 0, look.x).normalize().scale(level.getRandom().nextBoolean() ? 1.8 : -1.8);
            dest = from.add(side);
        }
        // Never materialize in a wall.
        if (!level.getBlockState(BlockPos.containing(dest).above()).isAir()) dest = from;
        k.teleportTo(dest.x, dest.y, dest.z);
        k.resetFallDistance();
        // Ranged and distant attackers are only dodged; a melee attacker within 6 blocks takes
        // 1.2× power and a stun.
        if (!projectile) {
            applying = true;
            try {
                atk.invulnerableTime = 0;
                atk.hurtServer(level, k.damageSources().playerAttack(k), power(k) * 1.2f);
                // Targets that isBoss reports are stunned 4 ticks instead of 10.
                stun(atk, NeteroAbilities.isBoss(atk) ? 4 : 10);
            } finally { applying = false; }
            Vec3 c = atk.getBoundingBox().getCenter();
            fx(level, SkillFxEntity.KL_ARC, dest.add(0, 1, 0), 2, c.subtract(dest.add(0, 1, 0)), 1.0f, null, k);
        }
        // Blink effects mark both ends, and they also play when the teleport target fell back to
        // the start.
        fx(level, SkillFxEntity.KL_BLINK, from.add(0, 1, 0), 2, null, 1.0f, null, k);
        fx(level, SkillFxEntity.KL_BLINK, dest.add(0, 1, 0), 2, null, 1.0f, null, k);
        level.playSound(null, BlockPos.containing(dest), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.6f, 2.0f);
    }

    /* ================================================================================ cleanup */

    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer p) cleanup(p); }
    /**
     * A clone follows respawn or a return from the End; cleanup runs on the new player object,
     * which shares the UUID.
     */
    @SubscribeEvent public static void onClone(PlayerEvent.Clone event) { if (event.getEntity() instanceof ServerPlayer p) cleanup(p); }
    /**
     * Effect entity ids belong to the old level, so the per-player effects are cleared on the
     * move.
     */
    @SubscribeEvent public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer p) cleanup(p); }

    /**
     * Clears Godspeed, palm and echo state; cooldowns in CDS and the charge pool are left as they
     * are.
     */
    private static void cleanup(ServerPlayer p) {
        endGodspeed(p, null);
        PALM_UNTIL.remove(p.getUUID());
        Integer id = PALM_FX.remove(p.getUUID());
        // Looks up the aura twice in the player's current level; an id from another level simply
        // finds nothing.
        if (id != null && p.level().getEntity(id) != null) p.level().getEntity(id).discard();
        ECHO.remove(p.getUUID());
        ECHO_UNTIL.remove(p.getUUID());
    }

    /**
     * Shorthand for HunterManager.get.
     */
    private static HunterData data(Player p) { return HunterManager.get(p); }

}
