package unnamed;

/**
 * The home screen's store of collages, created at start.
 */
public class CollageStore {
}
