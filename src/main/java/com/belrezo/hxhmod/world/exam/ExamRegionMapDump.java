/*
 * Writes map images and a validation report for the built exam region into an exam-map folder
 * under the given directory. export draws two top-down maps and two front elevations through a
 * TownBrush on the stored site. It then checks the pier spawn, each plot's door, stairs and
 * balcony, every trail column and the world spawn, collecting each failure as a line of text.
 * validation.json and errors.txt are written before any failure is thrown, so both files exist
 * even when export fails.
 */
package com.belrezo.hxhmod.world.exam;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.world.build.Build;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Exports the finished Exam orthographic maps and a machine-checked report. */
public final class ExamRegionMapDump {
  private ExamRegionMapDump() { }
  public static void export(ServerLevel level, Path dir) {
    try {
      Path out = dir.resolve("exam-map"); Files.createDirectories(out);
      ExamRegionData s = ExamRegionManager.get(level);
      TownBrush t = new TownBrush(level, s);
      // Bounds are site-local; the brush maps them to world positions for the stored rotation.
      top(t, out.resolve("dolle-top.png"), -155, -175, 155, 100, "Dolle Harbor — 1 pixel = 1 bloco");
      top(t, out.resolve("zaban-top.png"), -175, -1110, 175, -765, "Zaban — 1 pixel = 1 bloco");
      front(t, out.resolve("dolle-front.png"), -125, 125, -155, 4, t.quay, t.quay + 52);
      front(t, out.resolve("zaban-front.png"), -155, 155, -1090, -790, s.cityY(), s.cityY() + 56);
      StringBuilder errors = new StringBuilder();
      // Validate the spawn, doors, stairs, balconies and trail that players use.
      int doors = 0, road = 0, stairs = 0, balconies = 0;
      if (!ExamRegionManager.complete(level)) errors.append("Construção incompleta\n");
      BlockPos spawn = ExamRegionManager.pier(level);
      if (!Build.isGround(level.getBlockState(spawn.below())) || !level.getBlockState(spawn).isAir()
          || !level.getBlockState(spawn.above()).isAir())
        errors.append("Spawn inseguro\n");
      for (CityBuilding.Plot p : ExamRegionPlan.buildings()) {
        // Plots with local z below -500 stand on the city floor; the rest stand at quay height.
        int y = p.z() < -500 ? s.cityY() : t.quay;
        if (!t.get(p.doorX(), y + 1, p.doorZ()).is(Blocks.OAK_DOOR)
          || !t.get(p.doorX(), y + 2, p.doorZ()).is(Blocks.OAK_DOOR))
          errors.append("Porta ausente: ").append(p).append('\n');
        // The door must open onto a free two-block column with ground beneath, both outside and
        // inside. Which side is outside depends on south().
        int outside = p.doorZ() + (p.south() ? 1 : -1), inside = p.doorZ() + (p.south() ? -1 : 1);
        for (int z : new int[]{ outside, inside }) {
          if (!t.get(p.doorX(), y + 1, z).isAir() || !t.get(p.doorX(), y + 2, z).isAir())
            errors.append("Acesso bloqueado: ").append(p).append(" y=").append(y).append(" z=")
              .append(z).append(" pés=").append(t.get(p.doorX(), y + 1, z)).append(" cabeça=")
              .append(t.get(p.doorX(), y + 2, z)).append('\n');
          if (!Build.isGround(t.get(p.doorX(), y, z)))
            errors.append("Sem soleira: ").append(p).append('\n');
        }
        doors++;
        // Each flight is five birch stairs; every step needs two free blocks above it.
        int flights = p.style() % 4 == 1 ? p.floors() : p.floors() - 1;
        for (int f = 0; f < flights; f++) for (int h = 0; h < 5; h++) {
          // Flight f starts at y+f*5+1, and each step is one block higher and one further in z, in
          // the column width-3 from the plot's x.
          int sx = p.x() + p.width() - 3, sy = y + f * 5 + h + 1, sz = p.z() + 2 + h;
          if (!t.get(sx, sy, sz).is(Blocks.BIRCH_STAIRS) || !t.get(sx, sy + 1, sz).isAir()
            || !t.get(sx, sy + 2, sz).isAir())
            errors.append("Escada bloqueada em ").append(p).append(" andar ").append(f)
              .append(" degrau ").append(h).append('\n');
          stairs++;
        }
        // Even-style plots with three or more floors need air at y+6 and y+7 over the outside door
        // column.
        if (p.floors() >= 3 && p.style() % 2 == 0) {
          if (!t.get(p.doorX(), y + 6, outside).isAir() || !t.get(p.doorX(), y + 7, outside).isAir())
            errors.append("Sacada bloqueada: ").append(p).append('\n');
          balconies++;
        }
      }
      // Checks all 641 columns, not only the 80-block samples used by locate.
      for (int n = 0; n <= 640; n++) {
        BlockState state = t.get(ExamRegionPlan.pathX(n), ExamRegionPlan.pathY(t, n), -150 - n);
        if (!state.is(Blocks.DIRT_PATH) && !state.is(Blocks.SPRUCE_PLANKS))
          errors.append("Trilha interrompida: ").append(n).append(' ').append(state).append('\n');
        if (!t.get(ExamRegionPlan.pathX(n), ExamRegionPlan.pathY(t, n) + 1, -150 - n).isAir())
          errors.append("Obstáculo na trilha: ").append(n).append('\n');
        road++;
      }
      // The spawn must match the pier only when the test spawn is on; the check below applies to
      // whatever spawn is set.
      if (!level.getLevelData().getRespawnData().pos().equals(spawn) && ExamRegionManager.testSpawn())
        errors.append("Spawn mundial não aponta para o píer\n");
      BlockPos actual = level.getLevelData().getRespawnData().pos();
      // Loads the spawn's chunk so the block reads below see its blocks.
      level.getChunk(actual.getX() >> 4, actual.getZ() >> 4);
      if (actual.getY() <= level.getMinY() || !Build.isGround(level.getBlockState(actual.below()))
          || !level.getBlockState(actual).isAir() || !level.getBlockState(actual.above()).isAir())
        errors.append("Spawn mundial inseguro: ").append(actual).append('\n');
      JsonObject j = new JsonObject(); j.addProperty("passed", errors.isEmpty());
      j.addProperty("buildings", doors); j.addProperty("stairs", stairs); j.addProperty("balconies", balconies);
      j.addProperty("path_columns", road); j.addProperty("completed_steps", s.step());
      j.addProperty("total_steps", ExamRegionManager.totalSteps()); j.addProperty("rotation", s.rotation());
      j.addProperty("city_y", s.cityY()); j.addProperty("test_spawn", ExamRegionManager.testSpawn());
      JsonArray origin = new JsonArray(); origin.add(s.x()); origin.add(s.z()); j.add("origin", origin);
      JsonArray pierJson = new JsonArray(); pierJson.add(spawn.getX()); pierJson.add(spawn.getY()); pierJson.add(spawn.getZ()); j.add("spawn", pierJson);
      JsonArray worldSpawn = new JsonArray(); worldSpawn.add(actual.getX()); worldSpawn.add(actual.getY()); worldSpawn.add(actual.getZ()); j.add("world_spawn", worldSpawn);
      String report = new GsonBuilder().setPrettyPrinting().create().toJson(j) + "\n";
      Files.writeString(out.resolve("validation.json"), report); Files.writeString(out.resolve("errors.txt"), errors.toString());
      HxHMod.LOGGER.info("Mapa Exame validado: {} prédios, {} colunas de trilha; resultado={}", doors, road, errors.isEmpty());
      // Thrown after both report files are written, carrying the full error list.
      if (!errors.isEmpty()) throw new IllegalStateException(errors.toString());
    } catch (IOException e) { throw new IllegalStateException("Não foi possível exportar o mapa do Exame", e); }
  }
  private static void top(TownBrush t, Path file, int x0, int z0, int x1, int z1, String title) throws IOException {
    // One pixel per block plus a 25-pixel title band: the Dolle map is 311 wide and 276+25 = 301
    // tall.
    BufferedImage image = new BufferedImage(x1 - x0 + 1, z1 - z0 + 26, BufferedImage.TYPE_INT_RGB);
    for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
      int wx = t.site.wx(x, z), wz = t.site.wz(x, z);
      // Loads the chunks of both this column and its z-1 neighbour before reading their heights.
      t.b.level.getChunk(wx >> 4, wz >> 4);
      t.b.level.getChunk(t.site.wx(x, z - 1) >> 4, t.site.wz(x, z - 1) >> 4);
      int y = t.b.level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
      BlockPos p = new BlockPos(wx, y, wz);
      BlockState state = t.b.level.getBlockState(p);
      int color = state.getMapColor(t.b.level, p).col;
      if (color == 0) color = 0x697782;
      int neighbor = t.b.level.getHeight(Heightmap.Types.WORLD_SURFACE, t.site.wx(x, z - 1), t.site.wz(x, z - 1)) - 1;
      // A column higher than its z-1 neighbour is brightened by 14% and a lower one darkened to
      // 78%, which draws relief.
      float shade = y > neighbor ? 1.14F : y < neighbor ? .78F : 1F;
      image.setRGB(x - x0, z - z0 + 25, tint(color, shade));
    }
    Graphics2D g = image.createGraphics(); g.setColor(new Color(0xF4EAD6)); g.fillRect(0, 0, image.getWidth(), 25);
    g.setColor(Color.BLACK); g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11)); g.drawString(title, 6, 17); g.dispose();
    ImageIO.write(image, "png", file.toFile());
  }
  /**
   * Front elevation at 3 pixels per block. For each x and y it scans from z1 toward z0 and paints
   * the first block that is neither air nor water, so blocks at higher z hide those behind them.
   * Row 0 holds y1, and columns with nothing keep the sky fill.
   */
  private static void front(TownBrush t, Path file, int x0, int x1, int z0, int z1, int y0, int y1) throws IOException {
    int scale = 3;
    BufferedImage image = new BufferedImage((x1 - x0 + 1) * scale, (y1 - y0 + 1) * scale, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics(); g.setColor(new Color(0xA1CFE5)); g.fillRect(0, 0, image.getWidth(), image.getHeight());
    for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z1; z >= z0; z--) {
      BlockState state = t.get(x, y, z);
      if (state.isAir() || state.is(Blocks.WATER)) continue;
      int color = state.getMapColor(t.b.level, t.site.pos(x, y, z)).col;
      g.setColor(new Color(color == 0 ? 0x889FA7 : color));
      g.fillRect((x - x0) * scale, (y1 - y) * scale, scale, scale); break;
    }
    g.dispose(); ImageIO.write(image, "png", file.toFile());
  }
  /**
   * Scales each RGB channel by f and caps it at 255: a channel of 0x80 becomes 145 at 1.14 and 99
   * at 0.78.
   */
  private static int tint(int c, float f) {
    return Math.min(255, (int) (((c >> 16) & 255) * f)) << 16 | Math.min(255, (int) (((c >> 8) & 255) * f)) << 8
      | Math.min(255, (int) ((c & 255) * f));
  }
}
