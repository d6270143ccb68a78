/*
 * Draws the procedural visuals of skill-effect entities and fires each one's single screen shake
 * and color flash. Each frame, extractRenderState copies the entity's kind, rank, color, lifetime,
 * age, scale, yaw, offset vector, owner body yaw and caster aura into a State. It then calls
 * screenFx, which triggers the impact feedback and flags the entity so it never repeats. submit
 * turns age into a 0–1 progress value, opens an AuraTint scope keyed by the caster's aura and the
 * kind's base color, and dispatches on kind to a local draw routine or to KilluaFx. The scope is
 * closed in a finally block, and the routines read targets from the dx, dy, dz offsets relative to
 * the entity.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belrezo.hxhmod.client.vfx.AuraTint;
import com.belrezo.hxhmod.client.vfx.ScreenFx;
import com.belrezo.hxhmod.client.vfx.VfxDraw;
import com.belrezo.hxhmod.entity.SkillFxEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renderer dos efeitos de habilidade. A geometria é construída por rotinas
 * procedurais (ver {@link VfxDraw} e {@link KilluaFx}).
 */
public class SkillFxRenderer extends EntityRenderer<SkillFxEntity, SkillFxRenderer.State> {

    /**
     * Colors are package-private so KilluaFx, which sits in this same package, can reach them.
     * Each value is passed as an RGB int to VfxDraw.col together with an alpha.
     */
    static final int GOLD = 0xFFC23A;
    static final int GOLD_CORE = 0xFFF6D8;
    static final int VIOLET = 0x9C6BFF;
    static final int VIOLET_CORE = 0xEEDBFF;
    static final int PAPER = 0xF5ECD7;
    static final int SUN = 0xFFCA28;
    static final int MOON = 0x4FC3F7;
    static final int SEAL = 0xE53935;
    static final int CLOTH_W = 0xF5F5F5;

    /** Snapshot dos campos da entidade para o frame. */
    public static class State extends EntityRenderState {
        /**
         * These are filled only in extractRenderState, and the draw routines read them instead of
         * the entity. dx, dy and dz hold the entity's delta vector, which the routines treat as an
         * offset to a target or direction.
         */
        public int kind, rank, rgb, life, id;
        public float age, scale, yaw, dx, dy, dz;
        /** Yaw do corpo do dono (interpolado); cai no yaw do efeito sem dono vivo. */
        public float ownerYaw;
        /** Aura Nen do lançador. */
        public int aura;
    }

    public SkillFxRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override public State createRenderState() { return new State(); }

    /** Sempre renderiza: efeitos grandes não devem ser cortados por
     *  frustum/distância como o vanilla faria. */
    @Override public boolean shouldRender(SkillFxEntity e, Frustum f, double x, double y, double z) {
        return true;
    }

    /**
     * super must run first so the base state fields are filled before the effect-specific ones are
     * added.
     */
    @Override
    public void extractRenderState(SkillFxEntity e, State s, float pt) {
        super.extractRenderState(e, s, pt);
        s.kind = e.kind();
        s.rank = e.rank();
        s.rgb = e.color();
        s.life = e.life();
        // The partial tick is added to the tick count so age advances smoothly between ticks; at
        // tickCount 12 and pt 0.4, age is 12.4.
        s.age = e.tickCount + pt;
        s.scale = e.scale();
        s.yaw = e.getYRot();
        Vec3 d = e.delta();
        s.dx = (float) d.x;
        s.dy = (float) d.y;
        s.dz = (float) d.z;
        s.id = e.getId();
        s.aura = e.aura();
        // A negative ownerId means there is no owner. An id that resolves to nothing or to a
        // non-living entity also falls back to the effect's own yaw.
        Entity owner = e.ownerId() >= 0 ? e.level().getEntity(e.ownerId()) : null;
        s.ownerYaw = owner instanceof LivingEntity lv
                ? Mth.rotLerp(pt, lv.yBodyRotO, lv.yBodyRot) : s.yaw;
        // Runs during extraction, so the impact check is repeated every frame until screenFx sets
        // the entity's done flag.
        screenFx(e, s);
    }

