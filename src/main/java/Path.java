// A polyline of way points in pixels
public final class Path
{
	int[][] points;
	int count;

	public Path(int capacity)
	{
		points = new int[capacity][];
	}

	public final void add(int x, int y, int z)
	{
		points[count++] = new int[] { Fixed.toFixed(x), Fixed.toFixed(y), Fixed.toFixed(z) };
	}

	// Length of the polyline in fixed-point pixels
	public final int length()
	{
		int total = 0;
		int[] segment = new int[3];

		for (int i = 1; i < count; ++i)
		{
			Fixed.copy(segment, points[i]);
			Fixed.subtract(segment, points[i - 1]);
			total += Fixed.length(segment);
		}

		return total;
	}
}
