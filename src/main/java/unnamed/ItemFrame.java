package unnamed;

/**
 * Public mutable fields set directly by callers.
 */
public final class ItemFrame {
    public int frameIndex;
    public int xPos;
    public int yPos;
    public boolean flipped;
    public int speed;
    public int duration;

    public ItemFrame() {
    }
}
