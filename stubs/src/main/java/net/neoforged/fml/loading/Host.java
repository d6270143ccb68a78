// Stand-in for the host program (Minecraft with NeoForge): loads the mod, starts an integrated server and reads the console.
package net.neoforged.fml.loading;

import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.client.HxHModClient;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Start: {@code Host [player names...]}, game folder from {@code -Dhxh.gameDir} (default {@code run}).
 * Console words: {@code /command}, {@code as NAME} (or {@code as console}), {@code tick N}, {@code login NAME},
 * {@code logout NAME}, {@code respawn} (the dead only), {@code give ITEM [N]}, {@code slot N} (the hotbar slot held, 1-9),
 * {@code summon TYPE [DX DZ]} (the mod's or the game's types), {@code effect ID SECONDS}, {@code tp X Y Z [YAW PITCH]}, {@code use},
 * {@code release}, {@code useon} (the block underfoot), {@code attack}, {@code interact} (the nearest entity within reach),
 * {@code jump}, {@code sprint on|off}, {@code craft RECIPE}, {@code trade N} (offer N of the open trade), {@code tab ID} (a creative tab's items),
 * {@code near [R]} (the current player's position and the entities within R blocks, 16 by default);
 * the client: {@code key [shift+]K [down|up]}, {@code click X Y [right]},
 * {@code move X Y}, {@code screen [fills]}, {@code hud [fills]}; {@code quit}. The console stops when the server halts.
 * The client's words also: {@code scroll N} (the wheel over the open screen), {@code config} (the mod's config screen).
 * {@code complete TEXT}: the suggestions the command tree gives for the typed line ({@code complete /hxh missao iniciar wi_}).
 */
public final class Host {
    public final Path gameDir;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(HxHMod.MODID);
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final MinecraftServer server;
    public final ServerLevel overworld;
    public final List<String> printed = new ArrayList<>();
    private final Map<String, JsonElement> saved = new HashMap<>();
    public final Minecraft mc = Minecraft.getInstance();
    private Screen shown;
    public ServerPlayer current;
    /** The name of the player the client plays: it connects when that player logs in. */
    private String clientName;
    private final PrintStream out;

    public Host(Path gameDir, PrintStream out, String... players) {
        this.gameDir = gameDir;
        this.out = out;
        // 1. the mod: a fresh game bus, the @Mod class constructed with the mod bus
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        new HxHMod(modBus, container);
        // 2. mod-bus events in the host's order: registries (entity types before items), attributes,
        //    spawn placements, payloads, config
        for (var key : List.of(Registries.ENTITY_TYPE, Registries.ITEM, Registries.CREATIVE_MODE_TAB,
                NeoForgeRegistries.ATTACHMENT_TYPES, Registries.DENSITY_FUNCTION_TYPE, Registries.FEATURE)) {
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        NaturalSpawner.setUp(modBus.post(new RegisterSpawnPlacementsEvent()).getPlacements());
        modBus.post(new RegisterPayloadHandlersEvent());
        container.loadConfigs(gameDir);
        // the client: its @Mod class, the @EventBusSubscriber classes, its mod-bus events
        new HxHModClient(container);
        subscribeAnnotatedClasses();
        for (Event event : List.of(new RegisterKeyMappingsEvent(), new RegisterGuiLayersEvent(),
                new EntityRenderersEvent.RegisterRenderers(), new EntityRenderersEvent.AddLayers(),
                new RegisterClientPayloadHandlersEvent(), new RegisterClientExtensionsEvent())) {
            modBus.post(event);
        }
        // 3. the integrated server with a new overworld
        server = new MinecraftServer(gameDir, gameDir.resolve("world"));
        overworld = new ServerLevel(server, Level.OVERWORLD, 0L);
        server.addLevel(Level.OVERWORLD, overworld);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        LevelData settings = overworld.getLevelData();
        if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld, settings)).isCanceled()) {
            settings.setSpawn(LevelData.RespawnData.of(Level.OVERWORLD,
                    new BlockPos(0, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0, 0));
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        mc.disconnect(); // from a host started before in this process
        clientName = players[0];
        for (String name : players) login(name);
        MultiPlayerGameMode.serverActions = new MultiPlayerGameMode.ServerActions() {
            @Override public void attack(ServerPlayer player, Entity target) { player.attack(target); }

            @Override public void useItem(ServerPlayer player, InteractionHand hand) { player.useItem(hand); }
        };
        flush();
    }

    /** Each static @SubscribeEvent method of the mod's @EventBusSubscriber classes, on the bus of its event type. */
    private void subscribeAnnotatedClasses() {
        try {
            Path root = Path.of(HxHMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(root)) root = FileSystems.newFileSystem(root).getPath("/");
            List<Path> classes;
            try (var walk = Files.walk(root.resolve("com/belrezo/hxhmod"))) {
                classes = walk.filter(f -> f.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, HxHMod.class.getClassLoader());
                if (!type.isAnnotationPresent(EventBusSubscriber.class)) continue;
                for (Method m : type.getDeclaredMethods()) {
                    SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                    if (sub == null || !Modifier.isStatic(m.getModifiers())) continue;
                    m.setAccessible(true);
                    subscribe(IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS,
                            sub, m.getParameterTypes()[0].asSubclass(Event.class), m);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan the mod's classes", e);
        }
    }

    private static <T extends Event> void subscribe(IEventBus bus, SubscribeEvent sub, Class<T> type, Method m) {
        bus.addListener(sub.priority(), sub.receiveCanceled(), type, event -> {
            try {
                m.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        });
    }

    public ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        LevelData.RespawnData spawn = overworld.getLevelData().getRespawnData();
        player.snapTo(spawn.pos(), spawn.yaw(), spawn.pitch());
        JsonElement data = saved.remove(name);
        if (data != null) player.deserializeAttachments(JsonOps.INSTANCE, data);
        overworld.addNewPlayer(player);
        server.getPlayerList().add(player);
        player.syncAllTo(player);
        if (name.equals(clientName) && mc.serverPlayer() == null) mc.connect(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (current == null) current = player;
        return player;
    }

    /** Saves the player's data, as the game does, and takes them off the server (the client's own player: it disconnects first). */
    public void logout(ServerPlayer player) {
        if (mc.serverPlayer() == player) {
            clientName = player.getName().getString();
            mc.disconnect();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        saved.put(player.getName().getString(), player.serializeAttachments(JsonOps.INSTANCE));
        server.getPlayerList().remove(player);
        player.discard();
        if (current == player) current = null;
    }

    /** After a death: the new player object takes the old one's place. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = old.respawn();
        overworld.addNewPlayer(player);
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.set(players.indexOf(old), player);
        player.respawned();
        if (mc.serverPlayer() == old) mc.connect(player);
        if (current == old) current = player;
        return player;
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.setTickCount(server.getTickCount() + 1);
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(() -> true, server));
            for (ServerLevel level : server.getAllLevels()) level.tick(() -> true);
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(() -> true, server));
            mc.tick();
        }
    }

    /** Runs a command as {@code player}, or as the server console when it is null. */
    public int command(ServerPlayer player, String line) {
        return Commands.performCommand(dispatcher, source(player), line);
    }

    private CommandSourceStack source(ServerPlayer player) {
        return player != null ? player.createCommandSourceStack()
                : new CommandSourceStack(server, overworld, Vec3.ZERO, null, 4, m -> print("[console] " + m.getString()));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) logout(p);
        mc.disconnect();
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Runs one console line; false after {@code quit}. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            word(line, w);
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        if (w[0].equals("quit")) return false;
        flush();
        return true;
    }

    private void word(String line, String[] w) {
        if (current != null && current.isDeadOrDying() && List.of("attack", "interact", "use", "useon", "jump").contains(w[0])) {
            print(current.getName().getString() + " is dead: no " + w[0] + " until respawn");
            return;
        }
        switch (w[0]) {
            case "" -> { }
            case "quit" -> stop();
            case "as" -> {
                ServerPlayer p = player(w[1]);
                if (p == null && !w[1].equals("console")) print("no player " + w[1]);
                else current = p;
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "login" -> login(w[1]);
            case "logout" -> logout(player(w[1]));
            case "respawn" -> {
                if (current.isDeadOrDying()) respawn(current);
                else print(current.getName().getString() + " is alive: no respawn");
            }
            case "give" -> current.getInventory().add(new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "summon" -> summon(w[1], w.length > 3 ? Double.parseDouble(w[2]) : 2, w.length > 3 ? Double.parseDouble(w[3]) : 0);
            case "tp" -> current.snapTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    w.length > 5 ? Float.parseFloat(w[4]) : current.getYRot(), w.length > 5 ? Float.parseFloat(w[5]) : current.getXRot());
            case "effect" -> current.addEffect(new MobEffectInstance(effect(w[1]), Integer.parseInt(w[2]) * 20));
            case "slot" -> current.getInventory().setSelectedSlot(Integer.parseInt(w[1]) - 1);
            case "use" -> current.useItem(InteractionHand.MAIN_HAND);
            case "release" -> current.stopUsingItem();
            case "useon" -> current.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(current.position(),
                    Direction.UP, current.blockPosition().below(), false));
            case "attack" -> nearest().ifPresent(current::attack);
            case "interact" -> nearest().ifPresent(e -> current.interactOn(e, InteractionHand.MAIN_HAND));
            case "jump" -> {
                if (current.onGround()) current.jumpFromGround();
            }
            case "sprint" -> current.setSprinting(w.length < 2 || w[1].equals("on"));
            case "key" -> key(w[1], w.length > 2 ? w[2] : "");
            case "scroll" -> mc.scroll(Double.parseDouble(w[1]));
            case "config" -> container.getCustomExtension(IConfigScreenFactory.class)
                    .ifPresent(f -> mc.gui.setScreen(f.createScreen(container, mc.gui.screen())));
            case "complete" -> print("[suggestions] " + String.join(" ", dispatcher.getCompletionSuggestions( // as the chat box offers them
                    line.stripLeading().substring(8).stripLeading().replaceFirst("^/", ""), source(current)).join().getList()));
            case "click" -> {
                int button = w.length > 3 && w[3].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                mc.moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                mc.pressMouse(button);
                mc.releaseMouse(button);
            }
            case "move" -> { // the mouse moves, then a frame is drawn (hover states follow it)
                mc.moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                mc.renderScreen();
            }
            case "screen", "hud" -> { // with "fills": the fills too
                boolean fills = w.length > 1 && w[1].equals("fills");
                (w[0].equals("hud") ? mc.renderHud() : mc.renderScreen()).drawn.stream()
                        .filter(s -> s.startsWith("text ") || fills && s.startsWith("fill ")).forEach(this::print);
            }
            case "craft" -> craft(w[1]);
            case "trade" -> {
                int n = Integer.parseInt(w[1]);
                String refused = current.containerMenu == null ? "no trade open" : current.containerMenu.trade(n);
                print(refused == null ? "traded " + current.containerMenu.lines().get(n - 1) : "cannot trade " + n + ": " + refused);
            }
            case "near" -> near(w.length > 1 ? Double.parseDouble(w[1]) : 16);
            case "tab" -> {
                CreativeModeTab tab = (CreativeModeTab) RegisterEvent.lookup(Registries.CREATIVE_MODE_TAB, Identifier.parse(w[1]));
                if (tab == null) throw new IllegalArgumentException("unknown tab " + w[1]);
                print("[tab] " + tab.getDisplayName().getString());
                for (ItemStack stack : tab.getDisplayItems()) print("  " + stack.getItem() + " \"" + stack.getHoverName().getString() + "\"");
            }
            default -> {
                if (line.startsWith("/")) command(current, line.trim());
                else print("unknown word: " + w[0]);
            }
        }
    }

    /**
     * Presses a key on the client ({@code H}, {@code shift+H}, {@code ESCAPE}, {@code LEFT}, {@code SHIFT}, {@code CTRL}, {@code F1}...):
     * {@code how} "down": the key goes down for one tick and stays held; "up": a held key is let go; else both.
     */
    public void key(String name, String how) {
        boolean shift = name.startsWith("shift+");
        String key = shift ? name.substring(6) : name;
        // GLFW's constants are inlined here: reading them reflectively would load its native library
        int code = key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : switch (key.toUpperCase(Locale.ROOT)) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "CTRL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "F1" -> GLFW.GLFW_KEY_F1;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
        if (!how.equals("up")) {
            if (shift) mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
            mc.pressKey(code);
            tick(1);
        }
        if (how.equals("down")) return;
        mc.releaseKey(code);
        if (shift) mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    /** A registered item by id ({@code hxhmod:gon_fishing_rod}), or a game item by name ({@code bread}). */
    public static Item item(String id) {
        Object value = RegisterEvent.lookup(Registries.ITEM, Identifier.parse(id));
        return value instanceof Item item ? item : (Item) gameConstant(Items.class, id, "item");
    }

    /** One of the game's effects by id ({@code minecraft:poison}), as the game's {@code /effect} names it. */
    @SuppressWarnings("unchecked")
    private static Holder<MobEffect> effect(String id) {
        return (Holder<MobEffect>) gameConstant(MobEffects.class, id, "effect");
    }

    /** The game's constant for an id in its holder class ({@code minecraft:bread} -> {@code Items.BREAD}). */
    private static Object gameConstant(Class<?> holder, String id, String what) {
        try {
            return holder.getField(Identifier.parse(id).getPath().toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown " + what + " " + id);
        }
    }

    /**
     * Crafts by the mod's recipe {@code data/NS/recipe/PATH.json} (shaped or shapeless, one item per ingredient): takes the
     * ingredients from the current player's inventory and gives the result, or prints what is missing.
     */
    private void craft(String recipe) {
        Identifier id = Identifier.parse(recipe);
        JsonObject json;
        try (var in = Host.class.getClassLoader().getResourceAsStream("data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json")) {
            if (in == null) throw new IllegalArgumentException("unknown recipe " + recipe);
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Map<String, Integer> needed = new HashMap<>();
        if (json.has("ingredients")) json.getAsJsonArray("ingredients").forEach(e -> needed.merge(e.getAsString(), 1, Integer::sum));
        else for (JsonElement row : json.getAsJsonArray("pattern")) for (char c : row.getAsString().toCharArray()) {
            if (c != ' ') needed.merge(json.getAsJsonObject("key").get(String.valueOf(c)).getAsString(), 1, Integer::sum);
        }
        var inv = current.getInventory();
        for (var e : needed.entrySet()) {
            int have = 0;
            for (int s = 0; s < inv.getContainerSize(); s++) if (inv.getItem(s).is(item(e.getKey()))) have += inv.getItem(s).getCount();
            if (have < e.getValue()) {
                print("cannot craft " + recipe + ": missing " + e.getKey());
                return;
            }
        }
        needed.forEach((ingredient, n) -> {
            for (int s = 0, left = n; s < inv.getContainerSize() && left > 0; s++) {
                ItemStack stack = inv.getItem(s);
                if (!stack.is(item(ingredient))) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        });
        JsonObject result = json.getAsJsonObject("result");
        inv.add(new ItemStack(item(result.get("id").getAsString()), result.has("count") ? result.get("count").getAsInt() : 1));
    }

    /** Summons an entity of a registered type ({@code hxhmod:foxbear}) or a game type ({@code minecraft:pig}) beside the current player. */
    public Entity summon(String id, double dx, double dz) {
        EntityType<?> type = EntityType.byString(id).orElseThrow(() -> new IllegalArgumentException("unknown entity " + id));
        Entity entity = type.create(overworld, EntitySpawnReason.COMMAND);
        entity.snapTo(current.getX() + dx, current.getY(), current.getZ() + dz, 0, 0);
        // As the game's summon does: a mob's finalizeSpawn runs before it joins the level.
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(overworld, overworld.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        overworld.addFreshEntity(entity);
        return entity;
    }

    /**
     * The nearest other living or pickable entity (a vehicle such as the skateboard) within the current player's reach:
     * its entity interaction range, from the eyes to the entity's box.
     */
    private Optional<Entity> nearest() {
        double reach = current.entityInteractionRange();
        Vec3 eye = current.getEyePosition();
        return overworld.getEntitiesOfClass(Entity.class, current.getBoundingBox().inflate(reach), e -> e != current && e.isAlive()
                        && (e instanceof LivingEntity || e.isPickable()) && e.getBoundingBox().distanceToSqr(eye) <= reach * reach)
                .stream().min(Comparator.comparingDouble(e -> e.getBoundingBox().distanceToSqr(eye)));
    }

    /** Prints where the current player stands, then each entity within {@code r} blocks, nearest first: type, name, position, health. */
    private void near(double r) {
        print(String.format(Locale.ROOT, "%s at %.1f %.1f %.1f", current.getName().getString(), current.getX(), current.getY(), current.getZ()));
        overworld.getEntities(current, current.getBoundingBox().inflate(r), e -> current.distanceTo(e) <= r).stream()
                .sorted(Comparator.comparingDouble(current::distanceTo))
                .forEach(e -> print(String.format(Locale.ROOT, "  %s \"%s\" at %.1f %.1f %.1f (%.1f away)%s", e.getType(), e.getName().getString(),
                        e.getX(), e.getY(), e.getZ(), current.distanceTo(e), e instanceof LivingEntity l ? String.format(Locale.ROOT,
                        ", health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : e instanceof ItemEntity i ? ", x" + i.getItem().getCount() : "")));
    }

    /** Prints what each player would see since the last call: chat lines, overlay lines, and the screen the client opens. */
    public void flush() {
        Screen screen = mc.gui.screen();
        if (screen != shown) print("[screen] " + (screen == null ? "closed" : screen.getClass().getSimpleName()));
        shown = screen;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            for (Player.Message m : p.messages) {
                print("[" + p.getName().getString() + (m.overlay() ? " overlay] " : "] ") + m.text().getString());
            }
            p.messages.clear();
        }
    }

    private void print(String text) {
        printed.add(text);
        out.println(text);
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getProperty("hxh.gameDir", "run"));
        Host host = new Host(dir, System.out, args.length == 0 ? new String[] {"Gon"} : args);
        System.out.println("Server started; players: " + Arrays.toString(args.length == 0 ? new String[] {"Gon"} : args));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean quit = false;
        while (!quit && host.server.isRunning() && (line = in.readLine()) != null) {
            quit = !host.run(line); // one console line at a time
        }
        if (!quit) host.stop();
    }
}
