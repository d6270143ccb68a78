/*
 * Runs server-side logic for a book item that lets a player of one character open one of six
 * ability pages and, with the Double Face skill, keep a second page bookmarked while another is
 * open. Per-player page state (open page, marked page, per-page cooldowns, teleport marks) lives
 * in the HatsuData attachment and is replaced through its with... methods and set. Per-entity
 * combat state lives in the static maps below: bundled targets, Sun and Moon marks, Black Voice
 * puppets, stun and vulnerability timers, and cooldowns keyed by owner UUID. The public entry
 * points selectPage, bookmark, action, toggleMark and teleport handle player requests. The event
 * subscribers apply passive effects, expire state, charge aura upkeep on a 2, 4 and 10 tick
 * schedule, and tear everything down on death, logout and clone.
 */
package com.belrezo.hxhmod.hatsu;

import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.entity.OrderPuppetEntity;
import com.belrezo.hxhmod.entity.SkillFxEntity;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Kuroro's Hatsu: the Bandit's Secret book. Six pages (Indoor Fish, Teleport, Fun Fun Cloth,
 * Sun and Moon, Black Voice, Order Stamp) can be opened; with Double Face one page can be kept
 * bookmarked while another is open.
 */
public final class KuroroAbilities {
    /**
     * Character id compared with HunterData.character(); only players carrying this id get book
     * access and the per-tick upkeep in onTick.
     */
    public static final String CHARACTER = "chrollo";
    /**
     * Written as a cooldown end whenever a page closes or the bookmark is released: 1200 ticks,
     * one minute at 20 ticks per second.
     */
    public static final int PAGE_COOLDOWN_TICKS = 1200;

    private KuroroAbilities() {
    }

    /**
     * Reads the player's attachment; every change in this class builds a new value with a with...
     * method and writes it back through set, so a value read before a set is stale afterwards.
     */
    public static HatsuData get(Player p) {
        return p.getData(ModAttachments.HATSU);
    }

    static void set(Player p, HatsuData d) {
        p.setData(ModAttachments.HATSU, d);
    }

    /**
     * Book use needs both the character id and at least rank 1 in SKILL_HUNTER; each entry point
     * checks it, and onTick rechecks it every 10 ticks so losing either closes the page.
     */
    public static boolean canUseBook(Player p) {
        HunterData h = HunterManager.get(p);
        NenData d = NenManager.get(p);
        return CHARACTER.equals(h.character())
                && NenManager.charRank(h, d, CharacterSkill.SKILL_HUNTER) >= 1;
    }

    public static boolean isKuroro(Player p) {
        return CHARACTER.equals(HunterManager.get(p).character());
    }

    /**
     * Either the closed or the open form of the book counts as having it.
     */
    private static boolean isBook(ItemStack s) {
        return s.is(ModItems.BANDITS_SECRET.get()) || s.is(ModItems.BANDITS_SECRET_OPEN.get());
    }

    public static int rank(Player p, CharacterSkill s) {
        return NenManager.charRank(p, s);
    }

    public static boolean hasDoubleFace(Player p) {
        return rank(p, CharacterSkill.DOUBLE_FACE) >= 1;
    }

    /**
     * Rank 0 still yields one fish; from rank 1 the count equals the rank, so rank 3 gives three.
     */
    public static int fishCount(int rank) {
        return Math.max(1, rank);
    }

    /**
     * Reach handed to each fish through setPower; rank 2 gives 7 blocks.
     */
    public static float fishRadius(int rank) {
        return 5.0F + rank;
    }

    /**
     * Aura figure for Indoor Fish: opening needs twice this in the pool, and onTick spends half of
     * it every 10 ticks. Rank 2 gives 2.5, so opening needs 5 and upkeep is 1.25 per half second.
     */
    public static float fishCost(int rank) {
        return 0.5F + rank;
    }

    /**
     * Rank 0 allows 1 mark, rank 1 allows 2, rank 2 allows 3, and rank 3 or higher jumps straight
     * to 5.
     */
    public static int maxMarks(int rank) {
        return rank >= 3 ? 5 : rank + 1;
    }

    /**
     * Rank 2 gives 12 blocks; teleport adds one block of slack on top of this.
     */
    public static float tpRange(int rank) {
        return 4.0F + rank * 4.0F;
    }

    /**
     * Rank 2 gives 7.5 blocks; used both for entity targets (plus one block of slack) and for the
     * block ray in chest packing and bundle unpacking.
     */
    public static float clothRange(int rank) {
        return 4.5F + rank * 1.5F;
    }

    public static float sunMoonRange() {
        return 5.5F;
    }

    /**
     * Rank 2 gives 10 blocks; useBlackVoice allows 1.5 blocks of slack beyond it.
     */
    public static float blackVoiceRange(int rank) {
        return 6.0F + rank * 2.0F;
    }

    public static float orderStampRange() {
        return 16.0F;
    }

    /**
     * Picks the reach for the current action using the same precedence as action(): the open page
     * wins over the marked one. Sun and Moon counts only from the marked slot, because as an open
     * page it only prints a hint. Teleport and Indoor Fish have no entry, so with only those
     * active the fallback of 8 blocks applies.
     */
    public static float activeActionRange(Player p) {
        var d = get(p);
        String page = d.page();
        if (CharacterSkill.FUN_FUN_CLOTH.id.equals(page)) return clothRange(rank(p, CharacterSkill.FUN_FUN_CLOTH));
        if (CharacterSkill.BLACK_VOICE.id.equals(page)) return blackVoiceRange(rank(p, CharacterSkill.BLACK_VOICE));
        if (CharacterSkill.ORDER_STAMP.id.equals(page)) return orderStampRange();

        String marked = d.marked();
        if (CharacterSkill.SUN_AND_MOON.id.equals(marked)) return sunMoonRange();
        if (CharacterSkill.FUN_FUN_CLOTH.id.equals(marked)) return clothRange(rank(p, CharacterSkill.FUN_FUN_CLOTH));
        if (CharacterSkill.BLACK_VOICE.id.equals(marked)) return blackVoiceRange(rank(p, CharacterSkill.BLACK_VOICE));
        if (CharacterSkill.ORDER_STAMP.id.equals(marked)) return orderStampRange();

        return 8.0F;
    }

    /**
     * Bit flags OR'd together by computeVisualFlags and sent in KuroroVisualSync; each is a
     * distinct power of two so a client can test every effect independently.
     */
    public static final int VFLAG_BUNDLED = 1, VFLAG_SUN = 2, VFLAG_MOON = 4,
            VFLAG_MOON_CHARGED = 8, VFLAG_BLACK_VOICE_PUPPET = 16,
            VFLAG_BLACK_VOICE_STUN = 32, VFLAG_CLOTH_GUARD = 64;

