package unnamed;

/**
 * A text sticker on the canvas with the text it was given; its view id is its index in the
 * editor's list.
 */
public class TextItem {
    private final int viewId;
    private final TextSticker textView;
    private final String text;

    public TextItem(int viewId, TextSticker textView, String text) {
        this.viewId = viewId;
        this.textView = textView;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public TextSticker getTextView() {
        return textView;
    }

    public int getViewId() {
        return viewId;
    }
}
