/*
 * Declares the mod's NeoForge data attachment types through a single DeferredRegister in the
 * "hxhmod" namespace. Each supplier resolves only after the register has been attached to the mod
 * event bus and registration has run. Each type pairs a default-value factory with a Codec for
 * saving. The player-data types also copy their value on death and sync to clients through a
 * predicate that picks the recipients. The flag, counter, boss and exam-region types only save,
 * with no network sync.
 */
package com.belrezo.hxhmod.registry;

import com.mojang.serialization.Codec;
import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.energy.EnergyPool;
import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.story.QuestData;
import com.belrezo.hxhmod.story.WorldBosses;
import com.belrezo.hxhmod.world.exam.ExamRegionData;
import com.belrezo.hxhmod.world.exam.ExamTownData;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    /**
     * Attachment ids become "hxhmod:<name>" and saved data is keyed on them, so renaming an id
     * leaves earlier saves unread.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "hxhmod");

    /**
     * The maximum is read from config each time a default pool is made, so a config change affects
     * only holders without saved aura. copyOnDeath carries the pool over respawn, and the holder
     * == player predicate sends it only to the owner's client.
     */
    public static final Supplier<AttachmentType<EnergyPool>> AURA =
            ATTACHMENT_TYPES.register("aura", () -> AttachmentType.builder(() -> EnergyPool.initial(Config.BASE_MAX_AURA.getAsInt()))
                    .serialize(EnergyPool.CODEC)
                    .copyOnDeath()
                    .sync((holder, player) -> holder == player, EnergyPool.STREAM_CODEC)
                    .build());

    /**
     * Same setup as AURA, but sized from the stamina config value.
     */
    public static final Supplier<AttachmentType<EnergyPool>> STAMINA =
            ATTACHMENT_TYPES.register("stamina", () -> AttachmentType.builder(() -> EnergyPool.initial(Config.BASE_MAX_STAMINA.getAsInt()))
                    .serialize(EnergyPool.CODEC)
                    .copyOnDeath()
                    .sync((holder, player) -> holder == player, EnergyPool.STREAM_CODEC)
                    .build());

    /**
     * Starting points come from config when a fresh HunterData is first created; data that is
     * already saved keeps its own points.
     */
    public static final Supplier<AttachmentType<HunterData>> HUNTER =
            ATTACHMENT_TYPES.register("hunter", () -> AttachmentType.builder(() -> HunterData.initial(Config.STARTING_POINTS.getAsInt()))
                    .serialize(HunterData.CODEC)
                    .copyOnDeath()
                    .sync((holder, player) -> holder == player, HunterData.STREAM_CODEC)
                    .build());

    /**
     * Unlike the other synced types, the predicate accepts every recipient, so nen state reaches
     * clients other than the owner.
     */
    public static final Supplier<AttachmentType<NenData>> NEN =
            ATTACHMENT_TYPES.register("nen", () -> AttachmentType.builder(() -> NenData.EMPTY)
                    .serialize(NenData.CODEC)
                    .copyOnDeath()
                    .sync((holder, player) -> true, NenData.STREAM_CODEC) // synced to every player
                    .build());

    /**
     * Owner-only sync; the value carries over death like the other player data.
     */
    public static final Supplier<AttachmentType<HatsuData>> HATSU =
            ATTACHMENT_TYPES.register("hatsu", () -> AttachmentType.builder(() -> HatsuData.EMPTY)
                    .serialize(HatsuData.CODEC)
                    .copyOnDeath()
                    .sync((holder, player) -> holder == player, HatsuData.STREAM_CODEC)
                    .build());

    /** Electric charge, synced to its owner. */
    public static final Supplier<AttachmentType<Float>> ELECTRIC =
            ATTACHMENT_TYPES.register("electric_charge", () -> AttachmentType.builder(() -> 0f)
                    .serialize(Codec.FLOAT.fieldOf("charge"))
                    .copyOnDeath()
                    .sync((holder, player) -> holder == player, ByteBufCodecs.FLOAT)
                    .build());

    /**
     * Quest progress syncs only to its owner and survives death.
     */
    public static final Supplier<AttachmentType<QuestData>> QUESTS =
            ATTACHMENT_TYPES.register("quests", () -> AttachmentType.builder(() -> QuestData.EMPTY)
                    .serialize(QuestData.CODEC)
                    .copyOnDeath()
                    .sync((holder, player) -> holder == player, QuestData.STREAM_CODEC)
                    .build());

    /** Whether the whale island has been built. */
    public static final Supplier<AttachmentType<Boolean>> WHALE_ISLAND_BUILT =
            ATTACHMENT_TYPES.register("whale_island_built", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL.fieldOf("value"))
                    .build());

    /** Whale-island repair counter. */
    public static final Supplier<AttachmentType<Integer>> WHALE_ISLAND_REPAIR =
            ATTACHMENT_TYPES.register("whale_island_repair", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT.fieldOf("value"))
                    .build());

    /** World-boss state (see {@code WorldBosses}). */
    public static final Supplier<AttachmentType<WorldBosses.Data>> WORLD_BOSSES =
            ATTACHMENT_TYPES.register("world_bosses", () -> AttachmentType.builder(() -> WorldBosses.Data.EMPTY)
                    .serialize(WorldBosses.Data.CODEC)
                    .build());

    /** Kaijinmaru flag. */
    public static final Supplier<AttachmentType<Boolean>> KAIJINMARU =
            ATTACHMENT_TYPES.register("kaijinmaru", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL.fieldOf("value"))
                    .build());

    /**
     * Among the exam types declared below, only the Dolle visit flag has copyOnDeath; region and
     * town data held by a player go back to EMPTY after death.
     */
    private ModAttachments() {}

    // ---- Hunter Exam ----
    /** Exam region data. */
    public static final Supplier<AttachmentType<ExamRegionData>> EXAM_REGION =
            ATTACHMENT_TYPES.register("exam_region", () -> AttachmentType.builder(() -> ExamRegionData.EMPTY)
                    .serialize(ExamRegionData.CODEC.fieldOf("region"))
                    .build());
    /** Whether the player has visited the Dolle test. */
    public static final Supplier<AttachmentType<Boolean>> DOLLE_TEST_VISITED =
            ATTACHMENT_TYPES.register("dolle_test_visited", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL.fieldOf("value"))
                    .copyOnDeath()
                    .build());
    /** Per-player exam town data. */
    public static final Supplier<AttachmentType<ExamTownData>> EXAM_TOWN =
            ATTACHMENT_TYPES.register("exam_town", () -> AttachmentType.builder(() -> ExamTownData.EMPTY)
                    .serialize(ExamTownData.CODEC.fieldOf("town"))
                    .build());
}
