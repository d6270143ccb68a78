/*
 * Registers every item of the mod and two creative tabs through NeoForge deferred registers under
 * the "hxhmod" namespace. Each field is a DeferredItem handle. registerItem builds the entry with
 * the item's own constructor, registerSimpleItem makes a plain Item, and a lambda in either case
 * sets up Item.Properties such as stack size, armor material and slot, sword stats, food values or
 * the spawned entity. The handles are filled only when the item registration for ITEMS runs, so
 * get() on them belongs in code that runs later, such as the tab lambdas at the end. The main tab
 * sits after vanilla spawn eggs and the consumables tab after the main one.
 */
package com.belrezo.hxhmod.registry;

import com.belrezo.hxhmod.item.AnimeWeapons;
import com.belrezo.hxhmod.item.BanditsSecretItem;
import com.belrezo.hxhmod.item.ClassicOutfits;
import com.belrezo.hxhmod.item.GonFishingRodItem;
import com.belrezo.hxhmod.item.GonOutfit;
import com.belrezo.hxhmod.item.KilluaBatteryItem;
import com.belrezo.hxhmod.item.KilluaSkateboardItem;
import com.belrezo.hxhmod.item.KilluaYoyoItem;
import com.belrezo.hxhmod.item.WaterDivinationGlassItem;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.equipment.ArmorType;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All item registrations and the mod's creative tabs. */
public final class ModItems {

    /**
     * Only static handles live here, so the constructor is private and the class is never
     * instantiated.
     */
    private ModItems() {}

    /**
     * Every registerItem or registerSimpleItem call below adds an entry to this item register.
     * Those entries only appear in the game once the register is attached to the mod event bus.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("hxhmod");

    /**
     * Creative tabs belong to their own registry, so they need a second register; the two tab
     * holders at the end are its entries.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "hxhmod");

    // ---- Tools ----------------------------------------------------

    public static final DeferredItem<WaterDivinationGlassItem> WATER_DIVINATION_GLASS =
            ITEMS.registerItem("water_divination_glass", WaterDivinationGlassItem::new,
                    p -> p.stacksTo(1));

    /**
     * Unlike the divination glass above, which stacks to 1, the battery stacks to 16 per slot; its
     * behavior comes from KilluaBatteryItem.
     */
    public static final DeferredItem<KilluaBatteryItem> KILLUA_BATTERY =
            ITEMS.registerItem("killua_battery", KilluaBatteryItem::new, p -> p.stacksTo(16));

    // ---- Gon's outfit ---------------------------------------------

    public static final DeferredItem<Item> GON_JACKET =
            ITEMS.registerSimpleItem("gon_jacket",
                    p -> p.humanoidArmor(GonOutfit.JACKET, ArmorType.CHESTPLATE));

