/*
 * Ball is the sprite the match kicks around. Each kick method stops the current flight and sets a
 * new velocity through Sprite2: kickTo and launch use moveTo, kickAt uses moveInDirection, and
 * setVelocity sets it directly. The kick is then forced to run past its step count, given the
 * ball's damping and bounce values, stepped once with update, and marked as kicked with state 2
 * and the static kicking flag. While in state 2, update drops the owning player once the ball no
 * longer overlaps him, and reset or stop put the state back to 3.
 */
package Football;

public final class Ball extends Sprite2
{
	public int                 lastTouchSide = -1;

	public int                aimX;
	public int                aimY;

	public int                 maxAccel = 30;

	public int                 speed = 150 * ScreenConfig.unit;

	/**
	 * Damping values are fractions of 128 passed to Sprite2 on every kick: 120 keeps about 94% of
	 * the velocity on each ground step and 64 halves it on each bounce.
	 */
	private int                damping = 120;
	private int                bounceDamping = 64;

	/**
	 * Static, so the flag is shared by every Ball; each kick method sets it and only resetKick and
	 * reset clear it.
	 */
	public static boolean kicking = false;

	public static void resetKick()
	{
		Ball.kicking = false;
	}

	private Player2 owner;
	private int      state = 3;

	public Ball()
	{
		setSpeed(100);
		// Sprite2 makes halfHeight the height minus halfWidth, so 640 by 640 gives a 320 half size
		// on both axes.
		setSize(320 * 2, 320 * 2);
	}

	public final void reset()
	{
		Ball.kicking = false;
		owner = null;
		state = 3;
		lastTouchSide = -1;
	}

	public final void setOwner(Player2 player)
	{
		owner = player;
	}

	public final Player2 getOwner()
	{
		return owner;
	}

	public final void release()
	{
		owner = null;
	}

	public final void stop()
	{
		super.stop();
		this.state = 3;
	}

	public final void update()
	{
		super.update();

		// Release the owner once the ball no longer overlaps him
		if (state == 2 && owner != null && !owner.inRange(getX() + halfWidth, getY() + halfHeight, halfWidth + owner.halfWidth, halfHeight + owner.halfHeight))
		{
			owner = null;
		}
	}

	public final void setState(int state)
	{
		this.state = state;
	}

	public final void kickTo(int x, int y, int speed)
	{
		// stop zeroes velocity, accel and altitude, so the new kick starts on the ground.
		stop();
		setSpeed(speed);

		this.moveTo(x, y);

		// Set acceleration
		int accel;

		// Half the step count that moveTo computed, clamped to 7..30: 40 steps give 20, 100 give
		// 30, 6 give 7; setAccel then triples it.
		if ((accel = moveSteps / 2) > maxAccel)
		{
			accel = maxAccel;
		}
		else if (accel < 7)
		{
			accel = 7;
		}

		setAccel(accel);
		// Forcing keeps update moving the ball after moveSteps runs out, until the ground speed
		// drops to 15 or less on both axes.
		forceMove();

		setDamping(damping);
		setBounceDamping(bounceDamping);
		update();

		Ball.kicking = true;
		this.state   = 2;
	}

	public final void launch(int x, int y, int speed, int accel)
	{
		stop();
		setSpeed(speed);

		moveTo(x, y);
		setAccel(accel);
		forceMove();

		setDamping(damping);
		setBounceDamping(bounceDamping);
		aimAhead();
		update();

		Ball.kicking = true;
		this.state   = 2;
	}

	public final void setVelocity(int vx, int vy)
	{
		// Unlike the other kicks this does not call stop, so the previous altitude carries over. With
		// accel 0 the velocity is scaled by damping/128 on steps where altitude is at or below zero.
		this.velX = vx;
		this.velY = vy;

		setAccel(0);

		moving = true;
		forceMove();

		setDamping(damping);
		setBounceDamping(bounceDamping);
		update();

		Ball.kicking = true;
		this.state   = 2;
	}

	public final void kickAt(int direction, int speed, int accel)
	{
		stop();
		setSpeed(speed);

		this.moveInDirection(direction);

		setAccel(accel);
		forceMove();

		setDamping(damping);
		setBounceDamping(bounceDamping);
		aimAhead();
		update();

		Ball.kicking = true;
		this.state   = 2;
	}

	public final void aimAhead()
	{
		// Projects along the velocity by accel/2 twice: velX 10 after setAccel(7), stored as 21,
		// gives 10*10*2 = 200 past getX, which is the left edge rather than the centre.
		this.targetX = getX() + ((this.velX * getHalfAccel()) << 1);
		this.targetY = getY() + ((this.velY * getHalfAccel()) << 1);
	}
}
