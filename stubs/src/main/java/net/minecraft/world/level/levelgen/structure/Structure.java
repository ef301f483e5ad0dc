// Stand-in for Minecraft's Structure: a structure kind, known by its key in the STRUCTURE registry.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
