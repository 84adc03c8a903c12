import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// A shipped level loaded and run headless: its map and script, collisions, and the outcome rules
public class LevelTest
{
	private static boolean systemFont;

	@BeforeClass
	public static void device() throws Exception
	{
		TestDevice.init();
		new Main().constructorMainApp();
		Main.random = new Random(1);
		if (Settings.props == null)
			Settings.props = new Hashtable();
		systemFont = BitmapFont.useSystemFont;
		// Saved and put back in restore so other test classes keep their font setting.
		BitmapFont.useSystemFont = true;
		Resources.font = new BitmapFont("/fonts/");
		GameScreen.screenWidth = 240;
		GameScreen.screenHeight = 320;
		GameConfig.configure(GameScreen.screenHeight);
		Resources.loader.setLoadOrder(null);
		// With no load order given, loadNext is called until it reports everything loaded.
		while (!Resources.loader.loadNext())
		{
		}
	}

	@AfterClass
	public static void restore()
	{
		BitmapFont.useSystemFont = systemFont;
		Input.infiniteLives = false;
		// the game over that the main loop would have taken up
		Level.gameOver = false;
	}

	@Before
	public void level1() throws Exception
	{
		GameState.reset(0);
		Input.infiniteLives = false;
		GameConfig.currentLevel = 1;
		GameConfig.prepareLevel();
		Level.reset();
	}

	@Test
	public void loadsTheMapObjectsAndScripts() throws Exception
	{
		assertEquals("islands", Level.levelName);
		assertEquals(1, Level.levelId);
		// 8 by 50 tiles of 32 pixels.
		assertEquals(8 * 32, Level.mapWidth);
		assertEquals(50 * 32, Level.mapHeight);
		// objects is private, so it is read by reflection.
		java.lang.reflect.Field f = Level.class.getDeclaredField("objects");
		f.setAccessible(true);
		assertEquals(51, ((Object[]) f.get(null)).length);
		// a radar's top-level statement sets the objective at reset
		assertEquals(new Integer(3), Level.variables.find("objectsToDestroy").value);
		// 0 is still playing; 1 is the level's end, won or failed as missionFailed says; 2 is game
		// over.
		assertEquals(0, Level.checkOutcome());
	}

	@Test
	public void aPlayerBulletKillsAnEnemyBothTakeTheHit()
	{
		GameEntity heli = new GameEntity(6);
		heli.spawnX = 100;
		heli.spawnY = 100;
		heli.health = 3;
		GameEntity shot = new GameEntity(39);
		shot.spawnX = 100;
		shot.spawnY = 100;
		GameEntity miss = new GameEntity(39);
		miss.spawnX = 200;
		miss.spawnY = 100;
		EntityGroup shots = new EntityGroup(2);
		EntityGroup air = new EntityGroup(1);
		// The missed shot comes first, so collide must go on past an entity that hits nothing.
		shots.add(miss);
		shots.add(shot);
		air.add(heli);
		EntityGroup.collide(shots, air);
		assertEquals(3 - 5, heli.health);
		assertEquals(-50, shot.health);
		assertEquals(0, miss.health);
		assertTrue(heli.isFinished());
		int score = GameState.score;
		heli.release();
		// Releasing a destroyed enemy adds its 10 points.
		assertEquals(score + 10, GameState.score);
	}

	// Flies the camera past the top: the player leaves the screen and the level ends
	private static int flyToTheEnd()
	{
		Level.frameCount = Level.mapHeight + 100;
		for (int i = 0; i < 5; ++i)
			Level.update();
		assertEquals(0, Level.scrollY);
		return Level.checkOutcome();
	}

	@Test
	public void wonWhenTheTargetsAreDestroyed()
	{
		// Equal to objectsToDestroy, which the script sets to 3 at reset.
		Level.killCount = 3;
		assertEquals(1, flyToTheEnd());
		assertFalse(Level.missionFailed);
	}

	@Test
	public void failedWhenTargetsRemain()
	{
		// one short of the objective
		Level.killCount = 2;
		assertEquals(1, flyToTheEnd());
		assertTrue(Level.missionFailed);
	}

	@Test
	public void failedWhenAScriptSaysSo()
	{
		Level.killCount = 3;
		// The script's failure flag outweighs a met objective.
		Level.variables.find("isMissionFailed").set(ScriptValue.TYPE_INT, "isMissionFailed", new Integer(1));
		assertEquals(1, flyToTheEnd());
		assertTrue(Level.missionFailed);
	}

	@Test
	public void gameOverWhenTheLastLifeIsLost()
	{
		GameState.lives = 1;
		for (int i = 0; i < 120; ++i)
			Level.update();
		Level.player.health = -1;
		Level.update();
		assertEquals(0, GameState.lives);
		// No outcome yet when the last life goes; game over is reported frames later.
		assertEquals(0, Level.checkOutcome());
		for (int i = 0; i < 60; ++i)
			Level.update();
		assertEquals(2, Level.checkOutcome());
	}

	// The level as it plays, with no frame count forced: the camera climbs the map,
	// the primary weapon scores by itself and the player flies off the top. Whether
	// the mission is failed is left to the outcome tests above.
	@Test
	public void anUnsteeredFlightReachesTheEnd()
	{
		// The unsteered player must not run out of lives before the end.
		Input.infiniteLives = true;
		int outcome = 0;
		// 3000 frames bound the run if the end is never reached.
		for (int i = 0; i < 3000 && outcome == 0; ++i)
		{
			Level.update();
			outcome = Level.checkOutcome();
		}
		assertEquals(1, outcome);
		assertEquals(0, Level.scrollY);
		assertTrue(GameState.score > 0);
	}
}
