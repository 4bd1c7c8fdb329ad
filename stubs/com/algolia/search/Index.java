// Stand-in for the offline search SDK's index (com.algolia.search.Index), plain Java: it keeps the
// entries by UID, stores the public fields of each in its own file format (a serialized list of maps)
// and finds entries again by UID, text and tag. Files of the original SDK cannot be read.
package com.algolia.search;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Index<T extends Indexable> {

    private final File file;
    private final Class<T> entryClass;
    private final Map<String, T> entries = new LinkedHashMap<>();

    public static void initLibrary(String licenseKey) {
    }

    /** Reads the file if it exists; a missing file gives an empty index, a missing folder throws. */
    public Index(Object listener, String indexFilePath, Class<T> entryClass) throws FileNotFoundException {
        this.file = new File(indexFilePath);
        this.entryClass = entryClass;
        if (!file.exists()) {
            if (!file.getAbsoluteFile().getParentFile().isDirectory()) throw new FileNotFoundException(indexFilePath);
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            for (Object row : (List<?>) in.readObject()) {
                T entry = entryClass.getConstructor().newInstance();
                for (Map.Entry<?, ?> value : ((Map<?, ?>) row).entrySet()) {
                    entryClass.getField((String) value.getKey()).set(entry, value.getValue());
                }
                setEntry(entry);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new FileNotFoundException(indexFilePath + ": " + e);
        }
    }

    public T getEntryByUID(String uid) {
        return entries.get(uid);
    }

    public void setEntry(T entry) {
        entries.put(entry.getUID(), entry);
    }

    /** Writes all entries to the index file. */
    public boolean publishChanges() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            for (T entry : entries.values()) {
                HashMap<String, Object> row = new HashMap<>();
                for (Field field : entryClass.getFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) row.put(field.getName(), field.get(entry));
                }
                rows.add(row);
            }
            out.writeObject(rows);
            return true;
        } catch (IOException | IllegalAccessException e) {
            return false;
        }
    }

    public void stop() {
        entries.clear();
    }

    /** Entries carrying all tags of the query whose text matches it: exact text first, then prefix, then words. */
    public SearchResult<T> search(SearchQuery query) {
        List<Hit<T>> hits = new ArrayList<>();
        for (int rank = 0; rank <= 2; rank++) {
            for (T entry : entries.values()) {
                if (entry.getTags().containsAll(query.tags) && rank(entry.textToIndex(), query.query) == rank) hits.add(new Hit<>(entry));
            }
        }
        return new SearchResult<>(hits);
    }

    private static int rank(String text, String query) {
        String t = normalize(text), q = normalize(query);
        if (q.isEmpty() || t.equals(q)) return 0;
        if (t.startsWith(q)) return 1;
        for (String word : q.split(" ")) {
            if (!(" " + t).contains(" " + word)) return -1;
        }
        return 2;
    }

    private static String normalize(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
