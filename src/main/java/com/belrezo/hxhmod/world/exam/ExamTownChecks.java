/*
 * Runs a battery of assertions against the exam town network on a live server level, then writes a
 * JSON summary. run first checks resident migration through residentIdentities. It then tests the
 * urban perimeter under all four rotations and posts NeoForge spawn and entity-join events to
 * confirm the spawn and drop policy. After that it checks resident counts, shops and loaded NPCs,
 * and reads a spruce tree's trunk and crown through TownBrush. Any failed check throws
 * IllegalStateException, so the report is only written after every check has passed, and checks
 * counts the assertions made.
 */
package com.belrezo.hxhmod.world.exam;

import com.google.gson.JsonObject;
import com.belrezo.hxhmod.npc.HxhNpc;
import com.belrezo.hxhmod.registry.ModEntities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Validação externa da rede única de cidades, moradores e respeito ao terreno. */
public final class ExamTownChecks {
	private ExamTownChecks() {
	}

	/**
	 * dir is the output root; the report goes to dir/exam-map/towns-validation.json.
	 */
	public static void run(ServerLevel level, Path dir) {
		int checks = 0;
		var site = ExamRegionManager.get(level);
		var t = new TownBrush(level, site);
		checks += residentIdentities(level);
		// Rebuilds the region for each rotation with the same origin and height, so urban() is
		// tested in rotated coordinates: local z 50 and -960 must be inside, -450 outside.
		for (int rotation = 0; rotation < 4; rotation++) {
			var rotated = new ExamRegionData(site.x(), site.z(), rotation, site.cityY(), site.step(), true);
			check(ExamTownManager.urban(rotated, rotated.wx(0, 50), rotated.wz(0, 50)), "Píer fora do perímetro");
			check(ExamTownManager.urban(rotated, rotated.wx(0, -960), rotated.wz(0, -960)), "Zaban fora do perímetro");
			check(!ExamTownManager.urban(rotated, rotated.wx(0, -450), rotated.wz(0, -450)), "Trilha indevidamente protegida");
			checks += 3;
		}

		// At local z -10 and -960 (inside) the natural and spawner position checks must FAIL, and
		// the chunk-generation placement must be refused; at -450 (outside) the reverse holds, for
		// both cow and zombie.
		for (int localZ : new int[]{-10, -960, -450}) {
			for (net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.PathfinderMob> type :
					java.util.List.of(EntityTypes.COW, EntityTypes.ZOMBIE)) {
				var mob = type.create(level, net.minecraft.world.entity.EntitySpawnReason.NATURAL);
				check(mob != null, "Mob de teste indisponível");
				// The -960 probe stands one block above city height, the others one block above
				// the quay.
				var pos = site.pos(0, localZ == -960 ? site.cityY() + 1 : t.quay + 1, localZ);
				mob.snapTo(pos.getX() + .5, pos.getY(), pos.getZ() + .5, 0F, 0F);
				var natural = new net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck(mob, level,
						net.minecraft.world.entity.EntitySpawnReason.NATURAL, null);
				net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(natural);
				check((natural.getResult() == net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck.Result.FAIL) == (localZ != -450),
						"Política de spawn incorreta " + localZ);
				var generation = new net.neoforged.neoforge.event.entity.living.MobSpawnEvent.SpawnPlacementCheck((EntityType) type,
						level, net.minecraft.world.entity.EntitySpawnReason.CHUNK_GENERATION, pos, level.getRandom(), true);
				net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(generation);
				check(generation.getPlacementCheckResult() == (localZ == -450), "Spawn de geração incorreto " + localZ);
				var spawner = new net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck(mob, level,
						net.minecraft.world.entity.EntitySpawnReason.SPAWNER, null);
				net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(spawner);
				check((spawner.getResult() == net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck.Result.FAIL) == (localZ != -450),
						"Spawner sem respeitar o perímetro");
				checks += 3;
			}
		}

		// A fresh emerald at the pier must be accepted and tagged as a player drop. It must then
		// survive a join event flagged as loaded from disk.
		var pier = ExamRegionManager.pier(level);
		var playerDrop = new ItemEntity(level, pier.getX(), pier.getY(), pier.getZ(), new ItemStack(Items.EMERALD));
		check(level.addFreshEntity(playerDrop), "Drop normal bloqueado");
		check(playerDrop.entityTags().contains("hxh.exam.player_drop_v1"), "Drop normal sem marca de preservação");
		var reload = new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(playerDrop, level, true);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(reload);
		check(!reload.isCanceled(), "Drop normal perdido na recarga");
		// An untagged dirt item joining as loaded from disk stands for an old construction drop
		// and must be canceled.
		var constructionDrop = new ItemEntity(level, pier.getX(), pier.getY(), pier.getZ(), new ItemStack(Items.DIRT));
		var construction = new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(constructionDrop, level, true);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(construction);
		check(construction.isCanceled(), "Drop antigo não limpo");
		// One-element array so the lambda can store what addFreshEntity returned inside
		// withoutDrops.
		boolean[] generated = {true};
		ExamTownManager.withoutDrops(level, () -> generated[0] =
				level.addFreshEntity(new ItemEntity(level, pier.getX(), pier.getY(), pier.getZ(), new ItemStack(Items.STICK))));
		check(!generated[0], "Obra soltou item no mundo");
		// cleanup must spare the tagged player drop.
		ExamTownManager.cleanup(level);
		check(!playerDrop.isRemoved(), "Limpeza removeu item do jogador");
		playerDrop.discard();
		checks += 6;

		// An apple is dropped 200 blocks away at the trail z, outside town, then moved onto the
		// pier; cleanup must not delete an item that entered the city.
		var outside = site.pos(200, t.quay + 1, -450);
		// Shifting by 4 turns block into chunk coordinates (block 3210 gives chunk 200), loading
		// the chunk so the entity can be added.
		level.getChunk(outside.getX() >> 4, outside.getZ() >> 4);
		var carried = new ItemEntity(level, outside.getX(), outside.getY(), outside.getZ(), new ItemStack(Items.APPLE));
		check(level.addFreshEntity(carried), "Drop externo bloqueado");
		carried.setPos(pier.getX(), pier.getY(), pier.getZ());
		ExamTownManager.cleanup(level);
		check(!carried.isRemoved(), "Item que entrou na cidade foi apagado");
		carried.discard();
		checks += 2;

		// A tamed wolf at the pier must not get FAIL from the natural position check.
		var pet = EntityTypes.WOLF.create(level, net.minecraft.world.entity.EntitySpawnReason.NATURAL);
		check(pet != null, "Lobo indisponível");
		pet.setTame(true, false);
		pet.snapTo(pier.getX() + .5, pier.getY(), pier.getZ() + .5, 0F, 0F);
		var tamed = new net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck(pet, level,
				net.minecraft.world.entity.EntitySpawnReason.NATURAL, null);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(tamed);
		check(tamed.getResult() != net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck.Result.FAIL,
				"Companheiro bloqueado");
		checks++;
		// Saved resident ids must match the number of defined slots, and ensureReady must not add
		// more on repair.
		check(ExamTownManager.get(level).residents().size() == ExamTownManager.residents().size(), "Moradores incompletos");
		int before = ExamTownManager.get(level).residents().size();
		ExamTownManager.ensureReady(level);
		check(before == ExamTownManager.get(level).residents().size(), "Moradores duplicados no reparo");
		checks += 2;
		int shops = 0;
		int loadedResidents = 0;
		// Every slot with a shop must have at least one offer; shops counts those slots.
		for (ExamTownManager.Resident slot : ExamTownManager.residents()) {
			if (slot.shop() != null) {
				check(!slot.shop().offers().isEmpty(), "Loja sem trocas");
				shops++;
				checks++;
			}
		}
		// Only resident-tagged NPCs that are currently loaded are seen, so loadedResidents can be
		// lower than the slot count.
		for (Entity entity : level.getAllEntities()) {
			if (entity instanceof HxhNpc npc && entity.entityTags().contains("hxh.exam.resident")) {
				check(npc.getHomeRadius() > 0, "Morador sem casa");
				if (npc.shop() != null) {
					check(!npc.getOffers().isEmpty(), "Mercador sem oferta real");
				}
				loadedResidents++;
				checks++;
			}
		}
		// Tree origin is 24 blocks past pathX(170), at local z -320 and 6 above the path height
		// there.
		int ox = ExamRegionPlan.pathX(170) + 24;
		int oz = -320;
		int oy = ExamRegionPlan.pathY(t, 170) + 6;
		// The trunk must be a 3x3 column of spruce logs from 1 to 22 above the origin: 198 checks.
		for (int y = 1; y <= 22; y++) {
			for (int x = -1; x <= 1; x++) {
				for (int z = -1; z <= 1; z++) {
					check(t.get(ox + x, oy + y, oz + z).is(Blocks.SPRUCE_LOG), "Pinheiro cortado em " + y);
					checks++;
				}
			}
		}
		// Crown layers 5 to 28 are compared with their mirrors across x and across z, over a 9x9
		// quarter: 24*9*9 = 1944 checks.
		for (int y = 5; y <= 28; y++) {
			for (int x = 0; x <= 8; x++) {
				for (int z = 0; z <= 8; z++) {
					boolean leaf = t.get(ox + x, oy + y, oz + z).is(Blocks.SPRUCE_LEAVES);
					check(leaf == t.get(ox - x, oy + y, oz + z).is(Blocks.SPRUCE_LEAVES)
							&& leaf == t.get(ox + x, oy + y, oz - z).is(Blocks.SPRUCE_LEAVES), "Copa assimétrica/cortada");
					checks++;
				}
			}
		}
		var root = new JsonObject();
		// Always true here, since any failure has already thrown.
		root.addProperty("passed", true);
		root.addProperty("checks", checks);
		root.addProperty("revision", ExamTownManager.get(level).revision());
		root.addProperty("resident_slots", before);
		root.addProperty("loaded_residents_checked", loadedResidents);
		root.addProperty("shops", shops);
		// One migration was checked per slot in residentIdentities.
		root.addProperty("regional_migrations_checked", ExamTownManager.residents().size());
		root.addProperty("difficulty", level.getServer().getWorldData().getDifficulty().name());
		try {
			Files.createDirectories(dir.resolve("exam-map"));
			Files.writeString(dir.resolve("exam-map/towns-validation.json"), new com.google.gson.GsonBuilder().setPrettyPrinting()
					.create().toJson(root) + "\n");
		} catch (IOException exception) {
			// Rethrows write failures unchecked, like failed checks.
			throw new IllegalStateException(exception);
		}
	}

