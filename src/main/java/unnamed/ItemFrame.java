/*
 * Mutable holder for a position, heading, moving flag and velocity.
 */
package unnamed;

public final class ItemFrame {
    public int x;
    public int y;
    public int heading;
    public boolean moving;
    public int velX;
    public int velY;

    public ItemFrame() {
    }
}
