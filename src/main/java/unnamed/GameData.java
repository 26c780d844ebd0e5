/*
 * Loads per-entry records from a tab-separated data table, plus a localized name table for the
 * language in setting 1, into parallel arrays indexed by row. One shared instance is built lazily,
 * and reset rebuilds it, re-reading the language setting. After loading, the order column is
 * randomly permuted among rows whose order is not a multiple of 4. Rows whose order is a multiple
 * of 4 keep their values.
 */
package unnamed;

import java.util.Random;

public final class GameData
{
	private String[] defaultNames;
	private String[] localizedNames;
	private int[] values;
	private int[] shuffled;
	private int[] levels;
	private int[] ids;
	private int count;
	private Random random = new Random(System.currentTimeMillis());
	private int[] eligibleIndices = new int[24];
	private int eligibleCount = 0;
	
	public static GameData instance;
	
	public static GameData getInstance() {
		if ( instance == null) instance = new GameData();
		return instance;
	}
	
	public static void reset() {
		instance = null;
		System.gc();
		instance =  new GameData();
	}
	
	private GameData() {
		int language;
		
		Analytics analytics = Analytics.getInstance();
		language = analytics.getSetting(1);
		
		// Rows line up by index with the data table, so this table needs at least as many rows.
		// Only column 0 is used.
		String[][] localizedDataTable = ResourceTable.readTable("/custom/loc/" + language + "/tn", '\t', '\n');
		String[][] dataTable = ResourceTable.readTable("/custom/td",'\t', '\n');

		count = dataTable.length;
		
		localizedNames = new String[count];
		defaultNames = new String[count];
		values = new int[count];
		shuffled = new int[count];
		levels = new int[count];
		ids = new int[count];
		
		for (int i = 0; i < count; i++) {
			ids[i] = Integer.parseInt(dataTable[i][0]);
			levels[i] = Integer.parseInt(dataTable[i][1]);
			shuffled[i] = Integer.parseInt(dataTable[i][2]);
			values[i] = Integer.parseInt(dataTable[i][3]); 
			defaultNames[i] = dataTable[i][4];
			
			localizedNames[i] = localizedDataTable[i][0];

			// At most 24 rows may qualify, the size of eligibleIndices.
			if (Integer.parseInt(dataTable[i][2]) % 4 != 0) {
				eligibleIndices[eligibleCount++] = i;
			}
		}
		
		shuffleOrder();
	}
	
	private void shuffleOrder()
	{
		// Makes 200 random swaps among eligible rows. A swap may pick the same row twice and
		// change nothing. With no eligible rows the loop does not run.
		for (int i = 0; i < 200 && eligibleCount > 0; i++) {
			int x = eligibleIndices[random.nextInt(eligibleCount)];
			int y = eligibleIndices[random.nextInt(eligibleCount)];
		
			int tmp = shuffled[x];
			shuffled[x] = shuffled[y];
			shuffled[y] = tmp;
		}
	}
	
	public int getLevel(int index)
	{
		return levels[index];
	}
	
	public int getId(int index)
	{
		return ids[index];
	}
	
	public int getValue(int index)
	{
		return values[index];
	}
	
	public int getOrder(int index)
	{
		return shuffled[index];
	}
	
	public String[] getDefaultNames()
	{
		return defaultNames;
	}
	
	public String[] getLocalizedNames() 
	{
		return localizedNames;
	}	
}
