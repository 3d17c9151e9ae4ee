/*
 * Maps file name extensions to Android string resource ids that name file types. A static table,
 * filled once in the class initializer and only read afterwards, holds lowercase extensions with
 * their leading dot. getMimeType asks FileHelper for the extension of a name, lowercases it and
 * looks it up, returning null when the extension is not listed.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk_sony.R;

import java.util.HashMap;
import java.util.Map;

public class WindowsFileTypes {
    /**
     * Keys are lowercase and include the dot; values are boxed R.string ids, so a miss gives null
     * rather than zero. Each key appears once, so no put overrides an earlier one.
     */
    private static Map<String, Integer> mWindowsFileTypes = new HashMap<String, Integer>();

    static {
        // Office formats get one entry per variant: older and newer extensions, such as .xls and
        // .xlsx, map to separate resources, and a variant left out of the table gets no type.
        mWindowsFileTypes.put(".xls", R.string.type_xls);
        mWindowsFileTypes.put(".csv", R.string.type_csv);
        mWindowsFileTypes.put(".ppsx", R.string.type_ppsx);
        mWindowsFileTypes.put(".potx", R.string.type_potx);
        mWindowsFileTypes.put(".pptx", R.string.type_pptx);
        mWindowsFileTypes.put(".docx", R.string.type_docx);
        mWindowsFileTypes.put(".pps", R.string.type_pps);
        mWindowsFileTypes.put(".pot", R.string.type_pot);
        mWindowsFileTypes.put(".ppt", R.string.type_ppt);
        mWindowsFileTypes.put(".vsd", R.string.type_vsd);
        mWindowsFileTypes.put(".doc", R.string.type_doc);
        mWindowsFileTypes.put(".txt", R.string.type_txt);
        // Matching is exact, not by prefix, so both .htm and .html need entries; the same holds
        // for .mid and .midi, .tif and .tiff, and .jpe, .jpeg and .jpg.
        mWindowsFileTypes.put(".htm", R.string.type_htm);
        mWindowsFileTypes.put(".html", R.string.type_html);
        mWindowsFileTypes.put(".xml", R.string.type_xml);
        mWindowsFileTypes.put(".apk", R.string.type_apk);
        mWindowsFileTypes.put(".msi", R.string.type_msi);
        mWindowsFileTypes.put(".vcs", R.string.type_vcs);
        mWindowsFileTypes.put(".vcf", R.string.type_vcf);
        // Audio and video entries are spread through the table rather than grouped; their order
        // has no effect, because HashMap lookup ignores insertion order.
        mWindowsFileTypes.put(".3gp", R.string.type_3gp);
        mWindowsFileTypes.put(".wmx", R.string.type_wmx);
        mWindowsFileTypes.put(".wm", R.string.type_wm);
        mWindowsFileTypes.put(".mpeg", R.string.type_mpeg);
        mWindowsFileTypes.put(".gif", R.string.type_gif);
        mWindowsFileTypes.put(".jpe", R.string.type_jpe);
        mWindowsFileTypes.put(".png", R.string.type_png);
        mWindowsFileTypes.put(".cur", R.string.type_cur);
        mWindowsFileTypes.put(".jar", R.string.type_jar);
        mWindowsFileTypes.put(".zip", R.string.type_zip);
        mWindowsFileTypes.put(".gz", R.string.type_gz);
        mWindowsFileTypes.put(".iso", R.string.type_iso);
        mWindowsFileTypes.put(".rar", R.string.type_rar);
        // Short archive forms such as .taz and .tgz are single keys of their own; nothing here
        // splits a compound suffix into parts.
        mWindowsFileTypes.put(".taz", R.string.type_taz);
        mWindowsFileTypes.put(".tgz", R.string.type_tgz);
        mWindowsFileTypes.put(".amr", R.string.type_amr);
        mWindowsFileTypes.put(".mid", R.string.type_mid);
        mWindowsFileTypes.put(".midi", R.string.type_midi);
        mWindowsFileTypes.put(".wma", R.string.type_wma);
        mWindowsFileTypes.put(".wav", R.string.type_wav);
        mWindowsFileTypes.put(".css", R.string.type_css);
        mWindowsFileTypes.put(".mp2", R.string.type_mp2);
        mWindowsFileTypes.put(".php", R.string.type_php);
        mWindowsFileTypes.put(".ogg", R.string.type_ogg);
        mWindowsFileTypes.put(".xlsx", R.string.type_xlsx);
        mWindowsFileTypes.put(".xlt", R.string.type_xlt);
        mWindowsFileTypes.put(".xltx", R.string.type_xltx);
        mWindowsFileTypes.put(".dot", R.string.type_dot);
        mWindowsFileTypes.put(".dotx", R.string.type_dotx);
        mWindowsFileTypes.put(".odb", R.string.type_odb);
        mWindowsFileTypes.put(".odf", R.string.type_odf);
        mWindowsFileTypes.put(".odg", R.string.type_odg);
        mWindowsFileTypes.put(".otg", R.string.type_otg);
        mWindowsFileTypes.put(".odi", R.string.type_odi);
        mWindowsFileTypes.put(".odm", R.string.type_odm);
        mWindowsFileTypes.put(".ods", R.string.type_ods);
        mWindowsFileTypes.put(".ots", R.string.type_ots);
        mWindowsFileTypes.put(".ott", R.string.type_ott);
        mWindowsFileTypes.put(".odt", R.string.type_odt);
        mWindowsFileTypes.put(".oth", R.string.type_oth);
        mWindowsFileTypes.put(".rtf", R.string.type_rtf);
        mWindowsFileTypes.put(".xhtml", R.string.type_xhtml);
        mWindowsFileTypes.put(".torrent", R.string.type_torrent);
        mWindowsFileTypes.put(".swf", R.string.type_swf);
        mWindowsFileTypes.put(".mp4", R.string.type_mp4);
        mWindowsFileTypes.put(".mpe", R.string.type_mpe);
        mWindowsFileTypes.put(".mpg", R.string.type_mpg);
        mWindowsFileTypes.put(".mpga", R.string.type_mpga);
        mWindowsFileTypes.put(".qt", R.string.type_qt);
        mWindowsFileTypes.put(".rm", R.string.type_rm);
        mWindowsFileTypes.put(".rmvb", R.string.type_rmvb);
        mWindowsFileTypes.put(".wmz", R.string.type_wmz);
        mWindowsFileTypes.put(".wmd", R.string.type_wmd);
        mWindowsFileTypes.put(".wmv", R.string.type_wmv);
        mWindowsFileTypes.put(".wvx", R.string.type_wvx);
        mWindowsFileTypes.put(".avi", R.string.type_avi);
        mWindowsFileTypes.put(".bmp", R.string.type_bmp);
        mWindowsFileTypes.put(".jpeg", R.string.type_jpeg);
        mWindowsFileTypes.put(".jpg", R.string.type_jpg);
        mWindowsFileTypes.put(".svg", R.string.type_svg);
        mWindowsFileTypes.put(".svgz", R.string.type_svgz);
        mWindowsFileTypes.put(".tif", R.string.type_tif);
        mWindowsFileTypes.put(".tiff", R.string.type_tiff);
        mWindowsFileTypes.put(".ico", R.string.type_ico);
        mWindowsFileTypes.put(".tar", R.string.type_tar);
        mWindowsFileTypes.put(".aif", R.string.type_aif);
        mWindowsFileTypes.put(".mp3", R.string.type_mp3);
        mWindowsFileTypes.put(".mpega", R.string.type_mpega);
        mWindowsFileTypes.put(".ra", R.string.type_ra);
        mWindowsFileTypes.put(".ram", R.string.type_ram);
        mWindowsFileTypes.put(".h", R.string.type_h);
        mWindowsFileTypes.put(".c", R.string.type_c);
        // Keys such as .h++ and .c++ hold literal plus signs; the lookup is a plain string match,
        // so no escaping is involved.
        mWindowsFileTypes.put(".h++", R.string.type_hplusplus);
        mWindowsFileTypes.put(".hh", R.string.type_hh);
        mWindowsFileTypes.put(".hxx", R.string.type_hxx);
        mWindowsFileTypes.put(".c++", R.string.type_cplusplus);
        mWindowsFileTypes.put(".cpp", R.string.type_cpp);
        mWindowsFileTypes.put(".cxx", R.string.type_cxx);
        mWindowsFileTypes.put(".hs", R.string.type_hs);
        mWindowsFileTypes.put(".java", R.string.type_java);
        mWindowsFileTypes.put(".pas", R.string.type_pas);
        mWindowsFileTypes.put(".tcl", R.string.type_tcl);
        // A new type needs one put here plus a matching string resource. The key must be lowercase
        // with its dot, because getMimeType lowercases before lookup and an uppercase key could
        // never match.
        mWindowsFileTypes.put(".umd", R.string.type_umd);
        mWindowsFileTypes.put(".epub", R.string.type_epub);
    }

    /**
     * Returns a string resource id, or null when the extension is unknown; a caller unboxing the
     * result to int would throw NullPointerException for an unlisted type such as .exe.
     */
    public static Integer getMimeType(String name) {
        String extension = FileHelper.getExtension(name);
        // Lowercasing lets an extension returned as ".DOCX" hit the ".docx" key and yield
        // R.string.type_docx. toLowerCase without arguments uses the default locale.
        extension = extension.toLowerCase();
        // HashMap.get needs an exact key match, so an extension string without its leading dot
        // would find nothing.
        return mWindowsFileTypes.get(extension);
    }
}
