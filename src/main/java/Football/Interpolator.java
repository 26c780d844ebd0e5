package Football;

/**
 * Counter that runs up to a peak and back down to zero.
 */
public final class Interpolator
{
	public int     total;        // Target
	public int     step;
	private int     value;        // Intermediate value
	private int     tail;
	private int     counter;
	public int     increment = 1; // Steps to change
	private boolean rising = true;// Direction
	private int     duration = 99;// Time to reach target
	private boolean done = false;
	public boolean running = false;
	private boolean reversed = false;
	private int     velocity;

	public Interpolator(int total, int startValue, int target)
	{
		this.total = total;
		step    = 3;
		tail    = 4;
		value   = 0;
		counter = 0;

		// The per-tick step is (total-tail)*128/duration. A total of 100 gives 96*128/99 = 124.
		this.velocity = ((total - tail) << 7) / duration;

	}

	public final void setRepeat(boolean keepValue)
	{
		// Report progress counted down from the full duration
		reversed  = true;
		// Leaves rising and value as they are.
		counter = duration;
	}

	public final void finish()
	{
		done = true;
		running = true;
	}

	public final void reset()
	{
		done = false;
		running = false;
	}

	public final boolean isDone()
	{
		return done;
	}

	public final void setDuration(int duration)
	{
		this.duration = duration;
		// duration must be at least increment, or the divisor is zero.
		this.velocity = ((this.total - this.tail) << 7) / (this.duration / this.increment);
	}

	/**
	 * The counter climbs by increment until it reaches duration-increment, then jumps to duration,
	 * and falls back to 0. Value snaps to its exact ends so rounding does not accumulate.
	 */
	public final void tick()
	{
		// Handle toggling
		if (rising)
		{
			if (counter < (duration - increment))
			{
				counter += increment; // Increase counter
				value += velocity;    // Increase value
			}
			else
			{
				// Reached peak, change direction
				rising  = false;
				counter = duration;
				value   = ((total - tail) << 7);
			}
		}
		else
		{
			if (counter > increment)
			{
				counter -= increment;
				value -= velocity;
			}
			else
			{
				// Reached bottom, change direction
				rising  = true;
				counter = 0;
				value   = 0;
			}
		}
	}

	public final int progress()
	{
		// When reversed, progress counts down from duration.
		if (reversed) return (duration - counter);
		else return counter;
	}

}
