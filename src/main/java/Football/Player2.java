package Football;

public final class Player2 extends Sprite2
{
	private boolean arrived = false;

	public int                  level = 1;
	
	public int                  speed = 1;

	public SensorGrid           steerTarget;

	public SensorGrid           grid;

	public Player2[]            teammates;
	public int                  count = 0;
	public int                  passIndex = 0;

	public int                  slotX;
	public int                  slotY;

	public int                  homeX;
	public int                  homeY;

	public int                  orderIndex;
	public int                  weight;
	public int                  baseX;
	public int                  baseY;
	public int                  stepIndex    = 0;
	public int                  turnCount;
	public int                  sortKey;
	public int                  size;
	public int                  derivedSize;
	public int                  cooldown = 0;

	public int                  tickCount = 0;

	public Player2()
	{
		setHeight(64 * ScreenConfig.unit);
		teammates = new Player2[11];
		// Grid size is base*1000/128. With base 512 this gives 4000.
		grid = new SensorGrid((ScreenConfig.baseW * 1000) >> 7, (ScreenConfig.baseH * 1000) >> 7);
		setSize(2176, 2816);
	}

	public final void setHeight(int height)
	{
		size = height;
		setRadius(size);
		// Scales height by 176/128. For example, 320 gives 440.
		derivedSize = (height * 176) / 128;
	}

	public final void resetPlayer()
	{
		setRadius(size);
		teammates   = new Player2[11];
		this.arrived = false;
		count       = 0;
		passIndex   = 0;
	}

	/**
	 * Returns -1 when no teammates are held.
	 */
	public final int getPassTarget()
	{
		if (count != 0)
		{
			return passIndex;
		}

		return -1;
	}

	public final boolean isFree()
	{
		if (count == 0)
		{
			return true;
		}

		return false;
	}

	public final void addTeammate(Player2 other)
	{
		// Teammates array is full
		if (count >= teammates.length - 1)
		{
			return;
		}

		// Skip players of level 3
		if (other.level == 3)
		{
			return;
		}

		// Insert sorted by distance
		teammates[count] = other;
		placeLast();

		// Incremented only after placeLast, because placeLast reads the new entry at
		// teammates[count].
		count++;
	}

	public final void insertSorted(Player2 other)
	{
		// Teammates array is full
		if (count >= teammates.length - 1)
		{
			return;
		}

		// Skip players of level 3
		if (other.level == 3)
		{
			return;
		}

		teammates[count] = other;

		// In match state 1 sort by distance only
		if (MatchEngine.state == 1)
		{
			placeLast();
		}
		else
		{
			// Teammates are ordered by nearest sensor reading, largest first. A player whose grid
			// is empty reads MAX_VALUE and so moves to the front. Ties go nearer first.
			Player2 player  = teammates[count];
			int    distance = TeamController.distanceBetween(player, this);
			int    i;

			// Sort by the nearest sensor reading, then by distance
			for (i = count - 1; i >= 0 && ((teammates[i].grid
					.cellValue(0) < player.grid.cellValue(0))
					|| ((teammates[i].grid.cellValue(0) == player.grid
							.cellValue(0))
							&& (TeamController
									.distanceBetween(teammates[i], this) > distance)));
					i--)
			{
				teammates[i + 1] = teammates[i];
			}

			teammates[i + 1] = player;
		}

		count++;
	}

	/**
	 * One insertion-sort step. It moves teammates[count] into ascending distance order. Because
	 * the comparison is strict, an equal distance keeps the earlier entry first.
	 */
	private void placeLast()
	{
		Player2 player  = teammates[count];
		int    distance = TeamController.distanceBetween(player, this);
		int    i;

		for (i = count - 1; i >= 0
				&& TeamController.distanceBetween(teammates[i], this) > distance; i--)
		{
			teammates[i + 1] = teammates[i];
		}

		teammates[i + 1] = player;
	}

	public final void setSteer(SensorGrid radius)
	{
		this.steerTarget = radius;
		// Shifts the given grid in place, so passing the same grid again accumulates the offset.
		this.steerTarget.shift(-halfWidth, -halfHeight);
	}

	public final void moveToHome()
	{
		moveTo(homeX, homeY);
	}

	public final void moveToBaseLine(int screenOffset)
	{
		moveTo(baseX, baseY + screenOffset);
	}

	public final void moveToKickoff()
	{
		setPosition(baseX, baseY);
	}

	public final boolean isArrived()
	{
		return arrived;
	}

	public final void stop()
	{
		super.stop();
		arrived = false;
	}

	public final void moveByHeading()
	{
		super.moveByHeading();

		// The flag is set when a move starts and cleared only by stop or resetPlayer.
		if (this.moving)
		{
			arrived = true;
		}
	}

	public final void turnTo(int direction)
	{
		super.turnTo(direction);
	}

	public final void chaseBall(Ball ball)
	{
		moveTo(ball.lastX, ball.lastY);
	}

	public final void moveTo(int targetX, int targetY)
	{
		super.moveTo(targetX, targetY);

		if (this.moving)
		{
			arrived = true;
		}
	}

	public final void moveToFacing(int targetX, int targetY, int heading)
	{
		// Calls super.moveTo directly, so the arrived flag is left alone. The heading set
		// afterwards replaces the one moveTo chose.
		super.moveTo(targetX, targetY);
		this.setHeading(heading);
	}

	/**
	 * Searches within ±width of direction for the direction with the fewest grid entries. On a tie
	 * the earlier candidate wins, and +i is tried before -i. Wrapping covers one turn only.
	 */
	public final int bestHeading(int direction, int width)
	{
		int bestDir = direction;
		int i;

		for (i = 1; i <= width; i++)
		{
			if (grid.countAt(bestDir) > grid.countAt(direction + i))
			{
				bestDir = direction + i;
			}

			if (grid.countAt(bestDir) > grid.countAt(direction - i))
			{
				bestDir = direction - i;
			}
		}

		if (bestDir > 7)
		{
			bestDir = bestDir - 8;
		}
		else if (bestDir < 0)
		{
			bestDir = bestDir + 8;
		}

		return bestDir;
	}

	public final boolean isNearLine(int targetY)
	{
		// True when the centre Y lies strictly within twice the radius on either side of targetY.
		if (getPosY() + halfHeight > targetY - (getRadius() << 1)
				&& getPosY() + halfHeight < targetY + (getRadius() << 1))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns true only on a call made at 0. A cooldown of n yields true on the (n+1)th call and
	 * on every call after that.
	 */
	public final boolean tickCooldown()
	{
		cooldown--;

		if (cooldown < 0)
		{
			cooldown = 0;
			return true;
		}

		return false;
	}
}
