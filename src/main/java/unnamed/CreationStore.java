package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved creations that My Creations lists, as file paths.
 */
public class CreationStore {
    public static ArrayList<String> items = new ArrayList<>();

    /**
     * Adds the paths of the image files in the folder; a missing folder adds nothing.
     */
    public static void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png"))) {
                items.add(file.getAbsolutePath());
            }
        }
    }
}
