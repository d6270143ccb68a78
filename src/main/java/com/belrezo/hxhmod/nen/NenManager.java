/*
 * Runs the server-side Nen system for players: player requests (toggle, Ko, meditation, aura
 * color) edit the NenData attachment, while handlers for player tick, incoming damage, visibility,
 * break speed, clone and logout apply the effects of whatever that data marks active. Persistent
 * state is rebuilt with NenData's with-methods and stored through set, so a method that writes an
 * older copy after another method's set undoes that change. Short-lived timers (combat, Ko
 * cooldown and priming, vulnerability, pierce, Shu baseline, meditation anchor) live only in
 * static maps. Attribute modifiers are recomputed from NenData by applyAttributes after most
 * changes to active techniques or mastery.
 */
package com.belrezo.hxhmod.nen;

import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.registry.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Logique du Nen :
 *  - activation/désactivation des techniques (basculs cumulables + mode Ryû) ;
 *  - entretien périodique : consommation d'Aura ;
 *  - effets de technique (Gyo Jambes/Yeux, Ken, Shu, En, Ryû).
 *
 * Maîtrise : chaque technique possède sa propre maîtrise, qui progresse tant
 * qu'elle est active, plus vite en combat.
 */
public final class NenManager {

    /**
     * Upkeep period in ticks for onTick; at 20 ticks per second it gives dt = 0.5 s, which scales
     * Aura drain, Ken stamina use and passive mastery gain.
     */
    private static final int INTERVAL = 10;

    private static Identifier id(String p) { return Identifier.fromNamespaceAndPath("hxhmod", p); }

    /**
     * Callers build a modified copy with NenData's with-methods and hand it to set to store it.
     */
    public static NenData get(Player p) { return p.getData(ModAttachments.NEN); }
    public static void set(Player p, NenData d) { p.setData(ModAttachments.NEN, d); }

    // ── Déblocage ────────────────────────────────────────────────────
    public static boolean unlocked(HunterData h, NenData d, NenSkill s) {
        // Nen must be awakened before anything else counts; devAll then skips the level and
        // prerequisite checks.
        if (!h.nenAwakened()) return false;
        if (d.devAll()) return true;
        if (h.level() < s.level) return false;
        // Each requirement names a skill and a minimum mastery; the 1.0E-4 margin lets a mastery
        // that float accumulation left just under the threshold, say 0.49995 against 0.5, still
        // pass. Requirements whose skill resolves to null are ignored.
        for (NenSkill.Req r : s.reqs) {
            NenSkill rs = r.skillOrNull();
            if (rs != null && d.mastery(rs) + 1.0E-4f < r.mastery()) return false;
        }
        return true;
    }

    /**
     * Hatsu needs the Hatsu level plus at least 0.5 mastery in each of Ten, Zetsu and Ren, with no
     * tolerance margin, unlike unlocked.
     */
    public static boolean hatsuUnlocked(HunterData h, NenData d) {
        if (!h.nenAwakened()) return false;
        if (d.devAll()) return true;
        return h.level() >= NenSkill.HATSU_LEVEL
                && d.mastery(NenSkill.TEN) >= 0.5f
                && d.mastery(NenSkill.ZETSU) >= 0.5f
                && d.mastery(NenSkill.REN) >= 0.5f;
    }

    /** Nombre de slots de techniques simultanées (scale avec le niveau). */
    public static int maxActive(HunterData h, NenData d) {
        // Slot count: level 17 gives 2, levels 18 and 19 give 3, level 20 and above give 4; devAll
        // gets 4 at any level.
        if (d.devAll()) return 4;
        return h.level() >= 20 ? 4 : (h.level() >= 18 ? 3 : 2);
    }

    /**
     * Counts only the active entries that use a slot; Ryû is a mode stacked on other techniques
     * and never takes one.
     */
    public static int countToggles(NenData d) {
        int n = 0;
        for (String a : d.active()) if (!a.equals(NenSkill.RYU.id())) n++;
        return n;
    }

