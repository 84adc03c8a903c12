/**
 * Moves a point toward random destinations inside a width by height area in fixed point, easing
 * out on each leg. Each update advances progress by dt, measures the leg from start to target, and
 * places current along it. When the leg is passed, the old target becomes the new start and a new
 * target is drawn. The first leg starts at the origin.
 */
public final class FlightMotion extends Motion
{
    private int width;
    private int height;
    public int[] start;
    public int[] target;
    public int progress;
    public int speed;
    public int[] current;
    private int[] speeds;

    public FlightMotion(int width, int height)
    {
        this.width = width;
        this.height = height;

        this.start = new int[3];
        this.target = new int[3];
        this.current = new int[3];
        this.speeds = new int[3];

        randomizePosition(this.target);
    }

    private void randomizePosition(int[] out)
    {
        int rx = Main.random.nextInt();
        int ry = Main.random.nextInt();

        if (rx < 0)
        {
            rx = -rx;
        }

        if (ry < 0)
        {
            ry = -ry;
        }

        // The modulo keeps each coordinate within [0, width) and [0, height) after the fixed-point
        // conversion.
        int cx = rx % Fixed.toFixed(this.width);
        int cy = ry % Fixed.toFixed(this.height);

        out[0] = cx;
        out[1] = cy;
    }

    public final int getX()
    {
        return this.current[0];
    }

    public final int getY()
    {
        return this.current[1];
    }

    public final int getZ()
    {
        return this.current[2];
    }

    public final int getVelocityX()
    {
        return Fixed.toInt(this.speeds[0]);
    }

    public final int getVelocityY()
    {
        return Fixed.toInt(this.speeds[1]);
    }

    public final void update(int dt)
    {
        this.progress += dt;

        // The speeds array holds the leg vector target minus start, and the velocity getters
        // report that vector.
        Fixed.copy(this.speeds, this.target);
        Fixed.subtract(this.speeds, this.start);

        int legLength = Fixed.length(this.speeds);

        int limit = Fixed.mul(Fixed.toFixed(this.progress),
            this.speed);

        // This is the share of the leg not yet covered at the given speed. For example, a 100-unit
        // leg with 50 units covered gives 0.5.
        int fractionLeft = Fixed.div(legLength - limit, legLength);

        // target reached: pick a new random destination
        if (fractionLeft < 0)
        {
            fractionLeft = Fixed.ONE;
            this.progress = 0;

            Fixed.copy(this.start, this.target);
            randomizePosition(this.target);
        }

        // Squaring gives an ease-out. With fractionLeft at 0.5, remaining is 1 - 0.25 = 0.75, so
        // current sits three quarters of the way from start to target.
        int unit = Fixed.mul(fractionLeft, fractionLeft);
        int remaining = Fixed.ONE - unit;

        Fixed.copy(this.current, this.speeds);
        Fixed.scale(this.current, remaining);
        Fixed.add(this.current, this.start);
    }
}
