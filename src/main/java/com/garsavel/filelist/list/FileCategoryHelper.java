/*
 * Sorts file names into categories by extension, with case ignored. It builds list filters from
 * the category that is current when getFilter is called. A name without a dot, or with an unknown
 * extension, falls into Other.
 */
package com.garsavel.filelist.list;

import com.garsavel.filelist.utils.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File categories by extension, and the filter that lists a folder for the current category
 * (folders always pass).
 */
public class FileCategoryHelper {

    public enum FileCategory {
        All, Video, Flash, Dic, Other
    }

    private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList(
            "mp4", "3gp", "avi", "mkv", "flv", "rmvb", "rm", "wmv", "mov", "ts", "m4v", "mpg", "mpeg", "f4v"));
    private static final Set<String> FLASH = new HashSet<String>(Arrays.asList("swf"));
    private static final Set<String> DIC = new HashSet<String>(Arrays.asList("dic"));

    private FileCategory mCategory = FileCategory.All;

    public void setCurCategory(FileCategory category) {
        mCategory = category;
    }

    public FileCategory getCurCategory() {
        return mCategory;
    }

    public FileFilter getFilter() {
        // The category is copied when the filter is built, so a later setCurCategory has no effect
        // on a filter already handed out.
        final FileCategory category = mCategory;
        return new FileFilter() {
            @Override
            public boolean accept(File f) {
                // All lets every file through without reading its extension. Any other category
                // keeps only the files whose extension maps to that category, plus every folder.
                return f.isDirectory() || category == FileCategory.All
                        || getCategoryFromPath(f.getName()) == category;
            }
        };
    }

    public static FileCategory getCategoryFromPath(String path) {
        // Lowercased first, so "Song.MP4" gives "mp4" and Video. "readme" has no dot, gives "" and
        // so Other.
        String ext = Util.getExtFromFilename(path).toLowerCase(Locale.ROOT);
        if (VIDEO.contains(ext)) {
            return FileCategory.Video;
        }
        if (FLASH.contains(ext)) {
            return FileCategory.Flash;
        }
        if (DIC.contains(ext)) {
            return FileCategory.Dic;
        }
        return FileCategory.Other;
    }
}