    /**
     * Server only; the packet goes to the entity itself and every player tracking it. Callers pass
     * 0 as the duration when an effect is being cleared.
     */
    private static void syncVisual(LivingEntity entity, int durationTicks) {
        if (entity.level().isClientSide()) return;
        int flags = computeVisualFlags(entity);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new ModNetwork.KuroroVisualSync(entity.getId(), flags, durationTicks));
    }

    /**
     * Rebuilds the whole flag set from the current map contents rather than toggling one bit, so a
     * sync after any change reflects every effect at once. Example: a bundled mob carrying a
     * charged moon mark yields 1 | 4 | 8 = 13.
     */
    private static int computeVisualFlags(LivingEntity e) {
        int f = 0;
        if (BUNDLED_TARGETS.containsKey(e)) f |= VFLAG_BUNDLED;
        SunMoonState sm = SUN_MOON_MARKS.get(e);
        if (sm != null) {
            if (sm.sun) f |= VFLAG_SUN;
            if (sm.moon) f |= VFLAG_MOON;
            if (sm.charged) f |= VFLAG_MOON_CHARGED;
        }
        if (BV_PUPPETS.containsKey(e)) f |= VFLAG_BLACK_VOICE_PUPPET;
        Long vuln = BV_VULNERABLE.get(e);
        // The stun bit follows the vulnerability window in BV_VULNERABLE, which outlasts the
        // 30-tick movement stun kept in BV_STUNNED.
        if (vuln != null && e.level().getGameTime() < vuln) f |= VFLAG_BLACK_VOICE_STUN; 
        if (e instanceof Player p) {
            // Cloth guard is keyed by player UUID, so only players can carry this flag.
            Long guard = CLOTH_GUARD_UNTIL.get(p.getUUID());
            if (guard != null && e.level().getGameTime() < guard) f |= VFLAG_CLOTH_GUARD;
        }
        return f;
    }

    /**
     * A boss is one of the five listed types or anything with at least 150 max health. Bosses are
     * bundled by Fun Fun Cloth for only 30 ticks, and Black Voice short-circuits them instead of
     * taking control.
     */
    private static boolean isBoss(LivingEntity e) {
        return e instanceof com.belrezo.hxhmod.entity.Foxbear
                || e instanceof com.belrezo.hxhmod.entity.LakeMaster
                || e instanceof EnderDragon
                || e instanceof WitherBoss
                || e instanceof Warden
                || e.getMaxHealth() >= 150.0F;
    }

    public static void openPages(ServerPlayer p) {
        PacketDistributor.sendToPlayer(p, new ModNetwork.OpenBookPages());
    }

    /**
     * Main hand is checked first, so with the item in both hands the main hand is used; null means
     * neither hand holds it.
     */
    private static @Nullable InteractionHand handWith(Player p, net.minecraft.world.item.Item item) {
        if (p.getMainHandItem().is(item)) return InteractionHand.MAIN_HAND;
        if (p.getOffhandItem().is(item)) return InteractionHand.OFF_HAND;
        return null;
    }

    /**
     * Opens a page. It returns with no message when the book is unusable, the id is unknown, not a
     * page or unranked, a page is already open, the same id is bookmarked, or no hand holds the
     * closed book. Only the cooldown and aura failures are reported to the player.
     */
    public static void selectPage(ServerPlayer p, String id) {
        if (!canUseBook(p)) return;
        CharacterSkill s = CharacterSkill.byId(id);
        if (s == null || !isPage(s) || rank(p, s) < 1) return;
        HatsuData d = get(p);
        long now = p.level().getGameTime();

        // Only one page can be open at a time, and a page already sitting in the bookmark cannot
        // be opened a second time.
        if (d.hasPage() || d.marked().equals(id)) return;
        if (now < d.cooldownEnd(id)) {
            // Remaining time is shown in whole seconds rounded up: 21 ticks left gives (21 + 19) /
            // 20 = 2.
            p.sendOverlayMessage(Component.translatable("message.hxhmod.book.cooldown",
                    s.displayName(), (d.cooldownEnd(id) - now + 19) / 20).withStyle(ChatFormatting.RED));
            return;
        }
        InteractionHand hand = handWith(p, ModItems.BANDITS_SECRET.get());
        if (hand == null) return;

        // These aura checks only test the pool without spending. Indoor Fish needs twice its
        // per-rank cost; Order Stamp needs the 25 that spawnOrderPuppets later consumes for a
        // fresh set of puppets.
        if (s == CharacterSkill.INDOOR_FISH
                && !AuraManager.has(p, fishCost(rank(p, s)) * 2.0F)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        if (s == CharacterSkill.ORDER_STAMP
                && !AuraManager.has(p, 25.0F)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }

        // Swaps the held closed book for the open form in the same hand, carrying the stack's data
        // components across.
        p.setItemInHand(hand, p.getItemInHand(hand).transmuteCopy(ModItems.BANDITS_SECRET_OPEN.get()));
        set(p, d.withPage(id));
        p.level().playSound(null, p.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.9F, 0.8F);
        fx(p.level(), SkillFxEntity.K_PAGES, p.position(), NenManager.get(p).color(), null, 1.0F, p, p);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.book.page", s.displayName())
                .withColor(NenManager.get(p).color()));
        if (s == CharacterSkill.TELEPORT) {
            // Teleport roots the caster by zeroing speed and jump; onTick reapplies this every 10
            // ticks while the page is active, and stopEffect lifts it.
            freeze(p, true);
            // Hint shown when there are no teleport marks yet, since the page can do nothing until
            // toggleMark places one.
            if (d.marks().isEmpty() && !d.isActive(id)) {
                p.sendSystemMessage(Component.translatable("message.hxhmod.teleport.no_marks")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        if (s == CharacterSkill.INDOOR_FISH) spawnFish(p);
        if (s == CharacterSkill.SUN_AND_MOON) {
            p.sendSystemMessage(Component.translatable("message.hxhmod.sun_and_moon.bookmark_hint")
                    .withStyle(ChatFormatting.GOLD));
        }
        // Puppets appear at once with no target; the spawn cooldown and aura cost inside
        // spawnOrderPuppets still apply.
        if (s == CharacterSkill.ORDER_STAMP) spawnOrderPuppets(p, null);
    }

    /** Spawns a skill effect entity of the given kind. */
    private static void fx(ServerLevel level, int kind, Vec3 pos, int rgb, @Nullable Vec3 delta,
                           float scale, @Nullable Entity owner, @Nullable Entity caster) {
        SkillFxEntity.spawn(level, kind, pos, 0f, rgb, 1, delta, scale, owner, caster);
    }

    /**
     * The six skills that can be opened as pages; anything else passed to selectPage is rejected.
     */
    public static boolean isPage(CharacterSkill s) {
        return s == CharacterSkill.INDOOR_FISH || s == CharacterSkill.TELEPORT
                || s == CharacterSkill.FUN_FUN_CLOTH || s == CharacterSkill.SUN_AND_MOON
                || s == CharacterSkill.BLACK_VOICE || s == CharacterSkill.ORDER_STAMP;
    }

    /**
     * Closes the open page: clears it, starts its cooldown, tears down its effect, and optionally
     * turns the held open book back into the closed one. With no page open it only closes the
     * item, so callers can use it as a plain book close.
     */
    public static void endPage(ServerPlayer p, boolean closeItem, @Nullable String reasonKey) {

        HatsuData d = get(p);
        if (!d.hasPage()) {
            if (closeItem) closeBookItem(p);
            return;
        }
        String id = d.page();
        set(p, d.withPage("").withCooldown(id, p.level().getGameTime() + PAGE_COOLDOWN_TICKS));
        stopEffect(p, id);
        if (closeItem) closeBookItem(p);
        p.level().playSound(null, p.blockPosition(),
                SoundEvents.BOOK_PUT, SoundSource.PLAYERS, 0.8F, 0.9F);
        fx(p.level(), SkillFxEntity.K_PAGE_CLOSE, p.position(), NenManager.get(p).color(), null, 0.8F, p, p);
        if (reasonKey != null) p.sendOverlayMessage(Component.translatable(reasonKey).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Does nothing while the id is still active in HatsuData, so an effect that another slot keeps
     * alive is not torn down. Otherwise it undoes exactly the effect started for that page; Sun
     * and Moon has no teardown of its own, and its marks expire by time.
     */
    private static void stopEffect(ServerPlayer p, String id) {
        if (get(p).isActive(id)) return;
        if (CharacterSkill.INDOOR_FISH.id.equals(id)) removeFish(p);
        if (CharacterSkill.TELEPORT.id.equals(id)) freeze(p, false);
        if (CharacterSkill.FUN_FUN_CLOTH.id.equals(id)) releaseBundle(p, false);
        if (CharacterSkill.BLACK_VOICE.id.equals(id)) releaseAllBlackVoice(p);
        if (CharacterSkill.ORDER_STAMP.id.equals(id)) removeOrderPuppets(p);
    }

    /**
     * Without Double Face, or with no page open, this acts as a plain close. If the marker is
     * already in use it refuses. Otherwise it moves the open page into the marked slot without
     * calling stopEffect, so its effect keeps running while the book closes and the page slot is
     * free for a second page.
     */
    public static void bookmark(ServerPlayer p) {
        HatsuData d = get(p);
        if (!hasDoubleFace(p) || !d.hasPage()) {
            endPage(p, true, null);
            return;
        }
        if (d.hasMarked()) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.book.marker_busy")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        String id = d.page();
        set(p, d.withMarked(id).withPage(""));
        closeBookItem(p);
        var s = CharacterSkill.byId(id);
        p.level().playSound(null, p.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.9F, 1.3F);
        if (s != null) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.book.marked", s.displayName())
                    .withColor(NenManager.get(p).color()));
        }
    }

    /**
     * Releases the bookmarked page with the same cooldown and teardown as endPage. A null reason
     * still sends the default released message, so the player always sees one.
     */
    public static void releaseMarked(ServerPlayer p, @Nullable String reasonKey) {
        HatsuData d = get(p);
        if (!d.hasMarked()) return;
        String id = d.marked();

        set(p, d.withMarked("").withCooldown(id, p.level().getGameTime() + PAGE_COOLDOWN_TICKS));
        stopEffect(p, id);
        p.level().playSound(null, p.blockPosition(),
                SoundEvents.BOOK_PUT, SoundSource.PLAYERS, 0.8F, 1.2F);
        p.sendOverlayMessage(Component.translatable(reasonKey != null ? reasonKey
                : "message.hxhmod.book.marker_released").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Hands out the closed book only when neither form is anywhere in the inventory; with no free
     * slot it is dropped at the player's feet.
     */
    public static void giveBookIfNeeded(ServerPlayer p) {
        if (bookInInventory(p)) return;
        ItemStack book = ModItems.BANDITS_SECRET.get().getDefaultInstance();
        if (!p.getInventory().add(book)) p.drop(book, false);
    }

    /**
     * Scans every slot the inventory reports through getContainerSize, one by one.
     */
    private static boolean bookInInventory(Player p) {
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);

            if (isBook(st)) return true;
        }
        return false;
    }

    /**
     * A hand holding the open book takes precedence. Otherwise every inventory slot holding the
     * open form is converted, so any open copies all close together.
     */
    private static void closeBookItem(ServerPlayer p) {
        InteractionHand hand = handWith(p, ModItems.BANDITS_SECRET_OPEN.get());
        if (hand != null) {
            p.setItemInHand(hand, p.getItemInHand(hand).transmuteCopy(ModItems.BANDITS_SECRET.get()));
            return;
        }

        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.is(ModItems.BANDITS_SECRET_OPEN.get())) {
                inv.setItem(i, st.transmuteCopy(ModItems.BANDITS_SECRET.get()));
            }
        }
    }

    /**
     * Fixed ids for transient attribute modifiers. mod() adds or updates by id, so repeated
     * application does not stack, and removal needs the same id.
     */
    private static final Identifier MOD_FREEZE_SPEED =
            Identifier.fromNamespaceAndPath("hxhmod", "teleport_still_speed");
    private static final Identifier MOD_FREEZE_JUMP =
            Identifier.fromNamespaceAndPath("hxhmod", "teleport_still_jump");
    private static final Identifier MOD_CLOTH_SCALE =
            Identifier.fromNamespaceAndPath("hxhmod", "fun_fun_cloth_scale");
    private static final Identifier MOD_CLOTH_SPEED =
            Identifier.fromNamespaceAndPath("hxhmod", "fun_fun_cloth_speed");
    private static final Identifier MOD_BV_SPEED =
            Identifier.fromNamespaceAndPath("hxhmod", "black_voice_speed");
    private static final Identifier MOD_BV_DAMAGE =
            Identifier.fromNamespaceAndPath("hxhmod", "black_voice_damage");
    private static final Identifier MOD_BV_STUN =
            Identifier.fromNamespaceAndPath("hxhmod", "black_voice_stun");

    /**
     * Maps an entity to the game tick until which onHeal cancels its healing. Weak keys let dead
     * or unloaded entities fall out without explicit removal.
     */
    private static final Map<net.minecraft.world.entity.LivingEntity, Long> NO_REGEN = new WeakHashMap<>();

    /**
     * A multiplier of -1.0 under ADD_MULTIPLIED_TOTAL multiplies the final value by (1 - 1) = 0,
     * so speed and jump become zero; passing false removes both modifiers.
     */
    private static void freeze(ServerPlayer p, boolean on) {
        mod(p, Attributes.MOVEMENT_SPEED, MOD_FREEZE_SPEED, on ? -1.0 : 0.0);
        mod(p, Attributes.JUMP_STRENGTH, MOD_FREEZE_JUMP, on ? -1.0 : 0.0);
    }

    /** Applies a total-multiplier modifier; a multiplier of 0 removes it. */
    private static void mod(net.minecraft.world.entity.LivingEntity e,
                            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                            Identifier id, double mult) {
        // A multiplier of exactly 0 means remove, so a zero-strength modifier can never be stored.
        // Example: -0.78 on SCALE leaves the entity at 22 percent of its size. Entities lacking
        // the attribute are skipped.
        var inst = e.getAttribute(attribute);
        if (inst == null) return;
        if (mult != 0) {
            inst.addOrUpdateTransientModifier(new AttributeModifier(id, mult,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else {
            inst.removeModifier(id);
        }
    }

    /**
     * Dispatches a click. Action type 0 first tries to unpack a held cloth bundle. Type 2 fires a
     * charged moon when Sun and Moon is bookmarked. Otherwise the open page, then the marked page,
     * handles it, with type 1 meaning the secondary use. The target id resolves to null when it is
     * negative, unknown, not living, dead, or the caster.
     */
    public static void action(ServerPlayer p, int actionType, int targetId) {
        if (!canUseBook(p) || !p.isAlive()) return;

        if (actionType == 0 && tryUnpackHeldClothBundle(p)) return;

        HatsuData d = get(p);
        Entity raw = targetId >= 0 ? p.level().getEntity(targetId) : null;
        LivingEntity target = raw instanceof LivingEntity le && le.isAlive() && le != p ? le : null;

        // The charged moon is reachable only from the bookmark slot; type 2 falls through to the
        // normal dispatch otherwise.
        if (actionType == 2 && CharacterSkill.SUN_AND_MOON.id.equals(d.marked())) {
            useSunAndMoon(p, target, true);
            return;
        }

        String open = d.page();
        String marked = d.marked();

        if (CharacterSkill.FUN_FUN_CLOTH.id.equals(open)) { useFunFunCloth(p, target, actionType == 1); return; }
        if (CharacterSkill.BLACK_VOICE.id.equals(open)) { useBlackVoice(p, target, actionType == 1); return; }
        if (CharacterSkill.ORDER_STAMP.id.equals(open)) { useOrderStamp(p, target, actionType == 1); return; }
        // An open Sun and Moon page only explains that it has to be bookmarked to work.
        if (CharacterSkill.SUN_AND_MOON.id.equals(open)) {

            p.sendOverlayMessage(Component.translatable("message.hxhmod.sun_and_moon.need_bookmark")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }

        // The marked page is consulted only when the open page is empty or has no click action
        // (Teleport, Indoor Fish), so a bookmarked Fun Fun Cloth still works with Teleport open.
        if (CharacterSkill.SUN_AND_MOON.id.equals(marked)) { useSunAndMoon(p, target, actionType == 1); return; }
        if (CharacterSkill.FUN_FUN_CLOTH.id.equals(marked)) { useFunFunCloth(p, target, actionType == 1); return; }
        if (CharacterSkill.BLACK_VOICE.id.equals(marked)) { useBlackVoice(p, target, actionType == 1); return; }
        if (CharacterSkill.ORDER_STAMP.id.equals(marked)) { useOrderStamp(p, target, actionType == 1); return; }
    }

    /**
     * Existing fish are removed first, so the count never exceeds fishCount. Each fish receives
     * its index i of n, power 1.0 when enclosed or 0.8 in the open, and the rank's radius, then
     * spawns one block above the owner.
     */
    private static void spawnFish(ServerPlayer p) {
        removeFish(p);
        int r = rank(p, CharacterSkill.INDOOR_FISH), n = fishCount(r);
        ServerLevel level = p.level();
        for (int i = 0; i < n; i++) {
            var f = ModEntities.INDOOR_FISH.get().create(level, EntitySpawnReason.TRIGGERED);
            if (f != null) {
                f.setup(p, i, n);
                f.setPower(enclosed(p) ? 1.0F : 0.8F, fishRadius(r));
                f.snapTo(p.getX(), p.getY() + 1.0, p.getZ(), 0f, 0f);
                level.addFreshEntity(f);
            }
        }
        level.playSound(null, p.blockPosition(), SoundEvents.SKELETON_AMBIENT, SoundSource.PLAYERS, 0.7F, 1.6F);
    }

    /**
     * Only fish owned by this player inside a 64-block box around the player are discarded.
     */
    private static void removeFish(ServerPlayer p) {
        for (var f : p.level().getEntitiesOfClass(com.belrezo.hxhmod.entity.IndoorFish.class,
                p.getBoundingBox().inflate(64.0), fish -> p.getUUID().equals(fish.ownerUuid()))) {
            f.discard();
        }
    }

    /** True when the head cannot see the sky and at least three sides have a block within six blocks. */
    public static boolean enclosed(Player p) {
        Level level = p.level();
        // Each of the four horizontal directions counts at most once: the inner loop stops at the
        // first non-air block at head height or one below within 1 to 6 blocks. Example: a tunnel
        // with a wall on each side and a dead end ahead counts 3 and passes, while an open-ended
        // corridor counts 2 and fails.
        BlockPos head = BlockPos.containing(p.getEyePosition());
        if (level.canSeeSky(head)) return false;
        int walls = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int k = 1; k <= 6; k++) {
                if (!level.getBlockState(head.relative(dir, k)).isAir()
                        || !level.getBlockState(head.relative(dir, k).below()).isAir()) {
                    walls++;
                    break;
                }
            }
        }
        return walls >= 3;
    }

    /**
     * Damage is hatsu attack power times 0.6 times the fish's power. With attack power 10 in the
     * open (power 0.8) a bite deals 4.8. invulnerableTime is reset so rapid bites all land, and
     * the saved velocity is restored to cancel knockback.
     */
    public static void bite(ServerPlayer owner, Entity fish, LivingEntity target, float power) {
        int r = rank(owner, CharacterSkill.INDOOR_FISH);
        float dmg = HunterManager.hatsuAttackPower(owner) * FISH_BITE_SHARE * power;
        Vec3 vel = target.getDeltaMovement();
        target.invulnerableTime = 0;
        target.hurtServer(owner.level(), owner.damageSources().mobProjectile(fish, owner), dmg);
        target.setDeltaMovement(vel);
        target.hurtMarked = true;

        fx(owner.level(), SkillFxEntity.K_BITE,
                target.getBoundingBox().getCenter(), 0x9C6BFF,
                new Vec3(owner.level().getRandom().nextFloat() * 9.0F, 0, 0),
                Math.max(0.8F, target.getBbWidth() * 1.3F), null, owner);
        // From rank 3 a bite blocks the target's healing for 80 ticks (4 seconds), counted from
        // the latest bite.
        if (r >= 3) NO_REGEN.put(target, owner.level().getGameTime() + 80L);
    }

    @SubscribeEvent
    public static void onHeal(net.neoforged.neoforge.event.entity.living.LivingHealEvent event) {
        Long until = NO_REGEN.get(event.getEntity());
        if (until != null && event.getEntity().level().getGameTime() < until) event.setCanceled(true);
    }

    /**
     * Works only while Teleport is active, in either slot. It stores the block above the clicked
     * one, tagged with its dimension, so targets land standing on the clicked block. Clicking an
     * existing mark removes it; the limit is passed to HatsuData.toggleMark. Returns false only
     * when Teleport is inactive.
     */
    public static boolean toggleMark(ServerPlayer p, BlockPos pos) {
        HatsuData d = get(p);
        if (!d.isActive(CharacterSkill.TELEPORT.id)) return false;
        int max = maxMarks(rank(p, CharacterSkill.TELEPORT));
        GlobalPos g = GlobalPos.of(p.level().dimension(), pos.above());
        boolean existed = d.marks().contains(g);
        set(p, d.toggleMark(g, max));
        p.sendOverlayMessage(Component.translatable(
                existed ? "message.hxhmod.teleport.unmarked" : "message.hxhmod.teleport.marked",
                get(p).marks().size(), max).withColor(NenManager.get(p).color()));
        p.level().sendParticles(new DustParticleOptions(NenManager.get(p).color(), 1.2F),
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 6, 0.3, 0.4, 0.3, 0.0);

        if (!existed) {
            fx(p.level(), SkillFxEntity.K_MARK, new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5),
                    NenManager.get(p).color(), null, 1.0F, null, p);
        }
        p.level().playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.7F, existed ? 0.7F : 1.3F);
        return true;
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        HatsuData d = get(player);
        boolean sunMoonActive = CharacterSkill.SUN_AND_MOON.id.equals(d.marked());
        boolean teleportActive = d.isActive(CharacterSkill.TELEPORT.id);

        if (sunMoonActive && (!teleportActive || player.isShiftKeyDown())) {
            if (player instanceof ServerPlayer sp && event.getTarget() instanceof LivingEntity target
                    && target.isAlive() && target != sp) {
                SunMoonState cur = SUN_MOON_MARKS.get(target);
                // Sneaking on a target that has only a sun mark adds an uncharged moon. Any other
                // case tries a sun mark, which applySunMark skips when the sun is already set.
                // This path bypasses the range and cooldown checks in useSunAndMoon.
                if (cur != null && cur.sun && !cur.moon && sp.isShiftKeyDown()) {
                    applyMoonMark(sp, target, false);
                } else {
                    applySunMark(sp, target);
                }
            }
            return;
        }
        if (!teleportActive) return;
        event.setCanceled(true);
    }

    /**
     * Moves a living target onto the chosen mark. Checks run in order: Teleport active, index
     * valid, target alive and not the caster, within range plus one block, not one of the two
     * listed boss types, the caster's 40-tick use cooldown, same dimension, then 15 aura. The
     * cooldown case returns with no message.
     */
    public static void teleport(ServerPlayer p, int targetId, int markIndex) {
        HatsuData d = get(p);
        if (!d.isActive(CharacterSkill.TELEPORT.id)) return;
        if (markIndex < 0 || markIndex >= d.marks().size()) return;
        Entity e = p.level().getEntity(targetId);
        int r = rank(p, CharacterSkill.TELEPORT);
        if (!(e instanceof LivingEntity target) || !target.isAlive() || target == p) return;
        if (target.distanceTo(p) > tpRange(r) + 1.0F) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.teleport.too_far").withStyle(ChatFormatting.RED));
            return;
        }
        if (target instanceof com.belrezo.hxhmod.entity.Foxbear || target instanceof com.belrezo.hxhmod.entity.LakeMaster) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.teleport.resists").withStyle(ChatFormatting.RED));
            return;
        }
        long now = p.level().getGameTime();
        if (now < TP_USE_CD.getOrDefault(p.getUUID(), 0L)) return;
        GlobalPos mark = d.marks().get(markIndex);
        if (!mark.dimension().equals(p.level().dimension())) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.teleport.other_dim").withStyle(ChatFormatting.RED));
            return;
        }
        if (!AuraManager.consume(p, TP_COST)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel level = p.level();
        int color = NenManager.get(p).color();
        level.sendParticles(new DustParticleOptions(color, 1.4F), target.getX(), target.getY() + 1.0,
                target.getZ(), 8, 0.4, 0.8, 0.4, 0.0);
        BlockPos to = mark.pos();
        Vec3 warpFrom = target.position();

        fx(level, SkillFxEntity.K_WARP, warpFrom, color,
                new Vec3(to.getX() + 0.5, to.getY(), to.getZ() + 0.5).subtract(warpFrom), 1.0F, null, p);
        // Mark positions already sit one block above the marked block, so adding 0.5 on x and z
        // centres the target on it; momentum is zeroed on arrival.
        target.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
        target.setDeltaMovement(0, 0, 0);
        level.sendParticles(new DustParticleOptions(color, 1.4F), to.getX() + 0.5,
                to.getY() + 1, to.getZ() + 0.5, 8, 0.4, 0.8, 0.4, 0.0);
        level.playSound(null, target.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        TP_USE_CD.put(p.getUUID(), now + 40L);
        // Moving a marked entity can bring opposite Sun and Moon marks within reach, so a
        // collision check runs immediately instead of waiting for the next tick.
        checkSunMoonCollisions(level);
    }

    /**
     * One bundle per owner. breakHealthThreshold is the health at or below which incoming damage
     * frees the target early, and rank is captured at capture time for the hurl radius.
     */
    private static final class BundledState {
        final UUID ownerUuid;
        final LivingEntity target;
        final long endTick;
        final float breakHealthThreshold;
        final int rank;

        BundledState(UUID ownerUuid, LivingEntity target, long endTick,
                     float breakHealthThreshold, int rank) {
            this.ownerUuid = ownerUuid;
            this.target = target;
            this.endTick = endTick;
            this.breakHealthThreshold = breakHealthThreshold;
            this.rank = rank;
        }
    }

    /**
     * Owner UUID to bundle; at most one per owner. Cleared by releaseBundle, onEntityDeath and
     * onLogout.
     */
    private static final Map<UUID, BundledState> BUNDLED_BY_OWNER = new HashMap<>();

    /**
     * Reverse index from bundled entity to owner, used for visual flags and the damage-break check
     * in onIncomingDamage.
     */
    private static final Map<LivingEntity, UUID> BUNDLED_TARGETS = new WeakHashMap<>();
    /**
     * Shared cooldown for every Fun Fun Cloth use: guard, capture, chest packing and the release
     * after a hurl.
     */
    private static final Map<UUID, Long> CLOTH_CD = new HashMap<>();

    /**
     * Player UUID to the tick when the cloth guard ends; read by onIncomingDamage, onTick and the
     * visual flags.
     */
    private static final Map<UUID, Long> CLOTH_GUARD_UNTIL = new HashMap<>();

    /**
     * One state per marked entity, which can carry both a sun and a moon. ownerUuid is the first
     * marker's, fuseAtTick 0 means no fuse is scheduled, and charged sticks once any charged moon
     * lands.
     */
    private static final class SunMoonState {
        final UUID ownerUuid;
        boolean sun;
        boolean moon;
        boolean charged;
        long expireTick;
        long fuseAtTick;
        int rank;

        SunMoonState(UUID ownerUuid, int rank, long expireTick) {
            this.ownerUuid = ownerUuid;
            this.rank = rank;
            this.expireTick = expireTick;
        }
    }

    /**
     * Weak keys, so marks on unloaded entities vanish; dead and expired entries are also pruned in
     * checkSunMoonCollisions.
     */
    private static final Map<LivingEntity, SunMoonState> SUN_MOON_MARKS = new WeakHashMap<>();
    /**
     * Per-owner Sun and Moon cooldown; set only when an explosion fires, 80 ticks plain or 140
     * charged.
     */
    private static final Map<UUID, Long> SUN_MOON_CD = new HashMap<>();

    /**
     * orderedTarget, when alive, overrides whatever the mob picks for itself in
     * tickBlackVoicePuppets.
     */
    private static final class PuppetState {
        final UUID ownerUuid;
        final Mob mob;
        long endTick;
        int rank;

        @Nullable
        LivingEntity orderedTarget;

        PuppetState(UUID ownerUuid, Mob mob, long endTick, int rank) {
            this.ownerUuid = ownerUuid;
            this.mob = mob;
            this.endTick = endTick;
            this.rank = rank;
        }
    }

    /**
     * Controlled mob to its puppet state; weak keys let unloaded mobs drop out.
     */
    private static final Map<LivingEntity, PuppetState> BV_PUPPETS = new WeakHashMap<>();

    /**
     * Entity to the tick until which it takes 25 percent more damage.
     */
    private static final Map<LivingEntity, Long> BV_VULNERABLE = new WeakHashMap<>();
    /**
     * Entity to the tick until which its movement stays at zero; swept every 4 ticks in
     * tickBlackVoicePuppets.
     */
    private static final Map<LivingEntity, Long> BV_STUNNED = new WeakHashMap<>();
    private static final Map<UUID, Long> BV_CD = new HashMap<>();

    private static final Map<UUID, Long> ORDER_CD = new HashMap<>();
    private static final Map<UUID, Long> TP_USE_CD = new HashMap<>();

    /**
     * Share of hatsu attack power dealt per Indoor Fish bite, before the fish's power factor.
     */
    public static final float FISH_BITE_SHARE = 0.60F;

    public static final float TP_COST = 15.0F;

    /**
     * onTick spends half of this every 10 ticks while a page is bookmarked, 1 aura per second.
     */
    public static final float MARKER_COST = 1.0F;

    /**
     * A bundle is recognized by a boolean in its custom data, not by item type alone, so a plain
     * cloth item does not count.
     */
    public static boolean isClothBundle(ItemStack stack) {
        if (stack.isEmpty()) return false;
        var cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return false;
        return cd.copyTag().getBooleanOr("hxh_fun_fun_bundle", false);
    }

    /**
     * Builds a cloth item flagged as a bundle, named after the packed container, with lore giving
     * the number of non-empty stacks, an enchantment glint, and the stacks stored in the CONTAINER
     * component.
     */
    private static ItemStack createClothBundle(Component containerTitle, List<ItemStack> items) {
        ItemStack bundle = new ItemStack(ModItems.FUN_FUN_CLOTH.get());
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putBoolean("hxh_fun_fun_bundle", true);
        bundle.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        bundle.set(DataComponents.CUSTOM_NAME, Component.translatable(
                "item.hxhmod.fun_fun_cloth_bundle", containerTitle)
                .withStyle(s -> s.withColor(ChatFormatting.RED).withItalic(false)));
        int totalStacks = 0;
        for (ItemStack st : items) if (!st.isEmpty()) totalStacks++;
        bundle.set(DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(List.of(
                Component.translatable("item.hxhmod.fun_fun_cloth_bundle.lore", totalStacks)
                        .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(false)))));
        bundle.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        bundle.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return bundle;
    }

    /**
     * Rejects air and unbreakable blocks (negative destroy speed) and requires a block entity that
     * is a Container. It then accepts chest or barrel blocks, including subclasses, or their block
     * entities.
     */
    private static boolean isPackableChestOrBarrel(ServerLevel level, BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0F) return false;
        var be = level.getBlockEntity(pos);
        if (!(be instanceof net.minecraft.world.Container)) return false;
        return state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                || state.getBlock() instanceof net.minecraft.world.level.block.BarrelBlock
                || be instanceof net.minecraft.world.level.block.entity.ChestBlockEntity
                || be instanceof net.minecraft.world.level.block.entity.BarrelBlockEntity;
    }

    /**
     * Returns true whenever the looked-at block is a packable container, even when packing is
     * refused (no build rights, cooldown, no aura), so the caller stops there. False lets the
     * caller go on to unpacking or entity capture.
     */
    private static boolean tryPackContainerBlock(ServerPlayer p, int r) {
        ServerLevel level = p.level();
        net.minecraft.world.phys.HitResult hit = p.pick(clothRange(r), 0, false);
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return false;
        if (!(hit instanceof net.minecraft.world.phys.BlockHitResult bhr)) return false;
        BlockPos pos = bhr.getBlockPos();
        if (!isPackableChestOrBarrel(level, pos)) return false;
        // In a protected area the click is used up with no message and no cost.
        if (!p.mayBuild() || !level.mayInteract(p, pos)) return true;

        long now = level.getGameTime();
        long cd = CLOTH_CD.getOrDefault(p.getUUID(), 0L);
        if (now < cd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                    CharacterSkill.FUN_FUN_CLOTH.displayName(), (cd - now + 19) / 20)
                    .withStyle(ChatFormatting.RED));
            return true;
        }

        if (!AuraManager.consume(p, 15.0F)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                    .withStyle(ChatFormatting.RED));
            return true;
        }

        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        var be = level.getBlockEntity(pos);
        if (!(be instanceof net.minecraft.world.Container container)) return false;

        BlockPos secondPos = null;
        net.minecraft.world.Container secondContainer = null;
        // For a double chest the other half is located through the connected direction and must be
        // the same block with its own container.
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                && net.minecraft.world.level.block.ChestBlock.getBlockType(state) != net.minecraft.world.level.block.DoubleBlockCombiner.BlockType.SINGLE) {
            net.minecraft.core.Direction connectedDir = net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state);
            BlockPos cand = pos.relative(connectedDir);
            net.minecraft.world.level.block.state.BlockState candState = level.getBlockState(cand);
            if (candState.is(state.getBlock())
                    && level.getBlockEntity(cand) instanceof net.minecraft.world.Container sc) {
                secondPos = cand;
                secondContainer = sc;
            }
        }

        // Loot tables are rolled first, so a never-opened loot chest packs its generated loot
        // rather than nothing.
        if (be instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity firstLoot) {
            firstLoot.unpackLootTable(p);
        }
        if (secondPos != null) {
            if (level.getBlockEntity(secondPos) instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity secondLoot) {
                secondLoot.unpackLootTable(p);
            }
        }

        // Stacks are copied before the containers are cleared; empty slots are skipped.
        java.util.List<ItemStack> packedItems = new java.util.ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack st = container.getItem(i);
            if (!st.isEmpty()) packedItems.add(st.copy());
        }
        if (secondContainer != null) {
            for (int i = 0; i < secondContainer.getContainerSize(); i++) {
                ItemStack st = secondContainer.getItem(i);
                if (!st.isEmpty()) packedItems.add(st.copy());
            }
        }

        var blockItem = state.getBlock().asItem();
        if (blockItem != net.minecraft.world.item.Items.AIR) {
            // The block itself joins the bundle, two of it for a double chest.
            packedItems.add(new ItemStack(blockItem, secondPos != null ? 2 : 1));
        }

        // Containers are emptied before their blocks are removed, so the removal has nothing left
        // to spill on the ground.
        container.clearContent();
        if (secondContainer != null) {
            secondContainer.clearContent();
        }
        level.removeBlock(pos, false);
        if (secondPos != null) {
            level.removeBlock(secondPos, false);
        }

        Component blockName = state.getBlock().getName();
        ItemStack bundle = createClothBundle(blockName, packedItems);
        if (!p.getInventory().add(bundle)) {
            p.drop(bundle, false);
        }
        // Pushes the inventory change to the client immediately.
        p.inventoryMenu.broadcastChanges();

        Vec3 from = p.getEyePosition().add(0, -0.2, 0);
        Vec3 to = Vec3.atCenterOf(pos);
        // Thirteen points from i = 0 to 12 along the line to the chest, with every third one
        // white.
        for (int i = 0; i <= 12; i++) {
            Vec3 pt = from.lerp(to, i / 12.0);
            level.sendParticles(new DustParticleOptions(i % 3 == 0 ? 0xFFF5F5F5 : 0xFFC62828, 1.3F), pt.x, pt.y, pt.z, 2, 0.1, 0.1, 0.1, 0.0);
        }
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, to.x, to.y + 0.3, to.z, 20, 0.35, 0.35, 0.35, 0.03);
        level.sendParticles(new DustParticleOptions(0xFFC62828, 1.5F), to.x, to.y + 0.2, to.z, 26, 0.35, 0.3, 0.35, 0.0);
        level.sendParticles(new DustParticleOptions(0xFFF5F5F5, 1.1F), to.x, to.y + 0.5, to.z, 10, 0.2, 0.2, 0.2, 0.0);

        level.playSound(null, pos, SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 1.0F, 0.65F);
        level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.65F, 1.5F);

        // Packing sets a short 30-tick cooldown, shorter than the guard (120) and hurl (140)
        // cooldowns.
        CLOTH_CD.put(p.getUUID(), now + 30L);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.fun_fun_cloth.chest_packed", blockName)
                .withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * The main-hand bundle wins over the off hand. It is emptied where the player looks, within
     * cloth range computed from at least rank 1, or 2 blocks ahead of the eyes on a miss.
     * Returning true whenever a bundle is held makes action() stop there.
     */
    private static boolean tryUnpackHeldClothBundle(ServerPlayer p) {
        ItemStack held = isClothBundle(p.getMainHandItem()) ? p.getMainHandItem()
                : isClothBundle(p.getOffhandItem()) ? p.getOffhandItem() : ItemStack.EMPTY;
        if (held.isEmpty()) return false;
        float range = clothRange(Math.max(1, rank(p, CharacterSkill.FUN_FUN_CLOTH)));
        net.minecraft.world.phys.HitResult hit = p.pick(range, 0, false);
        Vec3 dropPos;
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                && hit instanceof net.minecraft.world.phys.BlockHitResult bhr) {
            net.minecraft.core.Direction d = bhr.getDirection();
            // Pushes the drop point 0.35 out of the hit face with at least 0.15 upward: a top face
            // lifts it 0.35, a side face moves it 0.35 sideways and 0.15 up, and a bottom face
            // gives 0.15 up.
            dropPos = bhr.getLocation().add(d.getStepX() * 0.35, Math.max(0.15, d.getStepY() * 0.35), d.getStepZ() * 0.35);
        } else {
            dropPos = p.getEyePosition().add(p.getViewVector(1.0F).scale(2.0));
        }
        unpackClothBundleAt(p, held, dropPos);
        return true;
    }

    /**
     * Needs a block hit and empties only the first bundle found in slot order.
     */
    private static boolean tryUnpackInventoryClothBundle(ServerPlayer p, int r) {
        net.minecraft.world.phys.HitResult hit = p.pick(clothRange(r), 0, false);
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return false;
        if (!(hit instanceof net.minecraft.world.phys.BlockHitResult bhr)) return false;
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (!isClothBundle(st)) continue;
            net.minecraft.core.Direction d = bhr.getDirection();
            Vec3 dropPos = bhr.getLocation().add(d.getStepX() * 0.35, Math.max(0.15, d.getStepY() * 0.35), d.getStepZ() * 0.35);
            unpackClothBundleAt(p, st, dropPos);
            return true;
        }
        return false;
    }

    /**
     * Copies the contents before shrinking the stack by one, then spawns each stack separately
     * with a small random upward scatter and a 15-tick pickup delay, so the player does not
     * instantly re-collect them.
     */
    private static void unpackClothBundleAt(ServerPlayer p, ItemStack bundle, Vec3 dropPos) {
        ServerLevel level = p.level();
        var contents = bundle.get(DataComponents.CONTAINER);
        java.util.List<ItemStack> items = new java.util.ArrayList<>();
        if (contents != null) {
            contents.nonEmptyItemCopyStream().forEach(items::add);
        }
        bundle.shrink(1);
        p.inventoryMenu.broadcastChanges();

        for (ItemStack st : items) {
            if (st.isEmpty()) continue;
            net.minecraft.world.entity.item.ItemEntity ie = new net.minecraft.world.entity.item.ItemEntity(level,
                    dropPos.x, dropPos.y + 0.15, dropPos.z, st);
            double vx = (level.getRandom().nextDouble() - 0.5) * 0.18;
            double vy = 0.16 + level.getRandom().nextDouble() * 0.12;
            double vz = (level.getRandom().nextDouble() - 0.5) * 0.18;
            ie.setDeltaMovement(vx, vy, vz);
            ie.setPickUpDelay(15);
            level.addFreshEntity(ie);
        }

        Vec3 from = p.getEyePosition().add(0, -0.2, 0);
        for (int i = 0; i <= 10; i++) {
            Vec3 pt = from.lerp(dropPos, i / 10.0);
            level.sendParticles(new DustParticleOptions(i % 3 == 0 ? 0xFFF5F5F5 : 0xFFC62828, 1.25F), pt.x, pt.y, pt.z, 2, 0.08, 0.08, 0.08, 0.0);
        }
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, dropPos.x, dropPos.y + 0.3, dropPos.z, 18, 0.35, 0.3, 0.35, 0.04);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, dropPos.x, dropPos.y + 0.25, dropPos.z, 14, 0.4, 0.25, 0.4, 0.05);
        level.sendParticles(new DustParticleOptions(0xFFC62828, 1.5F), dropPos.x, dropPos.y + 0.3, dropPos.z, 22, 0.45, 0.3, 0.45, 0.0);

        level.playSound(null, BlockPos.containing(dropPos), SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.PLAYERS, 1.0F, 0.85F);
        level.playSound(null, BlockPos.containing(dropPos), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.55F, 1.3F);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.fun_fun_cloth.chest_unpacked")
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Three modes. Secondary raises a 30-tick guard for 10 aura with a 120-tick cooldown. Primary
     * with a live bundle hurls it for 8 aura. Primary without one packs a chest, unpacks a bundle,
     * or captures a target for 15 aura.
     */
    private static void useFunFunCloth(ServerPlayer p, @Nullable LivingEntity target, boolean secondary) {
        int r = rank(p, CharacterSkill.FUN_FUN_CLOTH);
        if (r < 1) return;
        long now = p.level().getGameTime();
        ServerLevel level = p.level();

        if (secondary) {
            long cd = CLOTH_CD.getOrDefault(p.getUUID(), 0L);
            if (now < cd) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                        CharacterSkill.FUN_FUN_CLOTH.displayName(), (cd - now + 19) / 20)
                        .withStyle(ChatFormatting.RED));
                return;
            }
            if (!AuraManager.consume(p, 10.0F)) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // The guard itself works in onIncomingDamage (damage cut and knockback) and onTick
            // (projectile removal); the sync lasts the same 30 ticks.
            CLOTH_GUARD_UNTIL.put(p.getUUID(), now + 30L);
            CLOTH_CD.put(p.getUUID(), now + 120L);
            syncVisual(p, 30);
            Vec3 front = p.getEyePosition().add(p.getViewVector(1.0F).scale(1.4));
            level.sendParticles(new DustParticleOptions(0xFFC62828, 1.4F),
                    front.x, front.y - 0.3, front.z, 10, 0.7, 0.6, 0.7, 0.0);
            fx(level, SkillFxEntity.K_CLOTH, p.position(), 0xC62828, null, 1.3F, p, p);
            level.playSound(null, p.blockPosition(), SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 1.0F, 0.75F);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.fun_fun_cloth.guard")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        BundledState active = BUNDLED_BY_OWNER.get(p.getUUID());
        // Hurling skips the cooldown check; releaseBundle inside hurlBundle then sets a 140-tick
        // cooldown.
        if (active != null && active.target.isAlive()) {
            if (!AuraManager.consume(p, 8.0F)) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            hurlBundle(p, active);
            return;
        }

        // Container packing and bundle unpacking are tried only when no entity is targeted.
        if (target == null && tryPackContainerBlock(p, r)) return;
        if (target == null && tryUnpackInventoryClothBundle(p, r)) return;

        {
            long cd = CLOTH_CD.getOrDefault(p.getUUID(), 0L);
            if (now < cd) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                        CharacterSkill.FUN_FUN_CLOTH.displayName(), (cd - now + 19) / 20)
                        .withStyle(ChatFormatting.RED));
                return;
            }

            // Allows one block of slack beyond cloth range; Order Stamp puppets cannot be bundled.
            if (target == null || target.distanceTo(p) > clothRange(r) + 1.0F
                    || target instanceof OrderPuppetEntity) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.fun_fun_cloth.no_target")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            if (!AuraManager.consume(p, 15.0F)) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }

            boolean boss = isBoss(target);
            // Bosses stay bundled 30 ticks; others 60 + 25 per rank, so rank 2 gives 110 ticks
            // (5.5 seconds).
            int dur = boss ? 30 : 60 + r * 25;
            Vec3 from = p.getEyePosition().add(0, -0.2, 0);
            Vec3 to = target.getBoundingBox().getCenter();
            for (int i = 0; i <= 6; i++) {
                Vec3 pt = from.lerp(to, i / 6.0);
                level.sendParticles(new DustParticleOptions(i % 3 == 0 ? 0xFFF5F5F5 : 0xFFC62828, 1.3F), pt.x, pt.y, pt.z, 1, 0.1, 0.1, 0.1, 0.0);
            }
            fx(level, SkillFxEntity.K_CLOTH, target.position(), 0xC62828, null,
                    Math.max(0.8F, target.getBbHeight() * 0.65F), null, p);

            // Scale drops to 22 percent and speed to zero; the mob's path and target are dropped
            // too, and tickBundledTarget keeps re-dropping them.
            mod(target, Attributes.SCALE, MOD_CLOTH_SCALE, -0.78);
            mod(target, Attributes.MOVEMENT_SPEED, MOD_CLOTH_SPEED, -1.0);
            if (target instanceof Mob mob) {
                mob.getNavigation().stop();
                mob.setTarget(null);
            }
            target.setDeltaMovement(0, 0, 0);
            // The bundle breaks once damage would take the target a quarter of its max health
            // below its health at capture. Example: at 40 of 40 the threshold is 30, so a hit
            // bringing it to 30 or less frees it.
            float threshold = target.getHealth() - target.getMaxHealth() * 0.25F;
            BundledState state = new BundledState(p.getUUID(), target, now + dur, threshold, r);
            BUNDLED_BY_OWNER.put(p.getUUID(), state);
            BUNDLED_TARGETS.put(target, p.getUUID());
            syncVisual(target, dur);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, target.getX(),
                    target.getY() + 0.5, target.getZ(), 10, 0.35, 0.35, 0.35, 0.03);

            level.playSound(null, target.blockPosition(), SoundEvents.BUNDLE_INSERT,
                    SoundSource.PLAYERS, 1.0F, 0.6F);
            level.playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS, 0.65F, 1.5F);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.fun_fun_cloth.captured",
                    target.getDisplayName()).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Releases first, restoring size and speed and starting the 140-tick cooldown, then launches
     * and damages the target. Direct damage is 1.6 times attack power; others within 2.5 + 0.5 per
     * rank blocks of the target take 0.7 of that and are pushed away, excluding the caster and
     * their puppets.
     */
    private static void hurlBundle(ServerPlayer p, BundledState state) {
        LivingEntity target = state.target;
        ServerLevel level = p.level();
        int r = state.rank;
        releaseBundle(p, true);

        Vec3 dir = p.getViewVector(1.0F).normalize();
        // Horizontal speed is 1.45 times the look direction and vertical at least 0.38. Looking
        // level gives max(0.38, 0.35) = 0.38; looking 45 degrees up gives 0.707 * 0.8 + 0.35 =
        // about 0.92.
        Vec3 launch = new Vec3(dir.x * 1.45, Math.max(0.38, dir.y * 0.8 + 0.35), dir.z * 1.45);
        target.setDeltaMovement(launch);
        target.hurtMarked = true;

        float baseDmg = HunterManager.hatsuAttackPower(p) * 1.6F;
        target.invulnerableTime = 0;
        target.hurtServer(level, p.damageSources().playerAttack(p), baseDmg);

        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(2.5 + 0.5 * r),
                e -> e.isAlive() && e != p && e != target
                        && !isPuppetOf(e, p)
                        && !(e instanceof OrderPuppetEntity))) {
            near.invulnerableTime = 0;
            near.hurtServer(level, p.damageSources().playerAttack(p), baseDmg * 0.7F);
            Vec3 push = near.position().subtract(target.position()).normalize().scale(0.8).add(0, 0.3, 0);
            near.setDeltaMovement(push);
            near.hurtMarked = true;
        }

        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, target.getX(),
                target.getY() + 0.6, target.getZ(), 22, 0.5, 0.4, 0.5, 0.08);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, target.getX(),
                target.getY() + 0.8, target.getZ(), 18, 0.4, 0.4, 0.4, 0.15);
        level.sendParticles(new DustParticleOptions(0xFFC62828, 1.5F), target.getX(),
                target.getY() + 0.6, target.getZ(), 24, 0.6, 0.4, 0.6, 0.0);

        level.playSound(null, target.blockPosition(), SoundEvents.BUNDLE_DROP_CONTENTS,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 1.0F, 0.75F);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.fun_fun_cloth.hurled")
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Removes the bundle from both maps, drops both modifiers, and clears visuals. It returns
     * quietly when the owner has no bundle, so callers need not check first; the cooldown is
     * applied only when asked.
     */
    private static void releaseBundle(ServerPlayer p, boolean applyCooldown) {
        BundledState state = BUNDLED_BY_OWNER.remove(p.getUUID());
        if (state == null) return;
        LivingEntity target = state.target;
        BUNDLED_TARGETS.remove(target);
        mod(target, Attributes.SCALE, MOD_CLOTH_SCALE, 0.0);
        mod(target, Attributes.MOVEMENT_SPEED, MOD_CLOTH_SPEED, 0.0);
        syncVisual(target, 0);
        if (target.level() instanceof ServerLevel sLevel) {
            sLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, target.getX(),
                    target.getY() + 0.6, target.getZ(), 15, 0.35, 0.4, 0.35, 0.04);
            sLevel.playSound(null, target.blockPosition(), SoundEvents.BUNDLE_DROP_CONTENTS,
                    SoundSource.PLAYERS, 0.9F, 1.0F);
        }
        if (applyCooldown) {
            CLOTH_CD.put(p.getUUID(), p.level().getGameTime() + 140L);
        }
    }

    /**
     * Adds a sun mark for 8 aura. It does nothing while the owner is on cooldown or the target
     * already has a sun. The mark lasts 1200 ticks; when a moon is already there, a fuse is set 7
     * ticks out, and checkSunMoonCollisions detonates it.
     */
    private static void applySunMark(ServerPlayer p, LivingEntity target) {
        int r = rank(p, CharacterSkill.SUN_AND_MOON);
        if (r < 1) return;
        long now = p.level().getGameTime();
        long cd = SUN_MOON_CD.getOrDefault(p.getUUID(), 0L);
        if (now < cd) return;

        SunMoonState st = SUN_MOON_MARKS.get(target);
        if (st != null && st.sun) return;
        if (!AuraManager.consume(p, 8.0F)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        if (st == null) {
            st = new SunMoonState(p.getUUID(), r, now + 20L * 60L);
            SUN_MOON_MARKS.put(target, st);
        }
        st.sun = true;
        // The higher of the existing and new rank is kept, so a stronger marker upgrades a mark
        // someone else started.
        st.rank = Math.max(st.rank, r);
        st.expireTick = now + 20L * 60L;
        if (st.moon && st.fuseAtTick == 0L) st.fuseAtTick = now + 7L;

        ServerLevel level = p.level();
        fx(level, SkillFxEntity.K_SUN, target.position().add(0, target.getBbHeight() * 0.6, 0),
                0xFFCA28, null, Math.max(0.8F, target.getBbHeight() * 0.6F), null, p);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, target.getX(),
                target.getY() + target.getBbHeight() * 0.6, target.getZ(), 4, 0.25, 0.25, 0.25, 0.02);
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 1.15F);
        syncVisual(target, 20 * 60);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.sun_and_moon.sun_set",
                target.getDisplayName()).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Gates a moon on the Sun and Moon cooldown and on a target within 5.5 blocks plus one of
     * slack; the charged flag comes from the caller.
     */
    private static void useSunAndMoon(ServerPlayer p, @Nullable LivingEntity target, boolean charged) {
        int r = rank(p, CharacterSkill.SUN_AND_MOON);
        if (r < 1) return;
        long now = p.level().getGameTime();

        {
            long cd = SUN_MOON_CD.getOrDefault(p.getUUID(), 0L);
            if (now < cd) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                        CharacterSkill.SUN_AND_MOON.displayName(), (cd - now + 19) / 20)
                        .withStyle(ChatFormatting.RED));
                return;
            }
            if (target == null || target.distanceTo(p) > sunMoonRange() + 1.0F) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.sun_and_moon.no_target")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            applyMoonMark(p, target, charged);
        }
    }

    /**
     * Costs 20 aura charged or 10 plain; range and cooldown are the caller's job. A new state
     * takes this player as owner. Each moon refreshes the one-minute expiry, and charged stays
     * true once any charged moon lands.
     */
    private static void applyMoonMark(ServerPlayer p, LivingEntity target, boolean charged) {
        int r = rank(p, CharacterSkill.SUN_AND_MOON);
        long now = p.level().getGameTime();
        float cost = charged ? 20.0F : 10.0F;
        if (!AuraManager.consume(p, cost)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura").withStyle(ChatFormatting.RED));
            return;
        }
        SunMoonState st = SUN_MOON_MARKS.computeIfAbsent(target,
                k -> new SunMoonState(p.getUUID(), r, now + 20L * 60L));
        st.moon = true;
        if (charged) st.charged = true;
        st.rank = Math.max(st.rank, r);
        st.expireTick = now + 20L * 60L;
        if (st.sun && st.fuseAtTick == 0L) st.fuseAtTick = now + 7L;

        ServerLevel level = p.level();
        int col = charged ? 0xFF80DEEA : 0xFF29B6F6;
        fx(level, SkillFxEntity.K_MOON, target.position().add(0, target.getBbHeight() * 0.6, 0),
                col, null, Math.max(0.8F, target.getBbHeight() * 0.6F) * (charged ? 1.3F : 1.0F), null, p);
        if (charged) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.3, 0.3, 0.3, 0.05);
            level.playSound(null, target.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS, 0.9F, 1.6F);
        } else {
            level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1.0F, 1.45F);
        }
        syncVisual(target, 20 * 60);
        p.sendOverlayMessage(Component.translatable(charged
                ? "message.hxhmod.sun_and_moon.moon_charged" : "message.hxhmod.sun_and_moon.moon_set",
                target.getDisplayName()).withStyle(ChatFormatting.AQUA));
    }

    /**
     * Centres a plain (uncharged) explosion at the target's mid-height with the target as the
     * primary victim, using the owner's Sun and Moon rank with a floor of 1.
     */
    public static void detonatePuppet(ServerPlayer owner, OrderPuppetEntity puppet, LivingEntity centerTarget) {
        int r = Math.max(1, rank(owner, CharacterSkill.SUN_AND_MOON));
        triggerPairedExplosion(owner.level(), owner,
                centerTarget.position().add(0, centerTarget.getBbHeight() * 0.5, 0),
                centerTarget, null, r, false);
    }

    /**
     * Base power is the owner's attack power, or 10 when no owner is passed. Charged uses 4.8x
     * direct, 3x area, radius 5 + 0.8 per rank; plain uses 2.9x, 1.8x, 3.5 + 0.6 per rank.
     * Example: power 10 at rank 2 plain gives 29 direct, 18 area, radius 4.7.
     */
    private static void triggerPairedExplosion(ServerLevel level,
                                               @Nullable ServerPlayer owner,
                                               Vec3 center,
                                               LivingEntity primaryA,
                                               @Nullable LivingEntity primaryB,
                                               int rank,
                                               boolean charged) {
        float basePower = owner != null
                ? HunterManager.hatsuAttackPower(owner) : 10.0F;
        float mainMult = charged ? 4.8F : 2.9F;
        float aoeMult = charged ? 3.0F : 1.8F;
        float radius = charged ? 5.0F + rank * 0.8F : 3.5F + rank * 0.6F;
        float mainDmg = basePower * mainMult;
        float aoeDmg = basePower * aoeMult;

        // The owner's cooldown starts whether or not anyone is hit.
        if (owner != null) SUN_MOON_CD.put(owner.getUUID(), level.getGameTime() + (charged ? 140 : 80));

        // Up to two primary victims; a null or dead slot is skipped, and each primary is popped
        // upward.
        for (LivingEntity prim : new LivingEntity[]{ primaryA, primaryB }) {
            if (prim == null || !prim.isAlive()) continue;
            prim.invulnerableTime = 0;
            DamageSource src = owner != null
                    ? (charged ? owner.damageSources().indirectMagic(owner, owner)
                              : owner.damageSources().playerAttack(owner))
                    : level.damageSources().magic();
            prim.hurtServer(level, src, mainDmg);
            prim.setDeltaMovement(prim.getDeltaMovement().add(0, charged ? 0.65 : 0.42, 0));
            prim.hurtMarked = true;
        }

        // A cube query followed by the distance check below gives a sphere. The owner and
        // primaries are excluded, and with a known owner so are that owner's puppets and all Order
        // Stamp puppets.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                net.minecraft.world.phys.AABB.ofSize(center, radius * 2, radius * 2, radius * 2),
                e -> e.isAlive() && e != owner && e != primaryA && e != primaryB
                        && (owner == null || (!isPuppetOf(e, owner) && !(e instanceof OrderPuppetEntity))))) {
            if (near.position().distanceTo(center) > radius) continue;
            near.invulnerableTime = 0;
            DamageSource src = owner != null ? owner.damageSources().playerAttack(owner)
                    : level.damageSources().magic();
            near.hurtServer(level, src, aoeDmg);
            Vec3 push = near.position().subtract(center).normalize().scale(charged ? 1.15 : 0.75)
                    .add(0, charged ? 0.5 : 0.32, 0);
            near.setDeltaMovement(push);
            near.hurtMarked = true;
        }

        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                center.x, center.y, center.z, 1, 0, 0, 0, 0);
        fx(level, SkillFxEntity.K_SUNMOON_BLAST, center, 0xFFCA28, null, radius / 3.2F, null, owner);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, center.x, center.y, center.z,
                charged ? 14 : 8, 0.6, 0.5, 0.6, 0.12);
        int rings = charged ? 12 : 8;
        for (int i = 0; i < rings; i++) {
            double ang = Math.PI * 2 * i / rings;
            double rSun = radius * 0.75, rMoon = radius * 0.95;
            level.sendParticles(new DustParticleOptions(0xFFFFCA28, 1.8F),
                    center.x + Math.cos(ang) * rSun, center.y + 0.2, center.z + Math.sin(ang) * rSun, 2,
                    0.1, 0.1, 0.1, 0.0);
            level.sendParticles(new DustParticleOptions(charged ? 0xFF80DEEA : 0xFF29B6F6, 1.8F),
                    center.x + Math.cos(ang) * rMoon, center.y + 0.5, center.z + Math.sin(ang) * rMoon, 2,
                    0.1, 0.1, 0.1, 0.0);
        }

        level.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.2F, charged ? 0.75F : 1.0F);
        if (charged) {
            level.playSound(null, BlockPos.containing(center), SoundEvents.TRIDENT_THUNDER.value(),
                    SoundSource.PLAYERS, 0.9F, 1.35F);
        }
    }

    /**
     * Sweeps every mark in this level. Dead or expired marks are dropped, an entity carrying both
     * marks explodes once its fuse tick arrives, and two entities with opposite marks within 2.3
     * blocks explode together. It iterates a copy so removals are safe and returns after the first
     * explosion, leaving others for a later call.
     */
    private static void checkSunMoonCollisions(ServerLevel level) {
        if (SUN_MOON_MARKS.isEmpty()) return;
        long now = level.getGameTime();
        List<java.util.Map.Entry<LivingEntity, SunMoonState>> entries = new ArrayList<>(SUN_MOON_MARKS.entrySet());
        for (int i = 0; i < entries.size(); i++) {
            LivingEntity eA = entries.get(i).getKey();
            SunMoonState sA = entries.get(i).getValue();
            // Live entries in another level are skipped. Dead or expired entries are dropped and
            // their visuals cleared.
            if (eA != null && eA.isAlive() && eA.level() != level) continue;
            if (eA == null || !eA.isAlive() || now >= sA.expireTick) {
                if (eA != null) {
                    SUN_MOON_MARKS.remove(eA);
                    syncVisual(eA, 0);
                }
                continue;
            }

            if (sA.sun && sA.moon && sA.fuseAtTick > 0L && now >= sA.fuseAtTick) {
                SUN_MOON_MARKS.remove(eA);
                syncVisual(eA, 0);
                // Null when the owner is not in this level; the explosion then falls back to magic
                // damage with base power 10.
                ServerPlayer owner = (ServerPlayer) level.getPlayerByUUID(sA.ownerUuid);
                triggerPairedExplosion(level, owner, eA.getBoundingBox().getCenter(),
                        eA, null, sA.rank, sA.charged);
                return;
            }
            for (int j = i + 1; j < entries.size(); j++) {
                LivingEntity eB = entries.get(j).getKey();
                SunMoonState sB = entries.get(j).getValue();
                if (eB == null || !eB.isAlive() || eB.level() != level) continue;
                if (eA == eB) continue;
                // Opposite means one side has a sun and the other a moon, so an entity carrying
                // both also pairs with a sun-only or moon-only neighbour.
                boolean opposite = (sA.sun && sB.moon) || (sA.moon && sB.sun);
                if (!opposite) continue;
                if (eA.distanceTo(eB) <= 2.3F) {
                    SUN_MOON_MARKS.remove(eA);
                    SUN_MOON_MARKS.remove(eB);
                    syncVisual(eA, 0);
                    syncVisual(eB, 0);
                    // The explosion is credited to the owner of the first entry of the pair.
                    ServerPlayer owner = (ServerPlayer) level.getPlayerByUUID(sA.ownerUuid);
                    Vec3 mid = eA.getBoundingBox().getCenter().lerp(eB.getBoundingBox().getCenter(), 0.5);
                    triggerPairedExplosion(level, owner, mid, eA, eB,
                            Math.max(sA.rank, sB.rank), sA.charged || sB.charged);
                    return;
                }
            }
        }
    }

    /**
     * True only for a living entity in BV_PUPPETS whose owner UUID matches; Order Stamp puppets
     * are not covered and are excluded separately by callers.
     */
    public static boolean isPuppetOf(net.minecraft.world.entity.Entity e, Player owner) {
        PuppetState st = e instanceof net.minecraft.world.entity.LivingEntity le ? BV_PUPPETS.get(le) : null;
        return st != null && owner.getUUID().equals(st.ownerUuid);
    }

    /**
     * Lists this owner's puppets that are alive and in the owner's level.
     */
    private static java.util.List<PuppetState> activeBlackVoicePuppets(ServerPlayer owner) {
        java.util.List<PuppetState> list = new java.util.ArrayList<>();
        for (PuppetState st : BV_PUPPETS.values()) {
            if (owner.getUUID().equals(st.ownerUuid) && st.mob.isAlive()
                    && st.mob.level() == owner.level()) {
                list.add(st);
            }
        }
        return list;
    }

    /**
     * Secondary overloads every puppet into a blast. Primary either re-targets existing puppets,
     * reports the cooldown, short-circuits a boss, non-mob or Order Stamp puppet, or takes control
     * of an ordinary mob. Puppets allowed equal the rank.
     */
    private static void useBlackVoice(ServerPlayer p, @Nullable LivingEntity target, boolean secondary) {
        int r = rank(p, CharacterSkill.BLACK_VOICE);
        if (r < 1) return;
        long now = p.level().getGameTime();
        ServerLevel level = p.level();

        java.util.List<PuppetState> myPuppets = activeBlackVoicePuppets(p);

        if (secondary) {
            if (myPuppets.isEmpty()) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.black_voice.no_puppet")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            if (!AuraManager.consume(p, 10.0F)) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            float dmg = HunterManager.hatsuAttackPower(p) * 2.5F;
            for (PuppetState st : myPuppets) {
                Mob m = st.mob;
                Vec3 c = m.getBoundingBox().getCenter();

                // The puppet is released before the area query, so it is no longer excluded as a
                // puppet and takes half of the 2.5x blast itself. The blast radius grows 0.6 per
                // rank.
                releaseBlackVoicePuppet(m);
                for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                        m.getBoundingBox().inflate(3.0 + 0.6 * r),
                        e -> e.isAlive() && e != p && !isPuppetOf(e, p)
                                && !(e instanceof OrderPuppetEntity))) {
                    near.invulnerableTime = 0;
                    near.hurtServer(level, p.damageSources().playerAttack(p),
                            near == m ? dmg * 0.5F : dmg);
                }
                fx(level, SkillFxEntity.K_VOID_BLAST, c, 0x9C6BFF, null, 0.9F + 0.2F * r, null, p);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH, c.x, c.y, c.z,
                        10, 0.5, 0.5, 0.5, 0.08);
                level.playSound(null, m.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 0.9F, 1.3F);
            }
            // Overload cooldown is 180 ticks.
            BV_CD.put(p.getUUID(), now + 20L * 9L);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.black_voice.overloaded")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            return;
        }

        if (target == null || target.distanceTo(p) > blackVoiceRange(r) + 1.5F) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.black_voice.no_target")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        int maxPuppets = r;
        // Command mode needs at least one puppet and either a full set or a target that is already
        // a puppet. Aiming at a puppet does nothing, and commanding costs 5 aura with no cooldown
        // check.
        if (!myPuppets.isEmpty() && (myPuppets.size() >= maxPuppets
                || BV_PUPPETS.containsKey(target))) {

            if (BV_PUPPETS.containsKey(target)) return;
            if (!AuraManager.consume(p, 5.0F)) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            for (PuppetState st : myPuppets) {
                st.orderedTarget = target;
                st.mob.setTarget(target);
            }

            // Order Stamp puppets within 32 blocks are pointed at the same target.
            for (OrderPuppetEntity op : level.getEntitiesOfClass(OrderPuppetEntity.class,
                    p.getBoundingBox().inflate(32.0), op -> p.getUUID().equals(op.ownerUuid()))) {
                op.commandTarget(target);
            }
            sendSignalWave(level, p, target);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.black_voice.command",
                    target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
            return;
        }

        long cd = BV_CD.getOrDefault(p.getUUID(), 0L);
        if (now < cd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                    CharacterSkill.BLACK_VOICE.displayName(), (cd - now + 19) / 20)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Short-circuit: 1.75x damage, 30 ticks with zero speed, then 20 * (4 + 2 * rank) ticks of
        // 25 percent extra damage taken; rank 2 gives 160 ticks. Cooldown is 240 ticks.
        if (isBoss(target) || !(target instanceof Mob mob)
                || target instanceof OrderPuppetEntity) {
            if (!AuraManager.consume(p, 20.0F)) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            float dmg = HunterManager.hatsuAttackPower(p) * 1.75F;
            target.invulnerableTime = 0;
            target.hurtServer(level, p.damageSources().playerAttack(p), dmg);
            int stunTicks = 30;
            int vulnTicks = 20 * (4 + r * 2);
            mod(target, Attributes.MOVEMENT_SPEED, MOD_BV_STUN, -1.0);
            BV_STUNNED.put(target, now + stunTicks);
            BV_VULNERABLE.put(target, now + vulnTicks);
            BV_CD.put(p.getUUID(), now + 240L);
            sendSignalWave(level, p, target);
            syncVisual(target, vulnTicks);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.black_voice.short_circuit",
                    target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
            return;
        }
        if (!AuraManager.consume(p, 25.0F)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Control lasts 20 * (15 + 10 * rank) ticks, 700 at rank 2. The boost is 0.25 plus 0.003
        // per point of intelligence plus spirit, capped at 0.35 extra: a sum of 50 gives 0.40, and
        // a sum of 117 or more reaches 0.60.
        int durTicks = 20 * (15 + r * 10);
        HunterData hd = HunterManager.get(p);
        double statBoost = 0.25 + Math.min(0.35,
                (hd.effective(HunterStat.INTELLIGENCE) + hd.effective(HunterStat.SPIRIT)) * 0.003);
        // Heals 30 percent of max health and drops the current target, so tickBlackVoicePuppets
        // chooses a new one.
        mob.heal(mob.getMaxHealth() * 0.30F);
        mod(mob, Attributes.MOVEMENT_SPEED, MOD_BV_SPEED, statBoost);
        mod(mob, Attributes.ATTACK_DAMAGE, MOD_BV_DAMAGE, statBoost);
        mob.setTarget(null);
        PuppetState st = new PuppetState(p.getUUID(), mob, now + durTicks, r);
        BV_PUPPETS.put(mob, st);
        sendSignalWave(level, p, mob);
        syncVisual(mob, durTicks);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.black_voice.controlled",
                mob.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Draws a voice effect from just below the caster's eyes to the target's eyes, with sounds at
     * both ends.
     */
    private static void sendSignalWave(ServerLevel level, ServerPlayer p, LivingEntity target) {
        Vec3 from = p.getEyePosition().add(0, -0.15, 0);
        Vec3 to = target.getEyePosition();
        fx(level, SkillFxEntity.K_VOICE, from, 0x9C6BFF, to.subtract(from), 1.0F, null, p);

        level.playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.PLAYERS, 0.9F, 1.5F);
        level.playSound(null, target.blockPosition(), SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.PLAYERS, 0.9F, 1.9F);
        level.playSound(null, target.blockPosition(), SoundEvents.ARROW_HIT_PLAYER,
                SoundSource.PLAYERS, 0.7F, 1.4F);
    }

    /**
     * Does nothing for entities that are not puppets, so onEntityDeath calls it on every death.
     */
    private static void releaseBlackVoicePuppet(LivingEntity e) {
        PuppetState st = BV_PUPPETS.remove(e);
        if (st == null) return;
        mod(e, Attributes.MOVEMENT_SPEED, MOD_BV_SPEED, 0.0);
        mod(e, Attributes.ATTACK_DAMAGE, MOD_BV_DAMAGE, 0.0);
        syncVisual(e, 0);
    }

    private static void releaseAllBlackVoice(ServerPlayer p) {
        for (PuppetState st : activeBlackVoicePuppets(p)) releaseBlackVoicePuppet(st.mob);
    }

    /**
     * Only puppets owned by this player inside a 48-block box are counted.
     */
    private static java.util.List<OrderPuppetEntity> activeOrderPuppets(ServerPlayer p) {
        return p.level().getEntitiesOfClass(OrderPuppetEntity.class,
                p.getBoundingBox().inflate(48.0),
                op -> op.isAlive() && p.getUUID().equals(op.ownerUuid()));
    }

    /**
     * Secondary: with Sun and Moon bookmarked, stamps puppets with the combo for 15 aura;
     * otherwise makes them leap for 10. Primary: with fewer than three puppets it tops them up,
     * and with three it sends them all at the target.
     */
    private static void useOrderStamp(ServerPlayer p, @Nullable LivingEntity target, boolean secondary) {
        if (rank(p, CharacterSkill.ORDER_STAMP) < 1) return;
        ServerLevel level = p.level();
        java.util.List<OrderPuppetEntity> puppets = activeOrderPuppets(p);

        boolean sunMoonCombo = CharacterSkill.SUN_AND_MOON.id.equals(get(p).marked());

        if (secondary) {
            if (puppets.isEmpty()) {
                // With no puppets the secondary first tries to spawn them, and stops if cooldown
                // or aura prevented that.
                spawnOrderPuppets(p, target);
                puppets = activeOrderPuppets(p);
            }
            if (puppets.isEmpty()) return;
            if (sunMoonCombo) {

                if (!AuraManager.consume(p, 15.0F)) {
                    p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                for (OrderPuppetEntity op : puppets) {
                    op.setSunMoonStamped(true);
                    if (target != null) op.commandTarget(target);
                    level.sendParticles(new DustParticleOptions(0xFFFFCA28, 1.4F),
                            op.getX(), op.getY() + 1.0, op.getZ(), 12, 0.3, 0.3, 0.3, 0.0);
                    level.sendParticles(new DustParticleOptions(0xFF29B6F6, 1.4F),
                            op.getX(), op.getY() + 1.0, op.getZ(), 12, 0.3, 0.3, 0.3, 0.0);
                }
                level.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                        SoundSource.PLAYERS, 0.9F, 1.4F);
                p.sendOverlayMessage(Component.translatable("message.hxhmod.order_stamp.sun_moon_charge")
                        .withStyle(ChatFormatting.GOLD));
            } else {
                if (!AuraManager.consume(p, 10.0F)) {
                    p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                for (OrderPuppetEntity op : puppets) {
                    if (target != null) op.commandTarget(target);
                    // Without a clicked target each puppet leaps at its own current target, if
                    // any.
                    LivingEntity tgt = target != null ? target : op.getTarget();
                    if (tgt != null) {
                        Vec3 leap = tgt.position().subtract(op.position()).normalize().scale(1.1).add(0, 0.42, 0);
                        op.setDeltaMovement(leap);
                        op.hurtMarked = true;
                    }
                }
                level.playSound(null, p.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.5F, 1.8F);
                p.sendOverlayMessage(Component.translatable("message.hxhmod.order_stamp.leap")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }

        if (puppets.size() < 3) {
            spawnOrderPuppets(p, target);
        } else {

            if (target == null) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.order_stamp.active_hint")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            for (OrderPuppetEntity op : puppets) {
                op.commandTarget(target);
                Vec3 leap = target.position().subtract(op.position()).normalize().scale(0.85).add(0, 0.30, 0);
                op.setDeltaMovement(leap);
                op.hurtMarked = true;
            }
            fx(level, SkillFxEntity.K_STAMP, target.position().add(0, target.getBbHeight() * 0.6, 0),
                    0xE53935, null, Math.max(0.8F, target.getBbHeight() * 0.6F), null, p);
            level.playSound(null, p.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.4F);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.order_stamp.command",
                    target.getDisplayName()).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Tops the set up to three. A fresh set costs 25, and a top-up costs 10 per missing puppet, so
     * 1 alive means 2 missing and costs 20. A successful spawn sets a 100-tick cooldown. Each gets
     * 55 percent of the caster's max health and 0.48x attack power as damage.
     */
    private static void spawnOrderPuppets(ServerPlayer p, @Nullable LivingEntity initialTarget) {
        long now = p.level().getGameTime();
        long cd = ORDER_CD.getOrDefault(p.getUUID(), 0L);
        if (now < cd) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.kannon.tech_cd",
                    CharacterSkill.ORDER_STAMP.displayName(), (cd - now + 19) / 20)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        java.util.List<OrderPuppetEntity> current = activeOrderPuppets(p);
        int toSpawn = 3 - current.size();
        if (toSpawn <= 0) return;
        float cost = current.isEmpty() ? 25.0F : 10.0F * toSpawn;
        if (!AuraManager.consume(p, cost)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        ServerLevel level = p.level();
        boolean sunMoonCombo = CharacterSkill.SUN_AND_MOON.id.equals(get(p).marked());
        float maxHp = p.getMaxHealth() * 0.55F;
        float dmg = HunterManager.hatsuAttackPower(p) * 0.48F;
        for (int i = 0; i < toSpawn; i++) {
            OrderPuppetEntity puppet = ModEntities.ORDER_PUPPET.get().create(level, EntitySpawnReason.TRIGGERED);
            if (puppet == null) continue;
            // Puppets stand 1.8 blocks out at the caster's yaw offset by (i - 1) * 0.9 radians:
            // -0.9, 0 and +0.9 for a full set, while a single top-up always takes the -0.9 spot.
            double angle = p.getYRot() * Math.PI / 180.0 + (i - 1) * 0.9;
            double sx = p.getX() - Math.sin(angle) * 1.8;
            double sz = p.getZ() + Math.cos(angle) * 1.8;
            // The index passed on continues after the puppets already alive.
            puppet.setup(p, i + current.size(), maxHp, dmg, sunMoonCombo);
            puppet.snapTo(sx, p.getY(), sz, p.getYRot(), 0f);
            if (initialTarget != null) puppet.commandTarget(initialTarget);
            level.addFreshEntity(puppet);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, sx, p.getY() + 1.0, sz,
                    8, 0.3, 0.5, 0.3, 0.03);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SQUID_INK, sx, p.getY() + 1.4, sz,
                    3, 0.2, 0.2, 0.2, 0.01);
            fx(level, SkillFxEntity.K_STAMP, new Vec3(sx, p.getY() + 1.3, sz),
                    0xE53935, null, 0.8F, null, p);
        }
        ORDER_CD.put(p.getUUID(), now + 5L * 20L);
        level.playSound(null, p.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.45F, 1.85F);
        level.playSound(null, p.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.9F);
        p.sendOverlayMessage(Component.translatable(sunMoonCombo
                ? "message.hxhmod.order_stamp.summoned_combo" : "message.hxhmod.order_stamp.summoned")
                .withStyle(sunMoonCombo ? ChatFormatting.GOLD : ChatFormatting.RED));
    }

    private static void removeOrderPuppets(ServerPlayer p) {
        ServerLevel level = p.level();
        for (OrderPuppetEntity op : activeOrderPuppets(p)) {
            op.dissolve(level);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        long now = victim.level().getGameTime();

        if (victim instanceof ServerPlayer sp) {
            Long guardUntil = CLOTH_GUARD_UNTIL.get(sp.getUUID());
            if (guardUntil != null && now < guardUntil) {
                event.setAmount(event.getAmount() * 0.35F);
                if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != sp) {
                    Vec3 push = attacker.position().subtract(sp.position()).normalize().scale(0.95).add(0, 0.3, 0);
                    attacker.setDeltaMovement(push);
                    attacker.hurtMarked = true;
                }
                sp.level().sendParticles(new DustParticleOptions(0xFFC62828, 1.5F),
                        sp.getX(), sp.getY() + 1.0, sp.getZ(), 16, 0.5, 0.5, 0.5, 0.0);
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.BUNDLE_INSERT,
                        SoundSource.PLAYERS, 0.9F, 1.1F);
            }
        }

        // Guard particles and sound above still play even when the puppet hit is cancelled here.
        if (victim instanceof ServerPlayer sp1
                && event.getSource().getEntity() != null
                && isPuppetOf(event.getSource().getEntity(), sp1)) {
            event.setCanceled(true);
            return;
        }

        Long vulnUntil = BV_VULNERABLE.get(victim);
        if (vulnUntil != null && now < vulnUntil) {
            event.setAmount(event.getAmount() * 1.25F);
        }

        UUID clothOwner = BUNDLED_TARGETS.get(victim);
        if (clothOwner != null && victim.level() instanceof ServerLevel sLevel) {
            BundledState st = BUNDLED_BY_OWNER.get(clothOwner);
            // The break check predicts health after this hit before it is applied, so the
            // releasing hit still lands on the restored-size target.
            if (st != null && victim.getHealth() - event.getAmount() <= st.breakHealthThreshold) {
                if (sLevel.getPlayerByUUID(clothOwner) instanceof ServerPlayer ownerPlayer) {
                    releaseBundle(ownerPlayer, true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        UUID clothOwner = BUNDLED_TARGETS.remove(dead);
        if (clothOwner != null) BUNDLED_BY_OWNER.remove(clothOwner);
        SUN_MOON_MARKS.remove(dead);
        releaseBlackVoicePuppet(dead);
        BV_VULNERABLE.remove(dead);
        BV_STUNNED.remove(dead);
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ServerLevel level = p.level();
        long now = level.getGameTime();

        Long guardUntil = CLOTH_GUARD_UNTIL.get(p.getUUID());
        if (guardUntil != null && now < guardUntil) {
            // Any live projectile within 2.8 blocks that this player does not own is removed.
            for (net.minecraft.world.entity.projectile.Projectile proj : level.getEntitiesOfClass(
                    net.minecraft.world.entity.projectile.Projectile.class,
                    p.getBoundingBox().inflate(2.8),
                    pr -> pr.isAlive() && pr.getOwner() != p)) {
                level.sendParticles(new DustParticleOptions(0xFFC62828, 1.3F),
                        proj.getX(), proj.getY(), proj.getZ(), 10, 0.2, 0.2, 0.2, 0.0);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                        proj.getX(), proj.getY(), proj.getZ(), 5, 0.1, 0.1, 0.1, 0.02);
                level.playSound(null, proj.blockPosition(), SoundEvents.BUNDLE_INSERT,
                        SoundSource.PLAYERS, 0.8F, 1.3F);
                proj.discard();
            }
        }

        if (p.tickCount % 2 == 0) {
            if (isKuroro(p)) checkSunMoonCollisions(level);
        }
        if (p.tickCount % 4 == 0) {
            if (isKuroro(p)) {
                tickBundledTarget(p, now);
            }
            // Runs for every player, not only this character, because its first part sweeps the
            // global stun map.
            tickBlackVoicePuppets(p, level, now);
        }

        if (p.tickCount % 10 != 0) return;

        HatsuData d = get(p);
        if (!d.hasPage() && !d.hasMarked()) return;
        if (!isKuroro(p)) return;
        boolean ok = canUseBook(p) && p.isAlive();

        if (d.hasPage()) {
            // The open book must be in a hand. The exception is the Fun Fun Cloth page, which
            // stays open while a bundle is held in the main hand and the book is anywhere in the
            // inventory.
            boolean holding = p.getMainHandItem().is(ModItems.BANDITS_SECRET_OPEN.get())
                    || p.getOffhandItem().is(ModItems.BANDITS_SECRET_OPEN.get())

                    || (CharacterSkill.FUN_FUN_CLOTH.id.equals(d.page())
                            && isClothBundle(p.getMainHandItem()) && bookInInventory(p));
            if (!holding || !ok) endPage(p, true, "message.hxhmod.book.closed");
        }
        // Re-read because endPage may have replaced the data.
        d = get(p);
        if (d.hasMarked()) {
            // Keeping a bookmark costs 0.5 aura per 10 ticks. Running dry releases it and closes
            // the page; losing book access, Double Face or the book itself only releases the
            // bookmark.
            if (ok && hasDoubleFace(p) && bookInInventory(p)) {
                if (!AuraManager.consume(p, MARKER_COST * 0.5F)) {
                    releaseMarked(p, "message.hxhmod.nen.aura_out");
                    endPage(p, true, null);
                    return;
                }
            } else {
                releaseMarked(p, "message.hxhmod.book.marker_lost");
            }
        }
        d = get(p);
        // Indoor Fish upkeep is half the rank cost per 10 ticks. Failing closes the page and
        // releases the bookmark. Otherwise each fish gets its power refreshed for the current
        // surroundings, and a lost fish makes spawnFish rebuild the full set.
        if (d.isActive(CharacterSkill.INDOOR_FISH.id)) {
            int r = rank(p, CharacterSkill.INDOOR_FISH);
            if (!AuraManager.consume(p, fishCost(r) * 0.5F)) {
                endPage(p, true, "message.hxhmod.nen.aura_out");
                releaseMarked(p, "message.hxhmod.nen.aura_out");
                return;
            }
            float power = enclosed(p) ? 1.0F : 0.8F;
            int alive = 0;
            for (var f : p.level().getEntitiesOfClass(com.belrezo.hxhmod.entity.IndoorFish.class,
                    p.getBoundingBox().inflate(48.0), fish -> p.getUUID().equals(fish.ownerUuid()))) {
                f.setPower(power, fishRadius(r));
                alive++;
            }
            if (alive < fishCount(r)) spawnFish(p);
        }

        if (d.isActive(CharacterSkill.ORDER_STAMP.id)) {
            java.util.List<OrderPuppetEntity> opps = activeOrderPuppets(p);
            // Costs 1 aura per half second (2 per second) while puppets exist. With no puppets it
            // is free. Running dry ends the page and releases the marker, as Indoor Fish does.
            if (!opps.isEmpty() && !AuraManager.consume(p, 1.0F)) {

                removeOrderPuppets(p);
                endPage(p, true, "message.hxhmod.nen.aura_out");
                releaseMarked(p, "message.hxhmod.nen.aura_out");
                return;
            }
        }

        // Reapplied each time so the Teleport freeze persists; mod updates the same ids rather
        // than stacking.
        if (d.isActive(CharacterSkill.TELEPORT.id)) freeze(p, true);
    }

    /**
     * Releases with cooldown when the target dies, time runs out, or Fun Fun Cloth is active in
     * neither slot. Otherwise it cancels horizontal and upward motion (min(0, y) still lets the
     * target fall) and keeps a mob from pathing or targeting.
     */
    private static void tickBundledTarget(ServerPlayer p, long now) {
        BundledState st = BUNDLED_BY_OWNER.get(p.getUUID());
        if (st == null) return;
        LivingEntity target = st.target;
        if (!target.isAlive() || now >= st.endTick
                || !get(p).isActive(CharacterSkill.FUN_FUN_CLOTH.id)) {
            releaseBundle(p, true);
            return;
        }

        target.setDeltaMovement(0, Math.min(0, target.getDeltaMovement().y), 0);
        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
    }

    /**
     * First sweeps every stunned entity, restoring speed once its time is up. Then, for this
     * owner's puppets, it charges 0.3 aura per puppet per 4 ticks; failing releases all of them.
     * Expired puppets, or all puppets once Black Voice is inactive, are released, and the rest
     * chase a target.
     */
    private static void tickBlackVoicePuppets(ServerPlayer p, ServerLevel level, long now) {

        java.util.Iterator<java.util.Map.Entry<LivingEntity, Long>> stunIt = BV_STUNNED.entrySet().iterator();
        while (stunIt.hasNext()) {
            var entry = stunIt.next();
            LivingEntity e = entry.getKey();
            if (e == null || !e.isAlive() || now >= entry.getValue()) {
                if (e != null) mod(e, Attributes.MOVEMENT_SPEED, MOD_BV_STUN, 0.0);
                stunIt.remove();
            } else if (e instanceof Mob m) {
                m.getNavigation().stop();
            }
        }

        if (!isKuroro(p)) return;
        java.util.List<PuppetState> puppets = activeBlackVoicePuppets(p);
        if (puppets.isEmpty()) return;
        if (!AuraManager.consume(p, 0.30F * puppets.size())) {
            releaseAllBlackVoice(p);
            return;
        }
        for (PuppetState st : puppets) {
            Mob mob = st.mob;
            if (now >= st.endTick || !get(p).isActive(CharacterSkill.BLACK_VOICE.id)) {
                releaseBlackVoicePuppet(mob);
                continue;
            }
            LivingEntity tgt = st.orderedTarget != null && st.orderedTarget.isAlive()
                    ? st.orderedTarget : mob.getTarget();
            // A missing, dead, owner or fellow puppet target is replaced through
            // findHostileForPuppet.
            if (tgt == null || !tgt.isAlive() || tgt == p || isPuppetOf(tgt, p)
                    || tgt instanceof OrderPuppetEntity) {
                tgt = findHostileForPuppet(p, mob);
                mob.setTarget(tgt);
            }
            if (tgt != null) {
                mob.getLookControl().setLookAt(tgt, 30.0F, 30.0F);
                mob.getNavigation().moveTo(tgt, 1.3);
            } else {

                // 36 is 6 squared, so an idle puppet returns once it is more than 6 blocks from
                // its owner.
                if (mob.distanceToSqr(p) > 36.0) mob.getNavigation().moveTo(p, 1.15);
            }
        }
    }

    /**
     * Priority: the mob the owner last hurt, then the mob that last hurt the owner, then the
     * nearest hostile or owner-targeting mob within 18 blocks of the puppet. Null leaves the
     * puppet to follow its owner.
     */
    private static @Nullable LivingEntity findHostileForPuppet(ServerPlayer owner, Mob puppet) {

        if (owner.getLastHurtMob() != null && owner.getLastHurtMob().isAlive()
                && owner.getLastHurtMob() != owner && owner.getLastHurtMob() != puppet
                && !isPuppetOf(owner.getLastHurtMob(), owner)) {
            return owner.getLastHurtMob();
        }

        if (owner.getLastHurtByMob() != null && owner.getLastHurtByMob().isAlive()
                && owner.getLastHurtByMob() != owner && owner.getLastHurtByMob() != puppet
                && !isPuppetOf(owner.getLastHurtByMob(), owner)) {
            return owner.getLastHurtByMob();
        }
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Mob m : owner.level().getEntitiesOfClass(Mob.class,
                puppet.getBoundingBox().inflate(18.0),
                m -> m.isAlive() && m != puppet && !isPuppetOf(m, owner)
                        && !(m instanceof OrderPuppetEntity)
                        && (m instanceof Enemy || m.getTarget() == owner))) {
            double d = m.distanceToSqr(puppet);
            if (d < bestDist) {
                bestDist = d;
                best = m;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !isKuroro(p)) return;
        releaseBundle(p, false);
        releaseAllBlackVoice(p);
        removeOrderPuppets(p);
        if (get(p).hasMarked()) releaseMarked(p, null);
        if (get(p).hasPage()) endPage(p, true, null);
    }

    @SubscribeEvent
    public static void onClone(net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone event) {
        Player p = event.getEntity();
        set(p, get(p).withPage("").withMarked(""));
    }
}