    /**
     * Each outfit piece uses humanoidArmor, where the ArmorType picks the equipment slot and which
     * of the material's per-type values apply; the Gon pieces each take their own constant from
     * GonOutfit.
     */
    public static final DeferredItem<Item> GON_SHORTS =
            ITEMS.registerSimpleItem("gon_shorts",
                    p -> p.humanoidArmor(GonOutfit.SHORTS, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> GON_BOOTS =
            ITEMS.registerSimpleItem("gon_boots",
                    p -> p.humanoidArmor(GonOutfit.BOOTS, ArmorType.BOOTS));

    // ---- Kurapika's outfit ----------------------------------------

    public static final DeferredItem<Item> KURAPIKA_TUNIC =
            ITEMS.registerSimpleItem("kurapika_tunic",
                    p -> p.humanoidArmor(ClassicOutfits.KURAPIKA_TUNIC, ArmorType.CHESTPLATE));

    /**
     * Kurapika's pieces draw their materials from ClassicOutfits instead of GonOutfit, so swapping
     * a constant here changes only that one piece.
     */
    public static final DeferredItem<Item> KURAPIKA_TROUSERS =
            ITEMS.registerSimpleItem("kurapika_trousers",
                    p -> p.humanoidArmor(ClassicOutfits.KURAPIKA_TROUSERS, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> KURAPIKA_SHOES =
            ITEMS.registerSimpleItem("kurapika_shoes",
                    p -> p.humanoidArmor(ClassicOutfits.KURAPIKA_SHOES, ArmorType.BOOTS));

    // ---- Leorio's outfit ------------------------------------------

    public static final DeferredItem<Item> LEORIO_SUIT_JACKET =
            ITEMS.registerSimpleItem("leorio_suit_jacket",
                    p -> p.humanoidArmor(ClassicOutfits.LEORIO_SUIT_JACKET, ArmorType.CHESTPLATE));

    /**
     * Leorio's set follows the same chestplate, leggings and boots split, with one material
     * constant per piece.
     */
    public static final DeferredItem<Item> LEORIO_TROUSERS =
            ITEMS.registerSimpleItem("leorio_trousers",
                    p -> p.humanoidArmor(ClassicOutfits.LEORIO_TROUSERS, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> LEORIO_SHOES =
            ITEMS.registerSimpleItem("leorio_shoes",
                    p -> p.humanoidArmor(ClassicOutfits.LEORIO_SHOES, ArmorType.BOOTS));

    // ---- Weapons --------------------------------------------------

    public static final DeferredItem<Item> KURAPIKA_WOODEN_SWORD =
            ITEMS.registerSimpleItem("kurapika_wooden_sword",
                    p -> p.sword(AnimeWeapons.KURAPIKA_WOOD, AnimeWeapons.SWORD_DAMAGE_BASELINE, AnimeWeapons.SWORD_SPEED_MODIFIER));

    /**
     * sword() takes a ToolMaterial plus a damage and a speed value. The attack damage modifier is
     * the given damage plus the material's damage bonus, and the speed value is added to the
     * player's base speed of 4. Here vanilla iron is combined with the dagger values kept in
     * AnimeWeapons.
     */
    public static final DeferredItem<Item> CURVED_DAGGER =
            ITEMS.registerSimpleItem("curved_dagger",
                    p -> p.sword(ToolMaterial.IRON, AnimeWeapons.DAGGER_DAMAGE_BASELINE, AnimeWeapons.DAGGER_SPEED_MODIFIER));

    /** Bens's Knife skins — same fast dagger stats. */
    public static final DeferredItem<Item> BENS_KNIFE_FORKED =
            ITEMS.registerSimpleItem("bens_knife_forked",
                    p -> p.sword(ToolMaterial.DIAMOND, AnimeWeapons.BENS_KNIFE_DAMAGE_BASELINE, AnimeWeapons.BENS_KNIFE_SPEED_MODIFIER));

    /**
     * The three Bens knife entries have identical properties, diamond material plus the shared
     * Bens knife values, and differ only in registry name.
     */
    public static final DeferredItem<Item> BENS_KNIFE_HOOKED =
            ITEMS.registerSimpleItem("bens_knife_hooked",
                    p -> p.sword(ToolMaterial.DIAMOND, AnimeWeapons.BENS_KNIFE_DAMAGE_BASELINE, AnimeWeapons.BENS_KNIFE_SPEED_MODIFIER));

    public static final DeferredItem<Item> BENS_KNIFE_SILVER_GUARD =
            ITEMS.registerSimpleItem("bens_knife_silver_guard",
                    p -> p.sword(ToolMaterial.DIAMOND, AnimeWeapons.BENS_KNIFE_DAMAGE_BASELINE, AnimeWeapons.BENS_KNIFE_SPEED_MODIFIER));

    /** A sword that can also block attacks like a shield. */
    public static final DeferredItem<Item> LEORIO_BRIEFCASE =
            ITEMS.registerSimpleItem("leorio_briefcase", p -> p
                    .sword(ToolMaterial.IRON, AnimeWeapons.BRIEFCASE_DAMAGE_BASELINE, AnimeWeapons.BRIEFCASE_SPEED_MODIFIER)
                    .delayedComponent(DataComponents.BLOCKS_ATTACKS, ctx -> new BlocksAttacks(
                            0.25f, 1.0f,
                            java.util.List.of(new BlocksAttacks.DamageReduction(90f, Optional.empty(), 0f, 1f)),
                            new BlocksAttacks.ItemDamageFunction(3f, 1f, 1f),
                            Optional.of(DamageTypeTags.BYPASSES_SHIELD),
                            Optional.of(SoundEvents.SHIELD_BLOCK),
                            Optional.of(SoundEvents.SHIELD_BREAK))));

    /**
     * GonFishingRodItem builds this entry, and the handle is typed as FishingRodItem. The chain
     * order matters: sword() also applies the iron material's durability, repair item and
     * enchantability, and the later durability(256) and enchantable(1) overwrite two of those,
     * which would not happen if they came first. The damage modifier works out to 3 plus the iron
     * damage bonus, and -2.4 on the player's base speed of 4 gives 1.6 attacks per second.
     */
    public static final DeferredItem<FishingRodItem> GON_FISHING_ROD =
            ITEMS.registerItem("gon_fishing_rod", GonFishingRodItem::new, p -> p
                    .sword(ToolMaterial.IRON, 3f, -2.4f)
                    .durability(256)
                    .enchantable(1));

    // ---- Killua's outfit ------------------------------------------

    public static final DeferredItem<Item> KILLUA_SHIRT =
            ITEMS.registerSimpleItem("killua_shirt",
                    p -> p.humanoidArmor(ClassicOutfits.KILLUA_SHIRT, ArmorType.CHESTPLATE));

    /**
     * Killua's pieces, like those of Kurapika, Leorio, Kuroro and Netero, take their materials
     * from ClassicOutfits, one constant per piece.
     */
    public static final DeferredItem<Item> KILLUA_SHORTS =
            ITEMS.registerSimpleItem("killua_shorts",
                    p -> p.humanoidArmor(ClassicOutfits.KILLUA_SHORTS, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> KILLUA_BOOTS =
            ITEMS.registerSimpleItem("killua_boots",
                    p -> p.humanoidArmor(ClassicOutfits.KILLUA_BOOTS, ArmorType.BOOTS));

    // ---- Killua's gear --------------------------------------------

    public static final DeferredItem<KilluaSkateboardItem> KILLUA_SKATEBOARD =
            ITEMS.registerItem("killua_skateboard", KilluaSkateboardItem::new, p -> p.stacksTo(1));

    /**
     * KilluaYoyoItem builds this entry. sword() first sets the iron material's durability, repair
     * item and an attribute set, and then attributes() replaces that whole set, so damage and
     * speed have to be listed again. With the base IDs the modifiers count as the weapon's base
     * stats: 5 damage on the player's base 1 gives 6, and -2.4 speed on base 4 gives 1.6 attacks
     * per second. The extra 1.5 interaction range, under its own hxhmod:yoyo_reach ID, takes the
     * default 3 blocks to 4.5. All three apply only while the yoyo is in the main hand.
     */
    public static final DeferredItem<KilluaYoyoItem> KILLUA_YOYO =
            ITEMS.registerItem("killua_yoyo", KilluaYoyoItem::new, p -> p
                    .sword(ToolMaterial.IRON, 3f, -2.4f)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 5.0,
                                            AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.4,
                                            AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ENTITY_INTERACTION_RANGE,
                                    new AttributeModifier(
                                            Identifier.fromNamespaceAndPath("hxhmod", "yoyo_reach"),
                                            1.5, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build()));

    // ---- Kuroro's outfit ------------------------------------------

    public static final DeferredItem<Item> KURORO_COAT =
            ITEMS.registerSimpleItem("kuroro_coat",
                    p -> p.humanoidArmor(ClassicOutfits.KURORO_COAT, ArmorType.CHESTPLATE));

    public static final DeferredItem<Item> KURORO_TROUSERS =
            ITEMS.registerSimpleItem("kuroro_trousers",
                    p -> p.humanoidArmor(ClassicOutfits.KURORO_TROUSERS, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> KURORO_BOOTS =
            ITEMS.registerSimpleItem("kuroro_boots",
                    p -> p.humanoidArmor(ClassicOutfits.KURORO_BOOTS, ArmorType.BOOTS));

    // ---- Netero's robe --------------------------------------------

    public static final DeferredItem<Item> NETERO_ROBE =
            ITEMS.registerSimpleItem("netero_robe",
                    p -> p.humanoidArmor(ClassicOutfits.NETERO_ROBE, ArmorType.CHESTPLATE));

    /**
     * Netero's set keeps the same three-slot split, with the geta in the boots slot.
     */
    public static final DeferredItem<Item> NETERO_TROUSERS =
            ITEMS.registerSimpleItem("netero_trousers",
                    p -> p.humanoidArmor(ClassicOutfits.NETERO_TROUSERS, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> NETERO_GETA =
            ITEMS.registerSimpleItem("netero_geta",
                    p -> p.humanoidArmor(ClassicOutfits.NETERO_GETA, ArmorType.BOOTS));

    // ---- Quest items ----------------------------------------------

    public static final DeferredItem<Item> INDOOR_FISH =
            ITEMS.registerSimpleItem("indoor_fish", p -> p.stacksTo(1));

    /** Fun Fun's piece of cloth. */
    public static final DeferredItem<Item> FUN_FUN_CLOTH =
            ITEMS.registerSimpleItem("fun_fun_cloth", p -> p.stacksTo(1));

    /** The Bandit's Secret; linked to its open variant. */
    public static final DeferredItem<Item> BANDITS_SECRET =
            ITEMS.registerItem("bandits_secret",
                    p -> new BanditsSecretItem(p, ModItems.BANDITS_SECRET_OPEN, true),
                    p -> p.stacksTo(1));

    /** The open Bandit's Secret; linked back to the closed variant. */
    public static final DeferredItem<Item> BANDITS_SECRET_OPEN =
            ITEMS.registerItem("bandits_secret_open",
                    p -> new BanditsSecretItem(p, BANDITS_SECRET, false),
                    p -> p.stacksTo(1));

    /**
     * FoodProperties.Builder derives saturation as nutrition × modifier × 2, here 4 × 0.3 × 2 =
     * 2.4. Unlike the cooked meats below, this meat is not alwaysEdible, so outside creative mode
     * it can only be eaten while the player is hungry.
     */
    public static final DeferredItem<Item> FOXBEAR_MEAT =
            ITEMS.registerSimpleItem("foxbear_meat",
                    p -> p.food(new FoodProperties.Builder()
                            .nutrition(4).saturationModifier(0.3f).build()));

    /** Roasted Foxbear meat — grants regeneration and absorption when eaten. */
    public static final DeferredItem<Item> COOKED_FOXBEAR_MEAT =
            ITEMS.registerSimpleItem("cooked_foxbear_meat",
                    p -> p.food(new FoodProperties.Builder()
                            .nutrition(10).saturationModifier(1.0f).alwaysEdible().build(),
                            Consumables.defaultFood()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(java.util.List.of(
                                            new MobEffectInstance(MobEffects.REGENERATION, 20 * 5, 1),
                                            new MobEffectInstance(MobEffects.ABSORPTION, 20 * 30, 0))))
                                    .build()));

    /** Raw hide from a Foxbear. */
    public static final DeferredItem<Item> FOXBEAR_HIDE =
            ITEMS.registerSimpleItem("foxbear_hide", p -> p);

    /** Raw meat from a Lake Master. */
    public static final DeferredItem<Item> LAKE_MASTER_MEAT =
            ITEMS.registerSimpleItem("lake_master_meat",
                    p -> p.food(new FoodProperties.Builder()
                            .nutrition(4).saturationModifier(0.4f).build()));

    /**
     * Roasted Lake Master meat — stronger than cooked Foxbear meat: longer absorption.
     */
    public static final DeferredItem<Item> COOKED_LAKE_MASTER_MEAT =
            ITEMS.registerSimpleItem("cooked_lake_master_meat",
                    p -> p.food(new FoodProperties.Builder()
                                    .nutrition(10).saturationModifier(1.2f).alwaysEdible().build(),
                            Consumables.defaultFood()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(java.util.List.of(
                                            new MobEffectInstance(MobEffects.REGENERATION, 20 * 5, 1),
                                            new MobEffectInstance(MobEffects.ABSORPTION, 20 * 60, 0))))
                                    .build()));

    /** A Lake Master scale. */
    public static final DeferredItem<Item> LAKE_MASTER_SCALE =
            ITEMS.registerSimpleItem("lake_master_scale", p -> p);

    /** Used as the icon of the main creative tab. */
    public static final DeferredItem<Item> MOD_EMBLEM =
            ITEMS.registerSimpleItem("mod_emblem", p -> p);

    // ---- Spawn eggs -----------------------------------------------

    public static final DeferredItem<Item> NIGHT_WOLF_SPAWN_EGG =
            ITEMS.registerItem("night_wolf_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(ModEntities.NIGHT_WOLF.get()));

    /**
     * Each spawn egg resolves its entity type with get() inside the properties lambda, which runs
     * while the item is being registered, so the ModEntities entry has to exist by then.
     * SpawnEggItem::new then builds the item from those properties.
     */
    public static final DeferredItem<Item> ALPHA_WOLF_SPAWN_EGG =
            ITEMS.registerItem("alpha_wolf_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(ModEntities.ALPHA_WOLF.get()));

    /**
     * Same shape as the two eggs above, for the rock tortoise entity.
     */
    public static final DeferredItem<Item> ROCK_TORTOISE_SPAWN_EGG =
            ITEMS.registerItem("rock_tortoise_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(ModEntities.ROCK_TORTOISE.get()));

    /**
     * The main tab is shown right after the vanilla spawn eggs tab. Its icon supplier calls
     * MOD_EMBLEM.get() only when the icon is asked for, not when the builder runs. The accept
     * calls set the display order: outfits and weapons by character, then Killua's and the later
     * outfits, then quest items. INDOOR_FISH, MOD_EMBLEM and the spawn eggs are in neither tab.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            CreativeModeTab, CreativeModeTab> TAB = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.hxhmod.equipment"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> MOD_EMBLEM.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Armor is listed chest, legs, then feet for each character, matching the
                        // field declarations.
                        output.accept(GON_JACKET.get());
                        output.accept(GON_SHORTS.get());
                        output.accept(GON_BOOTS.get());
                        output.accept(KURAPIKA_TUNIC.get());
                        output.accept(KURAPIKA_TROUSERS.get());
                        output.accept(KURAPIKA_SHOES.get());
                        output.accept(LEORIO_SUIT_JACKET.get());
                        output.accept(LEORIO_TROUSERS.get());
                        output.accept(LEORIO_SHOES.get());
                        // Weapons follow the first three outfits, as in the Weapons section above.
                        output.accept(KURAPIKA_WOODEN_SWORD.get());
                        output.accept(CURVED_DAGGER.get());
                        output.accept(BENS_KNIFE_FORKED.get());
                        output.accept(BENS_KNIFE_HOOKED.get());
                        output.accept(BENS_KNIFE_SILVER_GUARD.get());
                        output.accept(LEORIO_BRIEFCASE.get());
                        output.accept(GON_FISHING_ROD.get());
                        // Killua's outfit and gear come after the weapons, as in the declarations.
                        output.accept(KILLUA_SHIRT.get());
                        output.accept(KILLUA_SHORTS.get());
                        output.accept(KILLUA_BOOTS.get());
                        output.accept(KILLUA_SKATEBOARD.get());
                        output.accept(KILLUA_YOYO.get());
                        output.accept(KURORO_COAT.get());
                        output.accept(KURORO_TROUSERS.get());
                        output.accept(KURORO_BOOTS.get());
                        output.accept(NETERO_ROBE.get());
                        output.accept(NETERO_TROUSERS.get());
                        output.accept(NETERO_GETA.get());
                        // Both Bandit's Secret items, closed and open, are listed, followed by the
                        // cloth.
                        output.accept(BANDITS_SECRET.get());
                        output.accept(BANDITS_SECRET_OPEN.get());
                        output.accept(FUN_FUN_CLOTH.get());
                    }).build());

    /** Consumables and materials — its own tab, placed after the main tab. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            CreativeModeTab, CreativeModeTab> TAB_CONSUMABLES = TABS.register("consumables", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.hxhmod.consumables"))
                    .withTabsBefore(TAB.getKey())
                    .icon(() -> COOKED_FOXBEAR_MEAT.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // withTabsBefore(TAB.getKey()) places this tab after the main one. Its
                        // list starts with the two tools, then raw meat, cooked meat and the
                        // matching material for each creature.
                        output.accept(WATER_DIVINATION_GLASS.get());
                        output.accept(KILLUA_BATTERY.get());
                        output.accept(FOXBEAR_MEAT.get());
                        output.accept(COOKED_FOXBEAR_MEAT.get());
                        output.accept(FOXBEAR_HIDE.get());
                        output.accept(LAKE_MASTER_MEAT.get());
                        output.accept(COOKED_LAKE_MASTER_MEAT.get());
                        output.accept(LAKE_MASTER_SCALE.get());
                    }).build());
}
