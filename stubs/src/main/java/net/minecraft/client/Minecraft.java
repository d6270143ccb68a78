// Stand-in for the host's API (Minecraft/NeoForge): Minecraft, the client. The host connects it to a server player,
// feeds it keys and mouse, ticks it and asks what the HUD and the open screen draw.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    /** The entity under the crosshair, found each tick along the camera entity's look. */
    public @Nullable Entity crosshairPickEntity;
    private @Nullable BlockHitResult crosshairBlock;
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private @Nullable EntityRenderDispatcher entityRenderDispatcher;
    private @Nullable ServerPlayer serverPlayer;
    private @Nullable ClientPacketListener connection;
    private @Nullable Entity cameraEntity;
    private int guiWidth = 640, guiHeight = 360;
    private double mouseX, mouseY;
    private int heldButton = -1;
    private int modifiers;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // ---- the host's side -----------------------------------------------------------------------

    /**
     * Makes this client the client of the server player (at login, and again for the new player object after a respawn,
     * which closes the death screen): payloads for it arrive here, its synced attachments are mirrored, and all of them are sent now.
     */
    public void connect(ServerPlayer sp) {
        if (gui.screen() instanceof DeathScreen) gui.setScreen(null);
        serverPlayer = sp;
        level = new ClientLevel(sp.level());
        player = new LocalPlayer(level, sp);
        gameMode = new MultiPlayerGameMode(this);
        connection = new ClientPacketListener(sp.level().getServer());
        cameraEntity = player;
        crosshairPickEntity = null;
        NetworkRegistry.clientPlayer = p -> p == serverPlayer ? player : null;
        AttachmentHolder.syncListener = (to, holder, type, value) -> {
            if (to == serverPlayer && holder == serverPlayer && player != null) player.receive(type, value);
        };
        sp.syncAllTo(sp);
    }

    /** Leaves the game: ClientPlayerNetworkEvent.LoggingOut, then the player, level and screen are gone. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        gui.setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        connection = null;
        serverPlayer = null;
        cameraEntity = null;
        crosshairPickEntity = null;
        NetworkRegistry.clientPlayer = p -> null;
        AttachmentHolder.syncListener = (to, holder, type, value) -> {};
    }

    /** The server player this client plays, or null. */
    public @Nullable ServerPlayer serverPlayer() { return serverPlayer; }

    /**
     * One client tick: the player mirrors its server player (dead: the death screen opens in place of any other, taking
     * the keys and clicks) and applies the held sneak and sprint keys, the held movement
     * keys are sent to the server player as its input, the crosshair target is found, ClientTickEvent.Pre, then the open
     * screen ticks or (no screen) the attack and use clicks act, then ClientTickEvent.Post.
     */
    public void tick() {
        if (player != null) {
            player.sync();
            if (player.isDeadOrDying() && !(gui.screen() instanceof DeathScreen)) gui.setScreen(new DeathScreen());
            player.setShiftKeyDown(options.keyShift.isDown());
            // the held sprint key starts a sprint while moving forward; a sprint ends once the player no longer moves forward
            if (!options.keyUp.isDown()) {
                if (player.isSprinting()) player.setSprinting(false);
            } else if (options.keySprint.isDown() && !player.isSprinting()) player.setSprinting(true);
            serverPlayer.setLastClientInput(new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                    options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown()));
            pick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        } else if (player != null && gameMode != null) {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) gameMode.useItem(player, InteractionHand.MAIN_HAND);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void startAttack() {
        if (crosshairPickEntity != null) {
            gameMode.attack(player, crosshairPickEntity);
        } else if (crosshairBlock == null) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** Finds what the camera entity looks at within the player's reach: a block stops the ray, then the nearest entity. */
    public void pick() {
        crosshairPickEntity = null;
        crosshairBlock = null;
        Entity cam = getCameraEntity();
        if (player == null || level == null || cam == null) return;
        Vec3 eye = cam.getEyePosition();
        Vec3 end = eye.add(cam.getViewVector(1.0F).scale(player.entityInteractionRange()));
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cam));
        if (block.getType() != HitResult.Type.MISS) {
            crosshairBlock = block;
            end = block.getLocation();
        }
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(cam, eye, end, new AABB(eye, end).inflate(1.0),
                e -> !e.isSpectator() && e.isPickable(), eye.distanceToSqr(end));
        if (hit != null) {
            crosshairPickEntity = hit.getEntity();
            crosshairBlock = null;
        }
    }

    /** A key went down (GLFW code): to the open screen, else to the key mappings bound to it (F1 hides the HUD). */
    public void pressKey(int key) {
        modifiers |= modifierBit(key);
        Screen screen = gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, modifiers));
            return;
        }
        if (key == GLFW.GLFW_KEY_F1) options.hideGui = !options.hideGui;
        KeyMapping.set(InputConstants.Type.KEYSYM, key, true);
        KeyMapping.click(InputConstants.Type.KEYSYM, key);
    }

    public void releaseKey(int key) {
        modifiers &= ~modifierBit(key);
        KeyMapping.set(InputConstants.Type.KEYSYM, key, false);
        Screen screen = gui.screen();
        if (screen != null) screen.keyReleased(new KeyEvent(key, 0, modifiers));
    }

    private static int modifierBit(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> GLFW.GLFW_MOD_SHIFT;
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> GLFW.GLFW_MOD_CONTROL;
            case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> GLFW.GLFW_MOD_ALT;
            default -> 0;
        };
    }

    /** The mouse moved to x,y (GUI pixels); with a button held, the open screen gets a drag. */
    public void moveMouse(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen != null && heldButton >= 0) screen.mouseDragged(new MouseButtonEvent(x, y, heldButton, modifiers), dx, dy);
    }

    /** A mouse button went down (0 left, 1 right): a click on the open screen, else attack or use. */
    public void pressMouse(int button) {
        heldButton = button;
        Screen screen = gui.screen();
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button, modifiers), false);
            return;
        }
        KeyMapping.set(InputConstants.Type.MOUSE, button, true);
        KeyMapping.click(InputConstants.Type.MOUSE, button);
    }

    public void releaseMouse(int button) {
        heldButton = -1;
        KeyMapping.set(InputConstants.Type.MOUSE, button, false);
        Screen screen = gui.screen();
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, button, modifiers));
    }

    /** The wheel turned (positive: up) over the open screen. */
    public void scroll(double amount) {
        Screen screen = gui.screen();
        if (screen != null) screen.mouseScrolled(mouseX, mouseY, 0, amount);
    }

    /** What the HUD layers draw this frame, after the level's part of it ({@link #renderLevel}). */
    public GuiGraphicsExtractor renderHud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        if (player == null) return graphics;
        player.sync();
        renderLevel();
        gui.hud.render(graphics, DeltaTracker.ZERO);
        return graphics;
    }

    /** What the open screen draws with the mouse where it is, after the level's part of the frame; nothing when no screen is open. */
    public GuiGraphicsExtractor renderScreen() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        if (player != null) renderLevel();
        Screen screen = gui.screen();
        if (screen != null) screen.extractFrame(graphics, (int) mouseX, (int) mouseY, 0.0F);
        return graphics;
    }

    /**
     * The level's part of a frame, as the level renderer does it: the camera angles are computed, then each entity within
     * the render distance (12 chunks) of the camera is drawn through the dispatcher (the camera entity only when the view
     * is not first person).
     */
    private void renderLevel() {
        setupCamera(0.0F);
        Vec3 cam = gameRenderer.mainCamera().position();
        PoseStack poseStack = new PoseStack();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (Entity e : level.getEntities(null, new AABB(cam, cam).inflate(192.0), e -> true)) {
            if (e != getCameraEntity() || !options.getCameraType().isFirstPerson()) {
                getEntityRenderDispatcher().render(e, 0.0F, poseStack, collector);
            }
        }
    }

    private void setupCamera(float partialTick) {
        Entity cam = getCameraEntity();
        if (cam == null) return;
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(gameRenderer.mainCamera(),
                partialTick, cam.getViewYRot(partialTick), cam.getViewXRot(partialTick), 0.0F);
        NeoForge.EVENT_BUS.post(event);
        gameRenderer.mainCamera().setup(cam.getEyePosition(partialTick), event.getYaw(), event.getPitch(), event.getRoll());
    }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    // ---- what the mod calls --------------------------------------------------------------------

    public @Nullable Entity getCameraEntity() { return cameraEntity; }

    public void setCameraEntity(Entity entity) { cameraEntity = entity; }

    /** A singleplayer game stands still while a pause screen is open. */
    public boolean isPaused() {
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    public @Nullable ClientPacketListener getConnection() { return connection; }

    public SoundManager getSoundManager() { return soundManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) entityRenderDispatcher = new EntityRenderDispatcher(gameRenderer.mainCamera(), options);
        return entityRenderDispatcher;
    }
}
