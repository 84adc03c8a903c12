public final class Angles
{
	// Direction of (x, y) in whole degrees, [0, 360): 0 = +x, 90 = +y
	public static int atan2(int x, int y)
	{
		long ax = Math.abs((long)x);
		long ay = Math.abs((long)y);

		if (ax == 0 && ay == 0)
			return 0;

		// atan of the smaller over the larger, within 0..45 degrees
		double r = ax > ay ? (double)ay / ax : (double)ax / ay;
		double degrees = (45 * r + 15.64 * r * (1 - r));

		if (ay > ax)
			degrees = 90 - degrees;
		if (x < 0)
			degrees = 180 - degrees;
		if (y < 0)
			degrees = 360 - degrees;

		int angle = (int)(degrees + 0.5);
		return angle >= 360 ? angle - 360 : angle;
	}
}
