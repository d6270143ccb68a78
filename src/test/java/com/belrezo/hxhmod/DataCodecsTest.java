/*
 * Round-trips each player-data record through its JSON codec and its network stream codec, checks
 * the world-data records through their codec alone, and checks defaults and range errors when
 * hand-written JSON is parsed. save encodes to a JSON tree, prints it and parses the text back.
 * send encodes into a fresh buffer, decodes it and demands that every byte was read. Record
 * equality decides whether a value came back unchanged.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.energy.EnergyPool;
import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.story.QuestData;
import com.belrezo.hxhmod.world.exam.ExamRegionData;
import com.belrezo.hxhmod.world.exam.ExamTownData;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Each data class saved and loaded through its CODEC and sent through its STREAM_CODEC comes back equal. */
class DataCodecsTest {

    /**
     * Going through the printed text as well as the JsonElement checks that values such as the
     * float 37.5 or the long 1200 survive being written out as JSON text.
     */
    static <T> T save(Codec<T> codec, T value) {
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json.toString())).getOrThrow();
    }

    static <T> T send(StreamCodec<ByteBuf, T> codec, T value) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, value);
        T back = codec.decode(buf);
        // No bytes may be left over, so decode must read exactly what encode wrote; a field
        // written but never read would leave bytes here.
        assertEquals(0, buf.readableBytes());
        return back;
    }

    /**
     * The MapCodec is turned into a plain Codec for the JSON form, and the stream codec covers the
     * network form.
     */
    static <T> void roundTrip(MapCodec<T> codec, StreamCodec<ByteBuf, T> stream, T value) {
        assertEquals(value, save(codec.codec(), value));
        assertEquals(value, send(stream, value));
    }

    @Test
    void playerDataRoundTrips() {
        roundTrip(EnergyPool.CODEC, EnergyPool.STREAM_CODEC, new EnergyPool(37.5F, 120, 12));
        roundTrip(HunterData.CODEC, HunterData.STREAM_CODEC,
                new HunterData(true, true, "gon", 7, 33, 4, List.of(1, 2, 3, 4, 5)));
        roundTrip(NenData.CODEC, NenData.STREAM_CODEC, new NenData(Map.of("ten", 12.5F), List.of("ten", "gyo"),
                0xFF8800, false, true, true, Map.of("gon_rock", 2)));
        roundTrip(QuestData.CODEC, QuestData.STREAM_CODEC, new QuestData(List.of("wi_rod"), "wi_master", 2, true, 3));
        // HatsuData also carries a GlobalPos, a dimension key with a block position, on both
        // paths.
        roundTrip(HatsuData.CODEC, HatsuData.STREAM_CODEC, new HatsuData("fish", Map.of("fish", 1200L),
                List.of(GlobalPos.of(Level.OVERWORLD, new BlockPos(-60, 70, 130))), "x"));
    }

    @Test
    void worldDataSavesAndLoads() {
        // The world records have only a Codec here, so only their saved form is checked.
        assertEquals(new ExamRegionData(-3000, 4200, 3, 72, 15, true),
                save(ExamRegionData.CODEC, new ExamRegionData(-3000, 4200, 3, 72, 15, true)));
        assertEquals(new ExamTownData(4, Set.of("a", "b")), save(ExamTownData.CODEC, new ExamTownData(4, Set.of("a", "b"))));
    }

    @Test
    void missingKeysLoadDefaultsAndRangesAreChecked() {
        // An empty object must load as a new player's data with zero points, so every HunterData
        // key needs a default.
        assertEquals(HunterData.initial(0).withPoints(0),
                HunterData.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).getOrThrow());
        // current 12.5 is above max 10 and loads as 10, and the missing third field loads as 0.
        assertEquals(new EnergyPool(10, 10, 0), EnergyPool.CODEC.codec()
                .parse(JsonOps.INSTANCE, JsonParser.parseString("{\"current\":12.5,\"max\":10}")).getOrThrow());
        // A rotation of 4 is out of range: the parse must fail instead of loading a default.
        assertTrue(ExamRegionData.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"x\":0,\"z\":0,\"rotation\":4,\"city_y\":70,\"step\":0,\"located\":false}")).isError());
    }
}
