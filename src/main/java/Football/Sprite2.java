package Football;

/*
 * [7][0][1]
 * [6]   [2]
 * [5][4][3]
 */

/**
 * Class with basic object properties
 */
public class Sprite2
{
	protected int        moveSteps;
	private boolean      forced        = false;

	// For direction determination
	private final static int[] ratioLimits = { 74, 128, 222 };
	/**
	 * Indexed by the k from moveTo and scaled by /128.
	 */
	private final static int[] yScales = {
			64, 90, 110, 128
	};
	private final static int[] xScales = {
			110, 90, 64, 0
	};

	// Object fixed properties
	public int          posX          = 0;  // Top-left position
	public int          posY          = 0;
	public int          altitude      = 0;
	private int         moved         = 0;
	public int          heading       = 4;

	public int          halfWidth;  // Half side length
	public int          halfHeight;
	private int         width;    // Side full length
	private int         height;
	private int         radius;
	public int          centerX;    // Center of size
	public int          centerY;

	// Object dynamic properties
	public boolean      moving        = false;
	public int          targetX;    // Target position (center)
	public int          targetY;
	protected int       velX          = 0;  // Velocity vector
	protected int       velY          = 0;
	private int         accel         = 0;  // Acceleration
	private static int         gravity       = 3;  // Acceleration decrease per step
	private int         damping       = 128;  // Damping parameter of velocity
	private int         bounceDamping = 128;  // Damping on a bounce
	
	public Sprite2()
	{
		setSize(0, 0);
		updateBounds();
	}

	protected final void setSize(int width, int height)
	{
		this.width  = width;
		this.height = height;

		this.halfWidth  = this.width / 2;
		// Not height/2. For a 2176x2816 player, halfWidth is 1088 and halfHeight is 1728, so
		// getCenterY is below mid-height.
		this.halfHeight = this.height - this.halfWidth;
	}

	public final void setAccel(int accel)
	{
		// Stored tripled. For example, 7 becomes 21.
		this.accel = accel * 3;
	}

	public final int getHalfAccel()
	{
		return this.accel >> 1;
	}

	public final int getVelX()
	{
		return this.velX;
	}

	public final int getVelY()
	{
		return this.velY;
	}

	public final void setDamping(int d)
	{
		damping = d;
	}

	public final void setBounceDamping(int d)
	{
		bounceDamping = d;
	}

	private void updateBounds()
	{
		centerX = posX + halfWidth;
		centerY = posY + halfHeight;
	}

	public final int getCenterX()
	{
		return posX + halfWidth;
	}

	public final int getCenterY()
	{
		return posY + halfHeight;
	}

	public final void setPosition(int x, int y)
	{
		posX  = x;
		posY  = y;
		altitude = 0;
		updateBounds();
	}

