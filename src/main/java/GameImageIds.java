/**
 * Adds no members of its own, only inheriting ResourceLoader's behavior, and being final, it
 * cannot be subclassed.
 */
public final class GameImageIds extends ResourceLoader {
}
