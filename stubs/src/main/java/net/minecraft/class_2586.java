package net.minecraft;

/** Stand-in for Minecraft's BlockEntity: data kept at a block, saved to and loaded from a tag. */
public abstract class class_2586 {

    private final String type;
    private final class_2338 pos;

    protected class_2586(String type, class_2338 pos) {
        this.type = type;
        this.pos = pos;
    }

    public class_2487 method_38242(class_5455 registryAccess) {
        class_2487 tag = new class_2487();
        tag.put("id", new class_2519(this.type));
        tag.put("x", new class_2497(this.pos.method_10263()));
        tag.put("y", new class_2497(this.pos.method_10264()));
        tag.put("z", new class_2497(this.pos.method_10260()));
        saveAdditional(tag);
        return tag;
    }

    public void method_58690(class_11368 input) {
        loadAdditional(input);
    }

    /** setChanged: the stand-in keeps its world in memory, so there is nothing to mark for saving. */
    public void method_5431() {
    }

    protected abstract void saveAdditional(class_2487 tag);

    protected abstract void loadAdditional(class_11368 input);
}
