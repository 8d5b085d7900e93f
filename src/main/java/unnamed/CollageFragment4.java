package unnamed;

/**
 * Collage layout 4: three side by side, mirrored in turn.
 */
public class CollageFragment4 extends MirrorCollageFragment {

    public CollageFragment4() {
        super(1, 3, true, false);
    }
}
