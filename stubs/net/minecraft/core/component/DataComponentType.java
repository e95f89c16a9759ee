// Stand-in for Minecraft's DataComponentType (Minecraft is served by no registry here).
package net.minecraft.core.component;

public class DataComponentType<T> {
}
