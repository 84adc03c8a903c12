// The player's state through a game: lives, score, weapons, and the speeds
// (fixed-point pixels per tick) that shots and units move with
public final class GameState
{
    static int lives;
    static int score;
    static int specialWeapon;
    static int primaryWeapon;
    static int machinegunLevel = 1;
    static int autocannonLevel;
    static int rocketLevel;
    static int rocketAmmo;
    static int energyLevel;
    static int energyAmmo;
    static int difficulty;
    static boolean hintsEnabled = true;
    static boolean bonusHints = true;

    static int bulletSpeed = Fixed.toFixed(8);
    static int cannonSpeed = Fixed.toFixed(6);
    static int rocketSpeed = Fixed.toFixed(2);
    static int rocketAcceleration = Fixed.ONE / 2;
    static int enemyBulletSpeed = Fixed.toFixed(3);
    static int enemyRocketSpeed = Fixed.toFixed(1);
    static int lightningSpeed = Fixed.toFixed(6);
    static int playerSpeed = Fixed.toFixed(4);
    static int playerFriction = Fixed.ONE / 8;
    static int playerClimb = Fixed.ONE / 2;
    static int smokeRiseSpeed = Fixed.ONE / 64;
    static int ufoSpeed = Fixed.toFixed(2);

    // A new game at the given difficulty (1 = hard)
    static void reset(int newDifficulty)
    {
        difficulty = newDifficulty;
        lives = GameConfig.defaultLives;
        score = 0;
        specialWeapon = 0;
        primaryWeapon = 0;
        machinegunLevel = 1;
        autocannonLevel = 0;
        rocketLevel = 0;
        rocketAmmo = 0;
        energyLevel = 0;
        energyAmmo = 0;
    }
}
