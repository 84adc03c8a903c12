public final class Steering extends MotionBase
{
    private int width;
    private int height;
    public int[] target;
    public int[] origin;
    public int elapsed;
    public int threshold;
    public int[] coords;
    private int[] speeds;

    public Steering(int width, int height)
    {
        this.width = width;
        this.height = height;

        this.target = new int[3];
        this.origin = new int[3];
        this.coords = new int[3];
        this.speeds = new int[3];

        randomizePosition(this.origin);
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

        int cx = rx % FixedMath.toFixed(this.width);
        int cy = ry % FixedMath.toFixed(this.height);

        out[0] = cx;
        out[1] = cy;
    }

    public final int getX()
    {
        return this.coords[0];
    }

    public final int getY()
    {
        return this.coords[1];
    }

    public final int getZ()
    {
        return this.coords[2];
    }

    public final int getSpeedX()
    {
        return FixedMath.toInt(this.speeds[0]);
    }

    public final int getSpeedY()
    {
        return FixedMath.toInt(this.speeds[1]);
    }

    public final void update(int dt)
    {
        this.elapsed += dt;

        FixedMath.copy(this.speeds, this.origin);
        FixedMath.subtract(this.speeds, this.target);

        int prev = FixedMath.length(this.speeds);

        int limit = FixedMath.mul(FixedMath.toFixed(this.elapsed),
            this.threshold);

        int speed = FixedMath.div(prev - limit, prev);

        // target reached: pick a new random destination
        if (speed < 0)
        {
            speed = FixedMath.ONE;
            this.elapsed = 0;

            FixedMath.copy(this.target, this.origin);
            randomizePosition(this.origin);
        }

        int unit = FixedMath.mul(speed, speed);
        int remaining = FixedMath.ONE - unit;

        FixedMath.copy(this.coords, this.speeds);
        FixedMath.scale(this.coords, remaining);
        FixedMath.add(this.coords, this.target);
    }
}
