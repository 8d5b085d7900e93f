package unnamed;

/**
 * Collage layout 2: two stacked, the lower one upside down.
 */
public class CollageFragment2 extends MirrorCollageFragment {

    public CollageFragment2() {
        super(2, 1, false, true);
    }
}
