package unnamed;

import android.content.DialogInterface;

/**
 * The colour picker's positive button: gets the picked colour and the picker's colours.
 */
public interface ColorPickedListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
