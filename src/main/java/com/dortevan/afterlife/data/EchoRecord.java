/*
 * Plain mutable holder for one player's echo, with conversion to and from an NBT compound. save
 * and load use the same keys. The optional last-killer name is written only when set, so it loads
 * as null when absent. Killer UUIDs are stored as int-array tags.
 */
package com.dortevan.afterlife.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

/**
 * Saved record of a player's echo.
 */
public class EchoRecord {

    /**
     * Numeric id that AfterlifeData.findEcho searches for. It is separate from uuid, which belongs
     * to the owning player and is the echo map's key.
     */
    public int id;
    public UUID uuid;
    public String name = "?";
    public int level;
    public int xp;
    public boolean resting;

    /** Number of deaths. */
    public int deaths;
    public long time;
    @Nullable
    public String lastKiller;

    public ListTag equipment = new ListTag();
    public final Set<UUID> killers = new HashSet<>();

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        // uuid must be set before saving, because putUUID encodes it into an int array.
        t.putUUID("uuid", uuid);
        t.putString("name", name);
        t.putInt("level", level);
        t.putInt("xp", xp);
        t.putBoolean("resting", resting);
        t.putInt("deaths", deaths);
        t.putLong("time", time);
        if (lastKiller != null) {
            t.putString("lastKiller", lastKiller);
        }
        t.put("equipment", equipment);
        ListTag k = new ListTag();
        for (UUID u : killers) {
            k.add(NbtUtils.createUUID(u));
        }
        t.put("killers", k);
        return t;
    }

    public static EchoRecord load(CompoundTag t) {
        EchoRecord r = new EchoRecord();
        r.id = t.getInt("id");
        r.uuid = t.getUUID("uuid");
        r.name = t.getString("name");
        r.level = t.getInt("level");
        r.xp = t.getInt("xp");
        r.resting = t.getBoolean("resting");
        r.deaths = t.getInt("deaths");
        r.time = t.getLong("time");
        if (t.contains("lastKiller")) {
            r.lastKiller = t.getString("lastKiller");
        }
        r.equipment = t.getList("equipment", Tag.TAG_COMPOUND);
        // Reads only int-array elements, which is the form NbtUtils.createUUID writes.
        for (Tag u : t.getList("killers", Tag.TAG_INT_ARRAY)) {
            r.killers.add(NbtUtils.loadUUID(u));
        }
        return r;
    }
}
