/*
 * Holds one recorded soul and converts it to and from a CompoundTag. save writes the fixed fields
 * every time and writes each nullable field only when it is set; load reads the same keys back and
 * leaves absent optional fields null. Killer and owner UUIDs use the tag's UUID form, so load
 * checks them with hasUUID rather than contains.
 */
package com.dortevan.afterlife.data;

import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Souls;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** A recorded soul. UUIDs are stored as real UUID tags. */
public class SoulRecord {
    public int id;
    public Category category = Category.BEAST;
    public String type = "minecraft:pig";
    @Nullable public String name;
    @Nullable public CompoundTag nbt;
    @Nullable public UUID killer;
    @Nullable public String killerName;
    @Nullable public UUID owner;
    @Nullable public String ownerName;
    public boolean betrayed;
    public long time;

    /**
     * Uses the stored name as a literal when one is set, and otherwise falls back to the name
     * Souls.typeName gives for the entity type id.
     */
    public Component displayName() {
        return name != null ? Component.literal(name) : Souls.typeName(type);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        t.putString("cat", category.name());
        t.putString("type", type);
        if (name != null) t.putString("name", name);
        if (nbt != null) t.put("nbt", nbt);
        if (killer != null) t.putUUID("killer", killer);
        if (killerName != null) t.putString("killerName", killerName);
        if (owner != null) t.putUUID("owner", owner);
        if (ownerName != null) t.putString("ownerName", ownerName);
        t.putBoolean("betrayed", betrayed);
        t.putLong("time", time);
        return t;
    }

    public static SoulRecord load(CompoundTag t) {
        SoulRecord r = new SoulRecord();
        r.id = t.getInt("id");
        // A missing or unrecognised category string makes valueOf throw IllegalArgumentException,
        // which is swallowed, so the record keeps its BEAST default.
        try {
            r.category = Category.valueOf(t.getString("cat"));
        } catch (IllegalArgumentException ignored) {
        }
        // Unlike the optional fields, this is read without a contains check, so a tag lacking
        // "type" still overwrites the pig default.
        r.type = t.getString("type");
        if (t.contains("name")) r.name = t.getString("name");
        if (t.contains("nbt")) r.nbt = t.getCompound("nbt");
        // hasUUID matches the int-array form that putUUID writes in save, so a "killer" entry
        // stored in another tag type is ignored.
        if (t.hasUUID("killer")) r.killer = t.getUUID("killer");
        if (t.contains("killerName")) r.killerName = t.getString("killerName");
        if (t.hasUUID("owner")) r.owner = t.getUUID("owner");
        if (t.contains("ownerName")) r.ownerName = t.getString("ownerName");
        r.betrayed = t.getBoolean("betrayed");
        r.time = t.getLong("time");
        return r;
    }
}
