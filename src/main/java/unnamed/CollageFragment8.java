package unnamed;

/**
 * Collage layout 8: two by two, mirrored top to bottom.
 */
public class CollageFragment8 extends MirrorCollageFragment {

    public CollageFragment8() {
        super(2, 2, false, true);
    }
}
