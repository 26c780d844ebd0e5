/*
 * Fills the static field measures and derives the instance landmarks from them in the constructor.
 * Sizes are fixed point with 7 fraction bits, and most landmarks are baseW or baseH times a
 * constant over 100. The static values stay 0 until the first ScreenConfig is built, and each new
 * instance writes them again.
 */
package Football;

public final class ScreenConfig
{
	// Field size in fixed point
	static int fieldWidth;
	static int fieldHeight;

	private static int fieldUnitsX;
	private static int fieldUnitsY;

	static int unit; // The basic unit of measurement

	static int baseW;
	static int baseH;

	// Field borders
	public static int fieldMinX;
	public static int maxVy;

	public static int fieldMaxX;
	public static int fieldMinY;

	// Field special places
	public final int goalMinX;
	public final int goalMaxX;
	int goalDepth;

	public final int fitsXLeft;
	public final int fitsYTop;

	public final int midY;
	public final int midX;

	public final int lineLeft;
	public final int backLineY;
	public final int backLineGap;
	public final int lineWidth;
	public final int margin;

	public final int areaLeft;
	public final int areaWidth;
	public final int areaDepth;
	public final int lineY;

	int lineZ;
	int colSpacing;
	int dangerZone;
	int supportOffset;

	public ScreenConfig()
	{
		fieldUnitsX = 308;
		fieldUnitsY = 480;

		// 308<<7 = 39424 and 480<<7 = 61440.
		fieldWidth = fieldUnitsX << 7;
		fieldHeight = fieldUnitsY << 7;

		baseW = 512;
		baseH = 512;

		// Integer division: 512/100 gives 5.
		unit = baseW / 100;

		fieldMinX = 2 * baseW;
		maxVy = 5 * baseH;

		fieldMaxX = fieldWidth - (2 * baseW);
		// fieldMaxX = 39424 - 1024 = 38400 and fieldMinY = 61440 - 2560 = 58880.
		fieldMinY = fieldHeight - (5 * baseH);

		midY = fieldHeight >> 1;
		midX = fieldWidth >> 1;

		lineLeft = midX - ((915 * baseW) / 100);
		backLineY = midY - ((915 * baseH) / 100);
		backLineGap = ((1830 * baseH) / 100);
		lineWidth = ((1832 * baseW) / 100);
		margin = ((550 * baseH) / 100);

		goalMinX = midX - ((549 * baseW) / 100);
		goalMaxX = midX + ((549 * baseW) / 100);
		goalDepth = baseW << 2;

		areaLeft = midX - ((2016 * baseW) / 100);
		areaWidth = ((4032 * baseW) / 100);
		areaDepth = ((1650 * baseH) / 100);

		fitsXLeft = goalMinX - areaDepth;
		fitsYTop = goalMaxX + areaDepth;
		lineY = 11 * baseH;

		// (58880 - 2560)/3 = 18773; supportOffset and dangerZone split the same span by 4 and 6
		// (14080, 9386), and colSpacing is (38400 - 1024)/4 = 9344.
		lineZ = (fieldMinY - maxVy) / 3;

		supportOffset = (fieldMinY - maxVy) / 4;
		colSpacing = (fieldMaxX - fieldMinX) / 4;

		dangerZone = (fieldMinY - maxVy) / 6;
	}
}
