// Stand-in for the host's API (Minecraft/NeoForge): EntityTypes.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The game's own entity types the mod names, backed by plain mobs. */
public final class EntityTypes {
    public static final EntityType<Animal> COW = EntityType.vanilla("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F, 1.3F);
    public static final EntityType<Animal> PIG = EntityType.vanilla("pig", Animal::new, MobCategory.CREATURE, 0.9F, 0.9F, 0.765F);
    public static final EntityType<Animal> SHEEP = EntityType.vanilla("sheep", Animal::new, MobCategory.CREATURE, 0.9F, 1.3F, 1.235F);
    public static final EntityType<Animal> CHICKEN = EntityType.vanilla("chicken", Animal::new, MobCategory.CREATURE, 0.4F, 0.7F, 0.644F);
    public static final EntityType<Animal> RABBIT = EntityType.vanilla("rabbit", Animal::new, MobCategory.CREATURE, 0.49F, 0.6F, 0.59F);
    public static final EntityType<Pet> CAT = EntityType.vanilla("cat", Pet::new, MobCategory.CREATURE, 0.6F, 0.7F, 0.35F);
    public static final EntityType<Pet> WOLF = EntityType.vanilla("wolf", Pet::new, MobCategory.CREATURE, 0.6F, 0.85F, 0.68F);
    public static final EntityType<Hostile> ZOMBIE = EntityType.vanilla("zombie", Hostile::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Villager> VILLAGER = EntityType.vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, 1.62F);

    private EntityTypes() {}

    /** A plain farm animal. */
    public static class Animal extends AgeableMob {
        public Animal(EntityType<? extends Animal> type, Level level) {
            super(type, level);
        }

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

        @Override
        public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
            return null;
        }
    }

    /** A plain hostile mob. */
    public static class Hostile extends Monster {
        public Hostile(EntityType<? extends Hostile> type, Level level) {
            super(type, level);
        }
    }
}
