import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ***************************************************************
// Main class - Handles application start & stop
// ***************************************************************

public final class Main extends MIDlet implements Runnable 
{

	static Main instance;
	static SplashScreen engine;
	static Thread mainThread;
	static GameScreen gameCanvas;
	
	private boolean destroyed;
	static boolean enabled = true;
	static boolean running;
	static Random random;
	
	static int tickCount;
	private static long lastTickTime, lastLoopTime, lastUpdateTime, lastRenderTime;
	private static int updateCountdown;
	
	static boolean paused = false;
	private static boolean appPaused = false;
	static long renderTimeMs = 60;
	/**
	 * This copies renderTimeMs once at class load and does not follow later changes.
	 */
	static long keyThreshold = renderTimeMs;
	
	private static long pauseThresholdMs = 5000;
	private static long minSleepMs = 5;

	static MIDlet vservMidlet ;
	static boolean isStartInstanceRunning = false ; 
	static boolean isEndInstanceRunning = false ;
	static Hashtable configHashTable ;
	
	static InputStream openResource(String path) 
	{
		return Main.instance.getClass().getResourceAsStream(path);
	}
			
	// ***************************************************************
	// MIDlet methods
	// ***************************************************************
	
	static void collectGarbage() 
	{
		System.gc();
		
		try 
		{
			Thread.sleep(50);
		} catch (InterruptedException e) {}
	}
	
	protected final void startMainApp()
	{
		// The canvas and thread are created once; later startApp calls only show the canvas again.
		if (gameCanvas == null)
		{
			gameCanvas = new GameScreen();
			mainThread = new Thread(this);
			mainThread.start();			
		}
		Display.getDisplay(this).setCurrent(gameCanvas);		
		running = true;
		appPaused = false;
	}
	
	protected final void pauseMainApp()
	{
		appPaused = true;
		SplashScreen.pause();
	}
	
	protected final void destroyApp(boolean unconditional) 
	{
		// destroyApp can run from both the platform and the end of run, so only the first call
		// acts.
		if (destroyed) 
			return;
		destroyed = true;
		long msToWait;
		
		// Setting running to false ends the main loop; the short sleep gives that thread time to
		// notice.
		running = false;
		
		if (unconditional)
		{
			msToWait = 5;
		}
		else
		{
			msToWait = 10;			
		}
		
		try
		{ Thread.sleep(msToWait); }
		catch (InterruptedException e) {}
	}
	
	// ***************************************************************
	// Thread methods
	// ***************************************************************

	public final void run() 
	{
		long lastTime; 
		long time = 0;
		
		// startMainApp starts this thread before it sets running, so the loop waits here until
		// that flag is set.
		while (!running)
		{
			Thread.yield();
		}
		
		try {Thread.sleep(500);} catch (InterruptedException e) {}
		
		
		try 
		{
			random = new Random(System.currentTimeMillis());
			engine = new SplashScreen();
			engine.startup();
		} 
		catch (Exception e) 
		{
			// A failed startup is only printed, and the loop still runs.
			e.printStackTrace();
		}
		
		lastTime = lastTickTime = System.currentTimeMillis();

// ***************************************************************
// Main Loop
// ***************************************************************	
		
		while (running) 
		{
			lastLoopTime = System.currentTimeMillis();		
			++tickCount;

			if (!appPaused)
			{
				lastUpdateTime = System.currentTimeMillis();
				SplashScreen.update();
				
				lastTime = System.currentTimeMillis();
				
				// Clear the key state once when the countdown reaches zero
				if (updateCountdown == 0)
				{
					KeyState.clear();
					// The countdown starts at zero, so the first unpaused tick clears the key
					// state; -1 keeps it idle until it is set again.
					updateCountdown = -1;
				}
				else if (updateCountdown > 0)
				{
					--updateCountdown;
				}				
			}
			else
			{
				// Resume when the last frame overran by more than the threshold
				if (time < -pauseThresholdMs)
				{
					// This goes back through startApp, so the game resumes only once
					// VservManager.startMainApp is true.
					startApp();
				}
			}
				
			if (!running) 
				break;
			
			Thread.yield();
			
			lastRenderTime = System.currentTimeMillis();
			
			gameCanvas.repaintFrame();
			
			lastTime = System.currentTimeMillis();
						
			// Remaining frame budget: with renderTimeMs 60 and 45 ms since lastTickTime, time is
			// 15 and the thread sleeps 15 ms; at 58 ms, time is 2 and the 5 ms minimum sleep
			// applies instead.
			time = renderTimeMs - (System.currentTimeMillis() - lastTickTime);
			
			// Frame overran by more than the threshold: pause
			if (time < -pauseThresholdMs)
			{
				// pauseApp has no effect until VservManager.startMainApp is true.
				pauseApp();
			}							
			else
			{
				if (time > minSleepMs)
				{
					try { Thread.sleep(time); } catch (InterruptedException e) {}
				}
				else
				{
					try { Thread.sleep(minSleepMs); } catch (InterruptedException e) {}					
				}			
			}

			// The next frame's budget is measured from after the sleep, so sleep time is not
			// counted as overrun.
			lastTickTime = System.currentTimeMillis();
			lastTime = System.currentTimeMillis();
		}

// ***************************************************************		
		
		
		SplashScreen.sound.stop();
		SplashScreen.sound.close();
		Texts.reset();		
		
		if (engine != null)
			SplashScreen.shutdown();
	
		collectGarbage();
		mainThread = null;
		collectGarbage();
		
		this.destroyApp(true);
		
		vservMidlet = this;

		// The end-of-run ad is requested only once.
		if (!isEndInstanceRunning){
			isEndInstanceRunning = true ;

			// Hashtable for vservEndXlet
			configHashTable = new Hashtable();

			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "YOUR_ZONE_ID"); // Your Vserv Virtual ZoneId
			configHashTable.put("viewMandatory", "true");// true if you do not want user to skip the ad
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention"); // Name of the bundled resource (Image/Sound etc)
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");// ScreenResulations that your application supports
			configHashTable.put("staticAdPosition", "0"); // Position of your static Ad. Check the documentation for details.
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds","true");	// true if you want to show the ad. false if you do not want to show it. 
										

			VservManager vservManager  = new VservManager(vservMidlet, configHashTable);
			vservManager.showAtEnd();
		}

	}

	protected final void pauseApp() 
	{ 
		if (!VservManager.startMainApp)
		{
			return;
		}
		
		this.pauseMainApp();
	}

	public void constructorMainApp() {
		destroyed = false;
		instance = this;
	}
	
	protected void startApp() 
	{ 
		if (VservManager.startMainApp)
		{
			this.startMainApp();
			return;
		}
		
		// The start ad is requested only once; until startMainApp is true, repeated startApp calls
		// do nothing.
		if (!isStartInstanceRunning){
			isStartInstanceRunning = true ;
			// Hashtable for vservXlet
			configHashTable = new Hashtable();

			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("staticAdTemplate", "staticAd_start.txt"); // Name of the static adtemplate
			configHashTable.put("zoneId", "YOUR_ZONE_ID");// Your Vserv Virtual ZoneId
			configHashTable.put("viewMandatory", "true");// true if you do not want user to skip the ad
			configHashTable.put("staticAdPosition", "0");// Position of your static Ad. Check the documentation for details.
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention"); // Name of the resource (Image/Sound etc) 
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");// ScreenResulations that your application supports
			configHashTable.put("showAds","true");	// true if you want to show the ad. false if you do not want to show it.		
		
			VservManager vservManager = new VservManager(this, configHashTable);
			vservManager.showAtStart();
		}
		
	}


}
