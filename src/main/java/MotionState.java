public final class MotionState extends MotionBase
{
	public int[] velocity = {0, 0, 0};
	public int[] position = {0, 0, 0}, renderPosition = {0, 0, 0};
	public int wrapOffset = 0;

	public MotionState() 
	{
	}

	public MotionState(int[] pos) 
	{
		MathUtil.copyVector(position, pos);
	}

	public final void setPosition(int x, int y, int z) 
	{
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	public final void setVelocity(int x, int y, int z) 
	{
		velocity[0] = x;
		velocity[1] = y;
		velocity[2] = 0;
	}

	public final void reset()
	{
		renderPosition[0] = renderPosition[1] = renderPosition[2] = 0;
		position[0] = 0;
		position[1] = 0;
		position[2] = 0;
		velocity[0] = 0;
		velocity[1] = 0;
		velocity[2] = 0;
	}

	public final int getRenderX() 
	{
		return renderPosition[0];
	}

	public final int getRenderY() 
	{
		return renderPosition[1];
	}

	public final int getRenderZ() 
	{
		return renderPosition[2];
	}

	public final int getPixelX() 
	{
		return MathUtil.toPixels(position[0]);
	}

	public final int getPixelY()
	{
		return MathUtil.toPixels(position[1]);
	}

	public final void update(int delta)
	{
		MathUtil.addVector(position, velocity);

		if (wrapOffset != 0) 
			MathUtil.wrapVector(position, MathUtil.wrapSize - wrapOffset);

		MathUtil.addVector(renderPosition, position);
	}
}
