package com.belrezo.hxhmod.hatsu;

import com.belrezo.hxhmod.entity.KannonEntity;
import com.belrezo.hxhmod.entity.SkillFxEntity;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.registry.ModAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Netero's page — <b>Kannon</b>: a summoned statue that strikes for him while he stands still,
 * plus the Shingen Step and the hand techniques (First Hand, Third Hand, 99 Hand, Zero Hand).
 */
public final class NeteroAbilities {
    private NeteroAbilities() {}

    public static final String CHARACTER = "netero";
    public static final String PAGE = "kannon";
    public static final int COOLDOWN_TICKS = 400;

    public static float guard(int r) { return 0.10F + 0.10F * r; }
    /** Damage reduction while Kannon is out; CONSTITUTION adds up to 0.15, capped at 0.55 overall. */
    public static float guard(net.minecraft.world.entity.player.Player p, int r) {
        double con = com.belrezo.hxhmod.hunter.HunterManager.get(p).effective(com.belrezo.hxhmod.hunter.HunterStat.CONSTITUTION);
        // Example: rank 3 starts at 0.40, and CONSTITUTION 100 adds the full 0.15, which lands
        // exactly on the 0.55 cap.
        return Math.min(0.55F, guard(r) + (float) Math.min(0.15, con * 0.0015));
    }
    public static float startCost(int r) { return 5.0F + 5.0F * r; }
    /**
     * Aura per 20 ticks. onTick charges half of it every 10 ticks.
     */
    public static float upkeep(int r) { return r == 1 ? 2.0F : r == 2 ? 3.5F : 5.0F; }
    /** Reach in blocks by rank. */
    public static float reach(int r) { return r == 1 ? 5.0F : r == 2 ? 8.0F : 13.0F; }
    /** Splash radius around the struck target (0 = single target). */
    public static float area(int r) { return r == 1 ? 0f : r == 2 ? 1.5f : 3.0f; }
    public static int interval(int r) { return r == 1 ? 8 : r == 2 ? 6 : 4; }
    /** Strike interval in ticks; high DEXTERITY shortens it, never below 2. */
    public static int interval(net.minecraft.world.entity.player.Player p, int r) {
        double dex = com.belrezo.hxhmod.hunter.HunterManager.get(p).effective(com.belrezo.hxhmod.hunter.HunterStat.DEXTERITY);
        int bonus = dex >= 75 ? 2 : dex >= 35 ? 1 : 0;
        // Example: rank 3 (4 ticks) with DEXTERITY 75 gives 2; rank 1 with DEXTERITY 40 gives 7.
        return Math.max(2, interval(r) - bonus);
    }
    /** Knockback strength by rank. */
    public static float knock(int r) { return 0.35F + 0.30F * r; }
    /** Number of arm poses a basic strike cycles through. */
    public static int strikeArms(int r) { return r == 1 ? 4 : r == 2 ? 10 : 22; }

    // ===== Kannon (the summoned being's attacks) ===============================================
    private static final Map<UUID, Long> NEXT_STRIKE = new HashMap<>();
    private static final Map<UUID, Integer> ARM_CURSOR = new HashMap<>();
    /** Full knockback resistance while Kannon is out. */
    private static final Identifier MOD_KB = Identifier.fromNamespaceAndPath("hxhmod", "kannon_knockback");

    public static HatsuData data(Player p) { return p.getData(ModAttachments.HATSU); }

    public static boolean canUse(Player p) {
        return CHARACTER.equals(HunterManager.get(p).character())
                && NenManager.charRank(p, CharacterSkill.KANNON) >= 1;
    }

    public static boolean active(Player p) { return PAGE.equals(data(p).page()); }

    public static int rank(Player p) { return NenManager.charRank(p, CharacterSkill.KANNON); }

