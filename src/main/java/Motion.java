// Base of every movement an entity can have; offsets are fixed-point pixels
public abstract class Motion
{
	public abstract int getX();

	public abstract int getY();

	public abstract int getZ();

	// A vector along the motion
	public abstract int getVelocityX();

	public abstract int getVelocityY();

	public abstract void update(int delta);

	public final int getPixelY()
	{
		return Fixed.toInt(getY());
	}

	// Only a bonus hands its movement on to another motion
	public void follow(LinearMotion motion)
	{
	}
}
