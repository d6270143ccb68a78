package com.belrezo.hxhmod.client.nen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belrezo.hxhmod.client.hatsu.GonClient;
import com.belrezo.hxhmod.client.hatsu.KuroroClient;
import com.belrezo.hxhmod.entity.GonEffectEntity;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenSkill;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Nen aura rendered around the player, built from {@link NenClient#data} and
 * this player's body-part positions.
 *
 * <p>Every effect is a camera-facing flame sprite placed over a model part:
 * the body aura (Ten, Ren, Ken, Ko, meditation), Shu along the main arm,
 * Kuroro's sun and moon hands and Gon's jajanken fist.
 */
public class AuraLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /** Animated energy flame sprite ([hxhmod] assets). */
    private static final Identifier FLAME = Identifier.fromNamespaceAndPath("hxhmod", "textures/entity/aura_flame.png");

    /**
     * Packed light with block and sky light both at maximum, so flames ignore the world's
     * lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * The flame texture is cut into this many equal horizontal frames; u0/u1 select one of them.
     */
    private static final int FRAMES = 8;
    /** Sprite size per model texel, in blocks. */
    private static final float PX = 0.05859375f;

    private final boolean slim;

    public AuraLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, boolean slim) {
        super(parent);
        this.slim = slim;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       AvatarRenderState state, float yRot, float xRot) {
        // Invisible players get no aura, not even hand effects.
        if (state.isInvisible) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The render state carries only an id, so the live Player is looked up to read Nen data;
        // if it is missing or not a player, nothing is drawn.
        if (!(mc.level.getEntity(state.id) instanceof Player player)) return;

        NenData d = NenClient.data(player);
        boolean ten = d.isActive(NenSkill.TEN);
        boolean ren = d.isActive(NenSkill.REN);
        boolean ken = d.isActive(NenSkill.KEN);
        boolean ko = d.koPrimed();
        // Shu is drawn only while something is held in the main hand.
        boolean shu = d.isActive(NenSkill.SHU) && !player.getMainHandItem().isEmpty();

        // Drawn independently of the aura check below.
        if (shu) shu(collector, poseStack, player, d.color(), state.ageInTicks);
        if (CharacterSkill.SUN_AND_MOON.id.equals(KuroroAbilities.get(player).marked()))
            sunAndMoonHands(collector, poseStack, player, state.ageInTicks);
        // The jajanken fist glows whenever Gon is in his stance.
        boolean gonStance = GonAbilities.inStance(player);
        if (gonStance) jajankenFist(collector, poseStack, player, d.color(), state.ageInTicks);

        // Meditating with an aura colour set shows a calm, pulsing aura.
        boolean med = d.meditating() && d.auraColor() != 0;
        // This check comes after the hand effects, so Shu, sun-and-moon and the fist still show
        // without any body aura.
        if (!ten && !ren && !ken && !ko && !med && !gonStance) return;
        // Meditation or the Gon stance alone count as Ten.
        if ((med || gonStance) && !ten && !ren && !ken) ten = true;

        // ren is the widest.
        float margin = ken ? 1.9f : ren ? 2.0f : ko ? 1.6f : 1.75f;
        // Priority is Ken, then Ren, then Ko, then meditation. The meditation value swings between
        // 0.22 and 0.38.
        float inten = ken ? 0.85f
                : ren ? 0.75f
                : ko ? 0.50f
                : med ? 0.30f + 0.08f * Mth.sin(state.ageInTicks * 0.08f)
                : 0.45f;
        // Texture animation rate.
        float speed = ken ? 0.25f : ren ? 0.45f : 0.30f;

        float t = state.ageInTicks;
        int rgb = d.color();
        Quaternionf cam = mc.gameRenderer.mainCamera().rotation();
        RenderType type = RenderTypes.energySwirl(FLAME, 0.0f, 0.0f);
        PlayerModel m = this.getParentModel();

        float armW = slim ? 3.0f : 4.0f;
        float armOff = slim ? 0.5f : 1.0f;

        // A flame field over each body part; part() returns the next sprite index.
        int i = 0;
        // Order matters because each call's index sets the frame offset and flicker phase, so
        // parts animate out of step. Hidden parts still use up an index, so the later indices do
        // not shift.
        i = part(collector, poseStack, m.head,     0.0f, -4.0f, 8.0f, 9.5f, margin, rgb, inten, t, speed, cam, type, i);
        i = part(collector, poseStack, m.body,     0.0f,  6.0f, 8.5f, 12.0f, margin, rgb, inten, t, speed, cam, type, i);
        // The right arm is offset toward negative x and the left toward positive x. Slim arms are
        // 3 texels wide instead of 4.
        i = part(collector, poseStack, m.rightArm, -armOff, 4.0f, armW, 12.0f, margin, rgb, inten, t, speed, cam, type, i);
        i = part(collector, poseStack, m.leftArm,  armOff, 4.0f, armW, 12.0f, margin, rgb, inten, t, speed, cam, type, i);
        i = part(collector, poseStack, m.rightLeg, 0.0f,  6.0f, 4.0f, 12.0f, margin, rgb, inten, t, speed, cam, type, i);
        i = part(collector, poseStack, m.leftLeg,  0.0f,  6.0f, 4.0f, 12.0f, margin, rgb, inten, t, speed, cam, type, i);

        // Ren / Ken — an extra large flickering flame over the body.
        if (ren || ken) {
            // Ranges from 0.7 to 1.0 and scales only the height.
            float flick = 0.85f + 0.15f * Mth.sin(t * 0.35f);
            // A margin of 1.0 makes w/h the flame size directly. i++ passes the current index and
            // leaves the next one for the Ko burst.
            part(collector, poseStack, m.body, 0.0f, 0.0f, 13.0f, 22.0f * flick, 1.0f, rgb, inten * 0.55f,
                    t, speed * 1.3f, cam, type, i++);
        }

        // KO — a bright burst flaring at the right fist.
        if (ko) {
            // Ranges from 0.75 to 1.25.
            float pulse = 1.0f + 0.25f * Mth.sin(t * 0.9f);
            part(collector, poseStack, m.rightArm, -armOff, 10.0f, 7.0f * pulse, 7.0f * pulse, 1.0f, lighten(rgb), 0.9f,
                    t, 0.6f, cam, type, i);
        }
    }

    /**
     * Shu: a stream of small flames flowing out from the main-hand arm,
     * tracking the hand every frame.
     */
    private void shu(SubmitNodeCollector collector, PoseStack poseStack,
                     Player player, int rgb, float t) {
        // Left-handed players get Shu on the left arm.
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? this.getParentModel().rightArm : this.getParentModel().leftArm;
        if (!arm.visible) return;
        Quaternionf cam = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
        RenderType type = RenderTypes.energySwirl(FLAME, 0.0f, 0.0f);
        float side = right ? -1.0f : 1.0f;
        // Four flames at 0.12, 0.32, 0.52 and 0.72 along the arm. Their indices 20–23 stay clear
        // of the body-part indices.
        for (int k = 0; k < 4; k++) {
            float along = 0.12f + k * 0.20f;
            // The push/pop keeps the arm transform from leaking into the caller's stack.
            poseStack.pushPose();
            arm.translateAndRotate(poseStack);
            // Start near the hand and extend outward along the arm.
            Vector3f c = poseStack.last().pose().transformPosition(
                    new Vector3f(side / 16.0f, 0.625f - along * 0.55f, -along * 0.83f), new Vector3f());
            poseStack.popPose();
            // Base sizes are 0.30, 0.27, 0.24 and 0.21, scaled by 0.8–1.0.
            float size = (0.30f - k * 0.03f) * (0.9f + 0.1f * Mth.sin(t * 0.7f + k));
            sprite(collector, c, cam, type, size, size * 1.3f, tint(rgb, 0.7f), t, 0.5f, 20 + k);
        }
    }

    /** Kuroro sun-and-moon form: a sun flame on the left hand, a moon flame on the right that swells while charging. */
    private void sunAndMoonHands(SubmitNodeCollector collector, PoseStack poseStack, Player player, float t) {
        Quaternionf cam = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
        RenderType type = RenderTypes.energySwirl(FLAME, 0.0f, 0.0f);
        PlayerModel m = this.getParentModel();
        float armOff = slim ? 0.5f : 1.0f;
        float pulse = 1.0f + 0.15f * Mth.sin(t * 0.45f);
        // Sun hand: a warm amber flame.
        part(collector, poseStack, m.leftArm, armOff, 10.0f, 5.5f * pulse, 5.5f * pulse, 1.0f, 0xFFFFCA28, 0.85f,
                t, 0.5f, cam, type, 31);
        // Moon hand: a blue flame that grows and pulses faster while charging.
        boolean charging = KuroroClient.isChargingMoon(player);
        // While charging, the moon spans 7.5 × 0.75–1.25. Otherwise it matches the sun's pulse.
        float moonScale = charging ? 7.5f * (1.0f + 0.25f * Mth.sin(t * 1.1f)) : 5.5f * pulse;
        int moonColor = charging ? 0xFF80DEEA : 0xFF29B6F6;
        part(collector, poseStack, m.rightArm, -armOff, 10.0f, moonScale, moonScale, 1.0f, moonColor, 0.9f,
                t, charging ? 0.85f : 0.5f, cam, type, 32);
    }

    /**
     * Jajanken stance: a layered flame around the right fist that grows and
     * pulses harder the more the stance has charged.
     */
    private void jajankenFist(SubmitNodeCollector collector, PoseStack poseStack,
                              Player player, int rgb, float t) {
        Quaternionf cam = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
        RenderType type = RenderTypes.energySwirl(FLAME, 0.0f, 0.0f);
        PlayerModel m = this.getParentModel();
        float armOff = slim ? 0.5f : 1.0f;
        GonEffectEntity stance = GonClient.findStance(player);
        // With no stance entity found, a mid-level charge of 0.75 is shown.
        float ch = stance != null ? stance.charge() : 0.75f;
        // Stronger charge means a larger and faster pulse. At ch = 0.75 the amplitude is 0.285 and
        // the rate is 1.075.
        float pulse = 1.0f + (0.18f + 0.14f * ch) * Mth.sin(t * (0.7f + 0.5f * ch));
        // Charge swells the whole fist.
        float scale = (0.65f + 0.75f * ch) * pulse;
        // Outer layer: the player's own Nen colour.
        part(collector, poseStack, m.rightArm, -armOff, 10.0f, 11.0f * scale, 11.0f * scale, 1.0f, rgb, 0.85f,
                t, 0.65f, cam, type, 41);
        // Middle layer: amber, animating faster.
        part(collector, poseStack, m.rightArm, -armOff, 10.0f, 8.2f * scale, 8.2f * scale, 1.0f, 0xFFFFB300, 0.95f,
                t, 0.95f, cam, type, 42);
        // Core: near-white, fastest.
        part(collector, poseStack, m.rightArm, -armOff, 10.0f, 5.2f * scale, 5.2f * scale, 1.0f, 0xFFFFF8E1, 1.0f,
                t, 1.3f, cam, type, 43);
    }

    /**
     * One camera-facing flame sprite at the given position.
     *
     * @param w half-width  (blocks)
     * @param h half-height (blocks)
     */
    private static void sprite(SubmitNodeCollector collector, Vector3f c, Quaternionf cam, RenderType type,
                               float w, float h, int color, float t, float speed, int strand) {
        // A fresh stack takes only c's position plus the camera rotation, so the body's or arm's
        // rotation never tilts the sprite away from the viewer.
        PoseStack sprite = new PoseStack();
        sprite.translate(c.x, c.y, c.z);
        sprite.mulPose(cam);
        // floorMod keeps the frame in 0–7 even for a negative sum, and strand*3 staggers the
        // sprites. For example, t=100, speed=0.3 and strand=2 give 30+6=36, so frame 4 with u
        // 0.5–0.625.
        int frame = Math.floorMod((int) (t * speed) + strand * 3, FRAMES);
        float u0 = frame / (float) FRAMES;
        float u1 = (frame + 1) / (float) FRAMES;
        // Same submission order as part().
        collector.order(1).submitCustomGeometry(sprite, type, (pose, buf) -> {
            // V is 1 at the bottom and 0 at the top, so the texture stands upright.
            buf.addVertex(pose, -w, -h, 0.0f).setColor(color).setUv(u0, 1.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
            buf.addVertex(pose, w, -h, 0.0f).setColor(color).setUv(u1, 1.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
            buf.addVertex(pose, w, h, 0.0f).setColor(color).setUv(u1, 0.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
            buf.addVertex(pose, -w, h, 0.0f).setColor(color).setUv(u0, 0.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
        });
    }

    /**
     * Draws a camera-facing flame field over one model part.
     *
     * @param cx/cy    part-local texel centre of the traced box (relative to the part's pivot)
     * @param w/h      traced width/height in texels
     * @param margin   flame size relative to the box
     * @param rgb      body colour
     * @param inten    colour strength
     * @param t        ageInTicks for texture-frame animation
     * @param speed    texture-frame animation rate
     * @return the next sprite index
     */
    private static int part(SubmitNodeCollector collector, PoseStack poseStack, ModelPart part,
                            float cx, float cy, float w, float h, float margin,
                            int rgb, float inten, float t, float speed,
                            Quaternionf cam, RenderType type, int strand) {
        // The index still advances for a hidden part so later sprites keep their animation phase.
        if (!part.visible) return strand + 1;
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        // Part-local position to avatar-root space.
        Vector3f c = poseStack.last().pose()
                .transformPosition(new Vector3f(cx / 16.0f, cy / 16.0f, 0.0f), new Vector3f());
        poseStack.popPose();

        PoseStack sprite = new PoseStack();
        sprite.translate(c.x, c.y, c.z);
        sprite.mulPose(cam);
        // Head with Ten: 8 × 1.75 × 0.05859375 / 2 ≈ 0.41 blocks half-width.
        float hw = w * margin * PX / 2.0f;
        float hh = h * margin * PX / 2.0f
        // Flames are drawn a little taller than wide.
                * 1.15f;

        int frame = Math.floorMod((int) (t * speed) + strand * 3, FRAMES);
        float u0 = frame / (float) FRAMES;
        float u1 = (frame + 1) / (float) FRAMES;
        // Waver the brightness a little per part so the field licks at different rhythms.
        float flick = 0.88f + 0.12f * Mth.sin(t * 0.5f + strand * 1.7f);
        int color = tint(rgb, inten * flick);

        // Shift the sprite slightly so the flames rise off the part.
        float lift = hh * 0.12f;
        collector.order(1).submitCustomGeometry(sprite, type, (pose, buf) -> {
            buf.addVertex(pose, -hw, -hh + lift, 0.0f).setColor(color).setUv(u0, 1.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
            buf.addVertex(pose, hw, -hh + lift, 0.0f).setColor(color).setUv(u1, 1.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
            buf.addVertex(pose, hw, hh + lift, 0.0f).setColor(color).setUv(u1, 0.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
            buf.addVertex(pose, -hw, hh + lift, 0.0f).setColor(color).setUv(u0, 0.0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(pose, 0.0f, 0.0f, 1.0f);
        });
        return strand + 1;
    }

    private static int tint(int rgb, float k) {
        // The clamp keeps each channel within 0–255. For example, tint(0xFF8040, 0.5) gives
        // 0xFF804020.
        k = Math.max(0.0f, Math.min(1.0f, k));
        int r = Math.round(((rgb >> 16) & 0xFF) * k);
        int g = Math.round(((rgb >> 8) & 0xFF) * k);
        int b = Math.round((rgb & 0xFF) * k);
        // Alpha is always forced opaque, and any alpha bits in rgb are dropped.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int lighten(int rgb) {
        return NenClient.lighten(rgb);
    }

}
