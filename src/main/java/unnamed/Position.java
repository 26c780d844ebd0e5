package unnamed;

/**
 * Output holder for the ball position and height.
 */
public final class Position
{
	public int x;
	public int y;
	public int z;
}
