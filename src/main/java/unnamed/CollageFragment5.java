package unnamed;

/**
 * Collage layout 5: three stacked, mirrored in turn.
 */
public class CollageFragment5 extends MirrorCollageFragment {

    public CollageFragment5() {
        super(3, 1, false, true);
    }
}
