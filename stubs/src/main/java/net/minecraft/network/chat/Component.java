// Stand-in for the game: a piece of chat text, literal or translated.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    class Serializer {
        public static String toJson(Component c, HolderLookup.Provider registries) {
            return write(c).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return read(JsonParser.parseString(json));
        }

        private static JsonObject write(Component c) {
            MutableComponent m = (MutableComponent) c;
            JsonObject o = new JsonObject();
            if (m.key == null) {
                o.addProperty("text", m.text);
            } else {
                o.addProperty("translate", m.key);
                JsonArray with = new JsonArray();
                for (Object a : m.args) {
                    if (a instanceof Component ac) with.add(write(ac));
                    else with.add(String.valueOf(a));
                }
                o.add("with", with);
            }
            for (ChatFormatting f : m.getFormats()) {
                if (f.isColor()) o.addProperty("color", f.getName());
                else o.addProperty(f.getName(), true);
            }
            if (!m.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                m.siblings.forEach(s -> extra.add(write(s)));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            // A JSON array fails here with an exception, whereas the game reads it as a first
            // component with the rest appended.
            JsonObject o = e.getAsJsonObject();
            MutableComponent m;
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = a.isJsonObject() ? read(a) : a.getAsString();
                }
                m = translatable(o.get("translate").getAsString(), args);
            } else {
                m = literal(o.has("text") ? o.get("text").getAsString() : "");
            }
            for (ChatFormatting f : ChatFormatting.values()) {
                // A color that is not a formatting name, such as a hex value, is dropped here,
                // while the game keeps it.
                if (f.isColor() ? o.has("color") && f.getName().equals(o.get("color").getAsString())
                        : o.has(f.getName()) && o.get(f.getName()).getAsBoolean()) {
                    m.withStyle(f);
                }
            }
            if (o.has("extra")) o.getAsJsonArray("extra").forEach(x -> m.append(read(x)));
            return m;
        }
    }
}
