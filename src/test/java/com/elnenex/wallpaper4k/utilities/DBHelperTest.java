/*
 * Robolectric tests of DBHelper, the app's local database. Whole pages of Wallpaper rows are
 * written into named tables and read back, tables are emptied one at a time, and favourites are
 * kept apart and looked up by image_id. Every row comes from the wallpaper helper, which fills
 * each field the round trip compares.
 */
package com.elnenex.wallpaper4k.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.models.Wallpaper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class DBHelperTest extends AppTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private static Wallpaper wallpaper(String id, int views) {
        Wallpaper w = new Wallpaper();
        w.image_id = id;
        w.category_name = "Nature";
        w.resolution = "720x1280";
        w.size = "15 KB";
        w.mime = "image/jpeg";
        w.views = views;
        // downloads is half the views, for example 90 gives 45, so no two rows share a value in
        // these fields.
        w.downloads = views / 2;
        w.tags = "a,b";
        w.type = "upload";
        w.image_upload = "upload/" + id + ".jpg";
        // An empty image_url checks that an empty string comes back as empty rather than as null.
        w.image_url = "";
        return w;
    }

    /**
     * Ids and views are out of order (9, 2, 5), so a read that sorts by either one would fail the
     * order check.
     */
    private final List<Wallpaper> page = Arrays.asList(wallpaper("9", 90), wallpaper("2", 20), wallpaper("5", 50));

    @Test
    public void aPageIsCachedAndReadBackWholeAndInOrder() {
        db.addListWallpaper(page, "tbl_random");
        List<Wallpaper> read = db.getAllWallpaper("tbl_random");
        assertEquals(3, read.size());
        for (int i = 0; i < 3; i++) {
            Wallpaper a = page.get(i), b = read.get(i);
            // Eleven fields are compared as lists so that one assertion covers the whole row. The
            // read order must match the insertion order.
            assertEquals(Arrays.asList(a.image_id, a.category_name, a.resolution, a.size, a.mime, a.views, a.downloads, a.tags, a.type, a.image_upload, a.image_url),
                    Arrays.asList(b.image_id, b.category_name, b.resolution, b.size, b.mime, b.views, b.downloads, b.tags, b.type, b.image_upload, b.image_url));
        }
    }

    @Test
    public void truncateAndDeleteAllEmptyOnlyTheirTable() {
        db.addListWallpaper(page, "tbl_random");
        db.addListWallpaper(page, "tbl_popular");
        db.addOneFavorite(page.get(0));
        // Both truncateTableWallpaper and deleteAll are checked to leave the other table and the
        // favourites intact.
        db.truncateTableWallpaper("tbl_random");
        assertEquals(0, db.getAllWallpaper("tbl_random").size());
        assertEquals(3, db.getAllWallpaper("tbl_popular").size());
        db.addListWallpaper(page.subList(0, 1), "tbl_random");
        db.deleteAll("tbl_popular");
        assertEquals(0, db.getAllWallpaper("tbl_popular").size());
        assertEquals(1, db.getAllWallpaper("tbl_random").size());
        assertTrue(db.isFavoritesExist("9"));
    }

    @Test
    public void aFavouriteIsAddedAndRemovedByItsId() {
        assertFalse(db.isFavoritesExist("2"));
        db.addOneFavorite(page.get(1));
        db.addOneFavorite(page.get(2));
        assertTrue(db.isFavoritesExist("2"));
        // A fresh Wallpaper that shares only the id, category and other text fields, with views
        // and downloads 0, is passed. Removal therefore matches on image_id rather than on the
        // whole row.
        db.deleteFavorites(wallpaper("2", 0));
        assertFalse(db.isFavoritesExist("2"));
        assertTrue(db.isFavoritesExist("5"));
    }
}
