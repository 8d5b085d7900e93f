package unnamed;

/**
 * Collage layout 1: two side by side, the right one mirrored.
 */
public class CollageFragment1 extends MirrorCollageFragment {

    public CollageFragment1() {
        super(1, 2, true, false);
    }
}
