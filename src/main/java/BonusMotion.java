// A bonus: still until it is thrown, then it moves as the motion it follows
public final class BonusMotion extends Motion
{
	private LinearMotion leader;

	public final void follow(LinearMotion motion)
	{
		leader = motion;
	}

	public final int getX()
	{
		return leader == null ? 0 : leader.getX();
	}

	public final int getY()
	{
		return leader == null ? 0 : leader.getY();
	}

	public final int getZ()
	{
		return leader == null ? 0 : leader.getZ();
	}

	public final int getVelocityX()
	{
		return leader == null ? 0 : leader.getVelocityX();
	}

	public final int getVelocityY()
	{
		return leader == null ? 0 : leader.getVelocityY();
	}

	public final void update(int delta)
	{
		if (leader != null)
			leader.update(delta);
	}
}
