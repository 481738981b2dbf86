package com.garsavel.filelist.fileinfo;

/**
 * A module of the folder browser: its number (1..5), its title and the folder under the storage
 * root that holds its content (ending in "/", the start folder is appended to it).
 */
public class Module {
    private final int mModuleId;
    private final int mNameResId;
    private final String mRootPath;

    public Module(int moduleId, int nameResId, String rootPath) {
        mModuleId = moduleId;
        mNameResId = nameResId;
        mRootPath = rootPath;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public String getRootPath() {
        return mRootPath;
    }
}
