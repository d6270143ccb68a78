/*
 * Loads entity models from hxhmod:models/entity/<id>.model.json into flat lists of textured quads
 * and caches them per id. get triggers load on first use. load reads the resource, and parse turns
 * each part into up to six faces: it builds a box that may be tapered, applies the part's own
 * rotation, converts to the renderer's coordinates (y becomes 24 − y, z is negated) and normalises
 * uv by texture size. Bone pivots are converted the same way and returned with the faces and a
 * skin texture. A read or parse failure is logged and replaced by an empty model, which stays
 * cached until clearCache.
 */
package com.belrezo.hxhmod.client.npc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belrezo.hxhmod.HxHMod;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Modelo de um NPC lido de um arquivo .model.json.
 *
 * <p>O arquivo guarda as partes com faces independentes (uv por face, ou
 * uv_vertices por face), cada parte ligada a um osso com pivô próprio.
 * A rotação de cada parte é aplicada aqui, em torno do pivô indicado na própria parte.
 */
public final class NpcModelData {

    /** Uma face pronta pra desenhar, já em coordenadas do NPC, a rotação aplicada, a uv normalizada e o osso dono. */
    public record Face(float[] xyz, float[] uv, Identifier texture, String bone) {
    }

    /**
     * faces are in part order and then FACE_ORDER. pivots are keyed by bone in file order and
     * already converted. skin is the "skin" texture, or another texture when that key is absent.
     */
    public record Model(List<Face> faces, Map<String, float[]> pivots, Identifier skin) {
    }

    /**
     * computeIfAbsent is atomic per key on a ConcurrentHashMap, so each id is loaded at most once
     * until the cache is cleared.
     */
    private static final Map<String, Model> CACHE = new ConcurrentHashMap<>();

    private NpcModelData() {
    }

    /** Lê (uma vez, depois cacheia) hxhmod:models/entity/&lt;id&gt;.model.json, ex: "foxbear". */
    public static Model get(String id) {
        // load catches every exception, so each requested id ends up with a cached entry, fallback
        // models included.
        return CACHE.computeIfAbsent(id, NpcModelData::load);
    }