    // ── Actions du joueur ────────────────────────────────────────────
    public static void toggle(ServerPlayer p, NenSkill s) {
        // Flow is lock check, end of meditation, Ko branch, switch-off branch, then building the
        // new active list; only the final set commits, so each refusal returns without changing
        // data.
        HunterData h = HunterManager.get(p);
        NenData d = get(p);
        if (!unlocked(h, d, s)) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.locked",
                    s.displayName()).withStyle(ChatFormatting.RED));
            return;
        }
        // Activer ou couper n'importe quelle technique interrompt la méditation.
        if (d.meditating()) stopMeditate(p, null);
        // Re-read because stopMeditate stored a new NenData; writing the old copy later would
        // switch meditation back on.
        d = get(p);
        // Le Ko ne se « déclenche » pas : il amorce la prochaine frappe.
        if (s == NenSkill.KO) { activateKo(p, d); return; }

        // Switching a technique off costs nothing and skips the slot and Aura checks.
        if (d.isActive(s)) {
            set(p, d.withActive(s, false));
            feedback(p, s, false);
            applyAttributes(p);
            return;
        }

        List<String> act = new ArrayList<>(d.active());
        // Ryû is added with no slot, Aura or limit check; its effect is applied only in onDamage.
        if (s == NenSkill.RYU) {
            act.add(s.id());
        } else if (s == NenSkill.ZETSU) {
            // Zetsu coupe toute autre technique.
            act.clear();
            act.add(s.id());
        } else {
            // Any other technique ends Zetsu first, so Zetsu is never active beside another
            // slot-using technique.
            act.remove(NenSkill.ZETSU.id());
            // Ken inclut déjà Ten : activer Ten est refusé.
            if (s == NenSkill.TEN && act.contains(NenSkill.KEN.id())) {
                // Refus sans coût d'Aura.
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.ken_has_ten")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            // Ken remplace Ten.
            if (s == NenSkill.KEN) act.remove(NenSkill.TEN.id());
            // The slot test runs on the list after Zetsu and Ten were removed but before s is
            // added: with max 2 and two toggles still listed the request is refused, while Ken
            // replacing Ten frees Ten's slot first.
            NenData probe = d.withActive(act);
            int max = maxActive(h, d);
            if (countToggles(probe) >= max) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.limit", max)
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // Only checks that the player holds the cost at current mastery; nothing is spent
            // here, the drain happens in onTick.
            if (!AuraManager.has(p, s.cost(d.mastery(s)))) {
                p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            act.add(s.id());
        }
        set(p, d.withActive(act));
        feedback(p, s, true);
        applyAttributes(p);
    }

    /**
     * Text takes the player's aura color when switching on and gray 0xAAAAAA when off; the null
     * player argument means no one nearby is left out of the sound.
     */
    private static void feedback(ServerPlayer p, NenSkill s, boolean on) {
        p.sendOverlayMessage(Component.translatable(
                on ? "message.hxhmod.nen.on" : "message.hxhmod.nen.off", s.displayName())
                .withColor(on ? get(p).color() : 0xAAAAAA));
        p.level().playSound(null, p.blockPosition(),
                on ? SoundEvents.BEACON_POWER_SELECT : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.35f, on ? 1.6f : 1.3f);
    }

    private static void activateKo(ServerPlayer p, NenData d) {
        // Ko uses absolute game-time deadlines in KO_COOLDOWN and KO_PRIMED_UNTIL rather than
        // countdowns.
        long now = p.level().getGameTime();
        long cd = KO_COOLDOWN.getOrDefault(p.getUUID(), 0L);
        if (now < cd) {
            // Remaining ticks are shown as seconds, so 30 ticks left displays 1.5.
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.cooldown",
                    NenSkill.KO.displayName(), String.format("%.1f", (cd - now) / 20f))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Checked after the cooldown, so a repeat request while primed neither pays nor reports
        // anything.
        if (d.koPrimed()) return; // déjà amorcé
        float m = d.mastery(NenSkill.KO);
        // consume both tests and spends; on failure no cooldown or priming is recorded.
        if (!AuraManager.consume(p, NenSkill.KO.cost(m))) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.no_aura")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The cooldown starts when Ko is primed, not when it lands; the lerp value is in seconds
        // and times 20 gives ticks, so 12 s becomes 240 ticks. The primed window is 100 ticks, 5
        // s, and onTick clears koPrimed once game time passes it.
        KO_COOLDOWN.put(p.getUUID(), now + Math.round(NenSkill.lerp(m, 16f, 8f) * 20f));
        KO_PRIMED_UNTIL.put(p.getUUID(), now + 100);
        // Amorcer le Ko coupe Ken.
        set(p, d.withActive(NenSkill.KEN, false).withKoPrimed(true));
        // Refreshes modifiers so Ken's knockback resistance goes away together with Ken.
        applyAttributes(p);
        p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.ko_ready")
                .withColor(d.color()));
        p.level().playSound(null, p.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(),
                SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    // ── Admin ────────────────────────────────────────────────────────
    public static void devUnlockAll(ServerPlayer p) {
        // Awakening goes through HunterManager first, then NenData is read afresh; an aura color
        // of 0 counts as not chosen and receives NenData.DEFAULT_COLOR.
        HunterManager.awakenNen(p);
        NenData d = get(p);
        if (d.auraColor() == 0) d = d.withColor(NenData.DEFAULT_COLOR);
        set(p, d.withDevAll(true));
    }

    public static void setMastery(ServerPlayer p, NenSkill s, float m) {
        set(p, get(p).withMastery(s, m));
        // Every modifier amount depends on mastery, so modifiers are recomputed right away.
        applyAttributes(p);
    }

    /** Choix de la couleur d'aura ; éveille le Nen s'il ne l'est pas encore. */
    public static void chooseColor(ServerPlayer p, int rgb) {
        HunterData h = HunterManager.get(p);
        NenData d = get(p);
        // Game-master permission is tested through a command source built from the player.
        boolean admin = net.minecraft.commands.Commands
                .hasPermission(net.minecraft.commands.Commands.LEVEL_GAMEMASTERS)
                .test(p.createCommandSourceStack());
        // An unawakened player may pick a color, which also awakens Nen, only at level 15 or more,
        // as admin, in dev mode or with quest wi_depart completed; otherwise the call returns
        // silently. The color is stored before awakenNen runs. Once awakened with a color chosen,
        // an ordinary player's later calls change nothing and send no message.
        if (!h.nenAwakened()) {
            if (h.level() < 15 && !admin && !d.devAll()
                    && !com.belrezo.hxhmod.story.QuestManager.get(p)
                            .isCompleted("wi_depart")) return;
            set(p, d.withColor(rgb));
            HunterManager.awakenNen(p);
        } else if (d.auraColor() == 0 || admin || d.devAll()) {
            // Couleur pas encore choisie, ou admin / mode dev : on la (re)définit.
            set(p, d.withColor(rgb));
            p.sendSystemMessage(Component.translatable("message.hxhmod.nen.color_set").withColor(rgb));
        }
    }

    // ── Aptitude du joueur (par personnage, Hatsu) ───────────────────
    public static int charRank(HunterData h, NenData d, CharacterSkill s) {
        // Zero unless the skill belongs to the player's character and Hatsu is unlocked; the
        // recursion walks up the parent chain, so every ancestor needs rank 1 or more, and the
        // rank itself comes from the hunter level.
        if (!s.character.equals(h.character()) || !hatsuUnlocked(h, d)) return 0;
        // Une compétence reste bloquée tant que sa compétence parente n'a pas de rang.
        CharacterSkill parent = s.parentSkill();
        if (parent != null && charRank(h, d, parent) < 1) return 0;
        return s.rankAtLevel(h.level());
    }

    public static int charRank(Player p, CharacterSkill s) {
        return charRank(HunterManager.get(p), get(p), s);
    }

    // ── Méditation ───────────────────────────────────────────────────
    public static final float MEDITATE_REGEN = 3.0f;
    /** Vulnérabilité subie en méditation (+25 %). */
    public static final float MEDITATE_VULN = 0.25f;
    /** Maîtrise gagnée à chaque frappe portée (en plein combat). */
    public static final float COMBAT_HIT_MASTERY_UNITS = 4.0f;
    /** Maîtrise gagnée à chaque coup reçu (en plein combat). */
    public static final float COMBAT_HURT_MASTERY_UNITS = 6.0f;
    /** Au plus un gain de maîtrise Nen par fenêtre de 8 ticks (0,4 s). */
    private static final int COMBAT_MASTERY_COOLDOWN_TICKS = 8;

    /** Position de méditation (serveur-uniquement). */
    private static final Map<UUID, Vec3> MEDITATE_AT = new HashMap<>();

    public static boolean meditating(Player p) { return get(p).meditating(); }

    /**
     * A second call ends meditation. Starting is refused when off the ground, in water, riding,
     * gliding, or within five seconds of combat.
     */
    public static void toggleMeditate(ServerPlayer p) {
        NenData d = get(p);
        if (d.meditating()) { stopMeditate(p, null); return; }
        if (!p.onGround() || p.isInWater() || p.isPassenger() || p.isFallFlying()) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.meditate.cant")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (inCombat(p, p.level().getGameTime())) {
            p.sendOverlayMessage(Component.translatable("message.hxhmod.meditate.combat")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Méditer coupe toutes les techniques et le Ko amorcé.
        set(p, d.withActive(List.of()).withKoPrimed(false).withMeditating(true));
        // Clearing the list must drop every modifier, so attributes are refreshed before the
        // anchor used by onTick's movement check is recorded.
        applyAttributes(p);
        MEDITATE_AT.put(p.getUUID(), p.position());
        p.sendOverlayMessage(Component.translatable("message.hxhmod.meditate.start")
                .withColor(d.color()));
        p.level().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    /** Arrête la méditation (message par défaut si {@code reasonKey} est nul). */
    public static void stopMeditate(ServerPlayer p, @Nullable String reasonKey) {
        NenData d = get(p);
        // The anchor is removed even when not meditating, so a stray entry is cleared; only a real
        // stop writes data and sends the message.
        MEDITATE_AT.remove(p.getUUID());
        if (!d.meditating()) return;
        set(p, d.withMeditating(false));
        p.sendOverlayMessage(Component.translatable(
                reasonKey != null ? reasonKey : "message.hxhmod.meditate.stop")
                .withStyle(ChatFormatting.GRAY));
    }

    // ── Accesseurs d'effet ───────────────────────────────────────────
    /** Multiplicateur de visibilité implicite de Zetsu (plus bas = mieux). */
    public static float zetsuPerception(float m) { return NenSkill.lerp(m, 0.6f, 0.3f); }
    public static float gyoRadius(float m) { return NenSkill.lerp(m, 12f, 24f); }
    /**
     * Adds 0.15 per point of effective Spirit to the mastery-based radius and caps at 30: a base
     * of 12 with 40 Spirit gives 12 + 6 = 18, while 140 Spirit would reach 33 and be held at 30.
     */
    public static float enRadius(HunterData h, float m) {
        return Math.min(30f, NenSkill.lerp(m, 8f, 16f) + 0.15f * h.effective(HunterStat.SPIRIT));
    }

    /** Texte d'effet d'une technique selon sa maîtrise. */
    public static Component effectText(NenSkill s, float m, HunterData h) {
        // Builds the key nen_skill.hxhmod.<id>.effect and fills its arguments with f-formatted
        // numbers; most are percentages matching fractions used elsewhere, such as Ten's 5 to 15
        // against the 0.05 to 0.15 damage cut in onDamage.
        String k = "nen_skill.hxhmod." + s.id() + ".effect";
        return switch (s) {
            case TEN -> Component.translatable(k, f(NenSkill.lerp(m, 5f, 15f)));
            case ZETSU -> Component.translatable(k,
                    f(zetsuPerception(m) * 100f),
                    f(NenSkill.lerp(m, 1.25f, 2f)),
                    f(NenSkill.lerp(m, 0.6f, 1f)),
                    f(NenSkill.lerp(m, 35f, 25f)));
            case REN -> Component.translatable(k,
                    f(NenSkill.lerp(m, 10f, 20f)), f(NenSkill.lerp(m, 5f, 10f)));
            case GYO_EYES -> Component.translatable(k, f(gyoRadius(m)));
            case GYO_LEGS -> Component.translatable(k,
                    f(NenSkill.lerp(m, 10f, 30f)), f(NenSkill.lerp(m, 0.5f, 1f)));
            case SHU -> Component.translatable(k,
                    f(NenSkill.lerp(m, 1f, 3f)), f(NenSkill.lerp(m, 50f, 100f)),
                    f(NenSkill.lerp(m, 15f, 50f)));
            case KEN -> Component.translatable(k,
                    f(NenSkill.lerp(m, 20f, 35f)), f(NenSkill.lerp(m, 40f, 80f)),
                    f(NenSkill.lerp(m, 1.5f, 0.5f)));
            // From mastery 0.5 the En text switches to the key with suffix _back.
            case EN -> Component.translatable(m >= 0.5f ? k + "_back" : k,
                    f(enRadius(h, m)));
            // The last Ko argument uses the same 16 to 8 seconds as the cooldown in activateKo,
            // and 3 to 2 matches the 60 to 40 tick vulnerability window set in onDamage.
            case KO -> Component.translatable(k,
                    f(NenSkill.lerp(m, 1.8f, 2.5f)), f(NenSkill.lerp(m, 2f, 6f)),
                    f(NenSkill.lerp(m, 70f, 50f)), f(NenSkill.lerp(m, 3f, 2f)),
                    f(NenSkill.lerp(m, 16f, 8f)));
            case RYU -> Component.translatable(k,
                    f(NenSkill.lerp(m, 5f, 12f)), f(NenSkill.lerp(m, 5f, 12f)));
        };
    }

    /** Formate un nombre sur 2 décimales, virgule française, sans zéros inutiles. */
    public static String f(float v) {
        // Rounds to hundredths first; a result within 0.001 of a whole number prints without
        // decimals, so 3.0 gives 3. Otherwise the ROOT-locale %.2f text loses trailing zeros and
        // gets a comma: 2.5 becomes 2.50, then 2.5, then 2,5. The loop can't reach the point,
        // because a non-whole value keeps a non-zero decimal digit.
        float r = Math.round(v * 100f) / 100f;
        if (Math.abs(r - Math.round(r)) < 1e-3) return String.valueOf(Math.round(r));
        String t = String.format(java.util.Locale.ROOT, "%.2f", r);
        while (t.endsWith("0")) t = t.substring(0, t.length() - 1);
        return t.replace('.', ',');
    }

    // ── Tick : entretien des basculs ─────────────────────────────────
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Runs after each player tick, for server players only; dead players are skipped.
        if (!(event.getEntity() instanceof ServerPlayer p) || !p.isAlive()) return;
        long now = p.level().getGameTime();
        NenData d = get(p);

        // Le Ko amorcé s'éteint s'il n'a pas frappé assez vite.
        if (d.koPrimed() && now > KO_PRIMED_UNTIL.getOrDefault(p.getUUID(), 0L)) {
            // With no deadline entry the default 0 makes a primed flag expire at once.
            d = d.withKoPrimed(false);
            set(p, d);
        }

        // ── Méditation : entraîne Ten ────────────────────────────────
        if (d.meditating()) {
            // Meditation returns early below, so while meditating nothing is drained, no toggle
            // gains mastery and attributes aren't refreshed here. A missing anchor is replaced by
            // the current position.
            Vec3 at = MEDITATE_AT.get(p.getUUID());
            if (at == null) MEDITATE_AT.put(p.getUUID(), at = p.position());
            // Bouger, tomber ou entrer dans l'eau coupe la méditation.
            if (p.position().distanceToSqr(at) > 0.04
                    || !p.onGround() || p.isInWater()) {
                // distanceToSqr above 0.04 means more than 0.2 blocks from the anchor.
                stopMeditate(p, "message.hxhmod.meditate.moved");
                return;
            }
            // Once per second, when AuraManager allows Nen use, Ten gains 0.25 units over its
            // masteryUnits; with 100 units that is 0.0025 per second.
            if (p.tickCount % 20 == 0 && AuraManager.canUseNen(p)) {
                set(p, d.withMastery(NenSkill.TEN,
                        d.mastery(NenSkill.TEN) + 0.25f / NenSkill.TEN.masteryUnits));
            }
            return;
        }

        // Everything below runs once every INTERVAL ticks.
        if (p.tickCount % INTERVAL != 0) return;
        HunterData h = HunterManager.get(p);
        // With nothing active there is no cost; every 40 ticks, a multiple of INTERVAL, modifiers
        // are re-synced so zero amounts remove any left over.
        if (d.active().isEmpty()) {
            // Périodiquement, réapplique les modificateurs au repos.
            if (p.tickCount % 40 == 0) applyAttributes(p);
            return;
        }

        // Retire les techniques qui ne sont plus débloquées.
        List<String> keep = new ArrayList<>();
        // Entries whose id no longer maps to a skill are dropped as well; the trimmed list is only
        // stored by a later set.
        for (String a : d.active()) {
            NenSkill s = NenSkill.byId(a);
            if (s != null && unlocked(h, d, s)) keep.add(a);
        }
        if (keep.size() != d.active().size()) d = d.withActive(keep);

        // Coût d'Aura des techniques entretenues.
        float dt = INTERVAL / 20f;
        // Only TOGGLE-kind skills are charged, each at its cost times dt, so a cost of 4 drains 2
        // per interval.
        float cost = 0f;
        for (String a : d.active()) {
            NenSkill s = NenSkill.byId(a);
            if (s != null && s.kind == NenSkill.Kind.TOGGLE) cost += s.cost(d.mastery(s)) * dt;
        }
        // If the whole sum can't be paid, every technique, Ryû included, is switched off together.
        if (cost > 0 && !AuraManager.consume(p, cost)) {
            set(p, d.withActive(List.of()));
            applyAttributes(p);
            p.sendOverlayMessage(Component.translatable("message.hxhmod.nen.aura_out")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Ken also spends stamina, except in creative mode.
        if (d.isActive(NenSkill.KEN) && !p.isCreative()) {
            StaminaManager.spend(p, NenSkill.lerp(d.mastery(NenSkill.KEN), 1.5f, 0.5f) * dt);
        }

        // Maîtrises : s'améliorent plus vite en plein combat.
        boolean combat = inCombat(p, now);
        for (String a : d.active()) {
            NenSkill s = NenSkill.byId(a);
            if (s == null || s.kind != NenSkill.Kind.TOGGLE) continue;
            // Zetsu's bonus depends on a hostile within 16 blocks instead of recent combat. The
            // rate is 2 units per second with the bonus and 0.5 without, times dt: with 50
            // masteryUnits a bonused toggle gains 2 × 0.5 / 50 = 0.02 per interval.
            boolean bonus = s == NenSkill.ZETSU ? hostileNear(p, 16) : combat;
            float perSec = bonus ? 2f : 0.5f;
            d = d.withMastery(s, d.mastery(s) + perSec * dt / s.masteryUnits);
        }
        set(p, d);
        // One set stores the trimmed list and all mastery gains together; attributes follow
        // because their amounts depend on mastery.
        applyAttributes(p);

        // While Shu is off its durability baseline is dropped, so switching Shu on again starts a
        // fresh sample instead of refunding wear taken meanwhile. Zetsu's target check runs only
        // every 20 ticks.
        if (d.isActive(NenSkill.SHU)) shuDurability(p, d);
        else SHU_ITEM.remove(p.getUUID());

        // Zetsu : les mobs trop éloignés perdent leur cible.
        if (d.isActive(NenSkill.ZETSU) && p.tickCount % 20 == 0) zetsuLoseTargets(p, d);
    }

    /**
     * Game time of the player's last hit given, or taken from a living source, filled by onDamage.
     */
    private static final Map<UUID, Long> LAST_COMBAT = new HashMap<>();

    /** En combat : a frappé ou a été touché il y a moins de 5 s. */
    private static boolean inCombat(Player p, long now) {
        // The -1000 default keeps a player who was never hit out of combat; the window is 100
        // ticks, so a hit at tick 500 counts until tick 599.
        return now - LAST_COMBAT.getOrDefault(p.getUUID(), -1000L) < 100;
    }

    /**
     * True when any living Mob implementing Enemy is inside the player's box grown by r blocks on
     * each side.
     */
    private static boolean hostileNear(Player p, double r) {
        return !p.level().getEntitiesOfClass(Mob.class,
                p.getBoundingBox().inflate(r), m -> m instanceof Enemy
                        && m.isAlive()).isEmpty();
    }

    /**
     * Looks only at mobs within 48 blocks that target this player; each keeps the target only
     * while within its follow range times the Zetsu factor, e.g. range 32 with factor 0.6 gives
     * 19.2 blocks.
     */
    private static void zetsuLoseTargets(ServerPlayer p, NenData d) {
        double f = zetsuPerception(d.mastery(NenSkill.ZETSU));
        for (net.minecraft.world.entity.Mob m : p.level().getEntitiesOfClass(
                net.minecraft.world.entity.Mob.class, p.getBoundingBox().inflate(48),
                m1 -> m1.getTarget() == p)) {
            double range = m.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE) * f;
            if (m.distanceTo(p) > range) m.setTarget(null);
        }
    }

    /** Shu : l'arme en main s'use moins vite. */
    private static final Map<UUID, Object[]> SHU_ITEM = new HashMap<>();
    /**
     * SHU_ITEM holds {stack reference, damage value} from the last sample; == compares the very
     * same ItemStack object, so switching items only resets the baseline. Each new point of wear
     * is refunded with chance save: damage going from 10 to 13 at save 0.5 makes three rolls. The
     * sample is retaken after the refund so refunded wear isn't counted twice.
     */
    private static void shuDurability(ServerPlayer p, NenData d) {
        ItemStack stack = p.getMainHandItem();
        Object[] last = SHU_ITEM.get(p.getUUID());
        if (last != null && last[0] == stack && stack.isDamageableItem()) {
            int before = (int) last[1];
            int now = stack.getDamageValue();
            if (now > before) {
                float save = NenSkill.lerp(d.mastery(NenSkill.SHU), 0.5f, 1f);
                int back = 0;
                for (int i = 0; i < now - before; i++) {
                    if (p.getRandom().nextFloat() < save) back++;
                }
                stack.setDamageValue(now - back);
            }
        }
        SHU_ITEM.put(p.getUUID(), new Object[]{stack, stack.getDamageValue()});
    }

    // ── Modificateurs d'attributs (transitoires, jamais sauvegardés) ─
    private static final Identifier MOD_GYO_SPEED = id("nen_gyo_speed");
    private static final Identifier MOD_GYO_JUMP = id("nen_gyo_jump");
    private static final Identifier MOD_KEN_KB = id("nen_ken_knockback");
    private static final Identifier MOD_SHU_DAMAGE = id("nen_shu_damage");

    /**
     * Writes four named modifiers from current NenData; an inactive technique passes 0, which
     * modifier turns into removal. Shu's damage bonus also needs a non-empty main hand.
     */
    public static void applyAttributes(ServerPlayer p) {
        NenData d = get(p);
        boolean legs = d.isActive(NenSkill.GYO_LEGS);
        boolean ken = d.isActive(NenSkill.KEN);
        boolean shu = d.isActive(NenSkill.SHU) && !p.getMainHandItem().isEmpty();
        // Speed uses ADD_MULTIPLIED_BASE, so 0.10 adds 10 % of base movement speed, whereas the
        // other three add flat amounts.
        modifier(p, Attributes.MOVEMENT_SPEED, MOD_GYO_SPEED,
                legs ? NenSkill.lerp(d.mastery(NenSkill.GYO_LEGS), 0.10f, 0.30f) : 0.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(p, Attributes.JUMP_STRENGTH, MOD_GYO_JUMP,
                legs ? NenSkill.lerp(d.mastery(NenSkill.GYO_LEGS), 0.10f, 0.20f) : 0.0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.KNOCKBACK_RESISTANCE, MOD_KEN_KB,
                ken ? NenSkill.lerp(d.mastery(NenSkill.KEN), 0.4f, 0.8f) : 0.0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.ATTACK_DAMAGE, MOD_SHU_DAMAGE,
                shu ? NenSkill.lerp(d.mastery(NenSkill.SHU), 1f, 3f) : 0.0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    private static void modifier(ServerPlayer p, Holder<Attribute> attr, Identifier id,
                                 double amount, AttributeModifier.Operation op) {
        // Players without the attribute are skipped. Amounts within 1.0E-4 of the current one are
        // left alone, so frequent calls from onTick don't re-add an unchanged modifier; otherwise
        // the modifier with this id is replaced.
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        AttributeModifier cur = inst.getModifier(id);
        if (amount == 0) {
            if (cur != null) inst.removeModifier(id);
            return;
        }
        if (cur != null && Math.abs(cur.amount() - amount) < 1.0E-4) return;
        inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }

    // ── Pénétration du Ko ────────────────────────────────────────────
    private static final Map<LivingEntity, Float> PIERCE = new WeakHashMap<>();
    /**
     * Cooldown end and priming end, both in game ticks and keyed by UUID; PIERCE above is keyed
     * weakly by entity, so its entries can vanish once the entity is garbage-collected.
     */
    private static final Map<UUID, Long> KO_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> KO_PRIMED_UNTIL = new HashMap<>();
    /** Vulnérabilité posée sur l'attaquant par son Ko : {fin gameTime, permille}. */
    private static final Map<UUID, long[]> VULNERABLE = new HashMap<>();

    /** Dégât perçant à ignorer, puis remis à zéro. */
    public static float takePierce(LivingEntity target) {
        // Removes the entry, so each stored pierce value is read once.
        Float v = PIERCE.remove(target);
        return v == null ? 0f : v;
    }

    public static void addPierce(LivingEntity target, float amount) {
        // Ignores amounts of 0 or below and keeps the larger of the stored and new values.
        if (amount > 0) PIERCE.put(target, Math.max(PIERCE.getOrDefault(target, 0f), amount));
    }

    /** Dernier gain de maîtrise en combat, par joueur. */
    private static final Map<UUID, Long> LAST_HIT_MASTERY = new HashMap<>();
    /**
     * A default of -100 lets the first hit pass the 8-tick cooldown.
     */
    private static final Map<UUID, Long> LAST_HURT_MASTERY = new HashMap<>();

    /**
     * Adds units over masteryUnits to each active TOGGLE-kind skill; other kinds and unknown ids
     * are skipped.
     */
    private static NenData addCombatToggleMastery(NenData d, float units) {
        if (d.active().isEmpty()) return d;
        for (String a : d.active()) {
            NenSkill s = NenSkill.byId(a);
            if (s == null || s.kind != NenSkill.Kind.TOGGLE) continue;
            d = d.withMastery(s, d.mastery(s) + units / s.masteryUnits);
        }
        return d;
    }

    // ── Dégâts : assure l'entraînement, applique les techniques ──────
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource src = event.getSource();
        long now = target.level().getGameTime();
        // amount is changed by attacker effects, then victim effects, and written back once at the
        // end; HIGH priority runs this ahead of normal-priority listeners.
        float amount = event.getAmount();

        // Attaquant : maîtrise au fil des coups, Ren, Ryû, Ko amorcé.
        if (src.getEntity() instanceof ServerPlayer atk && atk != target) {
            // Any damage whose source entity is a player counts as combat for them and interrupts
            // meditation; d is read after stopMeditate so that change is kept.
            LAST_COMBAT.put(atk.getUUID(), now);
            if (get(atk).meditating()) stopMeditate(atk, null);
            NenData d = get(atk);

            // Maîtrise Nen : au plus un gain par fenêtre de 8 ticks, sur toute
            // cible sauf un armor stand.
            if (!(target instanceof net.minecraft.world.entity.decoration.ArmorStand)
                    && amount >= 1f && now - LAST_HIT_MASTERY.getOrDefault(atk.getUUID(), -100L)
                            >= COMBAT_MASTERY_COOLDOWN_TICKS) {
                // Hits under 1 damage don't count, and the timestamp moves only when a gain is
                // made.
                LAST_HIT_MASTERY.put(atk.getUUID(), now);
                d = addCombatToggleMastery(d, COMBAT_HIT_MASTERY_UNITS);
            }

            // Offensive effects need the player as direct entity, so a projectile hit, whose
            // direct entity is the projectile, gets none of them.
            if (src.getDirectEntity() == atk) {
                // Ren : frappe plus lourd.
                if (d.isActive(NenSkill.REN)) {
                    // Multipliers compound in the order Ren, Ryû, Ko: 10 damage with factors 1.1,
                    // 1.05 and 1.8 becomes 10 × 1.1 × 1.05 × 1.8 = 20.79.
                    amount *= 1f + NenSkill.lerp(d.mastery(NenSkill.REN), 0.10f, 0.20f);
                }
                // Ryû : bonus de dégâts contre de l'Aura (Ren ou Ken requis).
                if (ryuReady(atk, d) && AuraManager.consume(atk,
                        NenSkill.RYU.cost(d.mastery(NenSkill.RYU)))) {
                    // Ryû pays its cost on each qualifying hit and gains 1 over masteryUnits; when
                    // Aura runs short the hit simply lacks the bonus.
                    amount *= 1f + NenSkill.lerp(d.mastery(NenSkill.RYU), 0.05f, 0.12f);
                    d = d.withMastery(NenSkill.RYU,
                            d.mastery(NenSkill.RYU) + 1f / NenSkill.RYU.masteryUnits);
                }
                // Ko amorcé : gros dégâts, perce, et rend l'attaquant vulnérable.
                if (d.koPrimed()) {
                    float m = d.mastery(NenSkill.KO);
                    amount *= NenSkill.lerp(m, 1.8f, 2.5f);
                    // put rather than addPierce, so the Ko value replaces any pierce already
                    // stored.
                    PIERCE.put(target, NenSkill.lerp(m, 2f, 6f));
                    // The attacker becomes vulnerable until now plus the 60 to 40 tick window; the
                    // fraction is stored as permille, 0.7 becoming 700.
                    VULNERABLE.put(atk.getUUID(), new long[]{
                            now + Math.round(NenSkill.lerp(m, 60f, 40f)),
                            Math.round(NenSkill.lerp(m, 0.7f, 0.5f) * 1000f)});
                    d = d.withKoPrimed(false).withMastery(NenSkill.KO,
                            m + 1f / NenSkill.KO.masteryUnits);
                    // Ko is spent on the hit, so its deadline is cleared and onTick has nothing to
                    // expire.
                    KO_PRIMED_UNTIL.remove(atk.getUUID());
                    atk.level().playSound(null, target.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1f, 0.6f);
                }
            }
            set(atk, d);
        }

        // Victime : maîtrise au fil des coups reçus + réduction.
        if (target instanceof ServerPlayer p) {
            // Only damage from a living source starts combat for the victim.
            if (src.getEntity() instanceof LivingEntity) LAST_COMBAT.put(p.getUUID(), now);
            NenData d = get(p);
            // Ken's reduction takes the place of Ten's; toggle keeps the two from being active
            // together.
            if (d.isActive(NenSkill.KEN)) {
                amount *= 1f - NenSkill.lerp(d.mastery(NenSkill.KEN), 0.20f, 0.35f);
            } else if (d.isActive(NenSkill.TEN)) {
                amount *= 1f - NenSkill.lerp(d.mastery(NenSkill.TEN), 0.05f, 0.15f);
            }
            if (d.isActive(NenSkill.REN)) {
                amount *= 1f - NenSkill.lerp(d.mastery(NenSkill.REN), 0.05f, 0.10f);
            }
            if (d.isActive(NenSkill.ZETSU)) {
                // Se masquer ouvre votre corps : les coups portent mieux.
                amount *= 1f + NenSkill.lerp(d.mastery(NenSkill.ZETSU), 0.35f, 0.25f);
            }
            // Méditer baisse la garde : un coup stoppe aussi l'entraînement.
            if (d.meditating()) {
                // The +25 % applies before stopping, and d is re-read so the later set doesn't
                // restore meditation.
                amount *= 1f + MEDITATE_VULN;
                stopMeditate(p, "message.hxhmod.meditate.hit");
                d = get(p);
            }
            long[] v = VULNERABLE.get(p.getUUID());
            // Vulnerability from the player's own Ko applies while game time is before the stored
            // end: permille 700 multiplies damage by 1.7.
            if (v != null && now < v[0]) amount *= 1f + v[1] / 1000f;

            // Mastery gain and Ryû defense need a living source other than the victim.
            if (src.getEntity() instanceof LivingEntity && src.getEntity() != p) {
                if (amount >= 1f && now - LAST_HURT_MASTERY.getOrDefault(p.getUUID(), -100L)
                        >= COMBAT_MASTERY_COOLDOWN_TICKS) {
                    LAST_HURT_MASTERY.put(p.getUUID(), now);
                    d = addCombatToggleMastery(d, COMBAT_HURT_MASTERY_UNITS);
                }
                if (ryuReady(p, d) && AuraManager.consume(p,
                        NenSkill.RYU.cost(d.mastery(NenSkill.RYU)))) {
                    amount *= 1f - NenSkill.lerp(d.mastery(NenSkill.RYU), 0.05f, 0.12f);
                    d = d.withMastery(NenSkill.RYU,
                            d.mastery(NenSkill.RYU) + 1f / NenSkill.RYU.masteryUnits);
                }
            }
            set(p, d);
        }
        // The event is only updated when some effect changed the amount.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    /**
     * Ryû works only alongside Ren or Ken.
     */
    private static boolean ryuReady(Player p, NenData d) {
        return d.isActive(NenSkill.RYU) && (d.isActive(NenSkill.REN) || d.isActive(NenSkill.KEN));
    }

    /** Zetsu : réduit la visibilité (coupe le ciblage / la portée de détection). */
    @SubscribeEvent
    public static void onVisibility(net.neoforged.neoforge.event.entity.living.LivingEvent
            .LivingVisibilityEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        NenData d = get(p);
        if (d.isActive(NenSkill.ZETSU)) {
            // Visibility is multiplied by the same Zetsu factor that zetsuLoseTargets applies to
            // follow range.
            event.modifyVisibility(zetsuPerception(d.mastery(NenSkill.ZETSU)));
        }
    }

    /** Shu : creuse plus vite. */
    @SubscribeEvent
    public static void onBreakSpeed(net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event) {
        // Break speed is multiplied by 1 plus the Shu bonus.
        NenData d = get(event.getEntity());
        if (d.isActive(NenSkill.SHU)) {
            event.setNewSpeed(event.getNewSpeed()
                    * (1f + NenSkill.lerp(d.mastery(NenSkill.SHU), 0.15f, 0.5f)));
        }
    }

    // ── Cycle de vie ─────────────────────────────────────────────────
    @SubscribeEvent
    public static void onClone(net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone event) {
        // Le clone repart sans technique active, sans Ko amorcé ni méditation.
        Player p = event.getEntity();
        set(p, get(p).withActive(List.of()).withKoPrimed(false).withMeditating(false));
    }

    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Ferme les sessions transitoires.
        UUID id = event.getEntity().getUUID();
        // In-memory maps are cleared by UUID; KO_COOLDOWN entries are left in place, so a Ko
        // cooldown still applies after logging back in while the server keeps running.
        LAST_COMBAT.remove(id);
        LAST_HIT_MASTERY.remove(id);
        LAST_HURT_MASTERY.remove(id);
        KO_PRIMED_UNTIL.remove(id);
        VULNERABLE.remove(id);
        SHU_ITEM.remove(id);
        MEDITATE_AT.remove(id);
        // Le Ko amorcé et la méditation ne survivent pas à la déconnexion.
        set(event.getEntity(), get(event.getEntity()).withKoPrimed(false).withMeditating(false));
    }

    /**
     * No instances; every member is static.
     */
    private NenManager() {}
}
