package net.neoforged.api.distmarker;

// Stand-in for NeoForge: the side a class is loaded on.
public enum Dist {
    CLIENT
}
