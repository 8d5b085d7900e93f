package unnamed;

/**
 * Closes the editor's text tools.
 */
public interface ToolbarHideCallback {
    void onHide();
}
