/*
 * Records, for one player, the other players added to it. Each add fills a reused Bearing slot
 * with the side from Bearing.sideOf, that side plus one, and the distance. It keeps the slots
 * sorted nearest first and raises a per-direction count for both sides. clear must run before each
 * new round of adds, or counts and the entry count keep growing. The four-argument constructor
 * also sets a rectangle for contains and a centre point that setJitter offsets.
 */
package Football;

public final class SensorGrid
{
	public int width    = -1;
	public int height   = -1;

	private int left;
	private int top;
	private int right;
	private int bottom;
	private int centerX;
	private int centerY;

	public int jitterX  = 0;
	public int jitterY  = 0;

	private int regionWidth;
	private int regionHeight;

	public int x        = 0;
	private int offsetY = 0;

	private Bearing[] slots;
	private int     []   counts;
	private int       count = 0;

	public SensorGrid(int width, int height)
	{
		this.width  = width;
		this.height = height;

		slots = new Bearing[10];

		for (int i = 0; i < slots.length; i++)
		{
			slots[i] = new Bearing();
		}

		counts = new int[8];
	}

	public SensorGrid(int centerX, int centerY, int width, int height)
	{
		left         = centerX;
		top          = centerY;
		regionWidth  = width;
		regionHeight = height;

		this.right  = centerX + regionWidth;
		this.bottom = centerY + regionHeight;

		this.centerX = centerX + (regionWidth / 2);
		this.centerY = centerY + (regionHeight / 2);

		this.x = this.centerX;
		this.offsetY = this.centerY;

		slots = new Bearing[10];

		for (int i = 0; i < slots.length; i++)
		{
			slots[i] = new Bearing();
		}

		counts = new int[8];
	}

	public final void add(Player2 player, Player2 other)
	{
		Bearing entry = slots[count];

		entry.direction = Bearing.sideOf(player, other);

		// Count bots for secondary direction
		entry.nextDirection = entry.direction + 1;

		if (entry.nextDirection > 7)
		{
			entry.nextDirection = 0;
		}

		entry.distance = TeamController.distanceBetween(player, other);

		// Update sensors
		counts[slots[count].direction]++;
		// Each add counts in two neighbouring directions, so the counts total twice the number of
		// adds, including adds past the slot limit.
		counts[slots[count].nextDirection]++;

		// Sort entries by distance from player
		if (count > 0)
		{
			int i;
			// Strict < keeps equal distances in insertion order.
			for (i = count - 1; i >= 0 && entry.distance < slots[i].distance;
					i--)
			{
				slots[i + 1] = slots[i];
			}

			slots[i + 1] = entry;
		}

		// count stops at 9, so each later add reuses the last slot, overwriting whichever entry
		// sorted there, the farthest one kept.
		if (count < slots.length - 1)
		{
			count++;
		}
	}

	public final void clear()
	{
		// Slot objects are kept and reused by later add calls.
		count = 0;

		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = 0;
		}
	}

	public final int passCount()
	{
		return count;
	}

	public final int nearestDistance(int i)
	{
		// Empty grid
		if (count == 0)
		{
			return Integer.MAX_VALUE;
		}

		return slots[0].distance; // The closest sensor reading
	}

	public final int countAt(int direction)
	{
		// Wrap the direction into 0..7
		if (direction > 7)
		{
			direction = direction - 8;
		}
		else if (direction < 0)
		{
			direction = direction + 8;
		}

		return counts[direction]; // Number of entries in this direction
	}

	public final void setJitter(int offsetX, int offsetY)
	{
		this.x += offsetX;
		this.offsetY += offsetY;

		// Jitter is the negated total offset: Player2.setSteer with half sizes 1088 and 1728 gives
		// jitterX 1088 and jitterY 1728.
		this.jitterX = centerX - this.x;
		this.jitterY = centerY - this.offsetY;
	}

	public final boolean contains(int x, int y)
	{
		// Edges are exclusive, and a grid from the two-argument constructor has all bounds 0, so
		// it contains no point.
		if (x > left && x < right && y > top && y < bottom)
		{
			return true;
		}

		return false;
	}
}
