package unnamed;

/**
 * Linear world-to-screen projection centred on a followed target. World units carry 7 fraction
 * bits: x gives one pixel per unit, y is squashed to 13/20 of that, and the height z is taken off
 * screen y at two pixels per unit. The target is kept in screen units, so every projection equals
 * the one from a new Camera shifted by where this one puts the world origin.
 */
public final class Camera
{
	private int x = 0;
	private int y = 0;

	public void updatePosition(Point3 target)
	{
		x = toScreenX(target.x);
		y = toScreenY(target.y, target.z);
	}

	public void projectToScreen(Point3 p, IntPair out, int width, int height)
	{
		out.first = toScreenX(p.x) - x + (width >> 1);
		out.second = toScreenY(p.y, p.z) - y + (height >> 1);
	}

	public void projectAll(int[] xs, int[] ys, int[] zs, int[] outX, int[] outY, int width, int height)
	{
		for (int i = 0; i < xs.length; i++)
		{
			outX[i] = toScreenX(xs[i]) - x + (width >> 1);
			outY[i] = toScreenY(ys[i], zs[i]) - y + (height >> 1);
		}
	}

	private static int toScreenX(int worldX)
	{
		return worldX >> 7;
	}

	private static int toScreenY(int worldY, int worldZ)
	{
		return worldY * 13 / 2560 - (worldZ >> 6);
	}
}