	/**
	 * For each slot, builds an unspawned NPC with the legacy kind found by model id and posts a
	 * loaded-from-disk join event. Migration must then give it the slot's regional kind while
	 * keeping model, height, shop, offers, UUID, position and home. A second
	 * updateResidentIdentity call must report no change. Counts 7 per slot plus 1 per island kind.
	 */
	private static int residentIdentities(ServerLevel level) {
		int checks = 0;
		var pos = ExamRegionManager.pier(level);
		for (ExamTownManager.Resident slot : ExamTownManager.residents()) {
			var npc = ModEntities.NPC.get().create(level, EntitySpawnReason.STRUCTURE);
			check(npc != null, "Morador de teste indisponível");
			var legacy = com.belrezo.hxhmod.npc.NpcKind.byId(slot.kind().modelId());
			npc.setKind(legacy);
			npc.setShop(slot.shop());
			npc.setCustomName(npc.npcName());
			npc.setHome(pos, slot.radius());
			npc.snapTo(pos.getX() + .5, pos.getY(), pos.getZ() + .5, 0F, 0F);
			npc.addTag("hxh.exam.resident");
			npc.addTag("hxh.exam.slot=" + slot.id());
			var uuid = npc.getUUID();
			// Offers are captured before the event so they can be compared by reference afterward;
			// migration must not rebuild them.
			var offers = npc.getOffers();
			var event = new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(npc, level, true);
			net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
			check(!event.isCanceled() && npc.kind() == slot.kind(), "Morador antigo sem identidade regional: " + slot.id());
			check(npc.kind().modelId().equals(legacy.modelId()) && npc.kind().height() == legacy.height(),
					"Visual mudou no morador regional");
			check(npc.npcName().equals(npc.getCustomName()), "Nome antigo ficou salvo no morador");
			check(npc.shop() == slot.shop() && npc.getOffers() == offers, "Migração alterou as ofertas do comerciante");
			check(npc.getUUID().equals(uuid) && npc.getX() == pos.getX() + .5 && npc.getY() == pos.getY()
					&& npc.getZ() == pos.getZ() + .5 && npc.getHomePosition().equals(pos)
					&& npc.getHomeRadius() == slot.radius(), "Migração alterou o morador existente");
			check(!ExamTownManager.updateResidentIdentity(npc), "Migração não é idempotente");
			checks += 6;
			// Resets the kind and sets a player-chosen name; migration must keep that name instead
			// of the generated one.
			npc.setKind(legacy);
			npc.setCustomName(Component.literal("Nome do jogador"));
			ExamTownManager.updateResidentIdentity(npc);
			check(npc.getCustomName().getString().equals("Nome do jogador"), "Nome personalizado foi sobrescrito");
			checks++;
		}
		// Island residents already have their final kind, so updateResidentIdentity must return
		// false and leave kind and name unchanged.
		for (var kind : com.belrezo.hxhmod.npc.NpcKind.residents()) {
			var npc = ModEntities.NPC.get().create(level, EntitySpawnReason.STRUCTURE);
			check(npc != null, "Morador da Ilha indisponível");
			npc.setKind(kind);
			npc.setCustomName(npc.npcName());
			check(!ExamTownManager.updateResidentIdentity(npc) && npc.kind() == kind
					&& npc.npcName().equals(kind.displayName()), "Morador da Ilha foi alterado");
			checks++;
		}
		return checks;
	}

	/**
	 * Throws with the given message when the condition is false, which aborts run before the
	 * report.
	 */
	private static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
