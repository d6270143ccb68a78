package com.belrezo.hxhmod.story;

import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.npc.HxhNpc;
import com.belrezo.hxhmod.npc.NpcKind;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The serverside brain of the story system. Handles starting quests (including
 * area gates, exclusivity and party pulling), progress, turn-in, abandoning,
 * rewards, and spawning quest bosses.
 */
public final class QuestManager {

    private QuestManager() {}

    public static QuestData get(Player player) {
        return player.getData(ModAttachments.QUESTS);
    }

    private static void set(ServerPlayer player, QuestData data) {
        player.setData(ModAttachments.QUESTS, data);
    }

    public static Quest active(ServerPlayer player) {
        QuestData d = get(player);
        // Returns null when nothing is active or the active id is not a known quest.
        return d.hasActive() ? Quests.get(d.active()) : null;
    }

    /**
     * Starts the quest for the player and pulls in online party members who are
     * already on it or can take it; the others are skipped with a message.
     *
     * @return true if it was actually started
     */
    public static boolean start(ServerPlayer player, String id) {
        Quest q = Quests.get(id);
        QuestData d = get(player);
        Component fail = null;
        // Checks run in order and the first failure is reported; the placeholder check below
        // relies on q being non-null whenever fail is still null.
        if (!PartyManager.canManageQuests(player))
            fail = Component.translatable("message.hxhmod.party.only_leader");
        else if (q == null)
            fail = Component.translatable("message.hxhmod.quest.unknown");
        else if (d.isCompleted(id))
            fail = Component.translatable("message.hxhmod.quest.already_done");
        else if (!Quests.isUnlocked(q, d))
            fail = Component.translatable("message.hxhmod.quest.locked");
        else if (d.hasActive() && !d.active().equals(id))
            fail = Component.translatable("message.hxhmod.quest.other_active",
                    Quests.get(d.active()) == null ? Component.literal(d.active())
                            : Quests.get(d.active()).title());
        else if (d.active().equals(id))
            fail = Component.translatable("message.hxhmod.quest.already_active");
        else if (q.start() != null) {
            Quest.StartRequirement s = q.start();
            if (s.area() != null && !Landmarks.isIn(player, s.area()))
                fail = Component.translatable("message.hxhmod.quest.need_area", Landmarks.name(s.area()));
            else if (s.biome() != null && !player.level().getBiome(player.blockPosition()).is(s.biome()))
                fail = Component.translatable("message.hxhmod.quest.need_biome."
                        + s.biome().location().getPath());
            else if (s.held() != null && !player.getMainHandItem().is(s.held())
                    && !player.getOffhandItem().is(s.held()))
                fail = Component.translatable("message.hxhmod.quest.need_item",
                        new ItemStack(s.held()).getHoverName());
        }
        // Quests without a real objective yet can't be started
        if (fail == null && q.objective() instanceof Quest.Placeholder)
            fail = Component.translatable("message.hxhmod.quest.placeholder");
        if (fail != null) {
            player.sendSystemMessage(fail.copy().withStyle(ChatFormatting.RED));
            return false;
        }

        // Members already on this quest (and not ready) keep their progress;
        // idle members who could take it join fresh; the rest are skipped
        List<ServerPlayer> group = new ArrayList<>();
        group.add(player);
        for (ServerPlayer m : PartyManager.onlineMembers(player)) {
            if (m == player) continue;
            QuestData md = get(m);
            // Members on the quest but already ready are skipped, as are members on other quests
            // or with it completed or locked.
            if (md.active().equals(id) && !md.ready()) group.add(m);
            else if (!md.hasActive() && !md.isCompleted(id) && Quests.isUnlocked(q, md)) group.add(m);
            else m.sendSystemMessage(Component.translatable("message.hxhmod.party.quest_skipped",
                    player.getName(), q.title()).withStyle(ChatFormatting.GRAY));
        }
        // Only a scaling quest with more than one member gets a group goal; 0 is passed otherwise.
        // Example: a goal of 5 with a group of 3 gives 15.
        int goal = q.scalesWithParty() && group.size() > 1 ? q.objective().goal() * group.size() : 0;
        for (ServerPlayer m : group) {
            // Members already on this quest keep their progress; everyone else, the starter
            // included, begins at 0. The goal is rewritten for all of them.
            QuestData md = get(m);
            set(m, md.withActive(id,
                    md.active().equals(id) ? md.progress() : 0, goal));
            m.sendSystemMessage(m == player
                    ? Component.translatable("message.hxhmod.quest.started", q.title().copy().withStyle(ChatFormatting.GOLD))
                    : Component.translatable("message.hxhmod.party.quest_started",
                            player.getName(), q.title().copy().withStyle(ChatFormatting.GOLD)));
            m.level().playSound(null, m.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 1f);
        }
        if (group.size() > 1 && goal > 0) {
            for (ServerPlayer m : group)
                m.sendSystemMessage(Component.translatable("message.hxhmod.party.quest_scaled",
                        group.size(), goal).withStyle(ChatFormatting.AQUA));
        }
        if (q.objective() instanceof Quest.Boss boss) spawnBoss(player, q, boss.bossId(), group);
        // Runs after the quest is set so that area, item or level objectives already met complete
        // straight away.
        for (ServerPlayer m : group) check(m);
        return true;
    }

