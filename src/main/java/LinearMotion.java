/**
 * Moves a point in fixed-point 3D space one step per update: acceleration is added to velocity,
 * velocity is damped by friction, and the damped velocity is added to position.
 */
public final class LinearMotion extends Motion
{
	public int[] acceleration = {0, 0, 0};
	public int[] velocity = {0, 0, 0}, position = {0, 0, 0};
	public int friction = 0;

	public LinearMotion() 
	{
	}

	public LinearMotion(int[] velocity) 
	{
		Fixed.copy(this.velocity, velocity);
	}

	public final void setVelocity(int x, int y, int z) 
	{
		velocity[0] = x;
		velocity[1] = y;
		velocity[2] = z;
	}

	public final void setAcceleration(int x, int y, int z) 
	{
		acceleration[0] = x;
		acceleration[1] = y;
		acceleration[2] = z;
	}

	/**
	 * Friction is left as set, so a reset object keeps its damping.
	 */
	public final void reset()
	{
		position[0] = position[1] = position[2] = 0;
		velocity[0] = 0;
		velocity[1] = 0;
		velocity[2] = 0;
		acceleration[0] = 0;
		acceleration[1] = 0;
		acceleration[2] = 0;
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
		return velocity[0];
	}

	public final int getVelocityY()
	{
		return velocity[1];
	}

	public final void update(int delta)
	{
		// Acceleration goes in before friction, so friction damps this tick's new velocity and
		// position moves by the damped value.
		Fixed.add(velocity, acceleration);

		// Zero friction skips the scaling, so velocity keeps its full value.
		if (friction != 0) 
			Fixed.scale(velocity, Fixed.ONE - friction);

		Fixed.add(position, velocity);
	}
}
