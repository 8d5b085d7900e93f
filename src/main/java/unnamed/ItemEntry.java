package unnamed;

/**
 * One sticker in the picker: its drawable id and whether it is picked. Two entries of one id are
 * equal, so a rebuilt entry can be removed from IconCatalog.recentItems.
 */
public class ItemEntry {
    private final int id;
    private boolean selected;

    public ItemEntry(int id, boolean selected) {
        this.id = id;
        this.selected = selected;
    }

    /** The id is the sticker's drawable id. */
    public int getResId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEntry && ((ItemEntry) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
