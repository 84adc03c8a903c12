// Fixed-point arithmetic: values carry 12 fractional bits (ONE = 1.0).
// Vectors are int[3] of fixed values.
public final class Fixed
{
	/**
	 * 4096 is 2 to the 12th, which matches the 12-bit shifts in toInt, mul and div.
	 */
	public static final int ONE = 4096;
	public static final int SCALE = ONE;
	public static final int TWO_PI = 25736;

	public static int toFixed(int n)
	{
		return n * ONE;
	}

	public static int toInt(int f)
	{
		// An arithmetic shift floors, so toInt(-1) gives -1, not 0.
		return f >> 12;
	}

	public static int mul(int a, int b)
	{
		// The product is taken in long so it can't overflow before rescaling; for example,
		// mul(6144, 8192), which is 1.5 times 2.0, gives 50331648 >> 12 = 12288, which is 3.0.
		return (int)(((long)a * b) >> 12);
	}

	public static int div(int a, int b)
	{
		// A zero b throws ArithmeticException.
		return (int)(((long)a << 12) / b);
	}

	// Parses a decimal such as "0.2" or "-1.5"
	public static int parse(String text)
	{
		boolean negative = text.startsWith("-");
		if (negative)
			text = text.substring(1);

		int dot = text.indexOf('.');
		String whole = dot < 0 ? text : text.substring(0, dot);
		String fraction = dot < 0 ? "" : text.substring(dot + 1);
		int value = whole.length() > 0 ? toFixed(Integer.parseInt(whole)) : 0;

		if (fraction.length() > 0)
		{
			long divisor = 1;
			for (int i = 0; i < fraction.length(); ++i)
				divisor *= 10;
			// For "-1.25" the whole part gives 4096 and the fraction gives 25 * 4096 / 100 = 1024,
			// so the total is 5120, and it is negated to -5120.
			value += (int)(Long.parseLong(fraction) * ONE / divisor);
		}

		return negative ? -value : value;
	}

	// Angles are fixed-point radians
	public static int sin(int angle)
	{
		// The cast truncates toward zero.
		return (int)(Math.sin((double)angle / ONE) * ONE);
	}

	public static int cos(int angle)
	{
		return (int)(Math.cos((double)angle / ONE) * ONE);
	}

	public static void copy(int[] dst, int[] src)
	{
		dst[0] = src[0];
		dst[1] = src[1];
		dst[2] = src[2];
	}

	public static void add(int[] a, int[] b)
	{
		a[0] += b[0];
		a[1] += b[1];
		a[2] += b[2];
	}

	public static void subtract(int[] a, int[] b)
	{
		a[0] -= b[0];
		a[1] -= b[1];
		a[2] -= b[2];
	}

	public static void scale(int[] v, int s)
	{
		v[0] = mul(v[0], s);
		v[1] = mul(v[1], s);
		v[2] = mul(v[2], s);
	}

	public static int length(int[] v)
	{
		long squares = (long)v[0] * v[0] + (long)v[1] * v[1] + (long)v[2] * v[2];
		// The root of a sum of squares of fixed values is itself in fixed units.
		return (int)Math.sqrt((double)squares);
	}

	// Scales to length ONE; a zero vector stays zero
	public static void normalize(int[] v)
	{
		int len = length(v);
		if (len == 0)
			return;

		// Dividing by the length leaves each component scaled so that the vector's length is about
		// ONE.
		v[0] = div(v[0], len);
		v[1] = div(v[1], len);
		v[2] = div(v[2], len);
	}
}
