/*
 * Holds one mutable static integer setting, margin, which starts at 25.
 */
package unnamed;

public final class Config {

    public static int margin = 25;

    private Config() {
    }
}
