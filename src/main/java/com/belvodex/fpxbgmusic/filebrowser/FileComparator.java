/*
 * Orders files for listing. In NAME mode directories come before files, and each group is sorted
 * by name lowercased with the default locale; any other mode treats all files as equal.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

/**
 * 该类实现Comparator
 * @see java.util.Comparator
 * */
public class FileComparator implements Comparator {
    private SortMode sortMode;

    
	@Override
	public int compare(Object o1, Object o2) {
		// Both elements must be File objects, or the cast fails.
		return this.compareFiles((File) o1, (File) o2);
	}
	
    public FileComparator() {
        this(SortMode.NAME);
    }
 
    public FileComparator(SortMode sortMode) {
        this.sortMode = sortMode;
    }
    public int compareFiles(final File a, final File b) {
        int retval = 0;
        switch (sortMode) {
            case NAME:
                if (a.isDirectory() && b.isDirectory()) {
                    retval = a
                            .getName()
                            .toLowerCase(Locale.getDefault())
                            .compareTo(b.getName().toLowerCase(Locale.getDefault()));
                } else if (a.isDirectory() && !b.isDirectory()) {
                    retval = -1;
                } else if (!a.isDirectory() && b.isDirectory()) {
                    retval = 1;
                } else {
                    retval = a
                            .getName()
                            .toLowerCase(Locale.getDefault())
                            .compareTo(b.getName().toLowerCase(Locale.getDefault()));
                }
                break;
            default:
                // SIZE lands here; with every pair equal, Arrays.sort, which is stable for
                // objects, keeps the listFiles order.
                retval = 0;
                break;
        }
        return retval;
    }  
}
