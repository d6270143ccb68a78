// Stand-in for the host's API (Minecraft/NeoForge): Blocks (the blocks the mod names; dyed families picked by colour).
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Locale;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class Blocks {
    // Map colours.
    private static final int C_NONE = 0, C_GRASS = 0x7FB238, C_SAND = 0xF7E9A3, C_STONE = 0x707070, C_DIRT = 0x976D4D,
            C_WATER = 0x4040FF, C_WOOD = 0x8F7748, C_SPRUCE = 0x815631, C_DARK_OAK = 0x664C33, C_BIRCH = 0xF7E9A3,
            C_PLANT = 0x007C00, C_METAL = 0xA7A7A7, C_QUARTZ = 0xFFFCF5, C_BRICK = 0x993333, C_DEEPSLATE = 0x646464,
            C_CALCITE = 0xD1B1A1, C_MOSS = 0x667F33, C_YELLOW = 0xE5E533, C_RED = 0xFF0000, C_GOLD = 0xFAEE4D,
            C_WHITE = 0xFFFFFF, C_LEAVES = 0x007C00;
    /** Map colours of the dyes, in DyeColor order. */
    private static final int[] DYES = {0xFFFFFF, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19, 0xF27FA5, 0x4C4C4C,
            0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919};
    private static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public static final Block AIR = new Block("air", 0, C_NONE, "ar");
    public static final Block LIGHT = new LightBlock("light");
    /**
     * Water here is a plain block with no level property, unlike Minecraft's fluid block with
     * levels 0 to 15; the bubble column also lacks its drag property, and kelp its age.
     */
    public static final Block WATER = new Block("water", 0, C_WATER, "rw");
    public static final Block BUBBLE_COLUMN = new Block("bubble_column", 0, C_WATER, "rw");
    public static final Block KELP = new Block("kelp", 0, C_WATER, "wi");
    public static final Block KELP_PLANT = new Block("kelp_plant", 0, C_WATER, "wi");

    public static final Block STONE = solid("stone", C_STONE);
    public static final Block COBBLESTONE = solid("cobblestone", C_STONE);
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone", C_STONE);
    public static final Block STONE_BRICKS = solid("stone_bricks", C_STONE);
    public static final Block MOSSY_STONE_BRICKS = solid("mossy_stone_bricks", C_STONE);
    public static final Block CRACKED_STONE_BRICKS = solid("cracked_stone_bricks", C_STONE);
    public static final Block CHISELED_STONE_BRICKS = solid("chiseled_stone_bricks", C_STONE);
    public static final Block SMOOTH_STONE = solid("smooth_stone", C_STONE);
    public static final Block ANDESITE = solid("andesite", C_STONE);
    public static final Block POLISHED_ANDESITE = solid("polished_andesite", C_STONE);
    public static final Block GRAVEL = solid("gravel", C_STONE);
    public static final Block CALCITE = solid("calcite", C_CALCITE);
    public static final Block DEEPSLATE_TILES = solid("deepslate_tiles", C_DEEPSLATE);
    public static final Block BRICKS = solid("bricks", C_BRICK);
    public static final Block SAND = solid("sand", C_SAND);
    public static final Block SANDSTONE = solid("sandstone", C_SAND);
    public static final Block SMOOTH_SANDSTONE = solid("smooth_sandstone", C_SAND);
    public static final Block DIRT = solid("dirt", C_DIRT);
    public static final Block GRASS_BLOCK = solid("grass_block", C_GRASS);
    /**
     * Farmland keeps Minecraft's 15/16 collision height but not its moisture property.
     */
    public static final Block FARMLAND = new Block("farmland", 0.9375F, C_DIRT, "p");
    public static final Block DIRT_PATH = new Block("dirt_path", 0.9375F, C_DIRT, "p");
    public static final Block MOSS_BLOCK = solid("moss_block", C_MOSS);
    public static final Block MOSS_CARPET = new Block("moss_carpet", 0.0625F, C_MOSS, "p");
    public static final Block HAY_BLOCK = solid("hay_block", C_YELLOW);
    public static final Block GLOWSTONE = solid("glowstone", C_SAND);
    public static final Block SEA_LANTERN = solid("sea_lantern", C_QUARTZ);
    public static final Block REDSTONE_BLOCK = solid("redstone_block", C_RED);
    public static final Block SMOOTH_QUARTZ = solid("smooth_quartz", C_QUARTZ);
    public static final Block GLASS = solid("glass", C_NONE);

    public static final Block OAK_PLANKS = solid("oak_planks", C_WOOD);
    public static final Block SPRUCE_PLANKS = solid("spruce_planks", C_SPRUCE);
    public static final Block BIRCH_PLANKS = solid("birch_planks", C_BIRCH);
    public static final Block DARK_OAK_PLANKS = solid("dark_oak_planks", C_DARK_OAK);
    public static final Block OAK_LOG = log("oak_log", C_WOOD);
    public static final Block SPRUCE_LOG = log("spruce_log", C_SPRUCE);
    public static final Block DARK_OAK_LOG = log("dark_oak_log", C_DARK_OAK);
    public static final Block STRIPPED_OAK_LOG = log("stripped_oak_log", C_WOOD);
    public static final Block STRIPPED_SPRUCE_LOG = log("stripped_spruce_log", C_SPRUCE);
    public static final Block STRIPPED_DARK_OAK_LOG = log("stripped_dark_oak_log", C_DARK_OAK);
    public static final Block SPRUCE_WOOD = log("spruce_wood", C_SPRUCE);
    public static final Block DARK_OAK_WOOD = log("dark_oak_wood", C_DARK_OAK);
    public static final Block STRIPPED_DARK_OAK_WOOD = log("stripped_dark_oak_wood", C_DARK_OAK);
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves", C_LEAVES);
    public static final Block SPRUCE_LEAVES = new LeavesBlock("spruce_leaves", C_LEAVES);
    public static final Block AZALEA_LEAVES = new LeavesBlock("azalea_leaves", C_LEAVES);
    public static final Block FLOWERING_AZALEA_LEAVES = new LeavesBlock("flowering_azalea_leaves", C_LEAVES);

    public static final Block BOOKSHELF = solid("bookshelf", C_WOOD);
    public static final Block BARREL = new BarrelBlock("barrel", C_WOOD);
    public static final Block CRAFTING_TABLE = solid("crafting_table", C_WOOD);
    public static final Block CARTOGRAPHY_TABLE = solid("cartography_table", C_DARK_OAK);
    public static final Block FLETCHING_TABLE = solid("fletching_table", C_SAND);
    public static final Block SMITHING_TABLE = solid("smithing_table", C_WOOD);
    public static final Block LOOM = new Block("loom", 1, C_WOOD, "", FACING);
    /**
     * Furnace, smoker and blast furnace have no lit property here, and the bee nest has no honey
     * level, unlike Minecraft.
     */
    public static final Block FURNACE = new Block("furnace", 1, C_STONE, "", FACING);
    public static final Block SMOKER = new Block("smoker", 1, C_STONE, "", FACING);
    public static final Block BLAST_FURNACE = new Block("blast_furnace", 1, C_STONE, "", FACING);
    public static final Block BEE_NEST = new Block("bee_nest", 1, C_YELLOW, "", FACING);
    /**
     * The composter lacks the level property Minecraft's composter has.
     */
    public static final Block COMPOSTER = new Block("composter", 1, C_WOOD, "p");
    public static final Block LECTERN = new Block("lectern", 0.875F, C_WOOD, "p", FACING);
    public static final Block GRINDSTONE = new Block("grindstone", 1, C_METAL, "p", FACING);
    public static final Block BREWING_STAND = new Block("brewing_stand", 0.875F, C_METAL, "p");
    public static final Block BELL = new Block("bell", 1, C_GOLD, "p", FACING);
    /**
     * The campfire lacks Minecraft's lit and waterlogged properties.
     */
    public static final Block CAMPFIRE = new Block("campfire", 0.4375F, C_SPRUCE, "p", FACING, BlockStateProperties.SIGNAL_FIRE);
    public static final Block CHEST = new ChestBlock("chest", C_WOOD);
    public static final Block END_ROD = new Block("end_rod", 1, C_NONE, "p");
    public static final Block IRON_BARS = new Block("iron_bars", 1, C_NONE, "p");
    public static final Block IRON_CHAIN = new Block("iron_chain", 1, C_NONE, "p");
    public static final Block LANTERN = new LanternBlock("lantern", C_METAL);
    public static final Block GLASS_PANE = new Block("glass_pane", 1, C_NONE, "p");
    /**
     * Fences, the fence gate and walls keep the 1.5 collision height but have none of Minecraft's
     * connection, open or waterlogged properties.
     */
    public static final Block OAK_FENCE = new Block("oak_fence", 1.5F, C_WOOD, "p");
    public static final Block SPRUCE_FENCE = new Block("spruce_fence", 1.5F, C_SPRUCE, "p");
    public static final Block DARK_OAK_FENCE = new Block("dark_oak_fence", 1.5F, C_DARK_OAK, "p");
    public static final Block SPRUCE_FENCE_GATE = new Block("spruce_fence_gate", 1.5F, C_SPRUCE, "p", FACING);
    /**
     * The trapdoor always has the closed-bottom 3/16 height; Minecraft's also has open, half,
     * powered and waterlogged properties.
     */
    public static final Block SPRUCE_TRAPDOOR = new Block("spruce_trapdoor", 0.1875F, C_SPRUCE, "p", FACING);
    public static final Block BIRCH_STAIRS = stairs("birch_stairs", C_BIRCH);
    public static final Block BRICK_STAIRS = stairs("brick_stairs", C_BRICK);
    public static final Block COBBLESTONE_STAIRS = stairs("cobblestone_stairs", C_STONE);
    public static final Block DARK_OAK_STAIRS = stairs("dark_oak_stairs", C_DARK_OAK);
    public static final Block DEEPSLATE_TILE_STAIRS = stairs("deepslate_tile_stairs", C_DEEPSLATE);
    public static final Block SPRUCE_STAIRS = stairs("spruce_stairs", C_SPRUCE);
    public static final Block STONE_BRICK_STAIRS = stairs("stone_brick_stairs", C_STONE);
    public static final Block BRICK_SLAB = slab("brick_slab", C_BRICK);
    public static final Block SMOOTH_QUARTZ_SLAB = slab("smooth_quartz_slab", C_QUARTZ);
    public static final Block SMOOTH_STONE_SLAB = slab("smooth_stone_slab", C_STONE);
    public static final Block SPRUCE_SLAB = slab("spruce_slab", C_SPRUCE);
    public static final Block STONE_BRICK_SLAB = slab("stone_brick_slab", C_STONE);
    public static final Block SANDSTONE_WALL = new Block("sandstone_wall", 1.5F, C_SAND, "p");
    public static final Block STONE_BRICK_WALL = new Block("stone_brick_wall", 1.5F, C_STONE, "p");
    public static final Block OAK_DOOR = new DoorBlock("oak_door", C_WOOD);
    public static final Block SPRUCE_DOOR = new DoorBlock("spruce_door", C_SPRUCE);
    public static final Block DARK_OAK_DOOR = new DoorBlock("dark_oak_door", C_DARK_OAK);
    public static final Block LADDER = new LadderBlock("ladder", C_NONE);
    public static final Block OAK_WALL_SIGN = sign("oak_wall_sign", C_WOOD, FACING);
    public static final Block SPRUCE_SIGN = sign("spruce_sign", C_SPRUCE, BlockStateProperties.ROTATION_16);
    public static final Block POTTED_RED_TULIP = new Block("potted_red_tulip", 0.375F, C_NONE, "pi");

    public static final Block ALLIUM = plant("allium", "");
    public static final Block AZURE_BLUET = plant("azure_bluet", "");
    public static final Block CORNFLOWER = plant("cornflower", "");
    public static final Block DANDELION = plant("dandelion", "");
    public static final Block OXEYE_DAISY = plant("oxeye_daisy", "");
    public static final Block POPPY = plant("poppy", "");
    public static final Block FERN = plant("fern", "r");
    /**
     * The sweet berry bush has no age property, unlike Minecraft's.
     */
    public static final Block SWEET_BERRY_BUSH = plant("sweet_berry_bush", "");
    public static final Block VINE = new VineBlock("vine", C_PLANT);
    /**
     * Cocoa lacks Minecraft's age property.
     */
    public static final Block COCOA = new Block("cocoa", 0.75F, C_PLANT, "p", FACING);
    public static final Block AZALEA = new Block("azalea", 1, C_PLANT, "p");
    public static final Block WHEAT = new CropBlock("wheat", C_PLANT);
    public static final Block CARROTS = new CropBlock("carrots", C_PLANT);
    public static final Block POTATOES = new CropBlock("potatoes", C_PLANT);

    /**
     * Minecraft has one field per colour (WHITE_WOOL, RED_WOOL, ...); here each family is a Dyed
     * map picked by DyeColor.
     */
    public static final Dyed<Block> WOOL = new Dyed<>((c, col) -> solid(c + "_wool", col));
    public static final Dyed<Block> CONCRETE = new Dyed<>((c, col) -> solid(c + "_concrete", col));
    public static final Dyed<Block> DYED_TERRACOTTA = new Dyed<>((c, col) -> solid(c + "_terracotta", col));
    public static final Dyed<BedBlock> BED = new Dyed<>((c, col) -> new BedBlock(c + "_bed", col));

    private static Block solid(String name, int color) { return new Block(name, 1, color, ""); }
    private static Block log(String name, int color) { return new Block(name, 1, color, "", BlockStateProperties.AXIS); }
    /**
     * Minecraft's stairs also have shape and waterlogged properties; here they have only facing
     * and half.
     */
    private static Block stairs(String name, int color) { return new Block(name, 1, color, "p", FACING, BlockStateProperties.HALF); }
    /**
     * Slabs have no type property, so each is a bottom half; Minecraft's can be top or double.
     */
    private static Block slab(String name, int color) { return new Block(name, 0.5F, color, "p"); }
    private static Block plant(String name, String traits) { return new Block(name, 0, C_PLANT, "i" + traits); }

    private static Block sign(String name, int color, Property<?> property) {
        return new Block(name, 0, color, "", property) {
            @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
        };
    }

    /** One block per dye colour (white_wool, red_wool, ...). */
    public static final class Dyed<B extends Block> {
        private final EnumMap<DyeColor, B> blocks = new EnumMap<>(DyeColor.class);

        Dyed(BiFunction<String, Integer, B> factory) {
            for (DyeColor c : DyeColor.values()) blocks.put(c, factory.apply(c.name().toLowerCase(Locale.ROOT), DYES[c.ordinal()]));
        }

        public B pick(DyeColor color) { return blocks.get(color); }
    }
}
