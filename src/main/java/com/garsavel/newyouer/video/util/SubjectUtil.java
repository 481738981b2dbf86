package com.garsavel.newyouer.video.util;

/**
 * Subject names as they stand in the download folders (同步学习/&lt;subject&gt;/...).
 */
public class SubjectUtil {

    private static final String[] SUBJECTS = {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理",
            "政治", "道德与法治", "科学", "音乐", "美术", "信息技术"};

    /** The subject whose name is a folder of the path, or "" when none is. */
    public static String findSubjectByPath(String path) {
        if (path != null) {
            for (String folder : path.split("/")) {
                for (String subject : SUBJECTS) {
                    if (subject.equals(folder)) {
                        return subject;
                    }
                }
            }
        }
        return "";
    }
}
