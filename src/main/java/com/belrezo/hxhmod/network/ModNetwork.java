/*
 * Declares the mod's custom network payloads and ties each client-to-server payload to a
 * server-side handler. register receives NeoForge's payload registration event and lists every
 * payload under one registrar with version "1". Server-bound payloads get a codec and a handler;
 * client-bound ones get only a codec. Each payload is a record whose TYPE names it in the hxhmod
 * namespace and whose STREAM_CODEC writes its fields in declared order; field-less records use
 * unit codecs and send no field data. Each handler acts only when the sender is a ServerPlayer,
 * then checks or adjusts the raw values (clamping, lookups, UUID parsing, subtracting one from
 * targets) and hands them to a manager or ability class.
 */
package com.belrezo.hxhmod.network;

import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.hatsu.NeteroAbilities;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.item.WaterDivinationGlassItem;
import com.belrezo.hxhmod.item.YoyoEvents;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.story.FishingGame;
import com.belrezo.hxhmod.story.QuestManager;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Holds only static payload records, codecs and handlers, so it is never instantiated.
 */
public final class ModNetwork {
    private ModNetwork() {}

    /**
     * Must be handed the RegisterPayloadHandlersEvent; a payload not listed here has no registered
     * codec, so it cannot be sent or received.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string given to registrar is the channel version, and both sides must register the
        // same value. PartySync, KuroroVisualSync, OpenBookPages, OpenAuraColor, FishingUpdate and
        // OpenCharacterSelect are registered with a codec only. That lets this side encode and
        // send them, but no handler is attached here.
        event.registrar("1")
                .playToServer(SpendPoints.TYPE, SpendPoints.STREAM_CODEC, ModNetwork::handleSpend)
                .playToServer(ChooseCharacter.TYPE, ChooseCharacter.STREAM_CODEC, ModNetwork::handleChoose)
                .playToServer(StartQuest.TYPE, StartQuest.STREAM_CODEC, ModNetwork::handleStartQuest)
                .playToServer(AbandonQuest.TYPE, AbandonQuest.STREAM_CODEC, ModNetwork::handleAbandonQuest)
                .playToServer(RepeatQuest.TYPE, RepeatQuest.STREAM_CODEC, ModNetwork::handleRepeatQuest)
                .playToServer(PartyAction.TYPE, PartyAction.STREAM_CODEC, ModNetwork::handlePartyAction)
                .playToClient(PartySync.TYPE, PartySync.STREAM_CODEC)
                .playToServer(FishingInput.TYPE, FishingInput.STREAM_CODEC, ModNetwork::handleFishingInput)
                .playToServer(YoyoSwing.TYPE, YoyoSwing.STREAM_CODEC, ModNetwork::handleYoyoSwing)
                .playToServer(NenToggle.TYPE, NenToggle.STREAM_CODEC, ModNetwork::handleNenToggle)
                .playToServer(Meditate.TYPE, Meditate.STREAM_CODEC, ModNetwork::handleMeditate)
                .playToServer(HatsuKey.TYPE, HatsuKey.STREAM_CODEC, ModNetwork::handleHatsuKey)
                .playToServer(KilluaAction.TYPE, KilluaAction.STREAM_CODEC, ModNetwork::handleKilluaAction)
                .playToServer(KannonStrike.TYPE, KannonStrike.STREAM_CODEC, ModNetwork::handleKannonStrike)
                .playToServer(SelectPage.TYPE, SelectPage.STREAM_CODEC, ModNetwork::handleSelectPage)
                .playToServer(TeleportUse.TYPE, TeleportUse.STREAM_CODEC, ModNetwork::handleTeleport)
                .playToServer(KuroroAction.TYPE, KuroroAction.STREAM_CODEC, ModNetwork::handleKuroroAction)
                .playToServer(GonAction.TYPE, GonAction.STREAM_CODEC, ModNetwork::handleGonAction)
                .playToClient(KuroroVisualSync.TYPE, KuroroVisualSync.STREAM_CODEC)
                .playToClient(OpenBookPages.TYPE, OpenBookPages.STREAM_CODEC)
                .playToServer(NenChooseColor.TYPE, NenChooseColor.STREAM_CODEC, ModNetwork::handleNenColor)
                .playToClient(OpenAuraColor.TYPE, OpenAuraColor.STREAM_CODEC)
                .playToClient(FishingUpdate.TYPE, FishingUpdate.STREAM_CODEC)
                .playToClient(OpenCharacterSelect.TYPE, OpenCharacterSelect.STREAM_CODEC);
    }

    // ----- Story quests -----

    public record StartQuest(String id) implements CustomPacketPayload {
        /**
         * The identifier hxhmod:start_quest is the name both ends use to match this payload, so
         * renaming it on one side alone breaks the pairing.
         */
        public static final Type<StartQuest> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "start_quest"));
        /**
         * The id is read and written as UTF-8 capped at 64 characters; a longer string makes
         * encoding or decoding fail rather than being cut short.
         */
        public static final StreamCodec<ByteBuf, StartQuest> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), StartQuest::id, StartQuest::new);
        /**
         * Returns the shared TYPE, which the registrar uses to find this record's codec and
         * handler.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record AbandonQuest() implements CustomPacketPayload {
        public static final Type<AbandonQuest> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "abandon_quest"));
        /**
         * A unit codec writes no field bytes and decoding always yields the given instance, so the
         * payload carries nothing but its type.
         */
        public static final StreamCodec<ByteBuf, AbandonQuest> STREAM_CODEC = StreamCodec.unit(new AbandonQuest());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleStartQuest(StartQuest payload, IPayloadContext context) {
        // The quest id goes to QuestManager.start exactly as received; no lookup or check of it
        // happens in this class.
        if (context.player() instanceof ServerPlayer sp) QuestManager.start(sp, payload.id());
    }

    public record RepeatQuest(String id) implements CustomPacketPayload {
        public static final Type<RepeatQuest> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "repeat_quest"));
        /**
         * Same 64-character UTF-8 limit as StartQuest.
         */
        public static final StreamCodec<ByteBuf, RepeatQuest> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), RepeatQuest::id, RepeatQuest::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleRepeatQuest(RepeatQuest payload, IPayloadContext context) {
        // Forwards the id unchanged, like handleStartQuest, but to QuestManager.repeat.
        if (context.player() instanceof ServerPlayer sp) QuestManager.repeat(sp, payload.id());
    }

    private static void handleAbandonQuest(AbandonQuest payload, IPayloadContext context) {
        // The payload has no fields, so QuestManager.abandon works from the player alone.
        if (context.player() instanceof ServerPlayer sp) QuestManager.abandon(sp);
    }

    // ----- Character select -----

    public record OpenCharacterSelect() implements CustomPacketPayload {
        public static final Type<OpenCharacterSelect> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "open_character_select"));
        /**
         * Sent server to client with no data; its arrival is the whole message.
         */
        public static final StreamCodec<ByteBuf, OpenCharacterSelect> STREAM_CODEC = StreamCodec.unit(new OpenCharacterSelect());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record SpendPoints(int stat, int amount) implements CustomPacketPayload {
        public static final Type<SpendPoints> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "spend_points"));
        /**
         * stat is an index into HunterStat and amount a point count; both travel as VAR_INTs in
         * that order.
         */
        public static final StreamCodec<ByteBuf, SpendPoints> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SpendPoints::stat,
                ByteBufCodecs.VAR_INT, SpendPoints::amount,
                SpendPoints::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ChooseCharacter(String id) implements CustomPacketPayload {
        public static final Type<ChooseCharacter> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "choose_character"));
        /**
         * The character id is capped at 64 characters, like the quest ids.
         */
        public static final StreamCodec<ByteBuf, ChooseCharacter> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), ChooseCharacter::id, ChooseCharacter::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleSpend(SpendPoints payload, IPayloadContext context) {
        // A null from byIndex, meaning the index maps to no stat, makes the handler do nothing.
        HunterStat stat = HunterStat.byIndex(payload.stat());
        if (stat != null && context.player() instanceof ServerPlayer sp) {
            // The amount is clamped to 1..100 before spending: a sent 0 or -5 becomes 1, 250
            // becomes 100, and 37 stays 37.
            HunterManager.spendPoints(sp, stat, Math.clamp(payload.amount(), 1, 100));
        }
    }

    private static void handleChoose(ChooseCharacter payload, IPayloadContext context) {
        // The choice is accepted only while WaterDivinationGlassItem.isHolding reports true for
        // the player; otherwise the request is dropped without a reply.
        if (context.player() instanceof ServerPlayer sp && WaterDivinationGlassItem.isHolding(sp)) {
            HunterManager.chooseCharacter(sp, payload.id(), false);
        }
    }

    // ----- Party -----

    /** action codes: 0 invite, 1 accept, 2 decline, 3 leave, 4 kick, 5 promote */
    public record PartyAction(int action, String arg) implements CustomPacketPayload {
        /**
         * These are the wire values handlePartyAction switches on, so changing one alters the
         * meaning of every packet a client sends with the old number.
         */
        public static final int INVITE = 0, ACCEPT = 1, DECLINE = 2, LEAVE = 3, KICK = 4, PROMOTE = 5;
        public static final Type<PartyAction> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "party_action"));
        /**
         * arg carries a player name for invites or a UUID string for kick and promote, at most 64
         * characters; accept, decline and leave ignore it.
         */
        public static final StreamCodec<ByteBuf, PartyAction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PartyAction::action,
                ByteBufCodecs.stringUtf8(64), PartyAction::arg,
                PartyAction::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * One row of party state for the client. uuid is sent as a string of at most 40 characters,
     * not as a UUID value.
     */
    public record PartyMember(String uuid, String name, float health, float maxHealth,
                              int level, boolean near, boolean online) {
        /**
         * Field order here is the wire order: two strings, two 4-byte floats, a VAR_INT level,
         * then two booleans of one byte each.
         */
        public static final StreamCodec<ByteBuf, PartyMember> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(40), PartyMember::uuid,
                ByteBufCodecs.stringUtf8(32), PartyMember::name,
                ByteBufCodecs.FLOAT, PartyMember::health,
                ByteBufCodecs.FLOAT, PartyMember::maxHealth,
                ByteBufCodecs.VAR_INT, PartyMember::level,
                ByteBufCodecs.BOOL, PartyMember::near,
                ByteBufCodecs.BOOL, PartyMember::online,
                PartyMember::new);
    }

    /** Server → client: party state. EMPTY has no leader, no members and no invite. */
    public record PartySync(String leader, List<PartyMember> members, String inviteFrom)
            implements CustomPacketPayload {
        public static final Type<PartySync> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "party_sync"));
        /**
         * members is written as a size-prefixed list with PartyMember's codec applied to each
         * entry; leader is capped at 40 characters and inviteFrom at 32.
         */
        public static final StreamCodec<ByteBuf, PartySync> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(40), PartySync::leader,
                PartyMember.STREAM_CODEC.apply(ByteBufCodecs.list()), PartySync::members,
                ByteBufCodecs.stringUtf8(32), PartySync::inviteFrom,
                PartySync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * List.of() is immutable, so code holding EMPTY cannot add members to its list.
         */
        public static final PartySync EMPTY = new PartySync("", java.util.List.of(), "");
    }

    private static void handlePartyAction(PartyAction payload, IPayloadContext context) {
        // Senders that are not server players are dropped before the action code is read.
        if (!(context.player() instanceof ServerPlayer sp)) return;
        // A code outside 0..5 matches no case and, with no default branch, is ignored.
        switch (payload.action()) {
            case PartyAction.INVITE -> {
                // Looks up an online player by the sent name; getPlayerByName yields null when
                // nobody matches, and that result is passed to invite as is.
                ServerPlayer target = sp.level().getServer().getPlayerList().getPlayerByName(payload.arg());
                PartyManager.invite(sp, target);
            }
            case PartyAction.ACCEPT -> PartyManager.accept(sp);
            case PartyAction.DECLINE -> PartyManager.decline(sp);
            case PartyAction.LEAVE -> PartyManager.leave(sp);
            // Kick and promote share one arm because both need arg parsed as a UUID.
            case PartyAction.KICK, PartyAction.PROMOTE -> {
                java.util.UUID id;
                // UUID.fromString throws on a malformed string such as "abc", and the handler then
                // returns without calling PartyManager.
                try { id = java.util.UUID.fromString(payload.arg()); } catch (IllegalArgumentException ex) { return; }
                // The action is tested again to choose between kick and promote, because one case
                // arm covers both.
                if (payload.action() == PartyAction.KICK) PartyManager.kick(sp, id);
                else PartyManager.promote(sp, id);
            }
        }
    }

    // ----- Nen -----

    public record NenToggle(String skill) implements CustomPacketPayload {
        public static final Type<NenToggle> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "nen_toggle"));
        /**
         * The skill id is capped at 32 characters.
         */
        public static final StreamCodec<ByteBuf, NenToggle> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(32), NenToggle::skill, NenToggle::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleNenToggle(NenToggle payload, IPayloadContext context) {
        // byId gives null for a skill id it does not map, and the toggle is then skipped.
        NenSkill skill = NenSkill.byId(payload.skill());
        if (skill != null && context.player() instanceof ServerPlayer sp) {
            NenManager.toggle(sp, skill);
        }
    }

    // ----- Kuroro -----

    /** Server → client: open the book page selector. */
    public record OpenBookPages() implements CustomPacketPayload {
        public static final Type<OpenBookPages> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "open_book_pages"));
        /**
         * Sent server to client with no fields; its arrival alone is the signal.
         */
        public static final StreamCodec<ByteBuf, OpenBookPages> STREAM_CODEC = StreamCodec.unit(new OpenBookPages());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: the player picked a page. */
    public record SelectPage(String page) implements CustomPacketPayload {
        public static final Type<SelectPage> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "select_page"));
        /**
         * The page name is capped at 48 characters.
         */
        public static final StreamCodec<ByteBuf, SelectPage> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(48), SelectPage::page, SelectPage::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleSelectPage(SelectPage payload, IPayloadContext context) {
        // The page string reaches KuroroAbilities.selectPage as received.
        if (context.player() instanceof ServerPlayer sp) KuroroAbilities.selectPage(sp, payload.page());
    }

    /** Client → server: teleport used with a target and a mark. */
    public record TeleportUse(int target, int mark) implements CustomPacketPayload {
        public static final Type<TeleportUse> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "teleport_use"));
        /**
         * target and mark are written as two VAR_INTs, in that order.
         */
        public static final StreamCodec<ByteBuf, TeleportUse> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TeleportUse::target,
                ByteBufCodecs.VAR_INT, TeleportUse::mark,
                TeleportUse::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleTeleport(TeleportUse payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // Unlike the action packets further down, target is not shifted here: the value sent
            // is the value teleport receives.
            KuroroAbilities.teleport(sp, payload.target(), payload.mark());
        }
    }

    /** Server → client: fishing minigame state. */
    public record FishingUpdate(int round, String seq, int index, int ticksLeft, int status)
            implements CustomPacketPayload {
        public static final Type<FishingUpdate> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "fishing_update"));
        /**
         * round, index, ticksLeft and status are VAR_INTs and seq is a string of at most 32
         * characters, written in that order; the receiver must read them the same way.
         */
        public static final StreamCodec<ByteBuf, FishingUpdate> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FishingUpdate::round,
                ByteBufCodecs.stringUtf8(32), FishingUpdate::seq,
                ByteBufCodecs.VAR_INT, FishingUpdate::index,
                ByteBufCodecs.VAR_INT, FishingUpdate::ticksLeft,
                ByteBufCodecs.VAR_INT, FishingUpdate::status,
                FishingUpdate::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: a direction input during the fishing minigame. */
    public record FishingInput(int dir) implements CustomPacketPayload {
        public static final Type<FishingInput> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "fishing_input"));
        public static final StreamCodec<ByteBuf, FishingInput> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FishingInput::dir, FishingInput::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleFishingInput(FishingInput payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // The direction integer is passed on without any range check here, so
            // FishingGame.input alone decides what each value means.
            FishingGame.input(sp, payload.dir());
        }
    }

    /** Client → server: yoyo swing without a target. */
    public record YoyoSwing() implements CustomPacketPayload {
        /**
         * INSTANCE is the value the unit codec produces on decoding, so each received YoyoSwing is
         * this same object.
         */
        public static final YoyoSwing INSTANCE = new YoyoSwing();
        public static final Type<YoyoSwing> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "yoyo_swing"));
        public static final StreamCodec<ByteBuf, YoyoSwing> STREAM_CODEC = StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleYoyoSwing(YoyoSwing payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // The payload holds no data, so swingEmpty works only from the player's current state.
            YoyoEvents.swingEmpty(sp);
        }
    }

    /**
     * Client to server: one int named rgb, forwarded to NenManager.chooseColor.
     */
    public record NenChooseColor(int rgb) implements CustomPacketPayload {
        public static final Type<NenChooseColor> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "nen_color"));
        /**
         * INT writes a fixed four bytes, so any 32-bit value, negative ones included, arrives bit
         * for bit.
         */
        public static final StreamCodec<ByteBuf, NenChooseColor> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, NenChooseColor::rgb, NenChooseColor::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open the aura color picker. */
    public record OpenAuraColor() implements CustomPacketPayload {
        public static final Type<OpenAuraColor> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "open_aura_color"));
        /**
         * No fields; the server sends it to prompt the client.
         */
        public static final StreamCodec<ByteBuf, OpenAuraColor> STREAM_CODEC = StreamCodec.unit(new OpenAuraColor());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleNenColor(NenChooseColor payload, IPayloadContext context) {
        // The rgb value reaches chooseColor without a range check here.
        if (context.player() instanceof ServerPlayer sp) NenManager.chooseColor(sp, payload.rgb());
    }

    /**
     * Declared above its record; member order in a class does not affect the method reference used
     * in register.
     */
    private static void handleMeditate(Meditate payload, IPayloadContext context) {
        // Each packet flips the meditation state through toggleMeditate, so a duplicate packet
        // undoes the first one.
        if (context.player() instanceof ServerPlayer sp) NenManager.toggleMeditate(sp);
    }

    public record Meditate() implements CustomPacketPayload {
        /**
         * Shared instance that the unit codec returns on every decode.
         */
        public static final Meditate INSTANCE = new Meditate();
        public static final Type<Meditate> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "meditate"));
        public static final StreamCodec<ByteBuf, Meditate> STREAM_CODEC = StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Client to server: Kuroro ability use. As with the Killua and Gon packets, the handler takes
     * one off target.
     */
    public record KuroroAction(int action, int target) implements CustomPacketPayload {
        /**
         * Named action codes for this record; the handler passes action through unchanged, so
         * KuroroAbilities.action sees these numbers as sent.
         */
        public static final int PRIMARY = 0, SECONDARY = 1, CHARGED_MOON = 2;
        public static final Type<KuroroAction> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "kuroro_action"));
        /**
         * action and target are written as two VAR_INTs, in that order.
         */
        public static final StreamCodec<ByteBuf, KuroroAction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, KuroroAction::action,
                ByteBufCodecs.VAR_INT, KuroroAction::target,
                KuroroAction::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleKuroroAction(KuroroAction payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // target arrives offset by one and is shifted back: a sent 0 becomes -1 and a sent 3
            // becomes 2 before reaching KuroroAbilities.action.
            KuroroAbilities.action(sp, payload.action(), payload.target() - 1);
        }
    }

    /** Client → server: Killua ability use. target is sent offset by one. */
    public record KilluaAction(int action, int target) implements CustomPacketPayload {
        public static final Type<KilluaAction> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "killua_action"));
        public static final StreamCodec<ByteBuf, KilluaAction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, KilluaAction::action,
                ByteBufCodecs.VAR_INT, KilluaAction::target,
                KilluaAction::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleKilluaAction(KilluaAction payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // Same shift as the Kuroro handler: a sent 1 reaches KilluaAbilities.action as 0;
            // action is forwarded unchanged.
            KilluaAbilities.action(sp, payload.action(), payload.target() - 1);
        }
    }

    /** Client → server: Gon ability use. target is sent offset by one. */
    public record GonAction(int action, int target) implements CustomPacketPayload {
        public static final Type<GonAction> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "gon_action"));
        public static final StreamCodec<ByteBuf, GonAction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, GonAction::action,
                ByteBufCodecs.VAR_INT, GonAction::target,
                GonAction::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleGonAction(GonAction payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // Same shift again: a sent 0 reaches GonAbilities.action as -1, and action passes
            // through as sent.
            GonAbilities.action(sp, payload.action(), payload.target() - 1);
        }
    }

    /** Server → client: Kuroro visual state for an entity (flags and ticks). */
    public record KuroroVisualSync(int entityId, int flags, int ticks) implements CustomPacketPayload {
        public static final Type<KuroroVisualSync> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "kuroro_visual_sync"));
        /**
         * entityId, flags and ticks are three VAR_INTs, which the receiving side reads in this
         * order.
         */
        public static final StreamCodec<ByteBuf, KuroroVisualSync> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, KuroroVisualSync::entityId,
                ByteBufCodecs.VAR_INT, KuroroVisualSync::flags,
                ByteBufCodecs.VAR_INT, KuroroVisualSync::ticks,
                KuroroVisualSync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: the hatsu keybind was pressed. */
    public record HatsuKey() implements CustomPacketPayload {
        /**
         * Shared instance that the unit codec returns on every decode.
         */
        public static final HatsuKey INSTANCE = new HatsuKey();
        public static final Type<HatsuKey> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "hatsu_key"));
        public static final StreamCodec<ByteBuf, HatsuKey> STREAM_CODEC = StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleHatsuKey(HatsuKey payload, IPayloadContext context) {
        // Each key press calls NeteroAbilities.toggle, so the key flips a state on or off rather
        // than holding it.
        if (context.player() instanceof ServerPlayer sp) NeteroAbilities.toggle(sp);
    }

    /** Client → server: Netero tech use. target is sent offset by one. */
    public record KannonStrike(int tech, int target) implements CustomPacketPayload {
        public static final Type<KannonStrike> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("hxhmod", "kannon_strike"));
        /**
         * tech and target travel as two VAR_INTs, in that order.
         */
        public static final StreamCodec<ByteBuf, KannonStrike> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, KannonStrike::tech,
                ByteBufCodecs.VAR_INT, KannonStrike::target,
                KannonStrike::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void handleKannonStrike(KannonStrike payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp) {
            // target is shifted down by one, as in the other ability handlers (a sent 2 arrives as
            // 1), while tech is passed unchanged.
            NeteroAbilities.tech(sp, payload.tech(), payload.target() - 1);
        }
    }
}
