package unnamed;

/**
 * Collage layout 14: four by four, mirrored both ways.
 */
public class CollageFragment14 extends MirrorCollageFragment {

    public CollageFragment14() {
        super(4, 4, true, true);
    }
}
