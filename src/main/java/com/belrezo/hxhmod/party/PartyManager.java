/*
 * Keeps parties, pending invites and last-seen player names in static server-side maps, and turns
 * party membership into shared kill rewards. The command methods (invite, accept, decline, leave,
 * kick, promote) check their preconditions, change BY_PLAYER and INVITES, and then push a
 * PartySync packet through syncTo or syncAll. tick drops expired invites and re-syncs every player
 * who has a party or an invite, which keeps member health and level current. shareXp and
 * dropMultiplier both count the killer's group through nearbyMembers. Every member of one party
 * maps to the same Party object, so parties are compared by identity, and all times are overworld
 * game ticks.
 */
package com.belrezo.hxhmod.party;

import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Server-side party logic: up to {@value #MAX_SIZE} members share XP within {@value #SHARE_RADIUS}
 * blocks and get extra drops.
 */
public final class PartyManager {
    /**
     * The count includes the leader; invite checks it early and accept checks it again, because
     * several invites can be pending for one party.
     */
    public static final int MAX_SIZE = 6;
    public static final double SHARE_RADIUS = 100.0;
    /**
     * Invite lifetime in game ticks: 1,200 ticks is one minute at the normal 20 ticks per second.
     */
    public static final int INVITE_TICKS = 1_200;

    /**
     * The leader is always one of the members; the LinkedHashSet keeps join order, so when the
     * leader is removed the earliest remaining member takes over.
     */
    public static final class Party {
        UUID leader;
        final Set<UUID> members = new LinkedHashSet<>();

        Party(UUID leader) {
            this.leader = leader;
            this.members.add(leader);
        }

        public UUID leader() { return leader; }

        /**
         * Returns the live set, so changes made through it bypass BY_PLAYER.
         */
        public Set<UUID> members() { return members; }
    }

    /**
     * Stored under the invitee's UUID; expires is an absolute overworld tick, and fromName is
     * captured when the invite is sent for display.
     */
    private record Invite(UUID from, String fromName, long expires) {}

    /**
     * Holds only parties of at least two: accept creates the party and remove dissolves it at one
     * member.
     */
    private static final Map<UUID, Party> BY_PLAYER = new HashMap<>();
    /**
     * One pending invite per invitee; a newer invite replaces the older one.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();
    /**
     * Filled by remember and never cleared, so offline members keep a display name.
     */
    private static final Map<UUID, String> NAMES = new HashMap<>();
    /** Fractional mob-XP carry per player so small splits don't vanish. */
    private static final Map<UUID, Float> XP_CARRY = new HashMap<>();

    /** Bonus fraction of mob XP granted per extra party member (+20% per member). */
    public static final float XP_BONUS_PER_MEMBER = 0.20f;

    private PartyManager() {}

    /** Clears all parties, invites and carried XP. */
    public static void clear() {
        // NAMES is left as is, so remembered names survive a clear.
        BY_PLAYER.clear();
        INVITES.clear();
        XP_CARRY.clear();
    }

    @Nullable
    public static Party partyOf(ServerPlayer p) {
        return BY_PLAYER.get(p.getUUID());
    }

    public static boolean sameParty(ServerPlayer a, ServerPlayer b) {
        Party pa = partyOf(a);
        // A player always counts as being in their own party, even with no party; otherwise both
        // must map to the same Party instance.
        return a == b || (pa != null && pa == partyOf(b));
    }

    /** Party members currently online; a player without a party gets only themself. */
    public static List<ServerPlayer> onlineMembers(ServerPlayer any) {
        Party party = partyOf(any);
        if (party == null) {
            return List.of(any);
        }
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : party.members) {
            // Offline members are skipped, so the list can be shorter than the member set.
            ServerPlayer m = any.level().getServer().getPlayerList().getPlayer(id);
            if (m != null) out.add(m);
        }
        return out;
    }

    /** Online party members within {@link #SHARE_RADIUS} blocks (3-dimensional) of {@code p}, inclusive of {@code p}. */
    public static List<ServerPlayer> nearbyMembers(ServerPlayer p) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer m : onlineMembers(p)) {
            // The m == p check comes first, so the player counts even when dead; the others must
            // be alive, in the same level and no more than 100 blocks away in straight-line
            // distance.
            if (m == p || (m.level() == p.level() && m.distanceTo(p) <= SHARE_RADIUS && m.isAlive())) {
                out.add(m);
            }
        }
        return out;
    }

    // ---- Commands ----

    public static void invite(ServerPlayer from, @Nullable ServerPlayer to) {
        remember(from);
        if (to == null || to == from) {
            fail(from, "message.hxhmod.party.invalid_target");
            return;
        }
        Party party = partyOf(from);
        // A player with no party may invite and becomes leader once the invite is accepted.
        if (party != null && !party.leader.equals(from.getUUID())) {
            fail(from, "message.hxhmod.party.only_leader");
            return;
        }
        if (partyOf(to) != null) {
            fail(from, "message.hxhmod.party.already_in_party", to.getName());
            return;
        }
        // This check is only preliminary; accept checks the size again at join time.
        if (party != null && party.members.size() >= MAX_SIZE) {
            fail(from, "message.hxhmod.party.full", MAX_SIZE);
            return;
        }
        remember(to);
        // Example: sent at tick 5,000, the invite stays valid up to and including tick 6,200.
        INVITES.put(to.getUUID(), new Invite(from.getUUID(), from.getName().getString(), now(from) + INVITE_TICKS));
        info(from, Component.translatable("message.hxhmod.party.invited", to.getName()));
        // Clickable accept/decline buttons that run the party commands.
        Component accept = Component.translatable("message.hxhmod.party.btn_accept")
                .withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand("/hxh party aceitar"))
                        .withHoverEvent(new HoverEvent.ShowText(Component.translatable("message.hxhmod.party.btn_accept"))));
        Component decline = Component.translatable("message.hxhmod.party.btn_decline")
                .withStyle(Style.EMPTY.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent.RunCommand("/hxh party recusar")));
        to.sendSystemMessage(Component.translatable("message.hxhmod.party.invite_received", from.getName())
                .withStyle(ChatFormatting.GOLD)
                .append(" ").append(accept).append(" ").append(decline));
        // The null player argument lets every nearby client hear the bell, including the invitee.
        to.level().playSound(null, to.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
        // Syncs everyone so the invitee's packet carries the inviter's name.
        syncAll(from.level().getServer());
    }

    public static void accept(ServerPlayer p) {
        // The invite is removed before any check, so a failed accept still uses it up.
        Invite inv = INVITES.remove(p.getUUID());
        // Expiry is inclusive: an invite whose expires equals the current tick still works,
        // matching syncTo.
        if (inv == null || inv.expires < now(p)) {
            fail(p, "message.hxhmod.party.no_invite");
            return;
        }
        if (partyOf(p) != null) {
            fail(p, "message.hxhmod.party.leave_first");
            return;
        }
        ServerPlayer from = p.level().getServer().getPlayerList().getPlayer(inv.from);
        Party party = BY_PLAYER.get(inv.from);
        // The inviter has since joined another party as a plain member, so the invite no longer
        // holds.
        if (party != null && !party.leader.equals(inv.from)) {
            fail(p, "message.hxhmod.party.no_invite");
            return;
        }
        // An inviter with no party gets one here, but only while online.
        if (party == null) {
            if (from == null) {
                fail(p, "message.hxhmod.party.no_invite");
                return;
            }
            party = new Party(inv.from);
            BY_PLAYER.put(inv.from, party);
        }
        if (party.members.size() >= MAX_SIZE) {
            fail(p, "message.hxhmod.party.full", MAX_SIZE);
            return;
        }
        party.members.add(p.getUUID());
        BY_PLAYER.put(p.getUUID(), party);
        // The joiner is already a member, so they receive the join message too.
        broadcast(p, party, Component.translatable("message.hxhmod.party.joined", p.getName()).withStyle(ChatFormatting.GREEN));
        syncAll(p.level().getServer());
    }

    public static void decline(ServerPlayer p) {
        Invite inv = INVITES.remove(p.getUUID());
        // No expiry check, so declining an expired invite that tick has not purged yet still
        // notifies the inviter.
        if (inv == null) {
            return;
        }
        ServerPlayer from = p.level().getServer().getPlayerList().getPlayer(inv.from);
        if (from != null) {
            info(from, Component.translatable("message.hxhmod.party.declined", p.getName()));
        }
        syncAll(p.level().getServer());
    }

    public static void leave(ServerPlayer p) {
        Party party = partyOf(p);
        if (party == null) return;
        // Sent before removal so the leaving player also sees it.
        broadcast(p, party, Component.translatable("message.hxhmod.party.left", p.getName()).withStyle(ChatFormatting.YELLOW));
        remove(p.level().getServer(), party, p.getUUID());
        syncTo(p);
    }

    public static void kick(ServerPlayer leader, UUID target) {
        Party party = partyOf(leader);
        // The leader cannot kick themself; leaving goes through leave.
        if (party == null || !party.leader.equals(leader.getUUID()) || target.equals(leader.getUUID()) || !party.members.contains(target)) {
            return;
        }
        // Uses NAMES because the target may be offline; "?" if the name was never recorded.
        broadcast(leader, party, Component.translatable("message.hxhmod.party.kicked", NAMES.getOrDefault(target, "?")).withStyle(ChatFormatting.YELLOW));
        remove(leader.level().getServer(), party, target);
        ServerPlayer t = leader.level().getServer().getPlayerList().getPlayer(target);
        if (t != null) syncTo(t);
    }

    public static void promote(ServerPlayer leader, UUID target) {
        Party party = partyOf(leader);
        if (party == null || !party.leader.equals(leader.getUUID()) || !party.members.contains(target)) return;
        party.leader = target;
        broadcast(leader, party, Component.translatable("message.hxhmod.party.new_leader", NAMES.getOrDefault(target, "?")).withStyle(ChatFormatting.AQUA));
        syncAll(leader.level().getServer());
    }

    /**
     * Dissolves the party when one member or none is left. Example: in a party of two, one member
     * leaves, the other is unmapped and the set is emptied. If the leader leaves a party of three,
     * the earlier of the two remaining members becomes leader.
     */
    private static void remove(MinecraftServer server, Party party, UUID id) {
        party.members.remove(id);
        BY_PLAYER.remove(id);
        if (party.members.size() <= 1) {
            for (UUID m : party.members) BY_PLAYER.remove(m);
            party.members.clear();
        } else if (party.leader.equals(id)) {
            party.leader = party.members.iterator().next();
        }
        syncAll(server);
    }

    // ---- Gameplay hooks ----

    /**
     * Drop-count multiplier for a mob killed by {@code killer}: +50% per additional party member in share
     * radius (a lone player yields 1.0).
     */
    public static double dropMultiplier(@Nullable Entity killer) {
        if (killer instanceof ServerPlayer p) {
            // Example: three members in range give 1.0 + 0.5 × 2 = 2.0.
            return 1.0 + 0.5 * (nearbyMembers(p).size() - 1);
        }
        return 1.0;
    }

    /** True for players without a party and for party leaders. */
    public static boolean canManageQuests(ServerPlayer p) {
        Party party = partyOf(p);
        return party == null || party.leader.equals(p.getUUID());
    }

    /**
     * Awards mob {@code xp} for a kill by {@code killer}. Alone, the killer gets all of it; otherwise the total
     * grows by {@link #XP_BONUS_PER_MEMBER} for every extra member in {@link #SHARE_RADIUS} and is split evenly,
     * with fractions carried over per player.
     */
    public static void shareXp(ServerPlayer killer, int xp) {
        List<ServerPlayer> group = nearbyMembers(killer);
        if (group.size() <= 1) {
            HunterManager.addXp(killer, xp);
            return;
        }
        // Example: 10 xp with 3 members gives a total of 10 × 1.4 = 14, so each member is owed
        // 4.667 per kill.
        float total = xp * (1f + XP_BONUS_PER_MEMBER * (group.size() - 1)); // base + 20% per extra member
        float each = total / group.size();
        for (ServerPlayer m : group) {
            float owed = each + XP_CARRY.getOrDefault(m.getUUID(), 0f);
            // The small epsilon stops float error from turning, for example, 4.99999 into 4.
            // Continuing the example: the first kill gives 4 and carries .667, the second gives 5
            // and carries .333, the third gives 5.
            int give = (int) Math.floor(owed + 0.0001f);
            // The carry can go slightly negative when the epsilon rounds the amount up.
            XP_CARRY.put(m.getUUID(), owed - give);
            if (give > 0) {
                HunterManager.addXp(m, give);
            }
        }
    }

    // ---- Sync / ticks ----

    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            syncTo(p);
        }
    }

    public static void syncTo(ServerPlayer p) {
        remember(p);
        Party party = partyOf(p);
        List<ModNetwork.PartyMember> list = new ArrayList<>();
        // An empty leader string tells the client there is no party.
        String leader = "";
        if (party != null) {
            leader = party.leader.toString();
            for (UUID id : party.members) {
                ServerPlayer m = p.level().getServer().getPlayerList().getPlayer(id);
                if (m != null) {
                    // Unlike nearbyMembers, this does not check isAlive.
                    boolean near = m == p || (m.level() == p.level() && m.distanceTo(p) <= SHARE_RADIUS);
                    list.add(new ModNetwork.PartyMember(id.toString(), m.getName().getString(),
                            m.getHealth(), m.getMaxHealth(), HunterManager.get(m).level(), near, true));
                } else {
                    // Offline member placeholder: 0 of 20 health, level 0, not near, not online.
                    list.add(new ModNetwork.PartyMember(id.toString(), NAMES.getOrDefault(id, "?"), 0, 20, 0, false, false));
                }
            }
        }
        Invite inv = INVITES.get(p.getUUID());
        // An invite that has expired but is still stored is sent as an empty string.
        String invite = (inv != null && inv.expires >= now(p)) ? inv.fromName : "";
        PacketDistributor.sendToPlayer(p, new ModNetwork.PartySync(leader, list, invite));
    }

    public static void tick(MinecraftServer server) {
        long t = server.overworld().getGameTime();
        // Strict < keeps invites valid through their expiry tick, as accept does.
        INVITES.values().removeIf(i -> i.expires < t);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (partyOf(p) != null || INVITES.containsKey(p.getUUID())) {
                syncTo(p); // also keeps member HP/level fresh
            }
        }
    }

    // ---- Helpers ----

    private static void remember(ServerPlayer p) {
        NAMES.put(p.getUUID(), p.getName().getString());
    }

    private static long now(ServerPlayer p) {
        // Overworld time gives one clock across all dimensions, so expiry does not depend on where
        // a player is.
        return p.level().getServer().overworld().getGameTime();
    }

    private static void broadcast(ServerPlayer any, Party party, Component msg) {
        for (UUID id : party.members) {
            ServerPlayer m = any.level().getServer().getPlayerList().getPlayer(id);
            if (m != null) m.sendSystemMessage(msg);
        }
    }

    private static void info(ServerPlayer p, Component msg) {
        // Copies first so the style change does not alter the caller's component.
        p.sendSystemMessage(msg.copy().withStyle(ChatFormatting.YELLOW));
    }

    private static void fail(ServerPlayer p, String key, Object... args) {
        p.sendSystemMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
    }
}
