// Moves along a path at a speed in fixed-point pixels per tick
public final class PathMotion extends Motion
{
	public Path path;
	public int speed = Fixed.ONE;
	public int distance = 0;
	public int[] direction = {0, 0, 0};
	private int[] position = {0, 0, 0};

	public PathMotion(Path path)
	{
		this.path = path;
		// With fewer than two points, locate's loop never runs, so the position stays at the first
		// point (or zero) and direction stays zero.
		if (path.count > 0)
			Fixed.copy(position, path.points[0]);
		locate();
	}

	public final int getX()
	{
		return position[0];
	}

	public final int getY()
	{
		return position[1];
	}

	public final int getZ()
	{
		return position[2];
	}

	public final int getVelocityX()
	{
		return direction[0];
	}

	public final int getVelocityY()
	{
		return direction[1];
	}

	public final void update(int delta)
	{
		// Distance is in fixed pixels; for example, speed ONE over delta 3 adds 3 pixels.
		distance += speed * delta;
		locate();
	}

	// Finds the segment holding the travelled distance and the point on it
	private void locate()
	{
		// Each call walks the segments from the first point again, so the cost grows with the
		// number of points.
		int start = 0;

		for (int i = 1; i < path.count; ++i)
		{
			Fixed.copy(direction, path.points[i]);
			Fixed.subtract(direction, path.points[i - 1]);
			int segment = Fixed.length(direction);

			// The last segment also takes any distance past the end, and along is clamped to its
			// length; for example, a 5-pixel path with 7 pixels travelled stops at the end point.
			if (distance <= start + segment || i == path.count - 1)
			{
				int along = distance - start;
				if (along > segment)
					along = segment;

				// direction ends as the current segment's unit vector, which the getVelocity
				// methods return.
				Fixed.normalize(direction);
				Fixed.copy(position, direction);
				Fixed.scale(position, along);
				Fixed.add(position, path.points[i - 1]);
				return;
			}

			start += segment;
		}
	}
}
