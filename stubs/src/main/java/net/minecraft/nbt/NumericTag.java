// Stand-in for Minecraft's numeric NBT tags (ByteTag, IntTag and LongTag in one): a number with its type id.
package net.minecraft.nbt;

public record NumericTag(byte getId, long value) implements Tag {
}
