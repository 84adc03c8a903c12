/*
 * Checks the fixed-point arithmetic and angle helpers, then the motion types built on them:
 * straight motion with acceleration and friction, following a path, easing towards random targets,
 * and a bonus carried along by a leader. Values are fixed point with Fixed.ONE as one unit.
 * Positions expected to be whole are read with toInt after adding 2, so a result a hair below the
 * number still gives it.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class MotionTest
{
    private static final int ONE = Fixed.ONE;

    @Test
    public void fixedPointRules()
    {
        assertEquals(Fixed.toFixed(6), Fixed.mul(Fixed.toFixed(2), Fixed.toFixed(3)));
        assertEquals(-ONE / 2, Fixed.mul(-ONE, ONE / 2));
        assertEquals(Fixed.toFixed(3), Fixed.div(Fixed.toFixed(6), Fixed.toFixed(2)));
        assertEquals(ONE / 3, Fixed.div(ONE, Fixed.toFixed(3)));
        // large operands do not overflow
        assertEquals(Fixed.toFixed(100000 / 2), Fixed.mul(Fixed.toFixed(100000), ONE / 2));
        assertEquals(ONE / 10, Fixed.parse("0.1"));
        assertEquals(-3 * ONE / 2, Fixed.parse("-1.5"));
        // toInt rounds down: the smallest negative fraction gives -1, not 0.
        assertEquals(-1, Fixed.toInt(-1));
    }

    @Test
    public void sineAndCosine()
    {
        assertEquals(0, Fixed.sin(0));
        assertEquals(ONE, Fixed.cos(0));
        // Sine and cosine come within 2 of exact at the quarter and half turns.
        assertEquals(ONE, Fixed.sin(Fixed.TWO_PI / 4), 2);
        assertEquals(-ONE, Fixed.cos(Fixed.TWO_PI / 2), 2);
    }

    @Test
    public void atan2Quadrants()
    {
        // atan2 takes x first, then y, and returns whole degrees counterclockwise in 0 to 359.
        assertEquals(0, Angles.atan2(5, 0));
        assertEquals(45, Angles.atan2(5, 5));
        assertEquals(90, Angles.atan2(0, 5));
        assertEquals(135, Angles.atan2(-5, 5));
        assertEquals(180, Angles.atan2(-5, 0));
        assertEquals(225, Angles.atan2(-5, -5));
        assertEquals(270, Angles.atan2(0, -5));
        assertEquals(315, Angles.atan2(5, -5));
        assertEquals(30, Angles.atan2(866, 500), 1);
        // With no direction at all, any angle in range is accepted.
        int none = Angles.atan2(0, 0);
        assertTrue(none >= 0 && none < 360);
    }

    @Test
    public void normalizeKeepsDirection()
    {
        int[] v = { Fixed.toFixed(3), Fixed.toFixed(-4), 0 };
        Fixed.normalize(v);
        assertEquals(ONE, Fixed.length(v), 2);
        assertEquals(3 * ONE / 5, v[0], 2);
        assertEquals(-4 * ONE / 5, v[1], 2);
        int[] zero = new int[3];
        // A zero vector stays zero instead of being divided by its zero length.
        Fixed.normalize(zero);
        assertArrayEquals(new int[3], zero);
    }

    @Test
    public void linearMotionAcceleratesThenSlows()
    {
        LinearMotion rocket = new LinearMotion();
        rocket.setVelocity(0, -ONE, 0);
        // Velocity takes the acceleration before moving: y speed -1 - 1/2 = -3/2, and the position
        // after one step is -3/2 too; z goes from rest to 1.
        rocket.setAcceleration(0, -ONE / 2, ONE);
        rocket.update(1);
        assertEquals(-3 * ONE / 2, rocket.getVelocityY());
        assertEquals(-3 * ONE / 2, rocket.getY());
        assertEquals(ONE, rocket.getZ());

        LinearMotion thrown = new LinearMotion(new int[] { Fixed.toFixed(10), 0, 0 });
        // Friction scales the velocity before the move: x goes 10 * 1/2 = 5, then 5 + 5/2 = 7.5.
        thrown.friction = ONE / 2;
        thrown.update(1);
        assertEquals(Fixed.toFixed(5), thrown.getX());
        thrown.update(1);
        assertEquals(Fixed.toFixed(5) + Fixed.toFixed(5) / 2, thrown.getX());
    }

    @Test
    public void pathMotionFollowsSegments()
    {
        Path path = new Path(3);
        path.add(0, 0, 0);
        path.add(30, 40, 0);
        path.add(30, 100, 0);
        // Segment lengths are 50 and 60, summing to 110, within rounding.
        assertEquals(Fixed.toFixed(110), path.length(), 4);

        PathMotion motion = new PathMotion(path);
        motion.speed = Fixed.toFixed(60);
        // 60 units in one step cover the 50-long first segment and 10 of the second, giving (30,
        // 50), with the velocity the second segment's unit direction (0, 1).
        motion.update(1);
        assertEquals(30, Fixed.toInt(motion.getX() + 2));
        assertEquals(50, Fixed.toInt(motion.getY() + 2));
        assertEquals(0, motion.getVelocityX());
        assertEquals(ONE, motion.getVelocityY(), 2);
        motion.update(1);
        // Past the path's end the position stays at its last point, y 100.
        assertTrue(motion.distance >= path.length());
        assertEquals(100, Fixed.toInt(motion.getY() + 2));
    }

    @Test
    public void flightMotionEasesToItsTarget()
    {
        Main.random = new Random(7);
        FlightMotion ufo = new FlightMotion(200, 100);
        ufo.start[0] = Fixed.toFixed(50);
        ufo.target[0] = Fixed.toFixed(150);
        ufo.target[1] = 0;
        ufo.speed = Fixed.toFixed(10);
        // A constant 10 over time 5 would reach 100; the eased flight is at 125 instead.
        ufo.update(5);
        assertEquals(125, Fixed.toInt(ufo.getX() + 2));
        // Arriving makes the current point the new start and draws a target inside the 200x100
        // area from the seeded random generator.
        ufo.update(6);
        // arrived: it starts from there towards a new random point
        assertEquals(150, Fixed.toInt(ufo.getX() + 2));
        assertTrue(ufo.target[0] >= 0 && ufo.target[0] < Fixed.toFixed(200));
        assertTrue(ufo.target[1] >= 0 && ufo.target[1] < Fixed.toFixed(100));
    }

    @Test
    public void thrownBonusMovesWithItsLeader()
    {
        BonusMotion bonus = new BonusMotion();
        // With no leader the bonus does not move.
        bonus.update(1);
        assertEquals(0, bonus.getX());
        LinearMotion leader = new LinearMotion(new int[] { ONE, 2 * ONE, 0 });
        bonus.follow(leader);
        // The bonus moves by the leader's velocity, one unit in x and two in y per step.
        bonus.update(1);
        assertEquals(ONE, bonus.getX());
        assertEquals(2, bonus.getPixelY());
    }
}