	public void moveTo(int targetX, int targetY)
	{
		// For free movement, check if target neglectable
		int dx = targetX - (posX + halfWidth);
		int dy = targetY - (posY + halfHeight);

		// radius is both the stop tolerance and the per-step speed. An unforced sprite whose
		// target lies within radius on both axes stops where it is.
		if (Math.abs(dx) < radius && Math.abs(dy) < radius && !forced)
		{
			stop();
			return;
		}

		// Find out move direction
		moveSteps  = 0;
		this.targetX = targetX;
		this.targetY = targetY;

		int direction = 0;

		if (dx == 0)
		{
			velX = 0;

			if (dy > 0)
			{ 
				direction = 4;
				velY      = radius;
			}
			else
			{
				direction = 0;
				velY      = -radius;
			}

			// Integer division truncates. With dy 1000 and radius 300 this gives 3 steps, and
			// update snaps the rest to the target.
			moveSteps = Math.abs(dy / velY);
		}
		else if (dy == 0)
		{
			velY = 0;

			if (dx > 0)
			{
				direction = 2;
				velX      = radius;
			}
			else
			{
				direction = 6;
				velX      = -radius;
			}

			moveSteps = Math.abs(dx / velX);
		}
		else
		{
			// Scale ratio to test different directions
			int ratio = Math.abs((dy << 7) / dx);
			int k;

			// Find nearest direction
			for (k = ratioLimits.length - 1; k >= 0 && ratio <= ratioLimits[k]; k--)
			{
				;
			}

			k++;

			switch (k)
			{
				case 0:

					if (dx > 0)
					{
						direction = 2;
					}
					else
					{
						direction = 6;
					}

					break;

				case 1:
				case 2:

					if (dx > 0)
					{
						if (dy < 0)
						{
							direction = 1;
						}
						else
						{
							direction = 3;
						}
					}
					else
					{
						if (dy < 0)
						{
							direction = 7;
						}
						else
						{
							direction = 5;
						}
					}

					break;

				default:

					if (dy > 0)
					{
						direction = 4;
					}
					else
					{
						direction = 0;
					}

			}

			// Count x-y axis speed multipliers
			if (Math.abs(dx) > Math.abs(dy))
			{
				// The dominant axis moves radius*scale/128 and the other axis follows in
				// proportion. With radius 128, k 1 and dx 400, velX is 90 and velY is 300*90/400 =
				// 67.
				if (dx > 0) velX = (radius * xScales[k]) >> 7;
				else velX = (-radius * xScales[k]) >> 7;
				velY = (dy * velX) / dx;
			}
			else
			{
				if (dy > 0) velY = (radius * yScales[k]) >> 7;
				else velY = (-radius * yScales[k]) >> 7;
				velX = (dx * velY) / dy;
			}

			// Steps are counted on the faster axis.
			if (Math.abs(velX) > Math.abs(velY))
				moveSteps = Math.abs(dx / velX);
			else
				moveSteps = Math.abs(dy / velY);
		}

		setPose(direction);
		moving = true;
	}

	public final void moveInDirection(int direction)
	{
		setPose(direction);
		moveByHeading();
	}

	public void moveByHeading()
	{
		// Targets a point 10000 units away in the heading direction.
		switch (this.heading)
		{

			case 0: // Top

				this.moveTo(posX + halfWidth, posY - 10000);
				break;

			case 1: // Top-right

				this.moveTo(posX + halfWidth + 10000,
						posY + halfHeight - 10000);
				break;

			case 2: // Right

				this.moveTo(posX + 10000, posY + halfHeight);
				break;

			case 3: // Bottom-right

				this.moveTo(posX + halfWidth + 10000,
						posY + halfHeight + 10000);
				break;

			case 4: // Bottom

				this.moveTo(posX + halfWidth, posY + 10000);
				break;

			case 5: // Bottom-left

				this.moveTo(posX + halfWidth - 10000,
						posY + halfHeight + 10000);
				break;

			case 6: // Left

				this.moveTo(posX - 10000, posY + halfHeight);
				break;

			case 7: // Top-left

				this.moveTo(posX + halfWidth - 10000,
						posY + halfHeight - 10000);
				break;
		}
	}

	/**
	 * Wraps only one turn, so input must lie in -8..15.
	 */
	public void setPose(int direction)
	{
		// For heading direction 0-7
		if (direction > 7)
		{
			direction = direction - 8;
		}
		else if (direction < 0)
		{
			direction = direction + 8;
		}

		if (this.heading != direction)
		{
			if (moved > 0) moved = 1;
			this.heading = direction;
		}
	}

	public final void setAnim(int direction)
	{
		if (this.heading != direction)
		{
			moved = 1;
			this.heading = direction;
		}
	}

	public void stop()
	{
		// Position and target are kept.
		moveSteps  = 0;
		moved      = 0;
		moving     = false;
		forced     = false;
		velX       = 0;
		velY       = 0;
		accel      = 0;
		altitude   = 0;
	}

	public final void forceMove()
	{
		forced = true;
	}

	public final boolean isAirborne()
	{
		return forced;
	}

