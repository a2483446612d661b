/*
 * Collection checks that accept null: a null collection counts as empty and has size 0.
 */
package unnamed;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> c) {
        return (c == null || c.isEmpty());
    }

    public static int sizeOf(Collection collection) {
        int size = 0;

        if (collection != null) {
            size = collection.size();
        }

        return size;
    }

}
