/*
 * Sorts file lists with one comparator per SortMethod, looked up through getComparator from the
 * current mode, which defaults to name. Each comparator first separates folders from files
 * according to mFileFirst, which defaults to false so folders come first. Only entries of the same
 * kind reach the mode-specific comparison. Both settings are read when compare runs, so a change
 * applies to the next sort.
 */
package com.garsavel.filelist.list;

import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.filelist.utils.Util;

import java.util.Comparator;
import java.util.HashMap;

public class FileSortHelper {
    
    private static final String TAG = "FileSortHelper";
    
    public static enum SortMethod {
        name,
        date,
        type
    };

    private HashMap<SortMethod, Comparator> mComparatorList  = new HashMap<SortMethod, Comparator>();
    private boolean mFileFirst ;
    
    /**
     * The constructor body runs after all field initialisers, so the comparators declared further
     * down are already non-null when stored here.
     */
    public FileSortHelper() {
        mComparatorList.put(SortMethod.name, cmpName);
        mComparatorList.put(SortMethod.date, cmpDate);
        mComparatorList.put(SortMethod.type, cmpType);
    }

    public void setSortMethog(SortMethod sort) {
        mSort = sort;
    }
    public SortMethod getSortMethod(){
    	return mSort  ;
    }
    
    public void setFileFirst(boolean fileFirst) {
        mFileFirst = fileFirst;
    }
    
    /**
     * Returns a raw Comparator intended for FileInfo lists, and null only if mSort is null.
     */
    public Comparator getComparator() {
        return mComparatorList.get(mSort);
    }
    
    private abstract class FileComparator implements Comparator<FileInfo> {
        public int compare(FileInfo object1, FileInfo object2) {
            if (object1.IsDir == object2.IsDir) {
                return doCompare(object1, object2);
            }
            if (mFileFirst) {
                // With mFileFirst true a folder compares greater and sorts after files. Otherwise
                // it sorts before them.
                return object1.IsDir ? 1 : -1;
            } else {
                return object1.IsDir ? -1 : 1;
            }
        }
        protected abstract int doCompare(FileInfo object1, FileInfo object2);
    }
    
    private SortMethod mSort = SortMethod.name;
    private Comparator cmpName = new FileComparator() {
        protected int doCompare(FileInfo object1, FileInfo object2) {
            return object1.fileName.compareToIgnoreCase(object2.fileName);
        }
    };
    
    private Comparator cmpType = new FileComparator() {
        protected int doCompare(FileInfo object1, FileInfo object2) {
            // Orders by extension, then by base name, both ignoring case.
            int result = Util.getExtFromFilename(object1.fileName).compareToIgnoreCase(
                    Util.getExtFromFilename(object2.fileName));
            if (result != 0) {
                return result;
            }
            return Util.getNameFromFilename(object1.fileName).compareToIgnoreCase(
                    Util.getNameFromFilename(object2.fileName));
        }
    };

    private Comparator cmpDate = new FileComparator() {
        protected int doCompare(FileInfo object1, FileInfo object2) {
            // Reversed operands give newest first. For example, dates 200 and 100 give -100, then
            // -1, so the first item leads.
            return longToCompareInt(object2.ModifiedDate - object1.ModifiedDate);
        }
    };
   
    private Comparator cmType = new FileComparator() {
        protected int doCompare(FileInfo object1, FileInfo object2) {
            return 0;
        }
    }; 
    
    /**
     * Reduces the long difference to its sign instead of casting, which could truncate and flip
     * the sign.
     */
    private int longToCompareInt(long result) {
        return result > 0 ? 1 :  (result < 0 ? -1 : 0);
    }
}