	public void update()
	{
		// Check if object reached the target
		if (moveSteps <= 0 && !forced)
		{
			// Set final position to the set target coordinates
			posX = targetX - halfWidth;
			posY = targetY - halfHeight;

			stop();
		}
		else
		{
			// New position for moving object
			posX  = posX + velX;
			posY  = posY + velY;
			// altitude grows by accel while accel shrinks by gravity each step. When altitude returns
			// to zero or below, a nonzero accel flips sign and scales by bounceDamping/128. For
			// the ball's 64, accel -9 becomes 4 and velocity halves.
			altitude = altitude + accel;

			// Altitude is back at zero or below
			if (altitude <= 0)
			{
				if (accel != 0)
				{
					// Bounce: reverse the acceleration and damp the velocity
					accel = ((-accel * bounceDamping) >> 7);
					velX  = (velX * bounceDamping) >> 7;
					velY  = (velY * bounceDamping) >> 7;
				}
				else
				{
					// Ball damping of 120 keeps 120/128 of the velocity per step.
					velX = (velX * damping) >> 7;
					velY = (velY * damping) >> 7;
				}

				// Stop a forced move once the velocity is low
				if (Math.abs(velX) <= 15 && Math.abs(velY) <= 15 && forced)
				{
					stop();
				}
			}
			else
			{
				accel = accel - gravity;
			}

			// Forced moves ignore moveSteps, which then goes negative. They end only through the
			// velocity check above.
			moveSteps--;
		}

		// Update bounds
		updateBounds();
	}

	/**
	 * Get cell for a grid center (x, y)
	 */
	public final int directionTo(int gridX, int gridY)
	{
		// 1536 is a dead zone around the grid centre. Inside it horizontally, only the vertical
		// side decides between 4 and 0.
		if ((posX + halfWidth) < (gridX - 1536))
		{

			if ((posY + halfHeight) < (gridY - 1536))
			{
				return 3;
			}
			else if ((posY + halfHeight) > (gridY + 1536))
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}
		else if ((posX + halfWidth) > (gridX + 1536))
		{

			if ((posY + halfHeight) < (gridY - 1536))
			{
				return 5;
			}
			else if ((posY + halfHeight) > (gridY + 1536))
			{
				return 7;
			}
			else
			{
				return 6;
			}
		}
		else
		{

			if ((posY + halfHeight) < gridY)
			{
				return 4;
			}
			else
			{
				return 0;
			}
		}
	}

	public final boolean isMoving()
	{
		return this.moving;
	}

	public final boolean isLowerThan(int v)
	{
		// Compares the altitude, not the velocity.
		return (this.altitude <= v);
	}

	public final boolean inRange(int x, int y, int width, int height)
	{
		// Both axes use strict comparisons against the centre, so touching edges do not overlap.
		if ((Math.abs(this.posX + this.halfWidth - x) < width) &&
				(Math.abs(this.posY + this.halfHeight - y) < height))
		{
			return true;
		}

		return false;
	}

	public final boolean isRightOf(int x)
	{
		// isRightOf tests the left edge and isLeftOf tests the right edge, so each is true only
		// when the sprite lies wholly on that side.
		if (posX > x)
		{
			return true;
		}

		return false;
	}

	public final boolean isLeftOf(int x)
	{
		if ((posX + width) < x)
		{
			return true;
		}

		return false;
	}

	public final int getX()
	{
		return posX;
	}

	public final int getY()
	{
		return posY;
	}

	public final int width()
	{
		return width;
	}

	public final int height()
	{
		return height;
	}

	public final int getHeading()
	{
		return this.heading;
	}

	public final int normalizeHeading()
	{
		while (this.heading > 7)
		{
			this.heading -= 8;
		}

		// Negative headings are clamped to 0, not wrapped.
		if (this.heading < 0)
		{
			this.heading = 0;
		}

		return this.heading;
	}
	
	public final void setSpeed(int r)
	{
		this.radius = r;
	}
	
	public final int getRadius()
	{
		return this.radius;
	}
}
