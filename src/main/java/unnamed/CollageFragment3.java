package unnamed;

/**
 * Collage layout 3: two by two, mirrored both ways.
 */
public class CollageFragment3 extends MirrorCollageFragment {

    public CollageFragment3() {
        super(2, 2, true, true);
    }
}
