// Stand-in for Minecraft's ChatFormatting (Minecraft is served by no registry here).
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, YELLOW
}
