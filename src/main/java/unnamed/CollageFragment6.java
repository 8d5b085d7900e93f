package unnamed;

/**
 * Collage layout 6: three by three, mirrored both ways.
 */
public class CollageFragment6 extends MirrorCollageFragment {

    public CollageFragment6() {
        super(3, 3, true, true);
    }
}
