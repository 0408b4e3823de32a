/*
 * World-wide saved state kept in the overworld's data storage, so there is one instance per server
 * whatever dimension the caller is in. Callers fetch it with get, change the public collections
 * and counters directly, and must call setDirty so that save runs; addRecord and removeRecord do
 * this themselves. Soul records take increasing ids from nextId and sit in one of three capped
 * lists chosen by category. sendReport reads all of this for chat, and the whole ledger
 * round-trips through save and load as one NBT compound.
 */
package com.dortevan.afterlife.data;

import com.dortevan.afterlife.soul.Category;
import com.dortevan.afterlife.soul.Souls;
import com.dortevan.afterlife.soul.Tier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The ledger: aggression, the kill registry, the spirit populations and buildings.
 *
 * <p>All population lists are capped; when full, the oldest record is dropped.</p>
 */
public class AfterlifeData extends SavedData {

    public static final String NAME = "afterlifeciv_ledger";

    /**
     * Caps per list: PET records go to pets (200), BOSS records to bosses (100), and every other
     * category to citizens (400).
     */
    private static final int MAX_CITIZENS = 400;
    private static final int MAX_PETS = 200;
    private static final int MAX_BOSSES = 100;

    /**
     * Per-player stats keyed by UUID. stats creates an entry the first time a player is seen;
     * statsOrNull only looks one up.
     */
    public final Map<UUID, PlayerStats> players = new HashMap<>();

    /** Spirit citizens. */
    public final List<SoulRecord> citizens = new ArrayList<>();
    /** Spirit pets. */
    public final List<SoulRecord> pets = new ArrayList<>();
    /** Boss records. */
    public final List<SoulRecord> bosses = new ArrayList<>();

    /** Army pool: type -> count. */
    public final Map<String, Integer> armyPool = new HashMap<>();
    /** Beast pool: type -> count. */
    public final Map<String, Integer> beastPool = new HashMap<>();

    /** Player echoes, keyed by player uuid. */
    public final Map<UUID, EchoRecord> echoes = new HashMap<>();

    /** Lost items: uuid -> item list. */
    public final Map<UUID, ListTag> lostItems = new HashMap<>();

    /**
     * Next id for addRecord. load clamps it to at least 1, so addRecord never assigns id 0.
     */
    public int nextId = 1;
    public long totalDeaths;
    public int citizenDeaths;
    public boolean plazaBuilt;
    public int plazaY;
    public boolean citadelBuilt;
    public int citadelY;
    public int housesBuilt;

    public static AfterlifeData get(MinecraftServer server) {
        // The factory pairs the constructor for a fresh world with load for an existing file, and
        // passes no data-fixer type. computeIfAbsent caches the instance under NAME, so repeated
        // calls return the same object.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(AfterlifeData::new, AfterlifeData::load, null), NAME);
    }

    public PlayerStats stats(ServerPlayer p) {
        // Refreshes the stored name on every call, so nameOf can still resolve the player after
        // they go offline.
        PlayerStats s = players.computeIfAbsent(p.getUUID(), u -> new PlayerStats());
        s.name = p.getGameProfile().getName();
        return s;
    }

    @Nullable
    public PlayerStats statsOrNull(UUID id) {
        return players.get(id);
    }

    /**
     * Falls back in order: the online player list, then the stored stats name, then an echo's
     * name, and finally "?". A null id also gives "?".
     */
    public String nameOf(@Nullable UUID id, MinecraftServer server) {
        if (id == null) {
            return "?";
        }
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        PlayerStats s = players.get(id);
        if (s != null) {
            return s.name;
        }
        EchoRecord e = echoes.get(id);
        return e != null ? e.name : "?";
    }

    // ---------------------------------------------------------------------
    // kill registry
    // ---------------------------------------------------------------------

    /** Assigns the record a new id and adds it to its category's list. */
    public void addRecord(SoulRecord r) {
        // Post-increment: with nextId at 7, the record gets 7 and nextId becomes 8.
        r.id = nextId++;
        List<SoulRecord> list = listFor(r.category);
        list.add(r);
        int max = r.category == Category.PET ? MAX_PETS
                : r.category == Category.BOSS ? MAX_BOSSES : MAX_CITIZENS;
        // A loop rather than a single removal, so a list that is already over its cap is cut back
        // to the cap in one call. This matters because loadList does not trim.
        while (list.size() > max) {
            list.remove(0); // drop the oldest record
        }
        setDirty();
    }

