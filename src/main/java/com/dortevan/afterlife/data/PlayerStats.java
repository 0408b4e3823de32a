/*
 * Per-player ledger entry holding counters, kill tallies by category and by type, PvP victims,
 * pending pet tags, the position saved on entry and anchored items, all convertible to and from
 * NBT. tier is derived from aggression through Tier.of, and totals are computed on demand rather
 * than stored. load mirrors save key for key and uses defaults for missing keys, so a partial
 * compound still loads.
 */
package com.dortevan.afterlife.data;

import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Tier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

public class PlayerStats {

    public String name = "?";

    /** Accumulated aggression; determines the tier. */
    public double aggression;

    /**
     * A category with no kills has no entry here, and kills(c) reports it as 0.
     */
    public final EnumMap<Category, Integer> kills = new EnumMap<>(Category.class);

    /** Kill counts per mob type, for the report. */
    public final Map<String, Integer> killsByType = new HashMap<>();

    /** PvP registry: players this player has killed. */
    public final Set<UUID> pvpVictims = new HashSet<>();

    /** Pending pet data. */
    public final List<CompoundTag> pendingPets = new ArrayList<>();

    /** Position recorded at entry. */
    @Nullable
    public String entryDim;
    /**
     * Entry position and yaw. They are saved and loaded only when entryDim is set, so otherwise
     * they stay 0 after load.
     */
    public double ex, ey, ez;
    public float eyRot;

    /** Game time of the last blessing. */
    public long lastBlessing = Long.MIN_VALUE / 2;

    public int deaths;
    public int visits;
    public int laidToRest;

    /** Anchored items. */
    public ListTag anchored = new ListTag();
    /** Anchored experience. */
    public int anchoredXp;

    public int tier() {
        return Tier.of(aggression);
    }

    public int kills(Category c) {
        return kills.getOrDefault(c, 0);
    }

    public int totalKills() {
        int s = 0;
        // Sums only the categories present, so an empty map gives 0.
        for (int v : kills.values()) {
            s += v;
        }
        return s;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("name", name);
        t.putDouble("aggression", aggression);

        CompoundTag k = new CompoundTag();
        // Keys are enum constant names. load looks up only the names of current constants, so any
        // other saved key is ignored.
        kills.forEach((c, v) -> k.putInt(c.name(), v));
        t.put("kills", k);

        CompoundTag kt = new CompoundTag();
        killsByType.forEach(kt::putInt);
        t.put("killsByType", kt);

        ListTag pv = new ListTag();
        for (UUID u : pvpVictims) {
            pv.add(NbtUtils.createUUID(u));
        }
        t.put("pvp", pv);

        ListTag pets = new ListTag();
        pets.addAll(pendingPets);
        t.put("pendingPets", pets);

        // The position is written only with entryDim, which lets load tell from the key's absence
        // that no entry was recorded.
        if (entryDim != null) {
            t.putString("entryDim", entryDim);
            t.putDouble("ex", ex);
            t.putDouble("ey", ey);
            t.putDouble("ez", ez);
            t.putFloat("eyRot", eyRot);
        }
        t.putLong("lastBlessing", lastBlessing);
        t.putInt("deaths", deaths);
        t.putInt("visits", visits);
        t.putInt("laidToRest", laidToRest);
        t.put("anchored", anchored);
        t.putInt("anchoredXp", anchoredXp);
        return t;
    }

    public static PlayerStats load(CompoundTag t) {
        PlayerStats s = new PlayerStats();
        s.name = t.getString("name");
        s.aggression = t.getDouble("aggression");

        CompoundTag k = t.getCompound("kills");
        for (Category c : Category.values()) {
            if (k.contains(c.name())) {
                s.kills.put(c, k.getInt(c.name()));
            }
        }
        CompoundTag kt = t.getCompound("killsByType");
        for (String key : kt.getAllKeys()) {
            s.killsByType.put(key, kt.getInt(key));
        }
        for (Tag u : t.getList("pvp", Tag.TAG_INT_ARRAY)) {
            s.pvpVictims.add(NbtUtils.loadUUID(u));
        }
        for (Tag p : t.getList("pendingPets", Tag.TAG_COMPOUND)) {
            // The cast holds because getList with the compound type returns only compound
            // elements.
            s.pendingPets.add((CompoundTag) p);
        }
        if (t.contains("entryDim")) {
            s.entryDim = t.getString("entryDim");
            s.ex = t.getDouble("ex");
            s.ey = t.getDouble("ey");
            s.ez = t.getDouble("ez");
            s.eyRot = t.getFloat("eyRot");
        }
        // When the key is absent the field keeps its default rather than taking getLong's 0, which
        // would otherwise read as a blessing at game time 0.
        if (t.contains("lastBlessing")) {
            s.lastBlessing = t.getLong("lastBlessing");
        }
        s.deaths = t.getInt("deaths");
        s.visits = t.getInt("visits");
        s.laidToRest = t.getInt("laidToRest");
        // Missing anchored items load as an empty list, so the field is not left null.
        s.anchored = t.getList("anchored", Tag.TAG_COMPOUND);
        s.anchoredXp = t.getInt("anchoredXp");
        return s;
    }
}
