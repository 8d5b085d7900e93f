package unnamed;

/**
 * Collage layout 12: two rows of three, mirrored both ways.
 */
public class CollageFragment12 extends MirrorCollageFragment {

    public CollageFragment12() {
        super(2, 3, true, true);
    }
}
