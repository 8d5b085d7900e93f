package unnamed;

/**
 * Collage layout 13: three rows of two, mirrored both ways.
 */
public class CollageFragment13 extends MirrorCollageFragment {

    public CollageFragment13() {
        super(3, 2, true, true);
    }
}
