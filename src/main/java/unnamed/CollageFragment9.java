package unnamed;

/**
 * Collage layout 9: four side by side, mirrored in turn.
 */
public class CollageFragment9 extends MirrorCollageFragment {

    public CollageFragment9() {
        super(1, 4, true, false);
    }
}
