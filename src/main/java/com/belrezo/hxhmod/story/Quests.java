/*
 * Keeps an id-keyed registry of quests, filled once by the static initializer, and answers unlock
 * questions against a player's QuestData. Quests keep the order in which they are added, so
 * listing by arc reflects that order. A quest is open only when its arc is open and every id in
 * its requires list is completed. An arc other than the first opens when a finale quest of the arc
 * just before it (by enum ordinal) is completed, which chains the arcs in StoryArc declaration
 * order.
 */
package com.belrezo.hxhmod.story;

import com.belrezo.hxhmod.registry.ModItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/** Registro de missões (quests) por arco. A ordem de {@link StoryArc} define a ordem de desbloqueio. */
public final class Quests {

    /**
     * LinkedHashMap keeps insertion order, so of() and all() return quests in the order the static
     * block adds them.
     */
    private static final Map<String, Quest> ALL = new LinkedHashMap<>();

    private Quests() {}

    private static void add(Quest q) {
        // A second quest with the same id replaces the first but keeps the first one's place in
        // iteration order.
        ALL.put(q.id(), q);
    }

    public static @Nullable Quest get(String id) {
        // Returns null for an id that was never added.
        return ALL.get(id);
    }

    /** Missões de um arco, na ordem em que aparecem. */
    public static List<Quest> of(StoryArc arc) {
        // Scans every registered quest on each call and wraps a fresh list, so callers cannot
        // change the registry through it.
        List<Quest> list = new ArrayList<>();
        for (Quest q : ALL.values()) if (q.arc() == arc) list.add(q);
        return Collections.unmodifiableList(list);
    }

    public static Collection<Quest> all() {
        // Read-only view backed by the map itself, not a copy.
        return Collections.unmodifiableCollection(ALL.values());
    }

    /** A missão está desbloqueada (arco liberado + pré-requisitos concluídos)? */
    public static boolean isUnlocked(Quest q, QuestData data) {
        // Arc gate first, then each required id must be completed; an empty requires list leaves
        // only the arc gate, e.g. wi_mito is open as soon as WHALE_ISLAND is.
        if (!isArcUnlocked(q.arc(), data)) return false;
        for (String req : q.requires()) if (!data.isCompleted(req)) return false;
        return true;
    }

    /** O arco está liberado? O primeiro sempre; os demais exigem a missão final do arco anterior. */
    public static boolean isArcUnlocked(StoryArc arc, QuestData data) {
        // Ordinal 0 (WHALE_ISLAND) is always open; HUNTER_EXAM (ordinal 1) looks at the
        // WHALE_ISLAND quests, NEN_TRAINING at HUNTER_EXAM's.
        if (arc.ordinal() == 0) return true;
        StoryArc prev = StoryArc.values()[arc.ordinal() - 1];
        for (Quest q : of(prev)) {
            // Any completed finale quest of the previous arc is enough; an arc whose predecessor
            // has no finale quest stays locked.
            if (q.finale() && data.isCompleted(q.id())) return true;
        }
        return false;
    }

    public static boolean isArcCompleted(StoryArc arc, QuestData data) {
        // Same finale test as isArcUnlocked, applied to the arc itself rather than its
        // predecessor.
        for (Quest q : of(arc)) if (q.finale() && data.isCompleted(q.id())) return true;
        return false;
    }

    static {
        // ----------------------------------------------------------------- Arco 1: Ilha da Baleia
        StoryArc wi = StoryArc.WHALE_ISLAND;
        // First quest of the arc, with no prerequisites; the three quests added next each require
        // only wi_mito.
        add(new Quest("wi_mito", wi, 0, 1, List.of(),
                new Quest.Reach("mito_house"),
                null,
                Quest.Reward.of(20, 0, new ItemStack(Items.BREAD, 6)),
                false));
        add(new Quest("wi_rod", wi, 1, 0, List.of("wi_mito"),
                new Quest.Have(ModItems.GON_FISHING_ROD.get(), 1),
                null,
                Quest.Reward.of(30, 1),
                false));
        add(new Quest("wi_hunt", wi, 1, 1, List.of("wi_mito"),
                new Quest.Kill(Set.of(EntityTypes.PIG, EntityTypes.COW, EntityTypes.SHEEP, EntityTypes.CHICKEN, EntityTypes.RABBIT), false, 6),
                null,
                Quest.Reward.of(40, 1, new ItemStack(Items.COOKED_PORKCHOP, 4)),
                false));
        add(new Quest("wi_lighthouse", wi, 1, 2, List.of("wi_mito"),
                new Quest.Reach("lighthouse"),
                null,
                Quest.Reward.of(30, 0),
                false));
        add(new Quest("wi_fishing", wi, 2, 0, List.of("wi_rod"),
                new Quest.Fish(5, null),
                null,
                Quest.Reward.of(50, 1),
                false));
        add(new Quest("wi_night", wi, 2, 1, List.of("wi_hunt"),
                new Quest.Kill(Set.of(), true, 8),
                null,
                Quest.Reward.of(70, 1, new ItemStack(Items.IRON_SWORD)),
                false));
        add(new Quest("wi_summit", wi, 2, 2, List.of("wi_lighthouse"),
                new Quest.Reach("mountain_top"),
                null,
                Quest.Reward.of(60, 1),
                false));
        add(new Quest("wi_lake_fish", wi, 3, 0, List.of("wi_fishing"),
                new Quest.Fish(3, "lake"),
                new Quest.StartRequirement("lake", null),
                Quest.Reward.of(60, 1),
                false));
        add(new Quest("wi_foxbear", wi, 3, 1, List.of("wi_night"),
                new Quest.Boss("foxbear"),
                new Quest.StartRequirement("island", BiomeTags.IS_FOREST),
                Quest.Reward.of(120, 2, new ItemStack(Items.SHIELD)),
                false));
        // The three chains that start at wi_rod, wi_hunt and wi_lighthouse end at wi_lake_fish,
        // wi_foxbear and wi_body, which wi_master requires together.
        add(new Quest("wi_body", wi, 3, 2, List.of("wi_summit"),
                new Quest.Level(5),
                null,
                Quest.Reward.of(0, 2),
                false));
        // Mestre do Lago: exige os três ramos e a vara de pesca do Gon para começar.
        add(new Quest("wi_master", wi, 4, 1, List.of("wi_lake_fish", "wi_foxbear", "wi_body"),
                new Quest.Boss("lake_master"),
                new Quest.StartRequirement("fishing_branch", null, ModItems.GON_FISHING_ROD.get()),
                Quest.Reward.of(250, 3),
                false));
        // Despedida: falar com Mito e com o capitão.
        add(new Quest("wi_depart", wi, 5, 1, List.of("wi_master"),
                new Quest.Talk(List.of("mito", "captain")),
                null,
                Quest.Reward.of(100, 2, new ItemStack(ModItems.WATER_DIVINATION_GLASS.get())),
                // Missão final do arco: libera o próximo.
                true));
    }
}
