/**
 * Gives each image and binary-stream resource a sequential integer id, maps each id to a lazily
 * loaded resource, and loads them one per call so a caller can spread loading across many calls.
 * setLoadOrder picks which ids load and in what order; without it, loadNext walks the whole table
 * from index 0. loadPosition is shared by loadNext and reset only by setLoadOrder, so calls after
 * completion keep returning true. releaseAll unloads either the ordered ids or every filled slot.
 */
public class ResourceLoader
{
	// Ids for resources, index 0 is left unused
	private static int nextIndex = 1;
	/**
	 * Static initializers run in declaration order, so these ids run from 1 to 20 and leave
	 * nextIndex at 21, which sizes the resources array below.
	 */
	public static final int titleImage = nextIndex++;
	public static final int menuImage = nextIndex++;
	public static final int menuData = nextIndex++;
	public static final int spritesImage = nextIndex++;
	public static final int spritesData = nextIndex++;
	public static final int buildingsImage = nextIndex++;
	public static final int buildingsData = nextIndex++;
	public static final int buildings2DImage = nextIndex++;
	public static final int buildings2DData = nextIndex++;
	public static final int hud1Image = nextIndex++;
	public static final int hud2Image = nextIndex++;
	public static final int hud3Image = nextIndex++;
	public static final int lifeImage = nextIndex++;
	public static final int lifebarImage = nextIndex++;
	public static final int backMenuImage = nextIndex++;
	public static final int gameOverImage = nextIndex++;
	public static final int victoryImage = nextIndex++;
	public static final int scrollUpImage = nextIndex++;
	public static final int scrollDownImage = nextIndex++;
	public static final int scrollCenterImage = nextIndex++;

	// All resources lazy loaded
	private LazyResource[] resources = new LazyResource[nextIndex];

	// Loading is done through this array, which sets the order resources are
	// loaded
	private int[] loadOrder;

	// Current position on the list of resources being loaded
	private int loadPosition;

	/**
	 * All twenty ids get a resource, while slot 0 stays null; only the paths are recorded here,
	 * and nothing is read until load is called.
	 */
	public ResourceLoader()
	{
		resources[titleImage] = LazyResource.ofImageFile("/images/title.png");
		resources[menuImage] = LazyResource.ofImageFile("/images/menu.png");
		resources[menuData] = LazyResource.ofStream("/images/menu.dat");
		resources[spritesImage] = LazyResource.ofImageFile("/images/sprites.png");
		resources[spritesData] = LazyResource.ofStream("/images/sprites.dat");
		resources[buildingsImage] = LazyResource.ofImageFile("/images/buildings.png");
		resources[buildingsData] = LazyResource.ofStream("/images/buildings.dat");
		resources[buildings2DImage] = LazyResource.ofImageFile("/images/buildings2D.png");
		resources[buildings2DData] = LazyResource.ofStream("/images/buildings2D.dat");
		resources[gameOverImage] = LazyResource.ofImageFile("/images/gameover.png");
		resources[victoryImage] = LazyResource.ofImageFile("/images/victory.png");
		resources[scrollUpImage] = LazyResource.ofImageFile("/images/scroll_u.png");
		resources[scrollDownImage] = LazyResource.ofImageFile("/images/scroll_d.png");
		resources[scrollCenterImage] = LazyResource.ofImageFile("/images/scroll_c.png");
		resources[hud1Image] = LazyResource.ofImageFile("/images/hud1.png");
		resources[hud2Image] = LazyResource.ofImageFile("/images/hud2.png");
		resources[hud3Image] = LazyResource.ofImageFile("/images/hud3.png");
		resources[lifeImage] = LazyResource.ofImageFile("/images/life.png");
		resources[lifebarImage] = LazyResource.ofImageFile("/images/lifebar.png");
		resources[backMenuImage] = LazyResource.ofImageFile("/images/back_menu.png");
	}

	public final LazyResource getResource(int id) 
	{
		return resources[id];
	}

	public final Object getResourceData(int id) 
	{
		return resources[id].getResource();
	}

	public final void setLoadOrder(int[] loadOrder) 
	{
		this.loadOrder = loadOrder;
		loadPosition = 0;
	}

	/**
	 * Returns false after each single step, even when that step's load throws, since the exception
	 * is printed and the position still advances; it returns true only once every position has
	 * been stepped past.
	 */
	public final boolean loadNext()
	{
		// No load order, fall back to all
		if (loadOrder == null)
		{
			// The fallback walk starts at slot 0, which is null, so its first call loads nothing
			// and a full pass takes 21 false-returning calls.
			if (loadPosition >= resources.length)
				return true;
			
			try 
			{
				if (resources[loadPosition] != null) 
					resources[loadPosition].load();
			} 
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			++loadPosition;
			return false;
		}

		if (loadPosition >= loadOrder.length) 
			return true;
		int id = loadOrder[loadPosition];

		try 
		{
			if (resources[id] != null) 
				resources[id].load();
		} 
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		++loadPosition;
		return false;
	}

	public final void releaseAll()
	{
		// With an order set, only the listed ids are unloaded; other loaded slots stay loaded.
		if (loadOrder != null) 
		{
			for (int index = 0; index < loadOrder.length; ++index) 
			{
				int id = loadOrder[index];
				resources[id].unload();
			}
			return;
		}

		for (int id = 0; id < resources.length; ++id) 
		{
			if (resources[id] != null) 
				resources[id].unload();
		}
	}

	/**
	 * Equals the number of false-returning loadNext calls, so a progress display can divide by it;
	 * with no order this includes the empty slot 0.
	 */
	public final int getResourceCount() 
	{
		if (loadOrder == null) 
			return resources.length;
		return loadOrder.length;
	}
}
