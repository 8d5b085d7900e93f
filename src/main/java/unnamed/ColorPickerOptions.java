package unnamed;

/**
 * Options of the colour picker.
 */
public class ColorPickerOptions {

    /** How the palette is laid out; the picker shows its colours as a hue by lightness grid. */
    public enum Shape {
        FLOWER
    }
}
