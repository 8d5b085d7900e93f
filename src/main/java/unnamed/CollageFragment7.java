package unnamed;

/**
 * Collage layout 7: two by two, mirrored left to right.
 */
public class CollageFragment7 extends MirrorCollageFragment {

    public CollageFragment7() {
        super(2, 2, true, false);
    }
}
