package Football;

/**
 * The constructor writes the static fields. Until the first instance exists they are zero,
 * including the unit that Ball and Player2 read on construction.
 */
public final class ScreenConfig
{
	// Field size in fixed point
	static int minX;
	static int minY;

	private static int fieldUnitsX;
	private static int fieldUnitsY;

	static int unit; // The basic unit of measurement

	static int baseW;
	static int baseH;

	// Field borders
	public static int maxVx;
	public static int maxVy;

	public static int fieldMinX;
	public static int fieldMinY;

	// Field special places
	public final int leftLine;
	final int rightLine;
	int stepSize;

	public final int outerLeft;
	public final int outerRight;

	public final int centerY;
	public final int centerX;

	public final int goalLeft;
	public final int goalTop;
	public final int goalHeight;
	public final int goalWidth;
	public final int boxHeight;

	public final int areaLeft;
	public final int areaWidth;
	public final int margin;
	public final int ballOffset;

	int rowSpacing;
	int colSpacing;
	int fineSpacing;

	public ScreenConfig()
	{
		fieldUnitsX = 308;
		fieldUnitsY = 480;

		// Fixed point ×128, for example 308 → 39424 and 480 → 61440.
		minX = fieldUnitsX << 7;
		minY = fieldUnitsY << 7;

		baseW = 512;
		baseH = 512;

		// Integer division gives 5.
		unit = baseW / 100;

		maxVx = 2 * baseW;
		maxVy = 5 * baseH;

		fieldMinX = minX - (2 * baseW);
		fieldMinY = minY - (5 * baseH);

		centerY = minY >> 1;
		centerX = minX >> 1;

		// Lengths are in hundredths of baseW or baseH. For example, 915*512/100 = 4684.
		goalLeft = centerX - ((915 * baseW) / 100);
		goalTop = centerY - ((915 * baseH) / 100);
		goalHeight = ((1830 * baseH) / 100);
		goalWidth = ((1832 * baseW) / 100);
		boxHeight = ((550 * baseH) / 100);

		leftLine = centerX - ((549 * baseW) / 100);
		rightLine = centerX + ((549 * baseW) / 100);
		stepSize = baseW << 2;

		areaLeft = centerX - ((2016 * baseW) / 100);
		areaWidth = ((4032 * baseW) / 100);
		margin = ((1650 * baseH) / 100);

		outerLeft = leftLine - margin;
		outerRight = rightLine + margin;
		ballOffset = 11 * baseH;

		// Works out to (58880 - 2560)/3 = 18773.
		rowSpacing = (fieldMinY - maxVy) / 3;

		colSpacing = (fieldMinY - maxVy) / 4;
		colSpacing = (fieldMinX - maxVx) / 4;

		fineSpacing = (fieldMinY - maxVy) / 6;
	}
}