    /**
     * Dispara uma única vez por entidade o tremor de tela e o flash de cor
     * quando o efeito chega ao instante do impacto. A cor do flash passa
     * pelo tingimento da aura do lançador.
     */
    private static void screenFx(SkillFxEntity e, State s) {
        // The flag lives on the entity, not on the per-frame State, so it survives across frames
        // and the shake and flash fire only once.
        if (e.screenFxDone) return;
        float amp; int dur; int rgb; float flashA; float impactAt;
        switch (s.kind) {
            // Only the summon shake scales with rank: rank 3 gives amp 0.7 × 3 = 2.1.
            case SkillFxEntity.N_SUMMON -> {
                impactAt = 10; amp = 0.7f * s.rank; dur = 10;
                rgb = GOLD_CORE; flashA = 0.15f;
            }
            case SkillFxEntity.N_FIRST -> {
                impactAt = 6; amp = 1.6f; dur = 9;
                rgb = GOLD_CORE; flashA = 0.22f;
            }
            // Both kinds share shake values and pass a zero flash alpha. Third hand waits until
            // age 6, shock until age 1.
            case SkillFxEntity.N_THIRD, SkillFxEntity.N_SHOCK -> {
                impactAt = s.kind == SkillFxEntity.N_THIRD ? 6 : 1; amp = 0.9f; dur = 7;
                rgb = 0; flashA = 0;
            }
            case SkillFxEntity.N_ZERO_BLAST -> {
                impactAt = 0; amp = 2.4f; dur = 16;
                rgb = 0xFFFFFF; flashA = 0.55f;
            }
            case SkillFxEntity.K_WARP -> {
                impactAt = 2; amp = 0; dur = 0;
                rgb = VIOLET_CORE; flashA = 0.12f;
            }
            case SkillFxEntity.K_SUNMOON_BLAST -> {
                impactAt = 0; amp = 1.8f; dur = 12;
                rgb = 0xFFF3C4; flashA = 0.35f;
            }
            case SkillFxEntity.K_VOID_BLAST -> {
                impactAt = 0; amp = 1.0f; dur = 8;
                rgb = VIOLET_CORE; flashA = 0.15f;
            }
            case SkillFxEntity.KL_BOLT -> {
                impactAt = 6; amp = 1.2f; dur = 8;
                rgb = 0xDDEEFF; flashA = 0.22f;
            }
            case SkillFxEntity.KL_EXECUTE -> {
                impactAt = 0; amp = 0.6f; dur = 6;
                rgb = SEAL; flashA = 0.12f;
            }
            // Kinds with no screen feedback are flagged at once, so later frames return at the
            // first check instead of reaching this switch again.
            default -> { e.screenFxDone = true; return; }
        }
        // The flag is left unset while age is below impactAt, so the next frame tries again. With
        // impactAt 6, a frame at age 5.8 does nothing and one at age 6.1 fires.
        if (s.age < impactAt) return;            // o impacto ainda não chegou
        e.screenFxDone = true;
        // The flash color is tinted inside its own begin/end pair, because this runs during
        // extraction and outside the scope that submit opens.
        AuraTint.begin(s.aura, base(s.kind));
        rgb = AuraTint.apply(rgb);               // o flash vem COM a aura
        AuraTint.end();
        // The last argument grows with rank as 22 + 6 × rank, for example 34 at rank 2.
        ScreenFx.impactNear(e.getX(), e.getY(), e.getZ(), amp, dur, rgb, flashA,
                22f + 6f * s.rank);
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector c, CameraRenderState camera) {
        // The camera rotation is passed to every routine for billboards and for building
        // camera-facing axes.
        Quaternionf cam = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
        // Progress t is age over lifetime. The divisor is at least 1, so a life of 0 cannot divide
        // by zero; age 15 with life 20 gives t = 0.75.
        float t = s.age / Math.max(1, s.life);
        // Once past its lifetime, the effect draws nothing, and super.submit is skipped as well.
        if (t > 1f) return;

        // A aura Nen do lançador tinge o efeito inteiro sem alterar os primitivos.
        AuraTint.begin(s.aura, base(s.kind));
        // The try/finally pairs every AuraTint.begin with an end, even when a draw routine throws,
        // so the tint scope cannot leak into later rendering.
        try {
            switch (s.kind) {
            case SkillFxEntity.N_SUMMON -> summon(s, pose, c, cam, t);
            case SkillFxEntity.N_PALM -> palm(s, pose, c, cam, t);
            case SkillFxEntity.N_FIRST -> firstHand(s, pose, c, cam, t);
            case SkillFxEntity.N_THIRD -> thirdHand(s, pose, c, cam, t);
            case SkillFxEntity.N_SHOCK -> shock(s, pose, c, cam, t);
            case SkillFxEntity.N_ZERO_CHARGE -> zeroCharge(s, pose, c, cam, t);
            case SkillFxEntity.N_ZERO_BLAST -> nova(s, pose, c, cam, t, GOLD, GOLD_CORE, GOLD);
            case SkillFxEntity.N_BARRAGE -> barrage(s, pose, c, cam, t);
            case SkillFxEntity.K_PAGES -> pages(s, pose, c, cam, t, false);
            case SkillFxEntity.K_WARP -> warp(s, pose, c, cam, t);
            // The mark passes t as the rune circle's fade, so it grows more opaque across its
            // life. The color 0xFFFFFF means no custom color and falls back to VIOLET.
            case SkillFxEntity.K_MARK -> runeCircle(s, pose, c, t, 0.75f * s.scale,
                                  s.rgb != 0xFFFFFF ? s.rgb : VIOLET);
            case SkillFxEntity.K_BITE -> bite(s, pose, c, cam, t);
            case SkillFxEntity.K_SUN -> sunSeal(s, pose, c, cam, t);
            case SkillFxEntity.K_MOON -> moonSeal(s, pose, c, cam, t);
            case SkillFxEntity.K_SUNMOON_BLAST -> nova(s, pose, c, cam, t, SUN, 0xFFFFFF, MOON);
            case SkillFxEntity.K_VOICE -> voice(s, pose, c, cam, t);
            case SkillFxEntity.K_STAMP -> stamp(s, pose, c, cam, t);
            case SkillFxEntity.K_CLOTH -> cloth(s, pose, c, cam, t);
            case SkillFxEntity.K_PAGE_CLOSE -> pages(s, pose, c, cam, t, true);
            case SkillFxEntity.K_VOID_BLAST -> nova(s, pose, c, cam, t, VIOLET, VIOLET_CORE, 0x6A1B9A);
            case SkillFxEntity.KL_PALM_AURA -> KilluaFx.palmAura(s, pose, c, cam, t);
            case SkillFxEntity.KL_ARC -> KilluaFx.arc(s, pose, c, cam, t);
            case SkillFxEntity.KL_BOLT -> KilluaFx.bolt(s, pose, c, cam, t);
            case SkillFxEntity.KL_GROUND -> KilluaFx.ground(s, pose, c, cam, t);
            case SkillFxEntity.KL_ECHO -> KilluaFx.echo(s, pose, c, cam, t);
            case SkillFxEntity.KL_CLAW -> KilluaFx.claw(s, pose, c, cam, t);
            case SkillFxEntity.KL_EXECUTE -> KilluaFx.execute(s, pose, c, cam, t);
            case SkillFxEntity.KL_GODSPEED -> KilluaFx.godspeed(s, pose, c, cam, t);
            case SkillFxEntity.KL_DASH -> KilluaFx.dash(s, pose, c, cam, t);
            case SkillFxEntity.KL_BLINK -> KilluaFx.blink(s, pose, c, cam, t);
            case SkillFxEntity.KL_CHARGE -> KilluaFx.charge(s, pose, c, cam, t);
            // Unknown kinds draw nothing but still pass through the tint scope and super.submit.
            default -> { }
            }
        } finally {
            AuraTint.end();
        }
        super.submit(s, pose, c, camera);
    }

