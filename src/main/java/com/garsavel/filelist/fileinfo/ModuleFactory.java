package com.garsavel.filelist.fileinfo;

import android.content.Context;

import com.garsavel.newyouer.video.R;

/**
 * Builds the module for a module number. All modules keep their content in the folder the
 * online list downloads into (youer.flash.DiskUtils.getDownloadDir()), so downloads show up here.
 */
public class ModuleFactory {
    public static final String ROOT_PATH = "幼儿早教/";

    public static Module create(Context context, int id) {
        switch (id) {
            case 1:
                return new Module(1, R.string.module_1, ROOT_PATH);
            case 2:
                return new Module(2, R.string.module_2, ROOT_PATH);
            case 3:
                return new Module(3, R.string.module_3, ROOT_PATH);
            case 4:
                return new Module(4, R.string.module_4, ROOT_PATH);
            case 5:
                return new Module(5, R.string.module_5, ROOT_PATH);
            default:
                throw new IllegalArgumentException("unknown module " + id);
        }
    }
}
