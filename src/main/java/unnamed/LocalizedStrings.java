/*
 * Holds one language's text tables, loaded from /custom/loc/<locale>/ resources, behind a lazily
 * built shared instance. getInstance and reload read the locale from setting 1 of Analytics, and
 * reload always rebuilds. getString maps a flat id onto three tables, and getStrings returns whole
 * lists by id.
 */
package unnamed;

/**
 * Loads localized text bundles.
 */
public final class LocalizedStrings {

    private String[] ingame, guiMisc, guiSoftkeys, started, controls;
    private String[] mm, gm, formations, tourdesc;
    private String[][] options;

    public static int locale;
    /**
     * getInstance and reload set current and instance to the same bundle.
     */
    public static LocalizedStrings current = null;
    private static LocalizedStrings instance;

    public static LocalizedStrings getInstance() {
        if (instance == null) {
            locale = Analytics.getInstance().getSetting(1);
            instance = current = new LocalizedStrings(locale);
        }
        return instance;
    }

    public static void reload() {
        locale = Analytics.getInstance().getSetting(1);
        // The old reference is dropped and a collection requested before the new tables are read.
        instance = null;
        System.gc();
        instance = current = new LocalizedStrings(locale);
    }

    private LocalizedStrings() {
        this(0);
    }

    private LocalizedStrings(int lang) {
        final String prefix = "/custom/loc/" + lang + "/";
        // Each table except options keeps only its first row.
        ingame = ResourceTable.readTable(prefix + "ingame", '\n', '\n')[0];
        guiMisc = ResourceTable.readTable(prefix + "gui_misc", '\n', '\n')[0];
        guiSoftkeys = ResourceTable.readTable(prefix + "gui_softkeys", '\n', '\n')[0];
        controls = ResourceTable.readTable(prefix + "controls", '\n', '\n')[0];
        started = ResourceTable.readTable(prefix + "started", '\n', '\n')[0];
        mm = ResourceTable.readTable(prefix + "mm", '\n', '\n')[0];
        gm = ResourceTable.readTable(prefix + "gm", '\n', '\n')[0];
        formations = ResourceTable.readTable(prefix + "formations", '\n', '\n')[0];
        // options is read with '_' as its first separator and keeps every row; getStrings 5 to 8
        // return rows 0 to 3.
        options = ResourceTable.readTable(prefix + "options", '_', '\n');
        tourdesc = ResourceTable.readTable(prefix + "tourdesc", '\n', '\n')[0];
    }

    // ids are laid out as: in-game texts, then misc GUI texts from 16, then softkeys from 49
    public final String getString(int id) {
        // For example, id 50 gives guiSoftkeys[1], id 20 gives guiMisc[4], id 3 gives ingame[3],
        // and a negative id gives an empty string.
        if (id >= 49) {
            return guiSoftkeys[id - 49];
        }
        if (id >= 16) {
            return guiMisc[id - 16];
        }
        if (id >= 0) {
            return ingame[id];
        }
        return new String();
    }

    public final String[] getStrings(int id) {
        switch (id) {
            case 2:
                return gm;
            case 3:
                return mm;
            case 4:
                return formations;
            case 5:
                return options[0];
            case 6:
                return options[1];
            case 7:
                return options[2];
            case 8:
                return options[3];
            case 11:
                return controls;
            case 12:
                return started;
            case 9:
                return tourdesc;
            // Ids 0, 1, 10 and any id not listed give an empty array.
            default:
                return new String[0];
        }
    }
}
