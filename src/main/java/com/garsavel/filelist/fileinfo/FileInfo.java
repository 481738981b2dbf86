package com.garsavel.filelist.fileinfo;

/**
 * One row of the folder list: a file or folder on the storage. parentDir marks the entry that
 * stands for the folder being shown (tapping it goes up one level).
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public boolean IsDir;
    public long ModifiedDate;
    public boolean parentDir;

    @Override
    public String toString() {
        return filePath;
    }
}
