/*
 * Builds a category search index file next to a SQLite database given as the only argument. main
 * first collects the icon IDs that have image sets in a fixed images folder, then opens the
 * database and calls writeCategoryTable for levels 1, 2 and 3 in that order. Each call queries one
 * level of the ulm_obj_type table and hands the rows to writeCategoryResult, which turns them into
 * index entries; the call then publishes the changes. The process exits with -1 for a missing
 * argument, -2 when publishing fails, -3 on any other exception and 0 on success.
 */
package com.elbedor.algolia;

import com.algolia.search.Index;
import com.elbedor.algolia.model.MapObjectCategoriesIndexable;
import com.elbedor.algolia.model.MapObjectCategoriesIndexableListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;

public class CategoryMain  {

    /**
     * Icon IDs found in the images folder; main fills this before any level is written, and
     * writeCategoryResult reads it.
     */
    static HashSet<Integer> existingIcons;

    public static void main(final String[] args) throws FileNotFoundException {
        
        if (args.length < 1) {
            System.out.println("Missing argument category name (with complete path)");
            System.exit(-1);
        }
		
		String ulmDBFileName = args[0];
		System.err.println("FileName: " + ulmDBFileName);
		
		// The argument must contain a dot: for "city.db" the index path becomes "city.idx" in the
		// same folder.
		String fileNameWithoutExtension = ulmDBFileName.substring(0, ulmDBFileName.lastIndexOf("."));
		
		String idxCategoryFileName = fileNameWithoutExtension+".idx";
		
		Index.initLibrary("elbedor");
		
		// Removes an index file left from an earlier run before the Index opens this path.
		File f = new File(idxCategoryFileName);
		if (f.exists()) {
			f.delete();
		}
		
		MapObjectCategoriesIndexableListener moc = new MapObjectCategoriesIndexableListener();
		Index<MapObjectCategoriesIndexable> categoryidx = new Index<>(moc, idxCategoryFileName, MapObjectCategoriesIndexable.class);
		
		existingIcons = new HashSet<Integer>();
		File imagesfolder = new File("../../GuideTemplate/Resources/Images/Map categories/");
		for (File fileEntry : imagesfolder.listFiles()) {
			if (!fileEntry.getName().startsWith(".")) {
				// Only base image-set folders count; retina copies and names containing "Wiki" or
				// "ios" are skipped.
				if ((!fileEntry.getName().endsWith("@2x.png")) && (!fileEntry.getName().contains("Wiki")) && (!fileEntry.getName().contains("ios")))  {
					if (fileEntry.getName().contains(".imageset")) {
						// Drops the first 7 characters and the 9-character ".imageset" suffix, and
						// Integer.decode parses what is left as the icon ID; a leftover that is
						// not a number throws out of main.
						existingIcons.add(Integer.decode(fileEntry.getName().substring(7, fileEntry.getName().length()-9)));
					}
				}
			}
		}
		
		
		//errors are printed and end the run with -3, otherwise the connection is closed
		Connection connection = null;
		try {
			Class.forName("org.sqlite.JDBC");
			// database path, if it's new database, it will be created in the project folder
			connection = DriverManager.getConnection("jdbc:sqlite:"+ulmDBFileName);
			connection.clearWarnings();
			
			//Write into the category .idx file
			System.err.println("Creating idx file from category table");
			// Levels run in ascending order because levels 2 and 3 look up their parent's entry to
			// inherit its icon ID.
			for (int i = 1; i <= 3; i++) writeCategoryTable(connection, categoryidx, i);
			
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Creating idx file failed.");
			System.exit(-3);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		System.err.println("Index file successfully created.");
		
		System.exit(0);
    }

	private static void writeCategoryTable(final Connection connection, final Index<MapObjectCategoriesIndexable> categoryIdx, final int writeCategoryID) throws Exception {
		final String categorySQL;
		// Each query yields catid, cat and parent columns, and level 1 gets parent -1. main passes
		// only 1 to 3, so it never reaches the empty default query.
		switch (writeCategoryID) {
			case 1: {categorySQL = "Select distinct cat1_id as catid, cat1 as cat, -1 as parent from ulm_obj_type;"; break;}
			case 2: {categorySQL = "Select distinct cat2_id as catid, cat2 as cat, cat1_id as parent from ulm_obj_type;"; break;}
			case 3: {categorySQL = "Select distinct obj_type_id as catid, cat3 as cat, cat2_id as parent from ulm_obj_type;"; break;}
			default: {categorySQL = ""; break; }
		}
		Statement statement = null;
		ResultSet rs = null;
		try {
				statement = connection.createStatement();
				rs = statement.executeQuery(categorySQL);
				
				//convert the result set into index entries
				System.err.println("Converting query to Aloglia objects");
				writeCategoryResult(rs, categoryIdx, writeCategoryID);
		} finally{
			
			if (statement != null) statement.close();
			if (rs != null) rs.close();
		}
		
		System.err.println("Writing Category Aloglia index file");
			
		// Changes are published once per level, so a failure stops the run after the earlier
		// levels have already been published.
		if (!categoryIdx.publishChanges()) {
			System.err.println("Publish changes to category file failed.");
			System.exit(-2);
		}
		
	}

	private static void writeCategoryResult(ResultSet rs, Index<MapObjectCategoriesIndexable> categoryIdx, int writeCategoryID) throws Exception {
        
        int writtenResults = 0;

        while (rs.next()) {
			final MapObjectCategoriesIndexable entry = new MapObjectCategoriesIndexable();
			// read the result set
			int catid = rs.getInt("catid");
			entry.categoryName = rs.getString("cat");
			entry.tagID = Integer.toString(catid);
			entry.parentID = rs.getInt("parent");
			// A top-level category keeps its own ID as its icon only if that icon exists, and gets
			// -1 otherwise. A lower level without its own icon takes its parent entry's iconID;
			// for example, a level-2 row with catid 57, no icon and parent 3 gets the iconID of
			// entry "3".
			if (writeCategoryID == 1) {
				if (!existingIcons.contains(catid)) catid = -1;
				entry.iconID = catid;
			} else {
				if (!existingIcons.contains(catid)) catid = categoryIdx.getEntryByUID(Integer.toString(entry.parentID)).iconID;
				entry.iconID = catid;
			}
			// Rows whose textToIndex is null are neither written nor counted.
			if (entry.textToIndex() != null) {
				categoryIdx.setEntry(entry);
				writtenResults++;
			}
			
        }
		//Add an entry for our internal wikiplus filter
		if (writeCategoryID == 1) {
			// Extra top-level entry with a fixed tag ID, added after the level-1 rows; its
			// parentID and iconID stay at the entry's defaults.
			MapObjectCategoriesIndexable entry = new MapObjectCategoriesIndexable();
			entry.categoryName = "Wiki plus";
			entry.tagID = "s2";
			categoryIdx.setEntry(entry);
			writtenResults++;
		}
        System.err.println("Wrote "+writtenResults+" entries in category index file.");
    }
}
