/*
 * Player2 is a field player built on Sprite2. It keeps an array of other players as pass options,
 * sorted on insertion either by distance to this player or, through addFirst, by the nearest
 * distance in each option's sensor grid, and reports the pick through count and optionIndex. Its
 * own SensorGrid counts neighbours per direction so pickAnim can choose the least crowded heading.
 * The moveTo overrides set the arrived flag, and stop clears it.
 */
package Football;

public final class Player2 extends Sprite2
{
	private boolean arrived = false;

	public int                  type = 1;
	
	public int                  speed = 1;

	public SensorGrid           steerTarget;

	public SensorGrid           sensor;

	public Player2[]            teammates;
	public int                  count = 0;
	public int                  optionIndex = 0;

	public int                  wallX;
	public int                  wallY;

	public int                  guardX;
	public int                  guardY;

	public int                  index;
	public int                  weight;
	public int                  homeX;
	public int                  homeY;
	public int                  restX;
	public int                  restY;
	public int                  stepIndex    = 0;
	public int                  turnCount;
	public int                  sortKey;
	public int                  baseSpeed;
	public int                  sprintSpeed;
	public int                  recovery = 0;

	public int                  tickCount = 0;

	public int                  state;
	public int                  lane;
	public int                  facing;
	public int                  stage;

	public Player2()
	{
		setBaseSpeed(64 * ScreenConfig.unit);
		teammates = new Player2[11];
		// With baseW 512 both sizes are (512*1000)>>7 = 4000.
		sensor = new SensorGrid((ScreenConfig.baseW * 1000) >> 7, (ScreenConfig.baseH * 1000) >> 7);
		// Gives halfWidth 1088 and halfHeight 2816 - 1088 = 1728.
		setSize(2176, 2816);
	}

	public final void setBaseSpeed(int speed)
	{
		baseSpeed = speed;
		setSpeed(baseSpeed);
		// Scales speed by 176/128. For example, 320 gives 440.
		sprintSpeed = (speed * 176) / 128;
	}

	public final void resetPlayer()
	{
		setSpeed(baseSpeed);
		// A fresh array drops the old options, and count and optionIndex restart with it.
		teammates   = new Player2[11];
		this.arrived = false;
		count       = 0;
		optionIndex = 0;
	}

	public final int getPassTarget()
	{
		if (count != 0)
		{
			return optionIndex;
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

	public final void addOption(Player2 other)
	{
		// Teammates array is full
		if (count >= teammates.length - 1)
		{
			// The last slot is never filled, so at most 10 of the 11 options are kept and further
			// ones are dropped without notice.
			return;
		}

		// Skip players of level 3
		if (other.type == 3)
		{
			return;
		}

		// Insert sorted by distance
		teammates[count] = other;
		// placeLast sorts the new entry, already stored at index count, into place, so count must
		// be incremented only afterwards.
		placeLast();

		count++;
	}

	public final void addFirst(Player2 other)
	{
		// Teammates array is full
		if (count >= teammates.length - 1)
		{
			return;
		}

		// Skip players of level 3
		if (other.type == 3)
		{
			return;
		}

		teammates[count] = other;

		// In match state 1 sort by distance only
		if (MatchEngine.pendingAction == 1)
		{
			placeLast();
		}
		else
		{
			Player2 player  = teammates[count];
			int    distance = TeamController.distanceBetween(player, this);
			int    i;

			// Sort by the nearest sensor reading, then by distance
			for (i = count - 1; i >= 0 && ((teammates[i].sensor
					.nearestDistance(0) < player.sensor.nearestDistance(0))
					|| ((teammates[i].sensor.nearestDistance(0) == player.sensor
							.nearestDistance(0))
							&& (TeamController
									.distanceBetween(teammates[i], this) > distance)));
					i--)
			{
				// Shifts right each entry whose nearest sensor distance is smaller, so options run
				// from largest nearest distance down, with ties ordered nearest first; an option
				// whose grid is empty reports Integer.MAX_VALUE and goes first.
				teammates[i + 1] = teammates[i];
			}

			teammates[i + 1] = player;
		}

		count++;
	}

	private void placeLast()
	{
		Player2 player  = teammates[count];
		int    distance = TeamController.distanceBetween(player, this);
		int    i;

		// Insertion step: entries farther than the new one move up a slot, and equal distances
		// stay ahead so earlier options win ties. Distances 10 and 30 plus a new 20 give 10, 20,
		// 30.
		for (i = count - 1; i >= 0
				&& TeamController.distanceBetween(teammates[i], this) > distance; i--)
		{
			teammates[i + 1] = teammates[i];
		}

		teammates[i + 1] = player;
	}

	public final void setSteer(SensorGrid grid)
	{
		this.steerTarget = grid;
		// setJitter adds to the grid's stored offset, and the grid is shared by reference, so
		// calling setSteer twice with the same grid shifts it twice.
		this.steerTarget.setJitter(-halfWidth, -halfHeight);
	}

	public final void holdPosition()
	{
		moveTo(guardX, guardY);
	}

	public final void setSpeedX(int offsetY)
	{
		moveTo(homeX, homeY + offsetY);
	}

	public final void moveToKickoff()
	{
		// Places the top-left corner at homeX, homeY, whereas the moveTo in setSpeedX aims the
		// centre there.
		setPosition(homeX, homeY);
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

		if (this.moving)
		{
			arrived = true;
		}
	}

	public final void setPose(int direction)
	{
		super.setPose(direction);
	}

	public final void chase(Ball ball)
	{
		moveTo(ball.aimX, ball.aimY);
	}

	public final void moveTo(int targetX, int targetY)
	{
		super.moveTo(targetX, targetY);

		// super.moveTo can end in stop, which clears arrived, so the flag is set only when a move
		// actually started.
		if (this.moving)
		{
			arrived = true;
		}
	}

	public final void slideTo(int targetX, int targetY, int heading)
	{
		// Calls the Sprite2 moveTo directly, so arrived is left as it was, then setAnim replaces
		// the heading moveTo chose and sets moved to 1.
		super.moveTo(targetX, targetY);
		this.setAnim(heading);
	}

	public final int pickAnim(int direction, int width)
	{
		int bestDir = direction;
		int i;

		for (i = 1; i <= width; i++)
		{
			// Strict comparisons keep the earlier pick on ties, and the + side is tested before
			// the - side. Direction 2, width 1, with counts 3 at 2 and 1 at both 1 and 3, gives 3.
			if (sensor.countAt(bestDir) > sensor.countAt(direction + i))
			{
				bestDir = direction + i;
			}

			if (sensor.countAt(bestDir) > sensor.countAt(direction - i))
			{
				bestDir = direction - i;
			}
		}

		// Wraps only once, so direction plus or minus width must stay within -8..15, which countAt
		// needs too.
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

	public final boolean tryMoveY(int targetY)
	{
		// True when the centre's y is strictly within twice the speed radius of targetY: radius
		// 100 gives the open window targetY-200..targetY+200.
		if (getY() + halfHeight > targetY - (getRadius() << 1)
				&& getY() + halfHeight < targetY + (getRadius() << 1))
		{
			return true;
		}

		return false;
	}

	public final boolean tickRecovery()
	{
		// Starting from 2, successive calls return false, false, then true; once at 0 every call
		// returns true.
		recovery--;

		if (recovery < 0)
		{
			recovery = 0;
			return true;
		}

		return false;
	}
}