    /** Summons Kannon, or dismisses it if already out. While summoned the user cannot move or jump. */
    public static void toggle(ServerPlayer p) {
        if (!canUse(p)) return;
        // A second call while active dismisses Kannon, which starts the cooldown.
        if (active(p)) { end(p, null); return; }
        HatsuData d = data(p);
        long now = p.level().getGameTime();
        // The cooldown is checked before any aura is taken.
        if (now < d.cooldownEnd(PAGE)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.cooldown",
                    (d.cooldownEnd(PAGE) - now + 19) / 20).withStyle(ChatFormatting.RED));
            return;
        }
        // Summoning interrupts meditation.
        if (NenManager.meditating(p)) NenManager.stopMeditate(p, null);
        int r = rank(p);
        // Start cost is 10, 15 or 20 aura by rank. If this fails, meditation has already been
        // stopped but nothing is set or spawned.
        if (!com.belrezo.hxhmod.energy.AuraManager.consume(p, startCost(r))) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        // The page is set first because active(p) is what every other handler reads.
        p.setData(ModAttachments.HATSU, d.withPage(PAGE));
        still(p, true);
        spawn(p, r);
        lights(p, r, true); // light blocks above the user's head
        ServerLevel level = p.level();
        // Summoning sounds and a column of gold dust.
        level.playSound(null, p.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0F, 0.7F);
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F, 0.6F);
        // The statue's rise effect, scaled by rank.
        fx(level, SkillFxEntity.N_SUMMON, p.position(), p.getYRot(), r, null, statueScale(r), p, p);
        level.sendParticles(new DustParticleOptions(0xFFD54F, 2.0F), p.getX(), p.getY() + 1.2,
                p.getZ(), 16, 0.6 * r, 1.2 * r, 0.6 * r, 0.0);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.start").withColor(0xFFC107));
    }

    /** Dismisses Kannon and starts the summon cooldown; reasonKey, if given, is shown to the player. */
    public static void end(ServerPlayer p, @Nullable String reasonKey) {
        HatsuData d = data(p);
        if (!active(p)) return;
        // Clearing the page is what marks Kannon as dismissed. The cooldown counts from dismissal,
        // 400 ticks.
        p.setData(ModAttachments.HATSU, d.withPage("").withCooldown(PAGE, p.level().getGameTime() + COOLDOWN_TICKS));
        // still(false) also drops any 99 Hand or Zero Hand channel.
        still(p, false);
        lights(p, 0, false);
        for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.discard();
        p.level().playSound(null, p.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 0.7F);
        if (reasonKey != null) p.sendOverlayMessage(Component.translatable(reasonKey).withStyle(ChatFormatting.GRAY));
    }

    private static List<com.belrezo.hxhmod.entity.KannonEntity> mine(ServerPlayer p) {
        // Searches the user's box grown 48 blocks each way. Statues farther off are neither found
        // nor discarded.
        return p.level().getEntitiesOfClass(com.belrezo.hxhmod.entity.KannonEntity.class,
                p.getBoundingBox().inflate(48), k -> p.getUUID().equals(k.ownerUuid()));
    }

    private static void spawn(ServerPlayer p, int r) {
        // Existing statues are discarded first, so at most one nearby statue belongs to the user
        // after a spawn.
        for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.discard();
        var k = com.belrezo.hxhmod.registry.ModEntities.KANNON.get().create(p.level(), EntitySpawnReason.TRIGGERED);
        // If creation fails the page stays set, and onTick tries spawn again within 10 ticks.
        if (k == null) return;
        k.setup(p, r);
        k.snapTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0);
        p.level().addFreshEntity(k);
    }

    // Light blocks placed above the user while Kannon is out, cleared on dismiss.
    private static final Map<UUID, java.util.List<BlockPos>> LIGHTS = new java.util.HashMap<>();
    private static void lights(ServerPlayer p, int r, boolean on) {
        var level = p.level();
        // Old lights are always removed first, so a call with on = true moves them to the current
        // position.
        java.util.List<BlockPos> old = LIGHTS.remove(p.getUUID());
        // Only positions that still hold a light block are cleared, so anything placed there since
        // is left alone.
        if (old != null) for (BlockPos b : old)
            if (level.getBlockState(b).is(net.minecraft.world.level.block.Blocks.LIGHT))
                level.setBlock(b, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        if (!on) return;
        java.util.List<BlockPos> placed = new java.util.ArrayList<>();
        BlockPos base = p.blockPosition();
        // Light levels 11, 13 and 15 by rank. Rank 3 also places three lights, at 1, 4 and 7
        // blocks above the feet.
        int lightLevel = r == 1 ? 11 : r == 2 ? 13 : 15;
        int[] heights = r == 1 ? new int[] {1} : r == 2 ? new int[] {1, 3} : new int[] {1, 4, 7};
        for (int h : heights) {
            BlockPos b = base.above(h);
            // Only air is replaced and only placed positions are recorded, so cleanup never
            // removes a block it did not place.
            if (level.getBlockState(b).isAir()) {
                level.setBlock(b, net.minecraft.world.level.block.Blocks.LIGHT.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.LightBlock.LEVEL, lightLevel), 3);
                placed.add(b);
            }
        }
        LIGHTS.put(p.getUUID(), placed);
    }

    /** While summoned the user cannot move or jump and resists knockback; dismissing also cancels any channel. */
    private static void still(ServerPlayer p, boolean on) {
        mod(p, Attributes.MOVEMENT_SPEED, MOD_STILL_SPEED, on);
        mod(p, Attributes.JUMP_STRENGTH, MOD_STILL_JUMP, on);
        net.minecraft.world.entity.ai.attributes.AttributeInstance kb =
                p.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) {
            // Adding 1.0 brings knockback resistance to its maximum, so knockback is fully
            // ignored.
            if (on) kb.addOrUpdateTransientModifier(new AttributeModifier(MOD_KB, 1.0, AttributeModifier.Operation.ADD_VALUE));
            else kb.removeModifier(MOD_KB);
        }
        // Channels are tied to stillness. Dismissing clears both channel maps.
        if (!on) { BARRAGE.remove(p.getUUID()); ZERO.remove(p.getUUID()); }
    }

    /** Adds or removes a -100% total multiplier on the attribute. */
    private static void mod(ServerPlayer p, Holder<Attribute> a, Identifier id, boolean on) {
        AttributeInstance inst = p.getAttribute(a);
        if (inst == null) return;
        // -1.0 with ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + (-1) = 0, so speed and
        // jump are zero whatever other modifiers give.
        if (on) inst.addOrUpdateTransientModifier(new AttributeModifier(id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else inst.removeModifier(id);
    }

    private static final Identifier MOD_STILL_SPEED = Identifier.fromNamespaceAndPath("hxhmod", "kannon_still_speed");
    private static final Identifier MOD_STILL_JUMP = Identifier.fromNamespaceAndPath("hxhmod", "kannon_still_jump");

    public static final int TECH_PALM = 0;
    public static final int TECH_FIRST = 1;
    public static final int TECH_THIRD = 2;
    public static final int TECH_99 = 3;
    public static final float PALM_SHARE = 1.0F;
    public static final float FIRST_SHARE = 2.5F;
    public static final float THIRD_SHARE = 1.5F;
    public static final float BARRAGE_SHARE = 0.35F;
    public static final float SHINGEN_SHOCK_SHARE = 0.95F;
    public static final float SHINGEN_PUNCH_SHARE = 1.85F;
    public static final int FIRST_CD = 240;
    public static final int THIRD_CD = 300;
    public static final int BARRAGE_CD = 600; // 30 s
    public static final int ZERO_CD = 6000;
    public static final float BARRAGE_COST = 40.0F;
    public static final float ZERO_MIN_AURA = 50.0F;
    public static final float SHINGEN_COST = 15.0F;

    /** Kannon's eye height at rank 2+, the user's own eyes otherwise. */
    public static Vec3 eye(Player p, int r) {
        // From rank 2 aiming starts at Kannon's eye height above the user's feet.
        return r >= 2 ? p.position().add(0, KannonEntity.eyeHeight(r), 0) : p.getEyePosition();
    }

    public static boolean has(Player p, CharacterSkill s) { return NenManager.charRank(p, s) >= 1; }

    // ===== Nen techniques ======================================================================
    // Only ranked techniques (at least one point) can be used.
    public static final int TECH_ZERO = 4;
    /** UUID → [endTick, palms left, technique rank]. */
    private static final Map<UUID, long[]> BARRAGE = new HashMap<>();


    public static void tech(ServerPlayer p, int tech, int targetId) {
        if (!CHARACTER.equals(HunterManager.get(p).character())) return;
        // No other technique while the 99 Hand or Zero Hand is channeling.
        if (busy(p)) return;
        // Shingen Step works even without Kannon summoned.
        if (tech == TECH_SHINGEN) { shingenStep(p); return; }
        if (!active(p)) return; // the other techniques need Kannon out
        switch (tech) {
            case TECH_FIRST -> firstHand(p, targetId);
            case TECH_THIRD -> thirdHand(p, targetId);
            case TECH_99 -> startBarrage(p);
            case TECH_ZERO -> zeroHand(p, targetId);
            // TECH_PALM and any unknown id fall through to the basic strike.
            default -> strike(p, targetId);
        }
    }

    /** Basic palm strike: hits the target in reach, with splash at higher ranks. */
    public static void strike(ServerPlayer p, int targetId) {
        if (!active(p)) return;
        long now = p.level().getGameTime();
        int r = rank(p);
        if (now < NEXT_STRIKE.getOrDefault(p.getUUID(), 0L)) return;
        // The next strike time is set before the target is checked, so a swing at nothing still
        // uses up the interval.
        NEXT_STRIKE.put(p.getUUID(), now + interval(p, r));
        // The counter is bumped before the modulo, so the first strike uses arm 1; rank 1 then
        // cycles 1, 2, 3, 0.
        int arm = ARM_CURSOR.merge(p.getUUID(), 1, Integer::sum) % strikeArms(r);
        for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.strike(arm);
        ServerLevel level = p.level();
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6F, 0.5F + 0.1F * r);
        net.minecraft.world.entity.Entity e = targetId >= 0 ? level.getEntity(targetId) : null;
        if (!(e instanceof LivingEntity target) || !target.isAlive() || target == p
                || target instanceof Player op && op.isAlliedTo(p)) {
            return; // no valid target: the swing is only animated
        }
        Vec3 from = eye(p, r);
        // Allows 1.5 blocks past reach, measured to the nearest point of the target's box. At rank
        // 3 the squared limit is 14.5² = 210.25.
        if (target.getBoundingBox().distanceToSqr(from) > (reach(r) + 1.5) * (reach(r) + 1.5)) return; // out of range
        float dmg = HunterManager.hatsuAttackPower(p) * PALM_SHARE;
        hit(p, target, dmg, r, from);
        // Splash around the target at higher ranks.
        float a = area(r);
        // The box is centred on the target's feet, so splash reaches a little past the radius at
        // the corners. The struck target is excluded so it is not hit twice.
        if (a > 0) for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(target.position(), target.position()).inflate(a),
                o -> o != target && o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
            hit(p, o, dmg * 0.6F, r, from);
        }
        // Palm impact effect at the target.
        fx(level, SkillFxEntity.N_PALM, target.position().add(0, target.getBbHeight() * 0.6, 0),
                0, r, new Vec3(level.getRandom().nextFloat() * 10, 0, 0), 0.9F + 0.35F * r + a * 0.3F, null, p);
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    /** A living, in-range, non-self, non-allied target — or null (callers aim elsewhere). */
    private static @Nullable LivingEntity targetFor(ServerPlayer p, int targetId, float extraReach) {
        net.minecraft.world.entity.Entity e = targetId >= 0 ? p.level().getEntity(targetId) : null;
        if (!(e instanceof LivingEntity t) || !t.isAlive() || t == p || t instanceof Player op && op.isAlliedTo(p)) return null;
        int r = rank(p);
        // Same 1.5-block slack as the basic strike, added on top of the extra reach.
        float max = reach(r) + extraReach + 1.5F;
        return t.getBoundingBox().distanceToSqr(eye(p, r)) <= max * max ? t : null;
    }

    /** Where the crosshair ray hits a block (or its end point), dropped onto the ground below
     *  if there is any within 6 blocks. */
    private static Vec3 aimPoint(ServerPlayer p, int r, float extraReach) {
        Vec3 from = eye(p, r);
        Vec3 end = from.add(p.getViewVector(1.0F).scale(reach(r) + extraReach));
        net.minecraft.world.phys.BlockHitResult hit = p.level().clip(new net.minecraft.world.level.ClipContext(
                from, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        Vec3 at = hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS ? hit.getLocation() : end;
        // Walk down to the ground beneath the point.
        BlockPos bp = BlockPos.containing(at);
        // Walks at most 6 blocks down through air. If no solid block turns up, the raw point is
        // returned.
        for (int i = 0; i < 6 && p.level().getBlockState(bp).isAir(); i++) bp = bp.below();
        // y is the top face of the solid block found.
        if (!p.level().getBlockState(bp).isAir()) return new Vec3(at.x, bp.getY() + 1.0, at.z);
        return at;
    }

    // Technique must be ranked and off cooldown.
    private static boolean ready(ServerPlayer p, CharacterSkill s, String cdId) {
        if (!has(p, s)) return false;
        long now = p.level().getGameTime();
        long end = data(p).cooldownEnd(cdId);
        if (now < end) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                    s.displayName(), (end - now + 19) / 20).withStyle(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    private static void cooldown(ServerPlayer p, String id, int ticks) {
        p.setData(ModAttachments.HATSU, data(p).withCooldown(id, p.level().getGameTime() + ticks));
    }

    /** Plays a strike animation of the given kind on the user's Kannon. */
    private static void anim(ServerPlayer p, int kind, int arm) {
        for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.strike(kind, arm);
    }

    /** Bosses resist the stuns. */
    public static boolean isBoss(LivingEntity e) {
        return e instanceof com.belrezo.hxhmod.entity.Foxbear
                || e instanceof com.belrezo.hxhmod.entity.LakeMaster
                || e.getType().builtInRegistryHolder().is(net.neoforged.neoforge.common.Tags.EntityTypes.BOSSES);
    }

    /**
     * <b>Shingen Step</b>: with Kannon out, the user repositions toward the look direction and
     * sends out a damaging shockwave at the destination; without Kannon, a forward dash ends in a
     * punch that hits a cone ahead and stuns non-bosses. At rank 2+ it also grants a short
     * absorption shield.
     */
    public static void shingenStep(ServerPlayer p) {
        CharacterSkill s = CharacterSkill.SHINGEN_STEP;
        // Needs no Kannon. The cooldown is keyed on the Step's own id.
        if (!ready(p, s, s.id)) return;
        if (NenManager.meditating(p)) NenManager.stopMeditate(p, null);
        if (!com.belrezo.hxhmod.energy.AuraManager.consume(p, SHINGEN_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        int sr = NenManager.charRank(p, s);
        // 100 or 160 ticks, set only after the aura was paid.
        int cd = (sr >= 2 ? 5 : 8) * 20;   // 5 s at rank 2+, otherwise 8 s
        cooldown(p, s.id, cd);
        HunterData hd = HunterManager.get(p);
        ServerLevel level = p.level();
        Vec3 startPos = p.position();
        Vec3 look = p.getViewVector(1.0F);
        Vec3 horiz = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves no horizontal part, so the yaw direction is used
        // instead of normalizing a near-zero vector.
        if (horiz.lengthSqr() < 1.0e-4) horiz = Vec3.directionFromRotation(0.0F, p.getYRot());
        else horiz = horiz.normalize();
        // Rank 2+: absorption shield scaled by CONSTITUTION and SPIRIT.
        if (sr >= 2) {
            // Example: CONSTITUTION 50 and SPIRIT 40 give 4 + 4 + 2 = 10. Taking the max keeps a
            // larger absorption already present.
            float shield = 4.0F + (float) (hd.effective(com.belrezo.hxhmod.hunter.HunterStat.CONSTITUTION) * 0.08
                    + hd.effective(com.belrezo.hxhmod.hunter.HunterStat.SPIRIT) * 0.05);
            p.setAbsorptionAmount(Math.max(p.getAbsorptionAmount(), shield));
            PRAYER_SHIELD_UNTIL.put(p.getUUID(), level.getGameTime() + 100L); // 5 s
        }
        if (active(p)) {
            // Kannon out: reposition, then a shockwave around the destination.
            int r = rank(p);
            // DEXTERITY extends the step distance.
            float maxDist = 6.0F + 2.0F * sr + (float) Math.min(4.0, hd.effective(com.belrezo.hxhmod.hunter.HunterStat.DEXTERITY) * 0.04);
            // Near-flat looks follow the ground (only half the upward pitch is kept);
            // steep looks go straight along the view.
            net.minecraft.world.phys.Vec3 eyeStart = p.getEyePosition();
            net.minecraft.world.phys.Vec3 dir = (look.y > -0.35 && look.y < 0.5)
                    ? new net.minecraft.world.phys.Vec3(horiz.x, Math.max(0.0, look.y * 0.5), horiz.z).normalize()
                    : look;
            net.minecraft.world.phys.Vec3 rayEnd = eyeStart.add(dir.scale(maxDist));
            net.minecraft.world.phys.BlockHitResult clip = level.clip(new net.minecraft.world.level.ClipContext(
                    eyeStart, rayEnd, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, p));
            // On a hit the destination is pulled back 0.8 blocks along dir so the user does not
            // land in the struck block, and, unless the ray met a floor, lowered by the eye height
            // it started from. On a miss it is measured from the feet.
            Vec3 dest = clip.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                    ? clip.getLocation().subtract(dir.scale(0.8)).subtract(0, clip.getDirection() == net.minecraft.core.Direction.UP ? 0 : p.getEyeHeight(), 0)
                    : startPos.add(dir.scale(maxDist));
            // Step up onto a solid block at the destination when there is room above it.
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.containing(dest);
            if (!level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir())
                dest = new Vec3(dest.x, bp.getY() + 1.0, dest.z);
            fx(level, SkillFxEntity.N_SHOCK, dest, p.getYRot(), r, startPos.subtract(dest), 1.0F + 0.25F * sr, null, p);
            level.sendParticles(ParticleTypes.SONIC_BOOM, startPos.x, startPos.y + 1.0, startPos.z, 1, 0, 0, 0, 0.0);
            // Resetting fall distance keeps the teleport from adding fall damage.
            p.teleportTo(dest.x, dest.y, dest.z); p.resetFallDistance();
            for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) {
                k.snapTo(dest.x, dest.y, dest.z, p.getYRot(), p.getXRot());
                k.strike(KannonEntity.FIRST, 0);
            }
            lights(p, r, true);
            // The shockwave around the destination.
            float shockRadius = 3.0F + 0.8F * sr;
            // From Step rank 2 the shock share rises from 0.95 to 1.2.
            float dmg = HunterManager.hatsuAttackPower(p) * (SHINGEN_SHOCK_SHARE + (sr >= 2 ? 0.25F : 0.0F));
            for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, new AABB(dest, dest).inflate(shockRadius),
                    o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
                hit(p, o, dmg, r, dest);
            }
            ring(level, dest.add(0, 0.6, 0), shockRadius, 12);
            level.playSound(null, BlockPos.containing(dest), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7F, 1.5F);
            level.playSound(null, BlockPos.containing(dest), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0F, 1.2F);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.shingen_reposition").withColor(0xFFC107));
        } else {
            // Without Kannon: a horizontal forward dash, clipped at walls; DEXTERITY lengthens it.
            float dash = 4.0F + 1.2F * sr
                    + (float) Math.min(2.5, hd.effective(com.belrezo.hxhmod.hunter.HunterStat.DEXTERITY) * 0.025);
            net.minecraft.world.phys.Vec3 eyeStart = p.getEyePosition();
            net.minecraft.world.phys.Vec3 rayEnd = eyeStart.add(horiz.scale(dash));
            net.minecraft.world.phys.BlockHitResult clip = level.clip(new net.minecraft.world.level.ClipContext(
                    eyeStart, rayEnd, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, p));
            // Pulled back 0.7 blocks on a hit, so the dash stops short of the wall, and lowered
            // from the eye ray to the feet.
            Vec3 dest = clip.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                    ? clip.getLocation().subtract(horiz.scale(0.7)).subtract(0, p.getEyeHeight(), 0)
                    : startPos.add(horiz.scale(dash));
            p.teleportTo(dest.x, dest.y, dest.z);
            p.resetFallDistance();
            // The punch hits a forward cone and stuns non-bosses.
            float punchReach = 5.5F + 1.5F * sr;
            Vec3 punchOrigin = dest.add(0, p.getEyeHeight() * 0.75, 0);
            // Sonic booms and impact effects along the punch line.
            for (int i = 1; i <= 3; i++) {
                Vec3 boom = punchOrigin.add(look.scale(i * (punchReach / 3)));
                level.sendParticles(ParticleTypes.SONIC_BOOM, boom.x, boom.y, boom.z, 1, 0, 0, 0, 0.0);
                fx(level, SkillFxEntity.N_PALM, boom, 0, 1, new Vec3(i * 3.3, 0, 0), 1.1F + 0.3F * i, null, p);
            }
            float dmg = HunterManager.hatsuAttackPower(p) * SHINGEN_PUNCH_SHARE;
            // The box is around the user after the teleport, grown by reach + 1.5, and inCone
            // trims it. The cone follows the full look vector, pitch included.
            for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(punchReach + 1.5),
                    o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p))
                            && inCone(punchOrigin, look, o, punchReach))) {
                // The Step rank, not the Kannon rank, sets knockback and lift here.
                hit(p, o, dmg, sr, punchOrigin);
                if (!isBoss(o)) stun(o, 15, false);
            }
            ring(level, dest.add(0, 0.5, 0), 2.8F, 20);
            level.playSound(null, BlockPos.containing(dest), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.85F, 1.35F);
            level.playSound(null, BlockPos.containing(dest), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.7F);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.shingen_punch").withColor(0xFFC107));
        }
    }

    /** <b>First Hand</b>: a ground smash at the target or aimed point that damages and stuns everything around it. */
    private static void firstHand(ServerPlayer p, int targetId) {
        CharacterSkill s = CharacterSkill.FIRST_HAND;
        if (!ready(p, s, s.id)) return;
        int r = rank(p), fr = com.belrezo.hxhmod.nen.NenManager.charRank(p, s);
        LivingEntity t = targetFor(p, targetId, 2.0F + fr * 0.5F);
        Vec3 impact = t != null ? t.position() : aimPoint(p, r, 1.5F + fr * 0.5F);
        // 240, 200 or 160 ticks for technique ranks 1 to 3. It is charged even without a target,
        // since the smash then lands on the aimed point.
        int cd = (14 - 2 * fr) * 20;
        cooldown(p, s.id, cd);
        anim(p, KannonEntity.FIRST, 0);
        float dmg = HunterManager.hatsuAttackPower(p) * FIRST_SHARE;
        Vec3 from = eye(p, r);
        ServerLevel level = p.level();
        // Impact radius grows with Kannon's rank and the technique's rank.
        float a = 1.5F + 0.4F * r + 0.5F * fr;
        int stunTicks = 15 + 5 * fr;
        fx(level, SkillFxEntity.N_FIRST, impact, p.getYRot(), r, p.position().subtract(impact), 0.7F + 0.25F * a, null, p);
        // Crack line from the user to the impact.
        fissure(level, p.position(), impact, a);
        for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, new AABB(impact, impact).inflate(a),
                o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
            // Full damage goes to the chosen target, or, with none, to anything within 2 blocks of
            // the impact (4.0 is 2 squared). The rest take 70%.
            boolean primary = (t != null && o == t) || (t == null && o.position().distanceToSqr(impact) <= 4.0);
            hit(p, o, primary ? dmg : dmg * 0.7F, r, from);
            if (!isBoss(o)) stun(o, stunTicks, false); // bosses resist the stagger
            if (fr >= 3) { o.push(0, 0.42, 0); o.hurtMarked = true; } // rank 3: launches targets
        }
        level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 0.5, impact.z, 1, 0.3, 0.2, 0.3, 0.0);
        ring(level, impact.add(0, 0.6, 0), a, 14 + 3 * fr); // the shockwave ring
        level.playSound(null, BlockPos.containing(impact), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8F, 0.5F);
        level.playSound(null, BlockPos.containing(impact), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    /** Crit particles along the line from start to end. */
    private static void fissure(ServerLevel level, Vec3 start, Vec3 end, float width) {
        // 4 to 10 points, about 0.9 per block: 8 blocks give 7.
        int steps = Math.max(4, Math.min(10, (int) (start.distanceTo(end) * 0.9)));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = start.lerp(end, (double) i / steps);
            level.sendParticles(ParticleTypes.CRIT, p.x, p.y + 0.25, p.z, 2, 0.2, 0.1, 0.2, 0.1);
        }
    }

    /**
     * <b>Third Hand</b>: seizes the target (or the foe nearest the aimed point) and pins it in
     * place; at rank 2+ foes around it are pulled in and pinned too.
     */
    private static void thirdHand(ServerPlayer p, int targetId) {
        CharacterSkill s = CharacterSkill.THIRD_HAND;
        if (!ready(p, s, s.id)) return;
        int r = rank(p), tr = com.belrezo.hxhmod.nen.NenManager.charRank(p, s);
        ServerLevel level = p.level();
        LivingEntity t = targetFor(p, targetId, 2.5F + tr * 0.5F);
        if (t == null) {
            // No target: take the foe nearest the aimed point.
            Vec3 aimed = aimPoint(p, r, 2.0F);
            // The fallback search grows with technique rank: 2.5 + tr blocks around the aimed
            // point.
            t = level.getEntitiesOfClass(LivingEntity.class, new AABB(aimed, aimed).inflate(2.5 + tr),
                    o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p))).stream()
                    .min(java.util.Comparator.comparingDouble(o -> o.position().distanceToSqr(aimed))).orElse(null);
        }
        if (t == null) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.teleport.no_target").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The cooldown is charged only once a target has been found.
        int cd = (tr >= 2 ? 12 : 15) * 20;
        cooldown(p, s.id, cd);
        anim(p, KannonEntity.THIRD, 0);
        Vec3 from = eye(p, r);
        Vec3 center = t.position();
        float dmg = HunterManager.hatsuAttackPower(p) * THIRD_SHARE;
        HunterData hd = HunterManager.get(p);
        // Capped at 20 extra ticks. Example: STRENGTH 60 and INTELLIGENCE 40 give 12.
        int statBonusTicks = (int) Math.min(20.0, (hd.effective(com.belrezo.hxhmod.hunter.HunterStat.STRENGTH)
                + hd.effective(com.belrezo.hxhmod.hunter.HunterStat.INTELLIGENCE)) * 0.12);
        // Example: a non-boss at technique rank 2 with 12 bonus ticks is pinned 40 + 30 + 12 = 82
        // ticks; a boss, 20 + 10 + 12 = 42.
        int pinTicks = (isBoss(t) ? (20 + 5 * tr) : (40 + 15 * tr)) + statBonusTicks;
        // Rank 0 here gives a flat push of knock(0) × 0.5 = 0.175 with no lift.
        hit(p, t, dmg, 0, from);
        // Pin the target in place.
        stun(t, pinTicks, true);
        fx(level, SkillFxEntity.N_THIRD, center, p.getYRot(), r, null, Math.max(1.0F, t.getBbHeight() * 0.7F) + 0.2F * tr, null, p);
        // Rank 2+: pull in and pin foes around the target at 0.7x damage.
        if (tr >= 2) {
            // A copy is needed because t is reassigned above, and the lambda below can only
            // capture an effectively final variable.
            LivingEntity primary = t;
            float a = 3.8F;
            for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(a),
                    o -> o != primary && o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
                Vec3 pull = center.subtract(o.position()).scale(0.45);
                o.setDeltaMovement(pull.x, 0.15, pull.z); // the pull
                o.hurtMarked = true;
                hit(p, o, dmg * 0.7F, 0, from);
                // Surrounding foes are pinned 10 ticks less than the main target; bosses get only
                // 20.
                stun(o, isBoss(o) ? 20 : pinTicks - 10, true);
            }
            ring(level, center.add(0, 0.8, 0), a, 24);
        }
        level.sendParticles(ParticleTypes.CLOUD, t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(), 10, 0.5, 0.5, 0.5, 0.08);
        level.playSound(null, t.blockPosition(), SoundEvents.IRON_DOOR_CLOSE, SoundSource.PLAYERS, 1.0F, 0.5F);
        level.playSound(null, t.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.6F, 0.6F);
    }

    /** True while the 99 Hand or Zero Hand is channeling. */
    public static boolean busy(Player p) { return BARRAGE.containsKey(p.getUUID()) || ZERO.containsKey(p.getUUID()); }

    /** <b>99 Hand</b>: a 3 s barrage of palms spread over the foes in a cone ahead. */
    private static void startBarrage(ServerPlayer p) {
        CharacterSkill s = CharacterSkill.NINETY_NINE_HAND;
        if (!ready(p, s, s.id)) return;
        if (!com.belrezo.hxhmod.energy.AuraManager.consume(p, BARRAGE_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        int nr = com.belrezo.hxhmod.nen.NenManager.charRank(p, s);
        // 480 or 600 ticks.
        int cd = (nr >= 2 ? 24 : 30) * 20;
        cooldown(p, s.id, cd);
        // 99 palms over 60 ticks, 25 more at rank 2+, plus a DEXTERITY bonus.
        int dexBonusPalms = (int) Math.round(HunterManager.get(p).effective(
                com.belrezo.hxhmod.hunter.HunterStat.DEXTERITY) * 0.5);
        // Example: technique rank 2 and DEXTERITY 40 give 99 + 25 + 20 = 144 palms over 60 ticks.
        long totalPalms = 99 + (nr >= 2 ? 25 : 0) + dexBonusPalms;
        // The technique rank is stored so each tick knows whether to apply Slowness and crushing.
        BARRAGE.put(p.getUUID(), new long[] { p.level().getGameTime() + 60L, totalPalms, nr });
        anim(p, KannonEntity.NINETY_NINE, 0);
        int r = rank(p);
        fx(p.level(), SkillFxEntity.N_BARRAGE, eye(p, r), p.getYRot(), r, p.getViewVector(1.0F).scale(reach(r) + 1.0F), 0.8F + 0.3F * r, null, p);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.barrage").withColor(0xFFC107));
    }

    private static void tickBarrage(ServerPlayer p) {
        long[] b = BARRAGE.get(p.getUUID());
        if (b == null) return;
        long now = p.level().getGameTime();
        int r = rank(p);
        int nr = b.length > 2 ? (int) b[2] : 1;
        // Clamped to at least 1 so the division below never sees zero or a negative count once the
        // end tick is reached.
        long left = Math.max(1L, b[0] - now);
        // The remaining palms are spread over the remaining ticks and rounded up, so the count
        // always finishes by the end tick. Example: 124 palms with 60 ticks left gives ceil(124 /
        // 60) = 3 this tick. On the last tick left is clamped to 1, so everything still owed fires
        // at once.
        int n = (int) Math.ceil(b[1] / (double) left);
        // Foes in a cone ahead.
        Vec3 from = eye(p, r);
        Vec3 look = p.getViewVector(1.0F);
        float reach = reach(r) + 2.0F;
        List<LivingEntity> cone = p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(reach + com.belrezo.hxhmod.entity.KannonEntity.eyeHeight(r)),
                o -> o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p))
                        && inCone(from, look, o, reach));
        float dmg = HunterManager.hatsuAttackPower(p) * BARRAGE_SHARE;
        ServerLevel level = p.level();
        net.minecraft.util.RandomSource rng = level.getRandom();
        // Dust and crits on the ground at the aimed point.
        Vec3 groundCenter = aimPoint(p, r, 0.0F);
        for (int c = 0; c < 2; c++) {
            double ox = (rng.nextDouble() - 0.5) * (2.5 + r);
            double oz = (rng.nextDouble() - 0.5) * (2.5 + r);
            level.sendParticles(new DustParticleOptions(0xFFD54F, 1.5F), groundCenter.x + ox,
                    groundCenter.y + 0.15, groundCenter.z + oz, 2, 0.2, 0.1, 0.2, 0.0);
            level.sendParticles(ParticleTypes.CRIT, groundCenter.x + ox, groundCenter.y + 0.2, groundCenter.z + oz, 1, 0.1, 0.1, 0.1, 0.15);
        }
        // Spread the remaining palms evenly over the remaining ticks.
        for (int i = 0; i < n && b[1] > 0; i++, b[1]--) {
            if (!cone.isEmpty()) {
                LivingEntity t = cone.get(rng.nextInt(cone.size()));
                // Clearing hit immunity lets several palms land on the same target within one
                // tick; otherwise only the first would deal damage. Targets are drawn at random,
                // so one foe can take many palms.
                t.invulnerableTime = 0; // every palm lands despite hit immunity
                t.hurtServer(level, p.damageSources().playerAttack(p), dmg);
                // Each palm slows the target sideways and pushes it down.
                t.setDeltaMovement(t.getDeltaMovement().x * 0.3, Math.min(0, t.getDeltaMovement().y - 0.15),
                        t.getDeltaMovement().z * 0.3);
                t.hurtMarked = true;
                // Rank 2+: Slowness and +20% damage taken for 5 s.
                if (nr >= 2) {
                    t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.SLOWNESS, 100, 3, false, true));
                    // Every palm refreshes this, so the 20% bonus lasts 100 ticks past the last
                    // palm that landed.
                    CRUSHED.put(t, now + 100L);
                }
                level.sendParticles(new DustParticleOptions(0xFFD54F, 1.3F), t.getX(), t.getY() + t.getBbHeight() * 0.6, t.getZ(), 1, 0.4, 0.4, 0.4, 0.0);
            }
        }
        if (now % 2 == 0) level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 0.8F + rng.nextFloat() * 0.6F);
        if (now % 6 == 0) level.playSound(null, BlockPos.containing(groundCenter), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.35F, 1.6F);
        // The channel ends at the end tick or when no palms are left, whichever comes first.
        if (now >= b[0] || b[1] <= 0) BARRAGE.remove(p.getUUID());
    }

    /** Within reach and inside a 60° half-angle cone ahead; very close targets always count. */
    private static boolean inCone(Vec3 from, Vec3 look, LivingEntity o, float reach) {
        Vec3 to = o.getBoundingBox().getCenter().subtract(from);
        double d = to.length();
        // dot > 0.5 is the cosine of 60°, which holds because the view vector has unit length.
        // Reach is stretched by the target's width, and anything closer than 1.5 blocks counts in
        // any direction.
        return d <= reach + o.getBbWidth() && (d < 1.5 || to.normalize().dot(look) > 0.5);
    }

    // --- Zero Hand -----------------------------------------------------------------------------
    // UUID → [endTick, targetId, drainPerTick, charged, lastX, lastY, lastZ]; the last known
    // centre of the target is kept if it is gone.
    private static final Map<UUID, double[]> ZERO = new HashMap<>();

    public static final int ZERO_TICKS = 70;
    public static final float ZERO_SHARE = 0.6F;

    public static final float ZERO_SPLASH = 0.3F;

    public static final float ZERO_RADIUS = 5.0F;
    public static final int TECH_SHINGEN = 5;

    /** <b>Zero Hand</b>: a rank-3 beam channeled on the target that pours the user's aura into damage. */
    private static void zeroHand(ServerPlayer p, int targetId) {
        CharacterSkill s = CharacterSkill.ZERO_HAND;
        // The Kannon rank must be 3, on top of Zero Hand being ranked and off cooldown through
        // ready.
        if (rank(p) < 3 || !ready(p, s, s.id)) return;
        // Needs at least 50 aura; the current aura is drained over the channel.
        float aura = com.belrezo.hxhmod.energy.AuraManager.get(p).current();
        if (aura < ZERO_MIN_AURA) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.zero_aura", 50).withStyle(ChatFormatting.RED));
            return;
        }
        LivingEntity t = targetFor(p, targetId, 4.0F);
        if (t == null) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.teleport.no_target").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The long cooldown is charged only after the aura and target checks pass, so a refused
        // cast costs nothing.
        cooldown(p, s.id, ZERO_CD);
        Vec3 center = t.getBoundingBox().getCenter();
        // drainPerTick spreads the aura held at the start evenly over the channel: 140 aura over
        // 70 ticks drains 2 per tick. The last three slots keep the target's centre, so the beam
        // and splash still have a point if the target dies or unloads.
        ZERO.put(p.getUUID(), new double[] { p.level().getGameTime() + ZERO_TICKS, t.getId(),
                aura / ZERO_TICKS, 0.0, center.x, center.y, center.z });
        anim(p, KannonEntity.ZERO, 0);
        for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.setBeam(t.getId(), center);
        // 75 ticks outlasts the 70-tick channel by 5, so the target stays pinned until the
        // detonation.
        stun(t, 75, true); // pinned for 75 ticks
        ServerLevel level = p.level();
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0F, 0.5F);
        level.playSound(null, t.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 2.0F, 0.7F);
        fx(level, SkillFxEntity.N_ZERO_CHARGE, eye(p, 3), p.getYRot(), 3, null, 1.6F, null, p);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.zero_start").withColor(0xFFC107));
    }

    /** Channels the beam: follows the target, drains aura, hits every 10 ticks and detonates when
     *  time or aura runs out, which also dismisses Kannon. */
    private static void tickZero(ServerPlayer p) {
        double[] z = ZERO.get(p.getUUID());
        if (z == null) return;
        ServerLevel level = p.level();
        long now = level.getGameTime();
        // The entity id is stored as a double; int ids convert back exactly.
        net.minecraft.world.entity.Entity e = level.getEntity((int) z[1]);
        LivingEntity t = (e instanceof LivingEntity le && le.isAlive()) ? le : null;
        if (t != null) {
            Vec3 c = t.getBoundingBox().getCenter();
            z[4] = c.x; z[5] = c.y; z[6] = c.z;
            for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.setBeam(t.getId(), c);
        } else {
            // Target gone: keep the beam on its last position.
            Vec3 c = new Vec3(z[4], z[5], z[6]);
            for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.setBeam(-1, c);
        }
        Vec3 to = new Vec3(z[4], z[5], z[6]);
        // A rising ring of dust around the user.
        if (now % 4 == 0) {
            // Only ticks divisible by 4 get here, so the height steps through 0, 0.48, 0.96, 1.44
            // and 1.92.
            double yOff = (now % 20) / 20.0 * 2.4;
            for (int i = 0; i < 12; i++) {
                double a = Math.PI * 2 * i / 12.0;
                level.sendParticles(new DustParticleOptions(0xFFD54F, 1.5F),
                        p.getX() + Math.cos(a) * 1.2, p.getY() + yOff, p.getZ() + Math.sin(a) * 1.2, 1, 0, 0, 0, 0);
            }
        }
        // Drain aura into the charge.
        float chunk = (float) Math.min(z[2], com.belrezo.hxhmod.energy.AuraManager.get(p).current());
        com.belrezo.hxhmod.energy.AuraManager.drain(p, chunk);
        z[3] += chunk;
        Vec3 from = eye(p, 3);
        // Only 35% of the hatsu power bonus reaches the beam. Example: a multiplier of 1.6 gives 1
        // + 0.35 × 0.6 = 1.21.
        float powerMult = 1.0F + 0.35F * (com.belrezo.hxhmod.hunter.HunterManager.hatsuPowerMultiplier(
                com.belrezo.hxhmod.hunter.HunterManager.get(p)) - 1.0F);
        // Beam particles from the eye to the target.
        if (now % 4 == 0) {
            for (int i = 0; i <= 8; i++) {
                Vec3 q = from.lerp(to, i / 8.0);
                level.sendParticles(new DustParticleOptions(0xFFF59D, 2.0F), q.x, q.y, q.z, 1, 0.2, 0.2, 0.2, 0.0);
            }
        }
        if (now % 2 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, to.x, to.y, to.z, 3, 0.6, 0.6, 0.6, 0.15);
        }
        // Releases up to 10 ticks of charge. At 2 aura per tick and a 1.21 multiplier, 10 ticks
        // give 24.2: the target takes 14.52 and each nearby foe 7.26. With the target gone, nearby
        // foes take the 0.6 share instead.
        if (now % 10 == 0) {
            // Every 10 ticks the stored charge hits the target and the foes around it.
            float spent = (float) z[3] * powerMult;
            // Zeroed right after spending, so the final detonation only adds charge gathered after
            // the last release. On a tick that is both a release tick and the end tick it adds
            // nothing.
            z[3] = 0.0;
            if (t != null) {
                t.invulnerableTime = 0;
                t.hurtServer(level, p.damageSources().playerAttack(p), spent * ZERO_SHARE);
            }
            for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, new AABB(to, to).inflate(ZERO_RADIUS),
                    o -> o != t && o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
                o.invulnerableTime = 0;
                o.hurtServer(level, p.damageSources().playerAttack(p), spent * (t == null ? ZERO_SHARE : ZERO_SPLASH));
            }
            level.playSound(null, BlockPos.containing(to), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 2.0F, 1.6F);
        }
        // The channel also stops when aura runs dry. Either way end below dismisses Kannon and
        // starts the summon cooldown.
        if (now >= z[0] || com.belrezo.hxhmod.energy.AuraManager.get(p).current() <= 0.01F) {
            ZERO.remove(p.getUUID());
            for (com.belrezo.hxhmod.entity.KannonEntity k : mine(p)) k.clearBeam();
            // Final detonation with the remaining charge, shared as in the periodic release: the
            // 0.6 share goes to nearby foes once the target is gone.
            float finalSpent = (float) z[3] * powerMult;
            if (finalSpent > 0) {
                if (t != null) {
                    t.invulnerableTime = 0;
                    t.hurtServer(level, p.damageSources().playerAttack(p), finalSpent * ZERO_SHARE);
                }
                for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class, new AABB(to, to).inflate(ZERO_RADIUS),
                        o -> o != t && o != p && o.isAlive() && !(o instanceof Player op && op.isAlliedTo(p)))) {
                    o.invulnerableTime = 0;
                    o.hurtServer(level, p.damageSources().playerAttack(p), finalSpent * (t == null ? ZERO_SHARE : ZERO_SPLASH));
                }
            }
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y, to.z, 1, 0.5, 0.5, 0.5, 0.0);
            fx(level, SkillFxEntity.N_ZERO_BLAST, to, 0, 3, null, 1.5F, null, p);
            ring(level, to, ZERO_RADIUS, 24);
            level.playSound(null, BlockPos.containing(to), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.0F, 0.6F);
            level.playSound(null, BlockPos.containing(to), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.2F, 1.2F);
            end(p, null);
            p.sendSystemMessage(Component.translatable("message.hxhmod.kannon.zero").withColor(0xFFC107));
        }
    }

    /** Spawns a skill effect entity in Kannon's gold colour. */
    private static void fx(ServerLevel level, int kind, Vec3 pos, float yaw, int rank, @Nullable Vec3 delta, float scale,
            net.minecraft.world.entity.Entity owner, net.minecraft.world.entity.Entity caster) {
        com.belrezo.hxhmod.entity.SkillFxEntity.spawn(level, kind, pos, yaw, 0xFFC23A, rank, delta, scale, owner, caster);
    }

    /** Statue effect scale by rank. */
    private static float statueScale(int r) { return r <= 1 ? 1.0F : r == 2 ? 1.6F : 3.2F; }

    /** A ring of cloud particles thrown outward. */
    private static void ring(ServerLevel level, Vec3 at, float radius, int n) {
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            // With a count of 0, the offset acts as a direction and the last argument as speed, so
            // each cloud flies outward from 40% of the radius.
            level.sendParticles(ParticleTypes.CLOUD, at.x + Math.cos(a) * radius * 0.4, at.y - 0.5,
                    at.z + Math.sin(a) * radius * 0.4, 0, Math.cos(a), 0.05, Math.sin(a), 0.6);
        }
    }

    /** Stunned entities → [untilTick, AI disabled by the stun (1/0), pinned (1/0), x, y, z]. */
    private static final Map<net.minecraft.world.entity.LivingEntity, double[]> STUN = new java.util.WeakHashMap<>();
    /** Marks a mob whose AI a stun switched off; saved with the mob so the AI can be given back after a reload. */
    private static final String STUN_TAG = "hxhmod_kannon_stun";
    /** Crushed foes take +20% damage from all sources until the stored tick. */
    private static final Map<net.minecraft.world.entity.LivingEntity, Long> CRUSHED = new java.util.WeakHashMap<>();
    /** Tick at which each user's Shingen Step shield expires. */
    private static final Map<UUID, Long> PRAYER_SHIELD_UNTIL = new java.util.HashMap<>();

    /**
     * A new stun overwrites the entry. Its duration replaces the old one even if shorter, and the
     * pin anchor moves to the entity's current position.
     */
    private static void stun(LivingEntity t, int ticks, boolean pin) {
        long until = t.level().getGameTime() + ticks;
        double[] old = STUN.get(t);
        boolean setAi = false;
        // Only mobs whose AI was running are switched off and flagged, so a mob that had no AI
        // before the stun is not turned back on when it ends.
        if (t instanceof Mob m && !m.isNoAi()) { m.setNoAi(true); m.addTag(STUN_TAG); setAi = true; } // stop the mob's AI
        else if (old != null) setAi = old[1] > 0; // an earlier stun disabled the AI: still restore it later
        // Players have no AI flag; they get amplifier 6 Slowness for the same number of ticks.
        if (t instanceof Player pl) // players get heavy Slowness instead
            pl.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.SLOWNESS, ticks, 6, false, false));
        STUN.put(t, new double[] { until, setAi ? 1 : 0, pin ? 1 : 0, t.getX(), t.getY(), t.getZ() });
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.LivingEntity t) || t.level().isClientSide()) return;
        double[] st = STUN.get(t);
        if (st == null) return;
        // Ends at the stored tick or on death, and only then is the AI given back. With >= a stun
        // of n ticks lasts exactly n game ticks.
        if (t.level().getGameTime() >= st[0] || !t.isAlive()) {
            STUN.remove(t);
            if (st[1] > 0 && t instanceof Mob m) { m.setNoAi(false); m.removeTag(STUN_TAG); } // restore AI
            return;
        }
        if (st[2] > 0) {
            // Pinned: held at the anchor with no motion.
            t.setPos(st[3], st[4], st[5]);
            t.setDeltaMovement(Vec3.ZERO);
        } else {
            // Stunned: no horizontal motion and no rising; falling continues.
            t.setDeltaMovement(0.0, Math.min(0.0, t.getDeltaMovement().y), 0.0);
        }
        // Flags the motion for syncing so clients see the frozen movement.
        t.hurtMarked = true;
    }

    /** A mob saved mid-stun comes back without its stun entry, so its AI is given back on load. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof Mob m
                && m.entityTags().contains(STUN_TAG) && !STUN.containsKey(m)) {
            m.setNoAi(false);
            m.removeTag(STUN_TAG);
        }
    }

    /** While Kannon is out the user takes less damage; crushed targets take 20% more. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Example: rank 2 with CONSTITUTION 50 gives 0.30 + 0.075 = 0.375, so incoming damage
            // is multiplied by 0.625.
            if (active(p)) event.setAmount(event.getAmount() * (1.0F - guard(p, rank(p))));
        }
        if (event.getEntity() instanceof LivingEntity t && !t.level().isClientSide()) {
            Long until = CRUSHED.get(t);
            if (until != null) {
                // Applies to damage from any source, and a crushed player with Kannon out gets
                // both factors. Expired entries are dropped only when that entity is next hurt.
                if (t.level().getGameTime() <= until) event.setAmount(event.getAmount() * 1.2F);
                else CRUSHED.remove(t);
            }
        }
    }

    private static void hit(ServerPlayer p, LivingEntity t, float dmg, int r, Vec3 from) {
        // Clears hit immunity so technique hits can land back to back.
        t.invulnerableTime = 0;
        // Knockback is applied only when the damage actually went through.
        if (t.hurtServer(p.level(), p.damageSources().playerAttack(p), dmg)) {
            // The source point takes the target's own height, so the push is horizontal away from
            // from. Lift comes only from 0.12 × r, so r = 0 gives none.
            Vec3 push = t.position().subtract(from.x, t.getY(), from.z);
            // Skipped when the source is directly above or below the target, where there is no
            // direction to normalize.
            if (push.lengthSqr() > 1.0E-4) {
                Vec3 v = push.normalize().scale(knock(r) * 0.5);
                t.push(v.x, 0.12 * r, v.z);
                t.hurtMarked = true;
            }
        }
    }

    /** While Kannon is out the user cannot make normal melee attacks. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        if (active(event.getEntity())) event.setCanceled(true);
    }

    /** Every 10 ticks: expires shields, pays upkeep and keeps the statue and lights with the user;
     *  ends Kannon if the user can no longer hold it. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Runs every 10 ticks by the player's own tick count, so each call pays half of upkeep(r).
        // Rank 3 pays 2.5 aura per call, 5 per 20 ticks.
        if (p.tickCount % 10 != 0) return;
        // Remove the Shingen Step shield once it expires, unless an Absorption effect is active.
        Long shieldEnd = PRAYER_SHIELD_UNTIL.get(p.getUUID());
        if (shieldEnd != null && p.level().getGameTime() >= shieldEnd) {
            PRAYER_SHIELD_UNTIL.remove(p.getUUID());
            if (!p.hasEffect(net.minecraft.world.effect.MobEffects.ABSORPTION)) p.setAbsorptionAmount(0.0F);
        }
        if (!active(p)) return;
        // Kannon ends if the user loses the character or skill, dies, or is riding something.
        if (!canUse(p) || !p.isAlive() || p.isPassenger()) { end(p, null); return; }
        int r = rank(p);
        // No upkeep while Zero Hand is draining aura.
        if (!ZERO.containsKey(p.getUUID())) {
            if (!com.belrezo.hxhmod.energy.AuraManager.consume(p, upkeep(r) * 0.5F)) {
                end(p, "message.hxhmod.nen.aura_out"); return;
            }
        }
        // Transient modifiers are not saved with the player, so re-adding them here restores
        // stillness after a reload. addOrUpdate makes the repeat harmless.
        still(p, true); // reapply the stillness modifiers
        java.util.List<BlockPos> lit = LIGHTS.get(p.getUUID());
        // Lights are redone when the first stored light is no longer one block above the user. An
        // empty list counts as up to date, so nothing is retried when no light could be placed.
        if (lit == null || (!lit.isEmpty() && !lit.get(0).equals(p.blockPosition().above(1)))) lights(p, r, true);
        // Respawns the statue if none is found within 48 blocks.
        if (mine(p).isEmpty()) spawn(p, r);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onTickBarrage(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !busy(p)) return;
        // If Kannon ended any other way, the channels are dropped here instead of running on.
        if (!active(p)) { // channels end with Kannon
            BARRAGE.remove(p.getUUID());
            ZERO.remove(p.getUUID());
            return;
        }
        if (BARRAGE.containsKey(p.getUUID())) tickBarrage(p);
        if (ZERO.containsKey(p.getUUID())) tickZero(p);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Ending here clears the lights and statue and starts the cooldown before the player is
        // gone.
        if (event.getEntity() instanceof ServerPlayer p && active(p)) end(p, null);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onTravel(net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent event) {
        // Ending before the move clears the lights and statue in the level being left.
        if (event.getEntity() instanceof ServerPlayer p && active(p)) end(p, null);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onDimension(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && active(p)) end(p, null);
    }
}