    public List<SoulRecord> listFor(Category c) {
        // Any category other than PET or BOSS maps to citizens, matching the cap choice in
        // addRecord.
        return c == Category.PET ? pets : c == Category.BOSS ? bosses : citizens;
    }

    @Nullable
    public SoulRecord findRecord(int id) {
        // Linear scan of citizens, then pets, then bosses; returns the first match, or null if
        // none.
        for (List<SoulRecord> list : List.of(citizens, pets, bosses)) {
            for (SoulRecord r : list) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    @Nullable
    public EchoRecord findEcho(int id) {
        // The echo map is keyed by player UUID, not by id, so a lookup by id scans every value.
        for (EchoRecord e : echoes.values()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public boolean recordExists(int id) {
        return findRecord(id) != null || findEcho(id) != null;
    }

    /**
     * Stops after the first list that held the id. removeIf drops every entry with that id in that
     * list.
     */
    public boolean removeRecord(int id) {
        for (List<SoulRecord> list : List.of(citizens, pets, bosses)) {
            if (list.removeIf(r -> r.id == id)) {
                setDirty();
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // pools
    // ---------------------------------------------------------------------

    public static void inc(Map<String, Integer> m, String key, int delta) {
        // Adds delta and deletes the key once the count reaches zero or below, so the map holds
        // only positive counts. For example, 2 with delta -3 removes the key rather than storing
        // -1.
        int v = m.getOrDefault(key, 0) + delta;
        if (v <= 0) {
            m.remove(key);
        } else {
            m.put(key, v);
        }
    }

    public static int sum(Map<String, Integer> m) {
        int s = 0;
        for (int v : m.values()) {
            s += v;
        }
        return s;
    }

    // ---------------------------------------------------------------------
    // reports
    // ---------------------------------------------------------------------

    public void sendReport(ServerPlayer viewer, UUID target) {
        // May be null. The header is still sent with a resolved name, followed by an empty notice
        // instead of figures.
        PlayerStats s = players.get(target);
        String name = nameOf(target, viewer.server);
        viewer.sendSystemMessage(Component.translatable("afterlifeciv.report.header", name)
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
        if (s == null) {
            viewer.sendSystemMessage(Component.translatable("afterlifeciv.report.empty")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        int tier = s.tier();
        // A negative threshold means there is no next tier, and it is shown as a dash.
        double next = Tier.nextThreshold(tier);
        viewer.sendSystemMessage(Component.translatable("afterlifeciv.report.aggression",
                String.format("%.1f", s.aggression), Tier.name(tier),
                next < 0 ? "—" : String.format("%.0f", next)));

        for (Category c : Category.values()) {
            int k = s.kills(c);
            // Categories with zero kills are left out of the list.
            if (k > 0) {
                viewer.sendSystemMessage(Component.literal("  • ").append(c.label())
                        .append(Component.literal(": " + k)).withStyle(ChatFormatting.GRAY));
            }
        }
        // top kills list
        List<Map.Entry<String, Integer>> top = new ArrayList<>(s.killsByType.entrySet());
        // Sorted in descending order of count. The sort is stable, so entries with equal counts
        // keep HashMap iteration order.
        top.sort((a, b) -> b.getValue() - a.getValue());
        if (!top.isEmpty()) {
            viewer.sendSystemMessage(Component.translatable("afterlifeciv.report.top")
                    .withStyle(ChatFormatting.DARK_GRAY));
            // Shows no more than five types.
            for (int i = 0; i < Math.min(5, top.size()); i++) {
                viewer.sendSystemMessage(Component.literal("    " + (i + 1) + ". ")
                        .append(Souls.typeName(top.get(i).getKey()))
                        .append(" ×" + top.get(i).getValue()).withStyle(ChatFormatting.GRAY));
            }
        }

        // Counts over the current lists only, so records dropped by the caps no longer count.
        // Citizens are matched by killer, pets by owner.
        long myCitizens = citizens.stream().filter(r -> target.equals(r.killer)).count();
        long myPets = pets.stream().filter(r -> target.equals(r.owner)).count();
        viewer.sendSystemMessage(Component.translatable("afterlifeciv.report.world",
                citizens.size(), myCitizens, sum(armyPool), bosses.size(), echoes.size(), housesBuilt)
                .withStyle(ChatFormatting.DARK_AQUA));
        // The lost-item figure is the size of the player's stored ListTag, or 0 when there is
        // none.
        viewer.sendSystemMessage(Component.translatable("afterlifeciv.report.personal",
                myPets, s.pendingPets.size(), lostItems.containsKey(target) ? lostItems.get(target).size() : 0,
                s.deaths, s.laidToRest, s.visits).withStyle(ChatFormatting.AQUA));
    }

    // ---------------------------------------------------------------------
    // persistence
    // ---------------------------------------------------------------------

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Player entries are keyed by the UUID string; load parses these back with
        // UUID.fromString.
        CompoundTag ps = new CompoundTag();
        players.forEach((u, s) -> ps.put(u.toString(), s.save()));
        tag.put("players", ps);

        tag.put("citizens", saveList(citizens));
        tag.put("pets", saveList(pets));
        tag.put("bosses", saveList(bosses));

        CompoundTag ap = new CompoundTag();
        armyPool.forEach(ap::putInt);
        tag.put("armyPool", ap);
        CompoundTag bp = new CompoundTag();
        beastPool.forEach(bp::putInt);
        tag.put("beastPool", bp);

        // Echoes are saved as a plain list. load rebuilds the map from each record's own uuid
        // field, so the key is not stored separately.
        ListTag ec = new ListTag();
        for (EchoRecord e : echoes.values()) {
            ec.add(e.save());
        }
        tag.put("echoes", ec);

        CompoundTag lost = new CompoundTag();
        lostItems.forEach((u, l) -> lost.put(u.toString(), l));
        tag.put("lostItems", lost);

        tag.putInt("nextId", nextId);
        tag.putLong("totalDeaths", totalDeaths);
        tag.putInt("citizenDeaths", citizenDeaths);
        tag.putBoolean("plazaBuilt", plazaBuilt);
        tag.putInt("plazaY", plazaY);
        tag.putBoolean("citadelBuilt", citadelBuilt);
        tag.putInt("citadelY", citadelY);
        tag.putInt("housesBuilt", housesBuilt);
        return tag;
    }

    private static ListTag saveList(List<SoulRecord> list) {
        ListTag l = new ListTag();
        for (SoulRecord r : list) {
            l.add(r.save());
        }
        return l;
    }

    private static void loadList(ListTag l, List<SoulRecord> into) {
        for (Tag t : l) {
            // The cast holds because load asks getList for compound elements only; a list of any
            // other type comes back empty.
            into.add(SoulRecord.load((CompoundTag) t));
        }
    }

    public static AfterlifeData load(CompoundTag tag, HolderLookup.Provider registries) {
        AfterlifeData d = new AfterlifeData();
        CompoundTag ps = tag.getCompound("players");
        for (String key : ps.getAllKeys()) {
            // Keys that are not valid UUIDs are skipped rather than failing the whole load.
            try {
                d.players.put(UUID.fromString(key), PlayerStats.load(ps.getCompound(key)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        loadList(tag.getList("citizens", Tag.TAG_COMPOUND), d.citizens);
        loadList(tag.getList("pets", Tag.TAG_COMPOUND), d.pets);
        loadList(tag.getList("bosses", Tag.TAG_COMPOUND), d.bosses);

        CompoundTag ap = tag.getCompound("armyPool");
        for (String k : ap.getAllKeys()) {
            d.armyPool.put(k, ap.getInt(k));
        }
        CompoundTag bp = tag.getCompound("beastPool");
        for (String k : bp.getAllKeys()) {
            d.beastPool.put(k, bp.getInt(k));
        }
        for (Tag t : tag.getList("echoes", Tag.TAG_COMPOUND)) {
            EchoRecord e = EchoRecord.load((CompoundTag) t);
            d.echoes.put(e.uuid, e);
        }
        CompoundTag lost = tag.getCompound("lostItems");
        for (String key : lost.getAllKeys()) {
            try {
                d.lostItems.put(UUID.fromString(key), lost.getList(key, Tag.TAG_COMPOUND));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // A tag without nextId reads as 0, which becomes 1 here. Later missing keys fall back to 0
        // or false.
        d.nextId = Math.max(1, tag.getInt("nextId"));
        d.totalDeaths = tag.getLong("totalDeaths");
        d.citizenDeaths = tag.getInt("citizenDeaths");
        d.plazaBuilt = tag.getBoolean("plazaBuilt");
        d.plazaY = tag.getInt("plazaY");
        d.citadelBuilt = tag.getBoolean("citadelBuilt");
        d.citadelY = tag.getInt("citadelY");
        d.housesBuilt = tag.getInt("housesBuilt");
        return d;
    }
}
