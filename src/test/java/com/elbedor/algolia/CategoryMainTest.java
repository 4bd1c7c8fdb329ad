package com.elbedor.algolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.algolia.search.Index;
import com.algolia.search.SearchQuery;
import com.elbedor.algolia.model.MapObjectCategoriesIndexable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class CategoryMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = CategoryMain.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.waitFor();
        return p;
    }

    private MapObjectCategoriesIndexable find(Index<MapObjectCategoriesIndexable> idx, String query) {
        return idx.search(new SearchQuery(query)).hits.get(0).userData;
    }

    @Test
    public void writesCategoryIndexWithInheritedIcons() throws Exception {
        File dbDir = tmp.newFolder("guides", "db");
        for (String icon : new String[] {"mapcat_1.imageset", "mapcat_11.imageset", "mapcat_Wiki.imageset"}) {
            tmp.newFolder("GuideTemplate", "Resources", "Images", "Map categories", icon);
        }
        File db = new File(dbDir, "category_names.sqlite");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
            s.execute("create table ulm_obj_type (cat1_id int, cat1 text, cat2_id int, cat2 text, obj_type_id int, cat3 text)");
            PreparedStatement insert = c.prepareStatement("insert into ulm_obj_type values (?, ?, ?, ?, ?, ?)");
            for (Object[] row : new Object[][]{{1, "Food", 10, "Restaurant", 100, "Pizzeria"}, {1, "Food", 11, "Cafe", 110, "Espresso bar"}, {2, "Sights", 20, "Museum", 200, null}}) {
                for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
                insert.execute();
            }
        }

        Process p = run(dbDir, db.getPath());
        assertEquals(0, p.exitValue());

        Index<MapObjectCategoriesIndexable> idx = new Index<>(null, new File(dbDir, "category_names.idx").getPath(), MapObjectCategoriesIndexable.class);
        MapObjectCategoriesIndexable pizzeria = find(idx, "pizz");
        assertEquals("100", pizzeria.tagID);
        assertEquals(10, pizzeria.parentID);
        assertEquals(1, pizzeria.iconID);
        assertEquals(11, find(idx, "espresso").iconID);
        assertEquals(-1, find(idx, "Museum").iconID);
        assertEquals("s2", find(idx, "wiki plus").tagID);
        assertEquals(8, idx.search(new SearchQuery()).hits.size());
    }

    @Test
    public void missingArgumentExitsWithMinusOne() throws Exception {
        Process p = run(tmp.getRoot());
        assertEquals(255, p.exitValue());
        assertTrue(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Missing argument category name (with complete path)"));
    }

    @Test
    public void databaseWithoutCategoryTableExitsWithMinusThree() throws Exception {
        File dbDir = tmp.newFolder("guides", "db");
        tmp.newFolder("GuideTemplate", "Resources", "Images", "Map categories");
        Process p = run(dbDir, new File(dbDir, "empty.sqlite").getPath());
        assertEquals(253, p.exitValue());
        assertFalse(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Index file successfully created."));
    }
}
