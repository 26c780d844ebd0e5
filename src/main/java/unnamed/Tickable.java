/*
 * Implemented by objects that RepaintTask updates on each timer run.
 */
package unnamed;

public interface Tickable {
    void update();
}
