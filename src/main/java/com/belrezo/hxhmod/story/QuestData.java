package com.belrezo.hxhmod.story;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A player's quest-chain state: which quests are done, which one is active,
 * and its progress/ready state and optional goal override.
 */
public record QuestData(List<String> completed, String active, int progress, boolean ready, int goal) {

    /**
     * The empty string means no active quest, and goal 0 means no override.
     */
    public static final QuestData EMPTY = new QuestData(List.of(), "", 0, false, 0);

    public QuestData {
        // Every construction path, including both codecs, ends up immutable and has negative
        // progress clamped to 0.
        completed = List.copyOf(completed);
        progress = Math.max(0, progress);
    }

    public boolean isCompleted(String id) {
        return completed.contains(id);
    }

    public boolean hasActive() {
        return !active.isEmpty();
    }

    /** @return a copy with {@code id} active, at the given progress (not ready). */
    public QuestData withActive(String id, int progress) {
        // Starting a quest clears ready and any goal override.
        return new QuestData(completed, id, progress, false, 0);
    }

    /** Like {@link #withActive(String, int)}, but with a persisted goal override. */
    public QuestData withActive(String id, int progress, int goal) {
        return new QuestData(completed, id, progress, false, goal);
    }

    public QuestData withProgress(int progress) {
        return new QuestData(completed, active, progress, ready, goal);
    }

    public QuestData withReady(boolean ready) {
        return new QuestData(completed, active, progress, ready, goal);
    }

    /** The active quest's persisted goal override, else the quest's static goal. */
    public int goalFor(Quest q) {
        // The override only counts for the active quest and only when positive.
        return q.id().equals(active) && goal > 0 ? goal : q.objective().goal();
    }

    public QuestData uncomplete(String id) {
        List<String> c = new ArrayList<>(completed);
        // This removes a single occurrence. complete() never adds duplicates, so one removal
        // suffices.
        c.remove(id);
        return new QuestData(c, active, progress, ready, goal);
    }

    /** @return a copy with {@code id} completed and no longer active. */
    public QuestData complete(String id) {
        List<String> c = new ArrayList<>(completed);
        if (!c.contains(id)) c.add(id);
        // Completing a quest that is not active leaves the active quest's state untouched.
        boolean was = active.equals(id);
        return new QuestData(
                c,
                was ? "" : active,
                was ? 0 : progress,
                was ? false : ready,
                was ? 0 : goal); // an override dies with its quest
    }

    /**
     * Every field is optional with a default, so partial data still loads into a valid state.
     */
    public static final MapCodec<QuestData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.listOf().optionalFieldOf("completed", List.of()).forGetter(QuestData::completed),
            Codec.STRING.optionalFieldOf("active", "").forGetter(QuestData::active),
            Codec.INT.optionalFieldOf("progress", 0).forGetter(QuestData::progress),
            Codec.BOOL.optionalFieldOf("ready", false).forGetter(QuestData::ready),
            Codec.INT.optionalFieldOf("goal", 0).forGetter(QuestData::goal)
    ).apply(instance, QuestData::new));

    /**
     * The field order must match the record's constructor order.
     */
    public static final StreamCodec<ByteBuf, QuestData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), QuestData::completed,
            ByteBufCodecs.STRING_UTF8, QuestData::active,
            ByteBufCodecs.VAR_INT, QuestData::progress,
            ByteBufCodecs.BOOL, QuestData::ready,
            ByteBufCodecs.VAR_INT, QuestData::goal,
            QuestData::new);
}
