// Stand-in for Minecraft's DifficultyInstance: the difficulty at a place and time.
package net.minecraft.world;

public record DifficultyInstance(Difficulty getDifficulty) {
}