    /** Online party members currently on this quest, always including the player. */
    public static List<ServerPlayer> questGroup(ServerPlayer player, String questId) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer m : PartyManager.onlineMembers(player))
            if (get(m).active().equals(questId)) out.add(m);
        // The caller is always included, even when not on this quest.
        if (!out.contains(player)) out.add(player);
        return out;
    }

    /**
     * The leader drops the quest for everyone on it, and then for themselves.
     */
    public static void abandon(ServerPlayer player) {
        QuestData d = get(player);
        if (!d.hasActive()) return;
        if (!PartyManager.canManageQuests(player)) {
            player.sendSystemMessage(Component.translatable("message.hxhmod.party.only_leader")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Members first, then the leader, so each of them drops their own owner tag from the
        // bosses.
        for (ServerPlayer m : questGroup(player, d.active()))
            if (m != player) abandonSelf(m);
        abandonSelf(player);
    }

    private static void abandonSelf(ServerPlayer player) {
        QuestData d = get(player);
        if (!d.hasActive()) return;
        Quest q = Quests.get(d.active());
        // Removes only this player's owner tag, so a boss still owned by others stays alive; it
        // must run while the active id is still set.
        leaveBosses(player, d.active());
        set(player, d.withActive("", 0));
        if (q != null)
            player.sendSystemMessage(Component.translatable("message.hxhmod.quest.abandoned", q.title()));
    }

    /** Adds progress for everyone on the quest — the party advances as one. */
    public static void addProgress(ServerPlayer player, int amount) {
        QuestData d = get(player);
        Quest q = Quests.get(d.active());
        // Unknown or empty active quests and non-positive amounts do nothing.
        if (q == null || amount <= 0) return;
        // A player waiting to hand in adds nothing, and neither does anyone else through them.
        if (d.ready()) return;
        // The caller's new value is applied; members already further along keep theirs
        int value = d.progress() + amount;
        for (ServerPlayer m : questGroup(player, q.id())) {
            QuestData md = get(m);
            if (md.ready()) continue;
            int p = Math.min(md.goalFor(q), Math.max(md.progress(), value));
            set(m, md.withProgress(p));
            if (p >= md.goalFor(q)) {
                objectiveDoneSelf(m, q);
            } else {
                m.sendOverlayMessage(q.objectiveText(p, md.goalFor(q)).copy().withStyle(ChatFormatting.YELLOW));
            }
        }
    }

    /**
     * Checks whether the player now meets an automatic objective (reaching an
     * area, holding items, reaching a level).
     */
    public static void check(ServerPlayer player) {
        Quest q = active(player);
        if (q == null || get(player).ready()) return;
        boolean done = switch (q.objective()) {
            case Quest.Reach r -> Landmarks.isIn(player, r.area());
            case Quest.Have h -> count(player, h) >= h.count();
            case Quest.Level l -> HunterManager.get(player).level() >= l.level();
            default -> false;
        };
        // Item objectives also track the current count as progress
        if (q.objective() instanceof Quest.Have h) {
            // Progress follows the inventory, capped at the required count, and can drop again if
            // items are removed before the objective is done.
            int c = Math.min(count(player, h), h.count());
            if (c != get(player).progress()) set(player, get(player).withProgress(c));
        }
        if (done) objectiveDone(player, q);
    }

    /**
     * The objective is done for everyone on the quest: with a turn-in NPC it
     * waits for the hand-in, without one it completes immediately.
     */
    public static void objectiveDone(ServerPlayer player, Quest q) {
        for (ServerPlayer m : questGroup(player, q.id())) {
            // Members who are already ready are skipped; objectiveDoneSelf still ignores a ready
            // caller.
            if (m != player && get(m).ready()) continue;
            objectiveDoneSelf(m, q);
        }
    }

    private static void objectiveDoneSelf(ServerPlayer player, Quest q) {
        // Ignores players who moved to another quest or are already waiting to hand in.
        if (!get(player).active().equals(q.id()) || get(player).ready()) return;
        String giver = q.turnInNpc();
        if (giver.isEmpty()) {
            complete(player, q);
            return;
        }
        // Progress is forced to the goal so the objective reads as finished while the player waits
        // for the turn-in.
        QuestData d = get(player);
        set(player, d.withProgress(d.goalFor(q)).withReady(true));
        // Discards this player's bosses for the quest within 256 blocks even if other owners
        // remain.
        despawnBosses(player, q.id());
        player.sendSystemMessage(Component.translatable("message.hxhmod.quest.ready",
                q.title().copy().withStyle(ChatFormatting.GOLD),
                NpcKind.byId(giver).displayName()).withStyle(ChatFormatting.YELLOW));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8f, 1.5f);
    }

    /**
     * Right-clicking an NPC. Handles the scripted steps of the current quest;
     * returns false if this NPC has no business with the player right now and
     * the normal social options should open.
     */
    public static boolean talkTo(ServerPlayer player, HxhNpc npc) {
        QuestData d = get(player);
        Quest q = Quests.get(d.active());
        // Ready players are left to turnIn or the social options.
        if (q == null || d.ready()) return false;
        // The NPC next in line advances the quest; other listed NPCs point to
        // the one expected next
        if (q.objective() instanceof Quest.Talk t) {
            String kind = npc.kind().id();
            // Progress past the end of the list stays on the last NPC. With 3 NPCs, progress 3
            // gives index 2. The list must not be empty, or the index becomes -1 and the lookup
            // throws.
            int idx = Math.min(d.progress(), t.npcs().size() - 1);
            if (t.npcs().get(idx).equals(kind)) {
                npc.say(player, Component.translatable(
                        "npc.hxhmod." + kind + ".quest." + q.id()));
                addProgress(player, 1);
                return true;
            }
            // A listed NPC that is not next points the player to the expected one and still
            // consumes the click.
            if (t.npcs().contains(kind)) {
                npc.say(player, Component.translatable(
                        "npc.hxhmod." + kind + ".quest." + q.id() + ".wait",
                        NpcKind.byId(t.npcs().get(idx)).displayName()));
                return true;
            }
        }
        return false;
    }

    /**
     * Hands in at the quest giver: the last line plus the automatic reward.
     *
     * @return true if this NPC was the turn-in target
     */
    public static boolean turnIn(ServerPlayer player, HxhNpc npc) {
        QuestData d = get(player);
        Quest q = Quests.get(d.active());
        if (q == null || !d.ready() || !q.turnInNpc().equals(npc.kind().id())) return false;
        npc.say(player, Component.translatable(
                "npc.hxhmod." + npc.kind().id() + ".turnin." + q.id()));
        // Every other ready member of the group completes too, with a notice
        for (ServerPlayer m : questGroup(player, q.id())) {
            // Members not yet ready stay on the quest; the player completes after the loop.
            if (m == player || !get(m).ready()) continue;
            m.sendSystemMessage(Component.translatable("message.hxhmod.party.turned_in",
                    player.getName(), npc.npcName()).withStyle(ChatFormatting.AQUA));
            complete(m, q);
        }
        complete(player, q);
        return true;
    }

    /**
     * Lets an arc's quest giver comment on the player's quest state.
     * Returns false if the NPC has nothing to say, so the options menu opens.
     */
    public static boolean talkHint(ServerPlayer player, HxhNpc npc) {
        String kind = npc.kind().id();
        boolean giver = false;
        for (StoryArc arc : StoryArc.values())
            if (arc.questGiver().equals(kind)) giver = true;
        if (!giver) return false;
        QuestData d = get(player);
        Quest q = Quests.get(d.active());
        // Only the giver of the active quest reports its progress; with a different turn-in NPC
        // the menu opens.
        if (q != null && q.turnInNpc().equals(kind)) {
            npc.say(player, Component.translatable("npc.hxhmod.giver.in_progress",
                    q.title(), q.objectiveText(d.progress(), d.goalFor(q))));
        } else if (q == null) {
            npc.say(player, Component.translatable("npc.hxhmod.giver.no_quest"));
        } else {
            return false;
        }
        return true;
    }

    public static void repeat(ServerPlayer player, String id) {
    }

    /** Counts the objective's item in the player's inventory. */
    private static int count(ServerPlayer player, Quest.Have h) {
        int n = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(h.item())) n += s.getCount();
        }
        return n;
    }

    public static void complete(ServerPlayer player, Quest q) {
        QuestData d = get(player);
        // Guards against paying rewards twice when both the group loops and the turn-in reach the
        // same player.
        if (d.isCompleted(q.id())) return;
        despawnBosses(player, q.id());
        d = d.withReady(false);
        set(player, d.complete(q.id()));
        Quest.Reward r = q.reward();
        if (r.points() > 0) HunterManager.addPoints(player, r.points());
        if (r.xp() > 0) HunterManager.addXp(player, r.xp());
        for (ItemStack it : r.items()) {
            // The reward stack is copied so the quest's own stacks are never handed out; whatever
            // the inventory cannot take stays in the copy and is dropped.
            ItemStack copy = it.copy();
            if (!player.getInventory().add(copy)) player.drop(copy, false);
        }
        player.sendSystemMessage(Component.translatable("message.hxhmod.quest.completed",
                q.title().copy().withStyle(ChatFormatting.GOLD), r.xp(), r.points())
                .withStyle(ChatFormatting.GREEN));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.7f, 1f);
        WorldBosses.onQuestCompleted(player, q.id());
        // Offered after the rewards are paid.
        if (AWAKEN_QUEST.equals(q.id())) offerAwakening(player);
        if (q.finale()) {
            player.sendSystemMessage(Component.translatable("message.hxhmod.quest.arc_completed",
                    q.arc().displayName()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        }
    }

    /**
     * Offers nen awakening to the player unless they have already awakened.
     */
    public static void offerAwakening(ServerPlayer player) {
        if (HunterManager.get(player).nenAwakened()) return;
        player.sendSystemMessage(Component.translatable("message.hxhmod.captain.awaken")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
        // Opens the aura colour screen on the client
        PacketDistributor.sendToPlayer(player, new ModNetwork.OpenAuraColor());
    }

    /** Clears the player's quest data and despawns the active quest's bosses. */
    public static void reset(ServerPlayer player) {
        QuestData d = get(player);
        // Only the active quest's bosses near the player are discarded before the data is cleared.
        if (d.hasActive()) despawnBosses(player, d.active());
        set(player, QuestData.EMPTY);
    }

    // =====================================================================
    // Quest bosses
    // =====================================================================

    /**
     * Spawns the quest boss near the player, scaled to the group members
     * nearby, and tags it with every member of the group.
     */
    static void spawnBoss(ServerPlayer player, Quest q, String bossId, List<ServerPlayer> group) {
        ServerLevel level = player.level();
        int near = 0;
        for (ServerPlayer m : group)
            if (m == player || m.level() == level && m.distanceTo(player) <= 100) near++;
        switch (bossId) {
            case "foxbear" -> {
                Foxbear bear = ModEntities.FOXBEAR.get().create(level, EntitySpawnReason.EVENT);
                if (bear == null) break;
                double ang = player.getRandom().nextDouble() * Math.PI * 2;
                // A random point 12 blocks from the player; the int cast truncates toward zero.
                int x = (int) (player.getX() + Math.cos(ang) * 12), z = (int) (player.getZ() + Math.sin(ang) * 12);
                // Top of the column ignoring leaves, so the bear lands on the ground rather than
                // in a canopy.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Adding 90 degrees to the angle turns the bear to face the player.
                bear.snapTo(x + 0.5, y, z + 0.5, (float) Math.toDegrees(ang) + 90f, 0);
                bear.setCustomName(Component.translatable("entity.hxhmod.foxbear").withStyle(ChatFormatting.RED));
                // Keeps the boss from despawning naturally.
                bear.setPersistenceRequired();
                bear.applyPartyScale(near);
                tagBoss(bear, q, group);
                level.addFreshEntity(bear);
                // The target is set only after the bear is in the level.
                bear.setTarget(player);
                for (ServerPlayer m : group) {
                    m.sendSystemMessage(Component.translatable("message.hxhmod.quest.boss.foxbear")
                            .withStyle(ChatFormatting.DARK_RED));
                    // The multiplier is 1 + 0.8 per extra player, so 3 nearby gives 2.6, printed
                    // as "2,6". Locale.ROOT fixes the dot that is then swapped for a comma.
                    if (near > 1) m.sendSystemMessage(Component.translatable("message.hxhmod.party.boss_scaled",
                            near, String.format(Locale.ROOT, "%.1f", 1 + 0.8 * (near - 1))
                                    .replace('.', ',')).withStyle(ChatFormatting.RED));
                }
                level.playSound(null, bear.blockPosition(), SoundEvents.POLAR_BEAR_WARNING, SoundSource.HOSTILE, 2f, 0.6f);
            }
            case "lake_master" -> {
                LakeMaster master = ModEntities.LAKE_MASTER.get().create(level, EntitySpawnReason.EVENT);
                if (master == null) break;
                // A fixed spot is searched first, then around the player with a wider radius.
                BlockPos spot = LakeMaster.findDeepWater(level, -79, -114, 64);
                if (spot == null) spot = LakeMaster.findDeepWater(level, player.getBlockX(), player.getBlockZ(), 96);
                if (spot == null) {
                    player.sendSystemMessage(Component.translatable("message.hxhmod.quest.boss.lake_master_nowater")
                            .withStyle(ChatFormatting.RED));
                    // No boss is spawned and only the starter is told; the quest stays active.
                    break;
                }
                master.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
                master.setHome(spot);
                master.setCustomName(Component.translatable("entity.hxhmod.lake_master").withStyle(ChatFormatting.AQUA));
                tagBoss(master, q, group);
                level.addFreshEntity(master);
                for (ServerPlayer m : group)
                    m.sendSystemMessage(Component.translatable("message.hxhmod.quest.boss.lake_master")
                            .withStyle(ChatFormatting.DARK_AQUA));
                level.playSound(null, master.blockPosition(), SoundEvents.ELDER_GUARDIAN_AMBIENT, SoundSource.HOSTILE, 3f, 0.5f);
            }
            default -> HxHMod.LOGGER.warn("Chefe de missão desconhecido: {}", bossId);
        }
    }

    /**
     * Tags are the prefix plus the quest id or player UUID; lookups and removals depend on the
     * exact string.
     */
    public static final String TAG_QUEST = "hxhmod.quest=";
    public static final String TAG_OWNER = "hxhmod.owner=";
    public static final String AWAKEN_QUEST = "wi_depart";

    private static void tagBoss(Entity boss, Quest q, List<ServerPlayer> group) {
        boss.addTag(TAG_QUEST + q.id());
        // Every member of the group owns the boss
        for (ServerPlayer m : group) boss.addTag(TAG_OWNER + m.getUUID());
    }

    /**
     * Removes the player as owner of their bosses for this quest; a boss with
     * no owner left is discarded.
     */
    private static void leaveBosses(ServerPlayer player, String questId) {
        // Only entities within 256 blocks in the player's level are touched; bosses farther away
        // keep this player's owner tag.
        AABB box = player.getBoundingBox().inflate(256);
        for (var e : player.level().getEntities((Entity) null,
                box, e -> isBossOf(e, player, questId))) {
            e.removeTag(TAG_OWNER + player.getUUID());
            // A boss is discarded once no owner tag is left.
            if (e.entityTags().stream().noneMatch(t -> t.startsWith(TAG_OWNER)))
                e.discard();
        }
    }

    public static boolean isBossOf(Entity e, ServerPlayer player, String questId) {
        return e.entityTags().contains(TAG_QUEST + questId)
                && e.entityTags().contains(TAG_OWNER + player.getUUID());
    }

    /** Discards the player's bosses for this quest within 256 blocks. */
    private static void despawnBosses(ServerPlayer player, String questId) {
        AABB box = player.getBoundingBox().inflate(256);
        for (var e : player.level().getEntities((Entity) null,
                box, e -> isBossOf(e, player, questId)))
            e.discard();
    }
}
