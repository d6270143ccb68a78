// Stand-in for the host's API (Minecraft/NeoForge): EntityTypes.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** The game's own entity types the mod names (and the lightning bolt that {@code summon} gives), backed by plain mobs. */
public final class EntityTypes {
    public static final EntityType<Animal> COW = EntityType.vanilla("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F, 1.3F);
    public static final EntityType<Animal> PIG = EntityType.vanilla("pig", Animal::new, MobCategory.CREATURE, 0.9F, 0.9F, 0.765F);
    public static final EntityType<Animal> SHEEP = EntityType.vanilla("sheep", Animal::new, MobCategory.CREATURE, 0.9F, 1.3F, 1.235F);
    public static final EntityType<Animal> CHICKEN = EntityType.vanilla("chicken", Animal::new, MobCategory.CREATURE, 0.4F, 0.7F, 0.644F);
    public static final EntityType<Animal> RABBIT = EntityType.vanilla("rabbit", Animal::new, MobCategory.CREATURE, 0.49F, 0.6F, 0.59F);
    public static final EntityType<Pet> CAT = EntityType.vanilla("cat", Pet::new, MobCategory.CREATURE, 0.6F, 0.7F, 0.35F);
    public static final EntityType<Pet> WOLF = EntityType.vanilla("wolf", Pet::new, MobCategory.CREATURE, 0.6F, 0.85F, 0.68F);
    public static final EntityType<Hostile> ZOMBIE = EntityType.vanilla("zombie", Hostile::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Lightning> LIGHTNING_BOLT = EntityType.vanilla("lightning_bolt", Lightning::new, MobCategory.MISC, 0.0F, 0.0F, 0.0F);
    public static final EntityType<Villager> VILLAGER = EntityType.vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, 1.62F);

    static {
        // The zombie's own speed, damage, follow range and armor over a monster's attributes.
        DefaultAttributes.put(ZOMBIE, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.ARMOR, 2.0).build());
    }

    private EntityTypes() {}

    /** A plain farm animal. */
    public static class Animal extends AgeableMob {
        public Animal(EntityType<? extends Animal> type, Level level) {
            super(type, level);
        }

        /**
         * Breeding yields no young in this stub, while the game's animals return a baby of their
         * own kind.
         */
        @Override
        public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
            return null;
        }
    }

    /** A plain tamable pet. */
    public static class Pet extends TamableAnimal {
        public Pet(EntityType<? extends Pet> type, Level level) {
            super(type, level);
        }

        /**
         * Tamed pets likewise breed no young here.
         */
        @Override
        public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
            return null;
        }
    }

    /** A hostile mob (the zombie): it hunts the nearest player it sees and strikes its target in melee. */
    public static class Hostile extends Monster {
        public Hostile(EntityType<? extends Hostile> type, Level level) {
            super(type, level);
        }

        @Override
        protected void registerGoals() {
            // Only melee and player targeting here; the game's zombie also hunts villagers and
            // iron golems and has more goals.
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    /** A lightning bolt: on its first tick it strikes what stands around it for 5 lightning damage, then is gone. */
    public static class Lightning extends Entity {
        public Lightning(EntityType<? extends Lightning> type, Level level) {
            super(type, level);
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
        }

        @Override
        public void tick() {
            super.tick();
            if (level() instanceof ServerLevel server) {
                AABB box = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3);
                for (Entity e : server.getEntities(this, box, Entity::isAlive)) {
                    e.hurtServer(server, damageSources().source(DamageTypes.LIGHTNING_BOLT, null, null), 5.0F);
                }
            }
            // Discarded after one tick, unlike the game's bolt, which lasts several ticks and sets
            // what it hits and nearby blocks on fire.
            discard();
        }
    }
}
