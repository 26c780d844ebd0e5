package Football;

/**
 * sideOf stores centres in static fields, and hasRoomAbove and hasRoomBelow read those fields.
 * They are only meaningful right after sideOf.
 */
public final class Bearing
{
	private static int x1;
	private static int y1;
	private static int x2;
	private static int y2;

	public int         direction;
	public int         nextDirection;
	public int         distance;

	/**
	 * Picks one of eight sectors from the side B is on and whether the vertical gap is at least
	 * the horizontal gap.
	 */
	public static int sideOf(Sprite2 a, Sprite2 b)
	{
		x1 = a.getX() + a.halfWidth;
		x2 = b.getX() + b.halfWidth;
		y2 = b.getY() + b.halfHeight;
		y1 = a.getY() + a.halfHeight;

		// Check horizontal
		if (x1 >= x2)  // A is not left of B
		{
			if (x1 >= x2 && y1 <= y2)  // A is not below B
			{
				if (hasRoomAbove())
				{
					return 0;
				}
				return 1;
			}
			else
			// A is below B
			{
				if (hasRoomBelow())
				{
					return 3;
				}
				return 2;
			}
		}
		else  // A is left of B
		{
			if (x1 <= x2 && y1 <= y2)  // A is not below B
			{
				if (hasRoomAbove())
				{
					return 7;
				}
				return 6;
			}
			else
			// A is below B
			{
				if (hasRoomBelow())
				{
					return 4;
				}
				return 5;
			}
		}
	}

	private static boolean hasRoomAbove()
	{
		// B is below A by at least the horizontal distance
		if ((y2 - y1) >= Math.abs(x2 - x1))
		{
			return true;
		}

		return false;
	}

	private static boolean hasRoomBelow()
	{
		// A is below B by at least the horizontal distance
		if ((y1 - y2) >= Math.abs(x2 - x1))
		{
			return true;
		}

		return false;
	}
}
