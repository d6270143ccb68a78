// Stand-in for the host's API (Minecraft/NeoForge): Item, with Item.Properties keeping what the mod sets.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_speed");
    /** Resolves delayed components; tags stand for themselves here. */
    private static final HolderLookup.Provider LOOKUP = new HolderLookup.Provider() {
        @Override
        public <T> HolderSet.Named<T> getOrThrow(TagKey<T> tag) { return new HolderSet.Named<>(tag); }
    };

    final Properties properties;
    /** The components every new stack of this item starts with. */
    final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public Item(Properties properties) {
        this.properties = properties;
        components.putAll(properties.components);
        properties.delayed.forEach((type, f) -> components.put(type, f.apply(LOOKUP)));
    }

    @Override
    public Item asItem() { return this; }

    /** Puts armor on (swapped with what its slot held), raises a blocking item (a shield), or starts eating food the
     *  player can eat; otherwise passes. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (properties.armorType != null) {
            ItemStack worn = player.getItemBySlot(properties.armorType.getSlot());
            player.setItemSlot(properties.armorType.getSlot(), stack);
            return InteractionResult.SUCCESS.heldItemTransformedTo(worn);
        }
        boolean edible = properties.food != null
                && (properties.food.canAlwaysEat() || player.isCreative() || player.getFoodData().getFoodLevel() < 20);
        if (!stack.has(DataComponents.BLOCKS_ATTACKS) && !edible) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.SUCCESS;
    }

    /** Ticks of use before the item is finished: food 32, 0 for items used until released. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return properties.food != null ? 32 : 0; }

    /** Food eaten: a player gains its nutrition and saturation, the consume effects apply and one is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Consumable items that are not food come back unused here, while the game finishes any
        // item with a consumable component.
        if (properties.food == null) return stack;
        if (entity instanceof Player player) player.getFoodData().eat(properties.food);
        if (properties.consumable != null) {
            // Only status-effect consume effects apply, and they always apply because their chance
            // is not read; the game runs every kind of effect and rolls each one's probability.
            for (ConsumeEffect effect : properties.consumable.onConsumeEffects()) {
                if (effect instanceof ApplyStatusEffectsConsumeEffect apply) {
                    for (MobEffectInstance e : apply.effects()) entity.addEffect(new MobEffectInstance(e));
                }
            }
        }
        stack.consume(1, entity);
        return stack;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() { return properties.descriptionId; }

    @Override
    public String toString() { return properties.id; }

    public static class Properties {
        String id = "minecraft:air";
        String descriptionId = "item.minecraft.air";
        int maxStackSize = 64;
        int maxDamage;
        int enchantable;
        FoodProperties food;
        Consumable consumable;
        ArmorMaterial armorMaterial;
        ArmorType armorType;
        EntityType<?> spawnEgg;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayed = new LinkedHashMap<>();

        public Properties setId(ResourceKey<Item> key) {
            Identifier loc = key.identifier();
            this.id = loc.toString();
            this.descriptionId = "item." + loc.getNamespace() + "." + loc.getPath().replace('/', '.');
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties enchantable(int value) {
            this.enchantable = value;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, attributes);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public <T> Properties delayedComponent(DataComponentType<T> type, Function<HolderLookup.Provider, T> value) {
            delayed.put(type, value);
            return this;
        }

        public Properties food(FoodProperties food) { return food(food, Consumables.defaultFood().build()); }

        public Properties food(FoodProperties food, Consumable consumable) {
            this.food = food;
            this.consumable = consumable;
            return this;
        }

        /** Durability and enchantability of the material; attack damage is the given value plus the
         *  material's bonus, attack speed the given value, both as main-hand modifiers. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Sets no tool or repair data, unlike the game's version, which also lets the sword
            // mine cobwebs fast and be repaired with the material's items.
            durability(material.durability());
            enchantable(material.enchantmentValue());
            return attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                            attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE),
                            EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID,
                            attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build());
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            // Sets no equippable or repairable data and adds the knockback modifier even at zero,
            // while the game's armor adds it only when it is above zero.
            durability(type.getDurability(material.durability()));
            enchantable(material.enchantmentValue());
            this.armorMaterial = material;
            this.armorType = type;
            EquipmentSlotGroup group = EquipmentSlotGroup.valueOf(type.getSlot().name());
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", "armor." + type.name().toLowerCase());
            return attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(id, material.defense().getOrDefault(type, 0),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, material.toughness(),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, material.knockbackResistance(),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .build());
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }
    }
}
