package unnamed;

/**
 * Collage layout 10: four stacked, mirrored in turn.
 */
public class CollageFragment10 extends MirrorCollageFragment {

    public CollageFragment10() {
        super(4, 1, false, true);
    }
}
