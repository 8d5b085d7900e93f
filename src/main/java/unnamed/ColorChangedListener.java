package unnamed;

/**
 * Told of each colour picked in the colour picker while it is open.
 */
public interface ColorChangedListener {
    void onColorChanged(int color);
}
