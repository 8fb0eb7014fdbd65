package jobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The stand-in servers' data with two more doors: 10004 "yyVaultyy" (a reader
 * that asks for a second factor: name wrapped in "yy") and 10005 "xxGatexx" (a turnstile: "xx").
 */
final class ExtraDoors {
    private ExtraDoors() {
    }

    static Path file() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(SignedInAppBase.DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("doors").add(door(10004, "yyVaultyy", "2B7E151628AED2A6ABF7158809CF4F3D"));
        data.getAsJsonArray("doors").add(door(10005, "xxGatexx", "3C8F262739BFE3B7BC08269910D05F4E"));
        File file = File.createTempFile("standin-doors", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.toPath();
    }

    private static JsonObject door(long serial, String name, String keyHex) {
        JsonObject door = new JsonObject();
        door.addProperty("serialNumber", serial);
        door.addProperty("name", name);
        door.addProperty("keyHex", keyHex);
        return door;
    }
}