    /** Cor-base de cada faixa de efeitos, âncora do tingimento pela aura. */
    static int base(int kind) {
        // The checks run from the highest threshold down, so a kind at or above KL_PALM_AURA gets
        // KilluaFx.BLUE before the K_PAGES test can claim it.
        if (kind >= SkillFxEntity.KL_PALM_AURA) return KilluaFx.BLUE;
        if (kind >= SkillFxEntity.K_PAGES) return VIOLET;
        return GOLD;
    }

    /**
     * The effect has two phases split at t = 0.40: a windup where a ring closes and a column
     * rises, then an eruption where both fade out.
     */
    private static void summon(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        RenderType beamRt = VfxDraw.swirl(s.age);
        float S = s.scale;
        // A altura da coluna cresce com o rank.
        float H = s.rank == 1 ? 2.6f : s.rank == 2 ? 4.2f : 10.7f;
        // WINDUP: anel se fechando + coluna subindo.
        if (t < 0.40f) {
            // w rescales the windup to 0–1, so t = 0.2 gives w = 0.5. The ring radius then moves
            // from 3.2·S toward 0.6·S along an eased curve.
            float w = t / 0.40f;
            VfxDraw.ring(c, pose, rt, 0, 0.05f, 0, Mth.lerp(VfxDraw.easeOut(w), 3.2f * S, 0.6f * S),
                    0.18f * S, VfxDraw.col(GOLD, 0.8f * w), s.age * 0.05f, 40);
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(0, 0, 0),
                    new Vector3f(0, H * VfxDraw.easeOut(w), 0), 0.22f * S, GOLD, GOLD_CORE, w);
        } else {
            // ERUPÇÃO: a coluna some, os anéis abrem e glifos sobem em espiral.
            float e = (t - 0.40f) / 0.60f;
            float fade = 1f - e;
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(0, 0, 0), new Vector3f(0, H, 0),
                    0.22f * S * fade, GOLD, GOLD_CORE, fade);
            VfxDraw.ring(c, pose, rt, 0, 0.06f, 0, Mth.lerp(VfxDraw.easeOut(e), 0.8f, 4.5f) * S,
                    0.35f * S * fade, VfxDraw.col(GOLD, fade), 0, 48);
            VfxDraw.ring(c, pose, rt, 0, 0.08f, 0, Mth.lerp(VfxDraw.easeOut(e), 0.5f, 2.8f) * S,
                    0.12f * S * fade, VfxDraw.col(GOLD_CORE, fade), 0, 40);
            // Eight glyphs sit 45° apart. The group turns by up to 0.6 rad, widens from 0.9·S to
            // 1.5·S, and climbs to 0.2 + H/2 as e reaches 1.
            for (int i = 0; i < 8; i++) {
                float a = i * Mth.TWO_PI / 8 + e * 0.6f;
                float rIn = (0.9f + 0.6f * e) * S;
                VfxDraw.billboard(c, pose, Mth.cos(a) * rIn, 0.2f + e * H * 0.5f, Mth.sin(a) * rIn,
                        cam, rt, 0.22f * S, 0.34f * S, VfxDraw.col(i % 2 == 0 ? GOLD : GOLD_CORE, 0.7f * fade), s.age, i);
            }
        }
    }

    private static void palm(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        // The whole pulse fades linearly with progress and reaches zero at t = 1.
        float fade = 1f - t;
        // Pulso de aura: estrela que gira + anel fino.
        float S = s.scale;
        // Adding s.dx to the spin offset makes effects with different offsets start their stars at
        // different angles.
        VfxDraw.starBurst(c, pose, rt, 0, 0, 0, (0.5f + 0.7f * VfxDraw.easeOut(t)) * S, 0.07f * S,
                10, GOLD, 0.9f * fade, s.age * 0.1f + s.dx);
        VfxDraw.ring(c, pose, rt, 0, 0, 0, (0.3f + 1.1f * VfxDraw.easeOut(t)) * S,
                0.12f * S * fade, VfxDraw.col(GOLD_CORE, fade), 0, 28);
        // Brilho central.
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, rt,
                0.45f * S * fade + 0.1f, 0.45f * S * fade + 0.1f,
                VfxDraw.col(GOLD_CORE, fade), s.age, 1);
    }

    private static void firstHand(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        RenderType beamRt = VfxDraw.swirl(s.age);
        float S = s.scale;
        // The windup takes the first quarter of the life, and the impact phase takes the rest.
        float windup = 0.25f;
        // WINDUP: feixe descendo vertical (vem de cima), anel abaixo.
        if (t < windup) {
            float w = t / windup;
            float fall = 9f * S;
            // The beam tip falls from the beam's own top at 9·S down to 0.2, so at w = 0 the beam
            // has no length.
            float tipY = Mth.lerp(VfxDraw.easeOut(w), fall, 0.2f);
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(0, fall, 0), new Vector3f(0, tipY, 0),
                    0.45f * S, GOLD, GOLD_CORE, 0.5f + 0.5f * w);
            VfxDraw.ring(c, pose, rt, 0, 0.05f, 0, (1.6f - w) * S, 0.1f * S,
                    VfxDraw.col(GOLD, w), s.age * 0.1f, 36);
        } else {
            // IMPACTO: o feixe some, a onda de choque expande pelo chão
            // e uma faixa corre até o alvo.
            float e = (t - windup) / (1f - windup);
            float fade = 1f - e;
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(0, 6f * S * fade, 0), new Vector3f(0, 0.1f, 0),
                    0.45f * S * fade, GOLD, GOLD_CORE, fade);
            VfxDraw.ring(c, pose, rt, 0, 0.1f, 0, Mth.lerp(VfxDraw.easeOut(e), 0.5f, 4.2f) * S,
                    0.5f * S * fade, VfxDraw.col(GOLD, fade), 0, 56);
            // The inner ring runs e through a 1.4 factor, so it finishes expanding when e reaches
            // about 0.71 while the outer ring is still growing.
            VfxDraw.ring(c, pose, rt, 0, 0.12f, 0, Mth.lerp(VfxDraw.easeOut(Math.min(1f, e * 1.4f)), 0.3f, 2.6f) * S,
                    0.18f * S * fade, VfxDraw.col(GOLD_CORE, fade), 0, 48);
            // Flash central que acompanha a onda.
            VfxDraw.starBurst(c, pose, rt, 0, 0.6f, 0, (1.2f + 2.2f * VfxDraw.easeOut(e)) * S,
                    0.1f * S, 16, GOLD, fade, 3.3f);
            // Faixa até o alvo (só se houve alcance).
            Vector3f from = new Vector3f(0, 0.06f, 0);
            Vector3f to = new Vector3f(s.dx, 0.06f, s.dz);
            // The squared length includes the fixed 0.06 height, so the ribbon needs a horizontal
            // reach above about 0.7 blocks. This also keeps normalize away from a zero vector.
            if (to.lengthSquared() > 0.5f) {
                Vector3f dir = new Vector3f(to).sub(from).normalize();
                // perp turns dir by 90° in the horizontal plane and sets the ribbon's width
                // direction.
                Vector3f perp = new Vector3f(dir.z, 0, -dir.x);
                VfxDraw.ribbon(c, pose, rt, from, to, perp, 0.35f * S * fade, 0.2f, VfxDraw.col(GOLD, 0.8f * fade));
                VfxDraw.ribbon(c, pose, rt, from, to, perp, 0.1f * S * fade, 0.2f, VfxDraw.col(GOLD_CORE, fade));
            }
        }
    }

    private static void thirdHand(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        float S = s.scale;
        // The yaw is negated and converted to radians, so fwd and right form a horizontal basis
        // facing along the effect's yaw.
        float yaw = (float) Math.toRadians(-s.yaw);
        Vector3f fwd = new Vector3f(Mth.sin(yaw), 0, Mth.cos(yaw));
        Vector3f right = new Vector3f(Mth.cos(yaw), 0, -Mth.sin(yaw));
        Vector3f up = new Vector3f(0, 1, 0);
        // Dois arcos dourados nas laterais que se fecham em direção ao centro.
        // ws = 0 no início (afastados), 1 depois do fechamento.
        float ws = VfxDraw.easeOut(Math.min(1f, t / 0.25f));
        // Fade holds at 1 until t = 0.85, then falls linearly over the last 15%; t = 0.925 gives
        // 0.5.
        float fade = t < 0.85f ? 1f : (1f - t) / 0.15f;
        float sep = Mth.lerp(ws, 2.2f, 0.55f) * S;
        float y = 1.0f * S;
        // side takes only -1 and +1, so one pair of arcs is mirrored to each side of the center
        // along right.
        for (int side = -1; side <= 1; side += 2) {
            Vector3f center = new Vector3f(right).mul(sep * side).add(0, y, 0);
            // arco grosso virado pra frente
            VfxDraw.arc3d(c, pose, rt, center, fwd, up, right, 1.0f * S, 0.5f * S,
                    VfxDraw.col(GOLD, 0.85f * fade), -Mth.HALF_PI, Mth.PI, 16);
            VfxDraw.arc3d(c, pose, rt, center, fwd, up, right, 0.9f * S, 0.2f * S,
                    VfxDraw.col(GOLD_CORE, fade), -Mth.HALF_PI, Mth.PI, 16);
        }
        // anel pulsante entre os arcos
        if (t > 0.22f) {
            float pulse = 0.6f + 0.4f * Mth.sin(s.age * 0.8f);
            VfxDraw.ring(c, pose, rt, 0, y, 0, 0.9f * S, 0.12f * S,
                    VfxDraw.col(GOLD_CORE, 0.6f * pulse * fade), s.age * 0.1f, 32);
            // The star's alpha (0.4 − t) / 0.18 is 1 at t = 0.22 and falls to 0 at t = 0.4.
            if (t < 0.4f) // estrela logo após o fechamento
                VfxDraw.starBurst(c, pose, rt, 0, y, 0, 1.4f * S, 0.08f * S, 10,
                        GOLD, (0.4f - t) / 0.18f, 5f);
        }
    }

    private static void shock(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        RenderType arcRt = VfxDraw.swirl(s.age);
        float fade = 1f - t;
        float S = s.scale;
        // Feixe do alvo (dx, dy + 1, dz) até o centro.
        Vector3f target = new Vector3f(s.dx, s.dy + 1.0f, s.dz);
        Vector3f from = new Vector3f(0, 1.0f, 0);
        // The beam is skipped when the target is within about 0.71 blocks, a squared distance of
        // 0.5.
        if (target.distanceSquared(from) > 0.5f) {
            VfxDraw.beam3(c, pose, arcRt, target, from, 0.18f * fade, GOLD, GOLD_CORE, fade);
        }
        VfxDraw.ring(c, pose, rt, 0, 0.1f, 0, Mth.lerp(VfxDraw.easeOut(t), 0.6f, 3.2f) * S,
                0.4f * S * fade, VfxDraw.col(GOLD, fade), 0, 48);
        VfxDraw.starBurst(c, pose, rt, 0, 1.0f, 0, (0.6f + 1.6f * VfxDraw.easeOut(t)) * S,
                0.08f * S, 12, GOLD_CORE, fade, 2f);
    }

    private static void zeroCharge(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        float S = s.scale;
        // Partículas convergindo em espiral para o centro.
        for (int i = 0; i < 14; i++) {
            // Each of the 14 particles is offset by i/14 of a cycle and wraps with % 1. For i = 7
            // at t = 0.6, phase is 0.1, so the particle is at radius 2.34·S.
            float phase = (t + (float) i / 14) % 1f;
            // The radius shrinks to zero as phase nears 1, while alpha equals phase. Particles
            // therefore brighten as they converge, then reappear faint at the outer edge.
            float r = (1f - phase) * 2.6f * S;
            float a = i * 2.4f + phase * 5f;
            float px = Mth.cos(a) * r;
            float py = Mth.sin(a * 0.7f) * r * 0.6f;
            float pz = Mth.sin(a) * r;
            VfxDraw.billboard(c, pose, px, py, pz, cam, rt, 0.12f * S, 0.12f * S,
                    VfxDraw.col(i % 3 == 0 ? GOLD_CORE : GOLD, phase), s.age, i);
        }
        // Núcleo que cresce com o tempo.
        float core = (0.25f + 0.6f * t) * S;
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, rt, core, core, VfxDraw.col(GOLD_CORE, 0.9f), s.age, 0);
        VfxDraw.ring(c, pose, rt, 0, 0, 0, core * 1.6f, 0.06f * S, VfxDraw.col(GOLD, t), s.age * 0.2f, 28);
    }

    // ---------------- booms ----------------

    private static void nova(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t,
                             int glow, int core, int outer) {
        // Shared by all three blast kinds. glow, core and outer only choose the colors, and the
        // geometry is the same for each.
        RenderType rt = VfxDraw.swirl();
        float S = s.scale;
        float fade = 1f - t;
        float e = VfxDraw.easeOut(t);
        // flash central que encolhe
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, rt, (0.6f + 1.2f * (1f - e)) * S,
                (0.6f + 1.2f * (1f - e)) * S, VfxDraw.col(core, fade), s.age, 0);
        // duas esferas expandindo em sentidos de giro opostos
        VfxDraw.sphere(c, pose, rt, 0, 0, 0, (0.6f + 4.2f * e) * S, 0.25f * S * fade, VfxDraw.col(glow, 0.8f * fade), s.age * 0.05f);
        VfxDraw.sphere(c, pose, rt, 0, 0, 0, (0.3f + 2.6f * e) * S, 0.12f * S * fade, VfxDraw.col(outer, 0.7f * fade), -s.age * 0.07f);
        // estrela de raios saindo do centro
        VfxDraw.starBurst(c, pose, rt, 0, 0, 0, (1.5f + 4.0f * e) * S, 0.12f * S, 22, glow, fade, 7.7f);
        // anéis no chão (duas camadas)
        float groundY = -0.9f * S;
        VfxDraw.ring(c, pose, rt, 0, groundY, 0, (0.8f + 5.5f * e) * S, 0.6f * S * fade, VfxDraw.col(glow, fade), 0, 64);
        VfxDraw.ring(c, pose, rt, 0, -0.88f * S, 0, (0.5f + 3.5f * e) * S, 0.2f * S * fade, VfxDraw.col(outer, fade), 0, 56);
    }

    private static void barrage(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        Vector3f dir = new Vector3f(s.dx, s.dy, s.dz);
        float reach = dir.length();
        // Effects with almost no reach draw nothing, which also keeps the division below away from
        // zero.
        if (reach < 0.1f) return;
        dir.div(reach);
        Vector3f[] basis = VfxDraw.perps(dir);
        // A cada 2 ticks um novo conjunto de golpes em posições pseudoaleatórias.
        int slot = (int) (s.age / 2f);
        for (int i = 0; i < 9; i++) {
            int seed = slot * 31 + i * 17;
            // rr scales the sideways spread, ra picks its angle around dir, and rd places the hit
            // between 35% and 100% of the reach.
            float rr = hash(seed);
            float ra = hash(seed + 5) * Mth.TWO_PI;
            float rd = 0.35f + 0.65f * hash(seed + 9);
            // local is the fraction of the current slot that has passed. At age 7.5, slot is 3,
            // local is 0.75, and the hits are at k = 0.25 alpha.
            float local = s.age / 2f - slot;
            float spread = reach * 0.45f * rr * rd;
            Vector3f p = new Vector3f(dir).mul(reach * rd)
                    .add(new Vector3f(basis[0]).mul(Mth.cos(ra) * spread))
                    .add(new Vector3f(basis[1]).mul(Mth.sin(ra) * spread));
            float k = 1f - local;
            float size = (0.35f + 0.25f * hash(seed + 3)) * s.scale;
            VfxDraw.billboard(c, pose, p.x, p.y, p.z, cam, rt, size, size, VfxDraw.col(GOLD_CORE, 0.9f * k), s.age, i);
            VfxDraw.starBurst(c, pose, rt, p.x, p.y, p.z, size * 1.8f, 0.05f, 6, GOLD, 0.8f * k, seed);
        }
    }

    private static void pages(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t, boolean collapse) {
        RenderType rt = VfxDraw.swirl();
        float S = s.scale;
        // In collapse mode p runs backward, so the fan-out motion plays in reverse.
        float p = collapse ? 1f - t : t; // leque vs colapso
        // When opening, fade holds at 1 until t = 0.7, then falls to 0 at t = 1. When collapsing,
        // it falls linearly from the start.
        float fade = collapse ? 1f - t : (t < 0.7f ? 1f : (1f - t) / 0.3f);
        // Runa no chão: acende ao abrir, apaga ao fechar.
        float rune = collapse ? (1f - t) : Math.min(1f, t * 2.2f) * (t < 0.7f ? 1f : (1f - t) / 0.3f);
        runeCircle(s, pose, c, rune, 1.3f * S, s.rgb != 0xFFFFFF ? s.rgb : VIOLET);
        int n = 10;
        for (int i = 0; i < n; i++) {
            float a = i * Mth.TWO_PI / n + s.age * 0.12f;
            // When opening, the radius widens from 0.4·S to 1.1·S. When collapsing, it shrinks
            // from 1.2·S to 0.3·S.
            float r = (collapse ? 0.3f + 0.9f * p : 0.4f + 0.7f * p) * S;
            // Page heights use hash of the page index only, so each page keeps its own height from
            // frame to frame.
            float y = (0.3f + 1.9f * p * (0.6f + 0.4f * hash(i))) * S;
            float tilt = s.age * 0.3f + i; // "página respirando"
            Vector3f center = new Vector3f(Mth.cos(a) * r, y, Mth.sin(a) * r);
            // u is tangent to the circle at the page's angle. v turns in the vertical plane as
            // tilt advances, which gives the page its rocking motion.
            Vector3f u = new Vector3f(-Mth.sin(a), 0, Mth.cos(a)).mul(0.16f * S);
            Vector3f v = new Vector3f(0, Mth.cos(tilt), Mth.sin(tilt)).mul(0.22f * S);
            VfxDraw.quad(c, pose, rt,
                    new Vector3f(center).sub(u).sub(v), new Vector3f(center).add(u).sub(v),
                    new Vector3f(center).add(u).add(v), new Vector3f(center).sub(u).add(v),
                    VfxDraw.col(PAPER, 0.55f * fade));
            // brilho roxo em cada página
            VfxDraw.billboard(c, pose, center.x, center.y, center.z, cam, rt,
                    0.14f * S, 0.14f * S, VfxDraw.col(VIOLET, 0.5f * fade), s.age, i);
        }
    }

    /** Círculo rúnico no chão: anéis, disco e traços em estrela. */
    private static void runeCircle(State s, PoseStack pose, SubmitNodeCollector c,
                                   float fade, float S, int rgb) {
        // Nearly invisible circles are skipped. Note that S here is the circle's radius, not the
        // entity scale.
        if (fade <= 0.01f) return;
        RenderType rt = VfxDraw.swirl();
        float rot = s.age * 0.04f;
        VfxDraw.ring(c, pose, rt, 0, 0.04f, 0, S, 0.08f, VfxDraw.col(rgb, 0.9f * fade), rot, 40);
        VfxDraw.ring(c, pose, rt, 0, 0.045f, 0, S * 0.72f, 0.05f, VfxDraw.col(VIOLET_CORE, 0.7f * fade), -rot * 1.5f, 32);
        VfxDraw.disc(c, pose, rt, 0, 0.03f, 0, S * 0.72f, VfxDraw.col(rgb, 0.12f * fade), rot, 24);
        // Each chord joins points 120° apart on the 0.72·S circle. The six chords form two
        // overlapping triangles, a six-pointed star that turns with rot.
        for (int i = 0; i < 6; i++) {
            float a = rot + i * Mth.TWO_PI / 6;
            Vector3f p0 = new Vector3f(Mth.cos(a) * S * 0.72f, 0.05f, Mth.sin(a) * S * 0.72f);
            Vector3f p1 = new Vector3f(Mth.cos(a + Mth.TWO_PI / 3) * S * 0.72f, 0.05f, Mth.sin(a + Mth.TWO_PI / 3) * S * 0.72f);
            // This vector points along the chord. The next line turns it 90° in the horizontal
            // plane to give the ribbon's width direction.
            Vector3f perp = new Vector3f(p1).sub(p0).normalize();
            VfxDraw.ribbon(c, pose, rt, p0, p1, new Vector3f(perp.z, 0, -perp.x), 0.025f, 1f, VfxDraw.col(rgb, 0.6f * fade));
        }
    }

    private static void warp(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        RenderType beamRt = VfxDraw.swirl(s.age);
        Vector3f target = new Vector3f(s.dx, s.dy, s.dz);
        // Saída (t<0.45): coluna na origem. Chegada (t>0.25): coluna no alvo.
        // As duas fases se sobrepõem.
        float outA = 1f - Math.min(1f, t / 0.45f);
        // The two phases overlap between t = 0.25 and t = 0.45. At t = 0.35, outA ≈ 0.22 and inA ≈
        // 0.87.
        float inA = t < 0.25f ? 0f : 1f - (t - 0.25f) / 0.75f;
        if (outA > 0) {
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(0, 0, 0), new Vector3f(0, 2.4f, 0),
                    0.25f * outA, VIOLET, VIOLET_CORE, outA);
            VfxDraw.ring(c, pose, rt, 0, 0.05f, 0, 1.4f * outA, 0.15f, VfxDraw.col(VIOLET, outA), s.age * 0.2f, 32);
        }
        // The trail appears only during departure and only for targets more than 1 block away.
        if (t < 0.45f && target.lengthSquared() > 1f) {
            // rastro fino da origem ao alvo
            float trail = 1f - t / 0.45f;
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(0, 1, 0), new Vector3f(target).add(0, 1, 0),
                    0.05f, VIOLET, VIOLET_CORE, trail * 0.8f);
        }
        if (inA > 0) {
            Vector3f top = new Vector3f(target).add(0, 2.6f, 0);
            VfxDraw.beam3(c, pose, beamRt, new Vector3f(target), top,
                    0.28f * inA, VIOLET, VIOLET_CORE, inA);
            // The arrival ring widens from 0.6 to 1.8 as inA fades, while the star grows from 0.4
            // to 1.8.
            VfxDraw.ring(c, pose, rt, target.x, target.y + 0.05f, target.z, 1.8f - 1.2f * inA,
                    0.18f * inA, VfxDraw.col(VIOLET, inA), -s.age * 0.2f, 36);
            VfxDraw.starBurst(c, pose, rt, target.x, target.y + 1, target.z, 1.4f * (1f - inA) + 0.4f,
                    0.05f, 10, VIOLET_CORE, inA, 4f);
        }
    }

    private static void bite(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        float fade = 1f - t;
        // The jaws close over the first 40% of the life and stay shut after that.
        float snap = VfxDraw.easeOut(Math.min(1f, t / 0.4f)); // 0=abertas, 1=fechadas
        float S = s.scale;
        // Axes are built from the camera rotation, so the jaws always face the viewer.
        Vector3f fwd = new Vector3f(0, 0, 1).rotate(cam);
        Vector3f right = new Vector3f(1, 0, 0).rotate(cam);
        Vector3f up = new Vector3f(0, 1, 0).rotate(cam);
        for (int side = -1; side <= 1; side += 2) {
            // mandíbula superior e inferior fecham entre si
            Vector3f arcCenter = new Vector3f(up).mul(side * Mth.lerp(snap, 0.6f, 0.12f) * S);
            // The second axis is negated per side, so the upper and lower arcs mirror each other
            // across the center.
            VfxDraw.arc3d(c, pose, rt, arcCenter, right, new Vector3f(up).mul(-side), fwd,
                    0.55f * S, 0.16f * S, VfxDraw.col(VIOLET, fade), 0.25f, Mth.PI - 0.5f, 12);
        }
        if (t > 0.35f) {
            // The spark appears just before the jaws finish closing, and s.dx varies its final
            // argument from one effect to another.
            VfxDraw.starBurst(c, pose, rt, 0, 0, 0, 0.7f * S, 0.04f, 8, VIOLET_CORE, fade, s.dx);
        }
    }

    private static void sunSeal(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        // Fade ramps from 0 to 1 over the first 20% of the life, then falls back to 0 at t = 1; t
        // = 0.6 gives 0.5.
        float fade = t < 0.2f ? t / 0.2f : 1f - (t - 0.2f) / 0.8f;
        float S = s.scale;
        // disco solar + anel + 10 raios girando
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, rt, 0.45f * S * (1.2f - 0.2f * fade),
                0.45f * S * (1.2f - 0.2f * fade), VfxDraw.col(SUN, fade), s.age, 0);
        Vector3f right = new Vector3f(1, 0, 0).rotate(cam);
        Vector3f up = new Vector3f(0, 1, 0).rotate(cam);
        Vector3f fwd = new Vector3f(0, 0, 1).rotate(cam);
        VfxDraw.ring3d(c, pose, rt, new Vector3f(), right, up, fwd, 0.6f * S, 0.08f * S,
                VfxDraw.col(SUN, fade), s.age * 0.1f, 28);
        int rays = 10;
        for (int i = 0; i < rays; i++) {
            float a = s.age * 0.08f + i * Mth.TWO_PI / rays;
            // Each ray direction lies in the camera's screen plane, and fwd × dir sets the ribbon
            // width within that plane.
            Vector3f dir = new Vector3f(right).mul(Mth.cos(a)).add(new Vector3f(up).mul(Mth.sin(a)));
            // Rays run from 0.7·S to 1.05·S out from the center, just outside the ring.
            VfxDraw.ribbon(c, pose, rt, new Vector3f(dir).mul(0.7f * S), new Vector3f(dir).mul(1.05f * S),
                    new Vector3f(fwd).cross(dir).normalize(), 0.06f * S, 0.1f, VfxDraw.col(SUN, fade));
        }
    }

    private static void moonSeal(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        // Uses the same fade-in and fade-out curve as the sun seal.
        float fade = t < 0.2f ? t / 0.2f : 1f - (t - 0.2f) / 0.8f;
        float S = s.scale;
        Vector3f right = new Vector3f(1, 0, 0).rotate(cam);
        Vector3f up = new Vector3f(0, 1, 0).rotate(cam);
        Vector3f fwd = new Vector3f(0, 0, 1).rotate(cam);
        // lua crescente (arco girando devagar) + brilho
        float rot = s.age * 0.04f;
        // Both arcs share a start angle and sweep, so the thin brighter arc overlays the thick
        // one.
        VfxDraw.arc3d(c, pose, rt, new Vector3f(), right, up, fwd, 0.6f * S, 0.32f * S,
                VfxDraw.col(MOON, fade), rot + 0.6f, 4.2411504f, 18);
        VfxDraw.arc3d(c, pose, rt, new Vector3f(), right, up, fwd, 0.62f * S, 0.1f * S,
                VfxDraw.col(0xE1F5FE, fade), rot + 0.6f, 4.2411504f, 18);
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, rt, 0.3f * S, 0.3f * S,
                VfxDraw.col(MOON, 0.4f * fade), s.age, 2);
    }

    private static void voice(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        RenderType beamRt = VfxDraw.swirl(s.age);
        Vector3f target = new Vector3f(s.dx, s.dy, s.dz);
        float len = target.length();
        float fade = 1f - t;
        // Targets closer than 0.3 blocks draw nothing, which keeps the division by len away from
        // zero.
        if (len < 0.3f) return;
        Vector3f dir = new Vector3f(target).div(len);
        Vector3f[] basis = VfxDraw.perps(dir);
        // fio fino + 4 ondas percorrendo até o alvo
        VfxDraw.beam3(c, pose, beamRt, new Vector3f(), target, 0.03f, VIOLET, VIOLET_CORE, 0.7f * fade);
        int waves = 4;
        for (int i = 0; i < waves; i++) {
            // Each of the four waves is offset by a quarter cycle and travels the path 2.2 times
            // over the life. For i = 1 at t = 0.5, phase is 0.35.
            float phase = (t * 2.2f + (float) i / waves) % 1f;
            Vector3f center = new Vector3f(dir).mul(len * phase);
            // Ring size and alpha both follow sin(π·phase). Waves are invisible at both ends and
            // widest, at 0.7, midway to the target.
            float rr = 0.25f + 0.45f * Mth.sin(Mth.PI * phase);
            VfxDraw.ring3d(c, pose, rt, center, basis[0], basis[1], dir, rr, 0.06f,
                    VfxDraw.col(VIOLET, fade * Mth.sin(Mth.PI * phase)), 0, 20);
        }
        VfxDraw.billboard(c, pose, target.x, target.y, target.z, cam, rt, 0.35f, 0.35f,
                VfxDraw.col(VIOLET, 0.8f * fade), s.age, 3);
    }

    private static void stamp(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        // Selo que surge maior e encolhe até o tamanho final.
        float drop = t < 0.15f ? 1.6f - (t / 0.15f) * 0.6f : 1f;
        float fade = t < 0.15f ? 1f : 1f - (t - 0.15f) / 0.85f;
        float S = s.scale * drop;
        Vector3f right = new Vector3f(1, 0, 0).rotate(cam);
        Vector3f up = new Vector3f(0, 1, 0).rotate(cam);
        Vector3f fwd = new Vector3f(0, 0, 1).rotate(cam);
        // face preenchida leve + borda + anel expandindo
        float hx = 0.45f * S, hy = 0.45f * S;
        Vector3f r = new Vector3f(right).mul(hx), u = new Vector3f(up).mul(hy);
        VfxDraw.quad(c, pose, rt, new Vector3f().sub(r).sub(u), new Vector3f(r).sub(u),
                new Vector3f(r).add(u), new Vector3f(u).sub(r), VfxDraw.col(SEAL, 0.35f * fade));
        // The corners are in the same order as the face quad, so each ribbon joins a corner to the
        // next and the fourth edge closes the square.
        Vector3f[] corners = {new Vector3f().sub(r).sub(u), new Vector3f(r).sub(u),
                new Vector3f(r).add(u), new Vector3f(u).sub(r)};
        for (int i = 0; i < 4; i++) {
            Vector3f a = corners[i], b = corners[(i + 1) % 4];
            Vector3f dir = new Vector3f(b).sub(a).normalize();
            VfxDraw.ribbon(c, pose, rt, a, b, new Vector3f(fwd).cross(dir).normalize(), 0.05f * S, 1f,
                    VfxDraw.col(SEAL, fade));
        }
        // The outer ring uses s.scale, not the drop-scaled S, so it is not affected by the shrink.
        VfxDraw.ring3d(c, pose, rt, new Vector3f(), right, up, fwd,
                (0.7f + 0.8f * VfxDraw.easeOut(t)) * s.scale, 0.05f, VfxDraw.col(SEAL, 0.8f * fade), 0, 28);
    }

    private static void cloth(State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float t) {
        RenderType rt = VfxDraw.swirl();
        float fade = 1f - t;
        float S = s.scale;
        // The strips tighten over the first 60% of the life, and their radius goes from 1.4·S down
        // to 0.55·S.
        float tight = VfxDraw.easeOut(Math.min(1f, t / 0.6f)); // 0=soltas, 1=apertadas
        for (int strip = 0; strip < 3; strip++) {
            // três tiras em espiral girando e se fechando em torno do centro
            float base = strip * Mth.TWO_PI / 3 + s.age * 0.35f;
            Vector3f prev = null;
            // Eleven points make ten segments per strip. Each strip sweeps 4 rad around the center
            // while rising from -0.1·S to 1.5·S.
            for (int i = 0; i <= 10; i++) {
                float f = i / 10f;
                float a = base + f * 4f;
                float r = Mth.lerp(tight, 1.4f, 0.55f) * S;
                float y = (f * 1.6f - 0.1f) * S;
                Vector3f pt = new Vector3f(Mth.cos(a) * r, y, Mth.sin(a) * r);
                // The first point only seeds prev, so segments begin with the second point.
                if (prev != null) {
                    VfxDraw.ribbon(c, pose, rt, prev, pt, new Vector3f(0, 1, 0), 0.12f * S, 1f,
                            VfxDraw.col(strip == 1 ? CLOTH_W : SEAL, 0.65f * fade));
                }
                prev = pt;
            }
        }
    }

    /**
     * Maps an int to a repeatable pseudo-random float, so the same seed gives the same value on
     * every frame.
     */
    private static float hash(int n) {
        // Multiplications wrap in Java int arithmetic. The mask clears the sign bit before
        // dividing by 2^31, which keeps the result between 0 and 1.
        n = (n << 13) ^ n;
        return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 2147483648.0f;
    }
}
