/*
 * Tracks two world bosses in one Data record stored on the overworld. Completing a boss's quest
 * switches it on; a periodic server tick spawns it when its day rules allow; its death event
 * records the death day. Every write builds a whole new Data, copying the other boss's fields
 * unchanged, so each update must start from a fresh read. Login replays completed quests so that
 * state written before a player rejoins is switched on, and the on-flags make that replay harmless
 * when already on.
 */
package com.belrezo.hxhmod.story;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.world.WhaleIsland;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Chefes do mundo: dois monstros que aparecem na Ilha da Baleia depois de certas missões.
 *
 * <ol>
 *   <li><b>Raposa Urso</b> — numa floresta da ilha, perto de um jogador. Liberada ao concluir
 *       "wi_foxbear".</li>
 *   <li><b>Mestre do Lago</b> — em água funda do lago. Liberado ao concluir "wi_master".</li>
 * </ol>
 *
 * Depois de morto, um chefe só reaparece num dia posterior ao da morte. Estado persistido em
 * {@link ModAttachments#WORLD_BOSSES}; a aparição é verificada a cada 200 ticks no tick do servidor. */
public final class WorldBosses {

    /**
     * Added to each spawned Foxbear; onDeath recognises the boss only by this tag.
     */
    public static final String FOX_TAG = "hxhmod.worldboss=foxbear";

    /**
     * On means unlocked, Alive means spawned and not yet recorded dead; days are whole overworld
     * days as computed by day().
     */
    public record Data(boolean foxOn, boolean foxAlive, long foxSpawnDay, long foxDeathDay,
                       boolean masterOn, boolean masterAlive, long masterSpawnDay, long masterDeathDay) {
        public static final Data EMPTY = new Data(false, false, 0, 0, false, false, 0, 0);

        /**
         * Every field is optional with the same default as EMPTY, so absent keys decode to the
         * EMPTY values.
         */
        public static final MapCodec<Data> CODEC = RecordCodecBuilder.mapCodec(in -> in.group(
                Codec.BOOL.optionalFieldOf("fox_on", false).forGetter(Data::foxOn),
                Codec.BOOL.optionalFieldOf("fox_alive", false).forGetter(Data::foxAlive),
                Codec.LONG.optionalFieldOf("fox_spawn_day", 0L).forGetter(Data::foxSpawnDay),
                Codec.LONG.optionalFieldOf("fox_death_day", 0L).forGetter(Data::foxDeathDay),
                Codec.BOOL.optionalFieldOf("master_on", false).forGetter(Data::masterOn),
                Codec.BOOL.optionalFieldOf("master_alive", false).forGetter(Data::masterAlive),
                Codec.LONG.optionalFieldOf("master_spawn_day", 0L).forGetter(Data::masterSpawnDay),
                Codec.LONG.optionalFieldOf("master_death_day", 0L).forGetter(Data::masterDeathDay)
        ).apply(in, Data::new));
    }

    private WorldBosses() {}

    private static long day(ServerLevel level) {
        // Whole days of 24,000 ticks, rounded down: a clock of 50,000 gives day 2.
        return level.getOverworldClockTime() / 24_000L;
    }

    private static Data get(ServerLevel level) {
        return level.getData(ModAttachments.WORLD_BOSSES);
    }

    private static void set(ServerLevel level, Data data) {
        level.setData(ModAttachments.WORLD_BOSSES, data);
    }

    /** Chamado quando o jogador completa uma missão. */
    public static void onQuestCompleted(ServerPlayer player, String questId) {
        // State always lives on the overworld, whatever dimension the player is in.
        ServerLevel level = player.level().getServer().overworld();
        Data data = get(level);
        long today = day(level);
        // Spawn and death days are both set to today, so the tick rule today > deathDay holds back
        // the first Foxbear to the next day; the foxOn guard makes repeat calls change nothing and
        // send no message.
        if (questId.equals("wi_foxbear") && !data.foxOn()) {
            set(level, new Data(true, false, today, today, data.masterOn(), data.masterAlive(), data.masterSpawnDay(), data.masterDeathDay()));
            player.sendSystemMessage(Component.translatable("message.hxhmod.worldboss.fox_unlocked").withStyle(ChatFormatting.DARK_GREEN));
        }
        // Vencer o Mestre do Lago traz o Kaijinmaru ao porto.
        if (questId.equals("wi_master")) {
            // Runs on every report of wi_master, including each login, and ShipArrival.arrive
            // returns early once its own flag is set.
            ShipArrival.arrive(level);
        }
        // Here data is the read taken before arrive, which writes a different attachment, so the
        // boss fields are still current.
        if (questId.equals("wi_master") && !data.masterOn()) {
            set(level, new Data(data.foxOn(), data.foxAlive(), data.foxSpawnDay(), data.foxDeathDay(),
                    true, false, today, today));
            player.sendSystemMessage(Component.translatable("message.hxhmod.worldboss.master_unlocked").withStyle(ChatFormatting.DARK_AQUA));
        }
    }

    /** Ao entrar, garante que chefes já liberados por missões concluídas sejam ativados. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players carry quest data here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        QuestData quests = QuestManager.get(player);
        // Replaying completion only switches on bosses still off; for a boss already on, nothing
        // changes.
        if (quests.isCompleted("wi_foxbear")) onQuestCompleted(player, "wi_foxbear");
        if (quests.isCompleted("wi_master")) onQuestCompleted(player, "wi_master");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel sl)) return;
        // Records the death on the overworld record even when the entity dies in another level.
        ServerLevel level = sl.getServer().overworld();
        Data data = get(level);
        long today = day(level);
        // Marks the boss dead with today's day, whether or not it was switched on.
        if (entity.entityTags().contains(FOX_TAG)) {
            set(level, new Data(data.foxOn(), false, data.foxSpawnDay(), today, data.masterOn(), data.masterAlive(), data.masterSpawnDay(), data.masterDeathDay()));
        } else if (entity.entityTags().contains("hxhmod.worldboss=lake_master")) {
            set(level, new Data(data.foxOn(), data.foxAlive(), data.foxSpawnDay(), data.foxDeathDay(),
                    data.masterOn(), false, data.masterSpawnDay(), today));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Runs once every 200 ticks, on ticks 37, 237, 437 and so on.
        if (server.getTickCount() % 200 != 37) return; // ~a cada 10s
        ServerLevel level = server.overworld();
        // With no players present nothing spawns, and spawn days are left untouched.
        if (level.players().isEmpty()) return;
        Data data = get(level);
        long today = day(level);

        // Raposa Urso: num dia depois da morte e pelo menos um dia após o último spawn.
        if (data.foxOn() && !data.foxAlive() && today > data.foxDeathDay() && today >= data.foxSpawnDay() + 1) {
            // Example: spawned on day 3, died on day 5: today must be above 5 and at least 4, so
            // the Foxbear returns on day 6.
            if (spawnFoxbear(level)) {
                // Re-reads the stored record so the rewrite starts from its current fields.
                data = get(level);
                set(level, new Data(true, true, today, data.foxDeathDay(), data.masterOn(), data.masterAlive(), data.masterSpawnDay(), data.masterDeathDay()));
            }
        }
        // Mestre do Lago: num dia depois da morte e pelo menos dois dias após o último spawn.
        data = get(level);
        // Example: unlocked on day 10 (spawn and death both 10): the first Lake Master needs today
        // above 10 and at least 12, so day 12.
        if (data.masterOn() && !data.masterAlive() && today > data.masterDeathDay() && today >= data.masterSpawnDay() + 2) {
            // On failure the state is left as it was and the next 200-tick pass tries again.
            if (spawnMaster(level)) {
                data = get(level);
                set(level, new Data(data.foxOn(), data.foxAlive(), data.foxSpawnDay(), data.foxDeathDay(), true, true, today, data.masterDeathDay()));
            }
        }
    }

    /**
     * Tries players in list order, up to 24 random points around each, and stops at the first
     * spawn; returns false if every point of every player fails.
     */
    private static boolean spawnFoxbear(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            // Players whose coast metric is above 1.0 are skipped; the candidate point itself must
            // be at 0.85 or below.
            if (WhaleIsland.coastMetric(player.getX(), player.getZ()) > 1.0) continue; // só jogadores na ilha
            for (int tries = 0; tries < 24; tries++) {
                double angle = level.getRandom().nextDouble() * Math.PI * 2;
                // Distance falls in [40, 120) blocks, giving a ring around the player.
                double distance = 40 + level.getRandom().nextDouble() * 80;
                int x = (int) (player.getX() + Math.cos(angle) * distance);
                int z = (int) (player.getZ() + Math.sin(angle) * distance);
                // Only chunks already loaded are used, so a spawn attempt never loads or generates
                // a chunk.
                if (!level.hasChunk(x >> 4, z >> 4)) continue;
                if (WhaleIsland.coastMetric(x, z) > 0.85) continue;   // não na costa
                if (WhaleIsland.inLake(x, z, 0.1)) continue;          // não no lago
                if (Math.hypot(x - -60, z - 130) < 110) continue;     // fora do raio de 110 blocos em torno de (-60, 130)
                // The heightmap that ignores leaves puts the boss on the ground under the forest
                // canopy, not on the treetops.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.getBiome(pos).is(BiomeTags.IS_FOREST)) continue;
                // Rejects a point whose block below the spawn position holds water.
                if (level.getFluidState(pos.below()).is(FluidTags.WATER)) continue;
                Foxbear bear = ModEntities.FOXBEAR.get().create(level, EntitySpawnReason.EVENT);
                // A null from create stops the whole search, not just this point.
                if (bear == null) return false;
                bear.snapTo(x + 0.5, y, z + 0.5, level.getRandom().nextFloat() * 360f, 0f);
                bear.setCustomName(Component.translatable("entity.hxhmod.foxbear").withStyle(ChatFormatting.RED));
                // Keeps the boss from despawning naturally when players move away.
                bear.setPersistenceRequired();
                bear.addTag(FOX_TAG);
                level.addFreshEntity(bear);
                announce(level, "message.hxhmod.worldboss.fox_spawned", ChatFormatting.DARK_RED);
                HxHMod.LOGGER.info("Chefe do mundo: Raposa Urso em {}", pos);
                return true;
            }
            // Nenhum dos 24 pontos serviu: tenta perto do próximo jogador.
        }
        return false;
    }

    private static boolean spawnMaster(ServerLevel level) {
        // No deep-water spot means no spawn this pass; masterAlive stays false, so it is retried
        // later.
        BlockPos spot = LakeMaster.findDeepWater(level, -79, -114, 64);
        if (spot == null) return false;
        LakeMaster master = ModEntities.LAKE_MASTER.get().create(level, EntitySpawnReason.EVENT);
        if (master == null) return false;
        master.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0f, 0f);
        master.setHome(spot);
        master.setCustomName(Component.translatable("entity.hxhmod.lake_master").withStyle(ChatFormatting.AQUA));
        master.addTag("hxhmod.worldboss=lake_master");
        level.addFreshEntity(master);
        announce(level, "message.hxhmod.worldboss.master_spawned", ChatFormatting.DARK_AQUA);
        HxHMod.LOGGER.info("Chefe do mundo: Mestre do Lago em {}", spot);
        return true;
    }

    /**
     * Reaches only overworld players with a coast metric below 1.3, a wider area than the 1.0 used
     * to choose players to spawn near.
     */
    private static void announce(ServerLevel level, String key, ChatFormatting color) {
        for (ServerPlayer p : level.players()) {
            if (p.level().dimension() == Level.OVERWORLD
                    && WhaleIsland.coastMetric(p.getX(), p.getZ()) < 1.3) {
                p.sendSystemMessage(Component.translatable(key).withStyle(color, ChatFormatting.ITALIC));
            }
        }
    }
}
