// Stand-in for Minecraft's ResourceLocation: a namespaced name.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    /**
     * Unlike the game, accepts any characters in namespace and path without a check.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