    /** Esvazia o cache; cada modelo é relido no próximo uso. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static Model load(String id) {
        Identifier file = Identifier.fromNamespaceAndPath("hxhmod", "models/entity/" + id + ".model.json");
        try (Reader reader = Minecraft.getInstance().getResourceManager().openAsReader(file)) {
            return parse(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            HxHMod.LOGGER.error("Não consegui ler o modelo de NPC {}", file, e);
            // Fallback model: no faces, no pivots, and the vanilla player skin texture.
            return new Model(List.of(), Map.of(), Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"));
        }
    }

    private static Identifier texture(String relative) {
        // Backslashes become slashes and anything before textures/ is dropped. For example,
        // assets/hxhmod/textures/entity/x.png maps to hxhmod:textures/entity/x.png; a path without
        // textures/ is used as is.
        String path = relative.replace("\\", "/");
        int i = path.indexOf("textures/");
        return Identifier.fromNamespaceAndPath("hxhmod", i >= 0 ? path.substring(i) : path);
    }

    private static Model parse(JsonObject root) {
        Map<String, Identifier> textures = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("textures").entrySet()) {
            textures.put(e.getKey(), texture(e.getValue().getAsString()));
        }
        Map<String, float[]> sizes = new HashMap<>();
        if (root.has("texture_sizes")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("texture_sizes").entrySet()) {
                // Optional pixel sizes per texture key, used to normalise uv for parts using that
                // texture.
                sizes.put(e.getKey(), floats(e.getValue().getAsJsonArray()));
            }
        }
        // Default of 128×128 when texture_size is absent.
        float[] defSize = root.has("texture_size") ? floats(root.getAsJsonArray("texture_size")) : new float[]{128, 128};

        Map<String, float[]> pivots = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("bones").entrySet()) {
            float[] p = floats(e.getValue().getAsJsonObject().getAsJsonArray("pivot"));
            // Pivots are flipped like vertices: for example, [0, 12, 2] becomes [0, 12, −2].
            pivots.put(e.getKey(), new float[]{p[0], 24 - p[1], -p[2]});
        }

        List<Face> faces = new ArrayList<>();
        for (JsonElement el : root.getAsJsonArray("parts")) {
            JsonObject part = el.getAsJsonObject();
            String texKey = part.get("texture").getAsString();
            Identifier tex = textures.get(texKey);
            // Parts that name an unknown texture key produce no faces.
            if (tex == null) continue;
            float[] size = sizes.getOrDefault(texKey, defSize);

            float[] from = floats(part.getAsJsonArray("from"));
            float[] to = floats(part.getAsJsonArray("to"));

            // The bottom matches the top unless bottom_size replaces its width and depth. For
            // example, from [0,0,0] to [4,6,4] with bottom_size [2,2] puts the bottom corners at x
            // and z 1 to 3, while the top stays at 0 to 4.
            float bw = to[0] - from[0], bd = to[2] - from[2];
            if (part.has("bottom_size")) {
                float[] bs = floats(part.getAsJsonArray("bottom_size"));
                bw = bs[0];
                bd = bs[1];
            }
            float cx = (from[0] + to[0]) / 2, cz = (from[2] + to[2]) / 2, y0 = from[1], y1 = to[1];

            // a to d are the bottom corners at y0, centred on the box; e to h below are the top
            // corners at y1, taken from from and to.
            float[] a = {cx - bw / 2, y0, cz - bd / 2};
            float[] b = {cx + bw / 2, y0, cz - bd / 2};
            float[] c = {cx + bw / 2, y0, cz + bd / 2};
            float[] d = {cx - bw / 2, y0, cz + bd / 2};
            float[] e = {from[0], y1, from[2]};
            float[] f = {to[0], y1, from[2]};
            float[] g = {to[0], y1, to[2]};
            float[] h = {from[0], y1, to[2]};

            // Each face lists its four corners in the order the uv corners follow: (u, v), then
            // (u+w, v), (u+w, v+h) and (u, v+h).
            Map<String, float[][]> corners = Map.of(
                    "front", new float[][]{h, g, c, d},
                    "back", new float[][]{f, e, a, b},
                    "right", new float[][]{e, h, d, a},
                    "left", new float[][]{g, f, b, c},
                    "top", new float[][]{e, f, g, h},
                    "bottom", new float[][]{d, c, b, a}
            );

            // Optional rotation, with angles in radians and a pivot in file coordinates, applied
            // before the coordinate flip.
            JsonObject rot = part.has("rotation") ? part.getAsJsonObject("rotation") : null;
            JsonObject uvs = part.getAsJsonObject("uv");
            JsonObject uvVerts = part.has("uv_vertices") ? part.getAsJsonObject("uv_vertices") : null;
            String bone = part.get("bone").getAsString();

            for (String face : FACE_ORDER) {
                // A face with no uv entry produces nothing, so a part can leave faces out.
                if (!uvs.has(face)) continue;
                float[][] pts = corners.get(face);
                float[] xyz = new float[12];
                for (int i = 0; i < 4; i++) {
                    // The rotation happens in file coordinates; the 24 − y and z negation follow
                    // on the result.
                    float[] p = rot == null ? pts[i] : rotate(pts[i], floats(rot.getAsJsonArray("angles")), floats(rot.getAsJsonArray("pivot")));
                    xyz[i * 3] = p[0];
                    xyz[i * 3 + 1] = 24 - p[1];
                    xyz[i * 3 + 2] = -p[2];
                }
                float[] uv = new float[8];
                // uv_vertices gives four explicit [u, v] pixel pairs for a face, overriding that
                // face's uv rectangle.
                if (uvVerts != null && uvVerts.has(face)) {
                    JsonArray arr = uvVerts.getAsJsonArray(face);
                    for (int i = 0; i < 4; i++) {
                        float[] pair = floats(arr.get(i).getAsJsonArray());
                        uv[i * 2] = pair[0] / size[0];
                        uv[i * 2 + 1] = pair[1] / size[1];
                    }
                } else {
                    float[] r = floats(uvs.getAsJsonArray(face));
                    float u = r[0], v = r[1], w = r[2], ht = r[3];
                    // The [u, v, w, h] rectangle is expanded to four corners and divided by size.
                    // For example, [0, 0, 8, 8] on 128×128 spans 0 to 0.0625 in both u and v.
                    float[][] t = {{u, v}, {u + w, v}, {u + w, v + ht}, {u, v + ht}};
                    for (int i = 0; i < 4; i++) {
                        uv[i * 2] = t[i][0] / size[0];
                        uv[i * 2 + 1] = t[i][1] / size[1];
                    }
                }
                faces.add(new Face(xyz, uv, tex, bone));
            }
        }
        // Without a "skin" key this takes the first texture in HashMap order; with no textures at
        // all next() throws, and load returns the fallback.
        return new Model(faces, pivots, textures.getOrDefault("skin", textures.values().iterator().next()));
    }

    /**
     * Order in which each part's faces are emitted.
     */
    private static final String[] FACE_ORDER = {"front", "back", "right", "left", "top", "bottom"};

    /** Gira o ponto em torno do pivô: primeiro em X, depois em Y, depois em Z (ângulos em radianos). */
    private static float[] rotate(float[] p, float[] r, float[] pivot) {
        // Translates to the pivot, rotates about X, Y and Z in turn, then translates back. For
        // example, (0, 1, 0) around the origin with angles (π/2, 0, 0) goes to (0, 0, 1).
        double x = p[0] - pivot[0], y = p[1] - pivot[1], z = p[2] - pivot[2];
        double c = Math.cos(r[0]), s = Math.sin(r[0]);
        double ny = y * c - z * s, nz = y * s + z * c;
        y = ny;
        z = nz;
        c = Math.cos(r[1]);
        s = Math.sin(r[1]);
        double nx = x * c + z * s;
        nz = -x * s + z * c;
        x = nx;
        z = nz;
        c = Math.cos(r[2]);
        s = Math.sin(r[2]);
        nx = x * c - y * s;
        ny = x * s + y * c;
        // The math runs in double and the result is cast back to float.
        return new float[]{(float) (nx + pivot[0]), (float) (ny + pivot[1]), (float) (z + pivot[2])};
    }

    private static float[] floats(JsonArray a) {
        // The output length is whatever the JSON array holds.
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }
}
