package unnamed;

/**
 * A world point: x and y on the pitch, z the height above it.
 */
public final class Point3
{
	public int x;
	public int y;
	public int z;

	public Point3(int x, int y)
	{
		this(x, y, 0);
	}

	public Point3(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
