package unnamed;

/**
 * Holds the callback through which a text sticker tells the editor it was tapped.
 */
public class TextEditor {

    public interface Callback {
        void onTextEdit();
    }
}
