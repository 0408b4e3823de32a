// Stand-in for the game: an NBT list whose elements all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!tags.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Mixed tag types in list");
        }
        tags.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        if (tags.size() > 1 && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Mixed tag types in list");
        }
        return tags.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    /**
     * These getters throw on an index out of range, where the game's ListTag returns the default;
     * getDouble and getFloat here also accept any number type, while the game's read only a
     * DoubleTag or FloatTag.
     */
    public CompoundTag getCompound(int index) {
        return tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return tags.get(index) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public double getDouble(int index) {
        return tags.get(index) instanceof NumericTag tag ? tag.getAsDouble() : 0.0;
    }

    public float getFloat(int index) {
        return tags.get(index) instanceof NumericTag tag ? tag.getAsFloat() : 0f;
    }

    public int getElementType() {
        return tags.isEmpty() ? TAG_END : tags.get(0).getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : tags) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(tags.size());
        for (Tag tag : tags) {
            tag.write(out);
        }
    }

    @Override
    public String getAsString() {
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        tags.forEach(tag -> joiner.add(tag.getAsString()));
        return joiner.toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
