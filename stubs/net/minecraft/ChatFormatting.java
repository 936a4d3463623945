// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting { AQUA, BLUE, DARK_RED, GOLD, GRAY, GREEN, RED, YELLOW }
