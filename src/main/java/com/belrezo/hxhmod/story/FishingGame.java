package com.belrezo.hxhmod.story;

import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Lake Master's rhythm-arrow minigame. Server-driven: a random W/A/S/D arrow
 * sequence is generated per round, and the player must input the matching
 * directions before the ticking timer runs out.
 *
 * <p>Hunter stats soften it:
 * <ul>
 *   <li><b>Dexterity</b> lengthens the per-arrow input window. Applied at
 *       round start.</li>
 *   <li><b>Strength</b> reduces the stamina spent on each arrow, hit or miss.
 *       Applied live in {@link #input}.</li>
 * </ul>
 *
 * <p>Sessions are kept per player and driven from the server tick.
 */
public final class FishingGame {

    private FishingGame() {}

    public static final int ROUNDS = 3;
    /** Sequence length for each round (indexed by round). */
    public static final int[] LENGTHS = {5, 7, 9};
    /** Stamina cost of a correct arrow (before Strength reduction). */
    public static final float COST_HIT = 2.0f;
    /** Stamina cost of a wrong arrow (before Strength reduction). */
    public static final float COST_MISS = 7.0f;
    /** Stamina drain per second while a round is running. */
    public static final float DRAIN_PER_SEC = 1.0f;
    /** Minimum stamina required to start a cast. */
    public static final float MIN_STAMINA = 30.0f;

    // Status codes sent in FishingUpdate.
    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_ROUND_WON = 1;
    public static final int STATUS_WON = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_MISS = 4;

    private static final char[] DIRS = {'W', 'A', 'S', 'D'};

    /**
     * Per-player state. round counts rounds already cleared, index is the next arrow to match in
     * seq, and pause > 0 means between rounds, when input is ignored and the timer is frozen.
     * masterId is re-resolved every tick.
     */
    private static final class Session {
        final int masterId;
        int round;
        String seq = "";
        int index;
        int ticksLeft;
        int pause;
        Session(int masterId) { this.masterId = masterId; }
    }

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static boolean inSession(ServerPlayer p) {
        return SESSIONS.containsKey(p.getUUID());
    }

    /** Starts a cast against the Lake Master. */
    public static boolean start(ServerPlayer p, LakeMaster master) {
        if (!p.isCreative() && StaminaManager.get(p).current() < MIN_STAMINA) {
            p.sendSystemMessage(Component.translatable("message.hxhmod.fishing.need_stamina",
                    (int) MIN_STAMINA).withStyle(ChatFormatting.RED));
            return false;
        }
        Session s = new Session(master.getId());
        SESSIONS.put(p.getUUID(), s);
        p.sendSystemMessage(Component.translatable("message.hxhmod.fishing.start")
                .withStyle(ChatFormatting.GOLD));
        nextRound(p, s);
        return true;
    }

    private static void nextRound(ServerPlayer p, Session s) {
        // The clamp makes any round past the end of LENGTHS reuse the last length. With ROUNDS
        // equal to LENGTHS.length it never triggers.
        int len = LENGTHS[Math.min(s.round, LENGTHS.length - 1)];
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(DIRS[p.getRandom().nextInt(4)]);
        s.seq = b.toString();
        s.index = 0;

        // Dexterity lengthens the timer: more dex → more time per arrow.
        float dex = HunterManager.get(p).effective(HunterStat.DEXTERITY);
        // Seconds per arrow. The Dexterity bonus caps at 0.6 (dex 30), and each round removes 0.1.
        // For example, dex 0 in round 0 gives 5 * 1.1 * 20 = 110 ticks, and capped dex in round 2
        // gives 9 * 1.5 * 20 = 270 ticks.
        float perArrow = 1.1f + Math.min(0.6f, dex * 0.02f) - s.round * 0.1f;
        s.ticksLeft = Math.round(len * perArrow * 20f);
        send(p, s, STATUS_PLAYING);
    }

    /** Player pressed an arrow: dir 0=W,1=A,2=S,3=D, negative = give up. */
    public static void input(ServerPlayer p, int dir) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;

        if (dir < 0) {
            fail(p, s, "message.hxhmod.fishing.gave_up");
            return;
        }
        // Presses are dropped during the between-round pause, for out-of-range directions, and
        // once the sequence is already complete.
        if (s.pause > 0 || dir > 3 || s.index >= s.seq.length()) return;

        // Strength reduces the stamina spent on every arrow.
        float strength = HunterManager.get(p).effective(HunterStat.STRENGTH);
        // The cost multiplier floors at 0.5 from Strength 50. For example, Strength 20 gives 0.8,
        // so a hit costs 1.6 and a miss costs 5.6.
        float mult = 1.0f - Math.min(0.5f, strength * 0.01f);

        if (s.seq.charAt(s.index) == DIRS[dir]) {
            StaminaManager.spend(p, COST_HIT * mult);
            s.index++;
            // Pitch climbs with each correct arrow.
            p.level().playSound(null, p.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE,
                    SoundSource.PLAYERS, 0.6f, 0.8f + s.index * 0.08f);
            if (s.index >= s.seq.length()) {
                s.round++;
                if (s.round >= ROUNDS) {
                    win(p, s);
                    return;
                }
                // onServerTick counts this down and starts the next sequence when it reaches zero.
                // The round timer does not run meanwhile.
                s.pause = 20; // brief beat, then the next sequence
                send(p, s, STATUS_ROUND_WON);
                return;
            } else {
                send(p, s, STATUS_PLAYING);
            }
        } else {
            StaminaManager.spend(p, COST_MISS * mult);
            p.level().playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(),
                    SoundSource.PLAYERS, 0.8f, 0.6f);
            send(p, s, STATUS_MISS);
        }

        // Creative players never fail on stamina. The threshold is 0.5, not zero.
        if (!p.isCreative() && StaminaManager.get(p).current() <= 0.5f) {
            fail(p, s, "message.hxhmod.fishing.no_stamina");
        }
    }

    /** Drive timers + the live constraints (stamina drain, leash range). */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (SESSIONS.isEmpty()) return;
        var it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> e = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            Session s = e.getValue();
            // A player who has left loses the session silently, because nobody is there to receive
            // the fail packet.
            if (p == null) { it.remove(); continue; }
            LakeMaster m = master(p, s);

            // The cast breaks if the master is gone, the rod is dropped, or
            // the fish is out of range.
            String why = null;
            if (m == null) why = "message.hxhmod.fishing.gone";
            else if (!p.getMainHandItem().is(ModItems.GON_FISHING_ROD.get())
                    && !p.getOffhandItem().is(ModItems.GON_FISHING_ROD.get()))
                why = "message.hxhmod.fishing.dropped_rod";
            else if (p.distanceTo(m) > 72f) why = "message.hxhmod.fishing.too_far";
            // The session is removed through the iterator, and endFail does not touch SESSIONS.
            // fail() removes from the map directly, so calling it inside this loop would break the
            // iteration.
            if (why != null) { it.remove(); endFail(p, m, why); continue; }

            if (s.pause > 0) {
                // The tick that starts the next round skips the countdown and drain.
                if (--s.pause == 0) nextRound(p, s);
                continue;
            }

            // Drain is keyed to the server tick count, so the first drain can land less than a
            // second after a round starts. It is spent in creative too, though creative never
            // fails from it.
            if (server.getTickCount() % 20 == 0) StaminaManager.spend(p, DRAIN_PER_SEC);
            if (--s.ticksLeft <= 0) {
                it.remove();
                endFail(p, m, "message.hxhmod.fishing.timeout");
                continue;
            }
            if (!p.isCreative() && StaminaManager.get(p).current() <= 0.5f) {
                it.remove();
                endFail(p, m, "message.hxhmod.fishing.no_stamina");
            }
        }
    }

    private static LakeMaster master(ServerPlayer p, Session s) {
        // Null when the id no longer resolves, is not a LakeMaster, or the entity is dead.
        return p.level().getEntity(s.masterId) instanceof LakeMaster m && m.isAlive() ? m : null;
    }

    /**
     * The session leaves the map first, so input arriving afterwards is ignored. The final packet
     * still carries round == ROUNDS.
     */
    private static void win(ServerPlayer p, Session s) {
        SESSIONS.remove(p.getUUID());
        send(p, s, STATUS_WON);
        LakeMaster m = master(p, s);
        if (m != null) m.onCaught(p.level());
        p.level().playSound(null, p.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /**
     * Removes from SESSIONS directly. It must not run while onServerTick is iterating the map.
     */
    private static void fail(ServerPlayer p, Session s, String why) {
        SESSIONS.remove(p.getUUID());
        endFail(p, master(p, s), why);
    }

    private static void endFail(ServerPlayer p, LakeMaster m, String why) {
        // The failure packet carries zeros and an empty sequence. Only the status is meaningful.
        PacketDistributor.sendToPlayer(p, new ModNetwork.FishingUpdate(0, "", 0, 0, STATUS_FAILED));
        p.sendSystemMessage(Component.translatable(why).withStyle(ChatFormatting.RED));
        p.level().playSound(null, p.blockPosition(), SoundEvents.FISHING_BOBBER_SPLASH,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        // An uncaught master escapes with the player's bobber. Otherwise any bobber left is just
        // discarded.
        if (m != null && !m.isCaught()) m.escape(p.level(), p.fishing);
        else if (p.fishing != null) p.fishing.discard();
    }

    private static void send(ServerPlayer p, Session s, int status) {
        PacketDistributor.sendToPlayer(p,
                new ModNetwork.FishingUpdate(s.round, s.seq, s.index, s.ticksLeft, status));
    }
}
