/*
 * Maps file names to icon drawable resource ids, and decides whether a path belongs to a media or
 * document category. All of this comes from lookup tables that the static initializer fills once
 * when the class is loaded. Each public method first extracts the extension with
 * FileHelper.getExtension, lowercases it and looks it up: getFileTypesDrawableId in the small-icon
 * map, getFileTypesDrawableId2 in the large-icon map under a "_large"-suffixed key, and acceptType
 * in one of four category sets chosen by the filter type. Every key is stored lowercase with a
 * leading dot, so a lookup only hits when the extracted extension has that same form. No shown
 * method writes to the tables after the static block, so callers need no setup step or call order.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk_sony.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Return Correct Icon Drawable according to different Extend Name
 * 根据文件扩展名返回不同的图标
 */
public class WindowsFileTypesDrawables {

    /**
     * Small-icon table from lowercase dotted extension to drawable id. Only getFileTypesDrawableId
     * reads it, and it falls back to the unknown icon for any extension missing here.
     */
    private static Map<String, Integer> mWindowsFileTypesDrawable = new HashMap<String, Integer>();
    /**
     * Large-icon table whose keys are the dotted extension followed by "_large", e.g.
     * ".pdf_large". getFileTypesDrawableId2 builds its key that way, so an entry added here
     * without the suffix would never be found.
     */
    private static Map<String, Integer> mWindowsFileTypesDrawable_Large = new HashMap<String, Integer>();

    /**
     * Category sets read only by acceptType. They are filled separately from the icon maps, so a
     * type can pass a filter while having no icon entry, or have an icon while passing no filter.
     */
    private static HashSet<String> mWindowsImageFileTypes = new HashSet<String>();
    /**
     * Audio set. Besides every extension with an audio icon, it holds ".aac", ".aac+" and
     * ".eaac+", which appear in neither icon map. Such files pass the audio filter but show the
     * unknown icon.
     */
    private static HashSet<String> mWindowsAudioFileTypes = new HashSet<String>();
    /**
     * Video set, filled in two passes: a few entries first and then every small-map video
     * extension further down. Extensions named in both passes, such as ".mpeg4", are stored once
     * because a HashSet ignores repeated adds.
     */
    private static HashSet<String> mWindowsVedioFileTypes = new HashSet<String>();
    /**
     * Document set. It holds ".html" but not ".htm" or ".xhtml", so only ".html" passes the
     * document filter even though all three share the web-page icon.
     */
    private static HashSet<String> mWindowsDocumentFileTypes = new HashSet<String>();

    static {
        // Sets and maps are independent, so the order of the blocks inside this initializer does
        // not change any lookup result. All lookups run only after class initialization has
        // finished.
        mWindowsAudioFileTypes.add(".mp3");
        mWindowsAudioFileTypes.add(".wma");
        mWindowsAudioFileTypes.add(".aac");
        mWindowsAudioFileTypes.add(".wav");
        mWindowsAudioFileTypes.add(".ra");
        mWindowsAudioFileTypes.add(".aac+");
        mWindowsAudioFileTypes.add(".eaac+");

        // ".m4v" passes the video filter but has no entry in either icon map, so both icon methods
        // return their unknown icon for it.
        mWindowsVedioFileTypes.add(".mpeg4");
        mWindowsVedioFileTypes.add(".flv");
        mWindowsVedioFileTypes.add(".3gp");
        mWindowsVedioFileTypes.add(".swf");
        mWindowsVedioFileTypes.add(".mp4");
        mWindowsVedioFileTypes.add(".rm");
        mWindowsVedioFileTypes.add(".rmvb");
        mWindowsVedioFileTypes.add(".wmv");
        mWindowsVedioFileTypes.add(".avi");
        mWindowsVedioFileTypes.add(".m4v");

        // ".umd", ".epub" and ".chm" pass the document filter but are absent from both icon maps,
        // so they get the unknown icons.
        mWindowsDocumentFileTypes.add(".txt");
        mWindowsDocumentFileTypes.add(".pdf");
        mWindowsDocumentFileTypes.add(".umd");
        mWindowsDocumentFileTypes.add(".epub");
        mWindowsDocumentFileTypes.add(".doc");
        mWindowsDocumentFileTypes.add(".xls");
        mWindowsDocumentFileTypes.add(".ppt");
        mWindowsDocumentFileTypes.add(".docx");
        mWindowsDocumentFileTypes.add(".xlsx");
        mWindowsDocumentFileTypes.add(".pptx");
        mWindowsDocumentFileTypes.add(".chm");
        mWindowsDocumentFileTypes.add(".html");


        /*
         * 表格
         */
        mWindowsFileTypesDrawable.put(".xls", R.drawable.icon_list_excel);
        // Comma-separated files share the spreadsheet icon with ".xls", and the large table
        // repeats this pairing.
        mWindowsFileTypesDrawable.put(".csv", R.drawable.icon_list_excel);

        /*
         *  PowerPoint
         */
        mWindowsFileTypesDrawable.put(".ppsx", R.drawable.icon_list_ppt);
        mWindowsFileTypesDrawable.put(".potx", R.drawable.icon_list_ppt);
        mWindowsFileTypesDrawable.put(".pptx", R.drawable.icon_list_ppt);

        /*
         * 文档
         */
        mWindowsFileTypesDrawable.put(".docx", R.drawable.icon_list_doc);

        /*
         * ppt
         */
        mWindowsFileTypesDrawable.put(".pps", R.drawable.icon_list_ppt);

        /*
         * ppt
         */
        mWindowsFileTypesDrawable.put(".pot", R.drawable.icon_list_ppt);

        /*
         * ppt
         */
        mWindowsFileTypesDrawable.put(".ppt", R.drawable.icon_list_ppt);

        /*
         * 拓扑图
         */
        mWindowsFileTypesDrawable.put(".vsd", R.drawable.icon_list_visio);


        /*
         * doc文档
         */
        mWindowsFileTypesDrawable.put(".doc", R.drawable.icon_list_doc);

        /*
         * 普通文档
         */
        mWindowsFileTypesDrawable.put(".txt", R.drawable.icon_list_txtfile);

        /*
         * 网页文件
         */
        mWindowsFileTypesDrawable.put(".htm", R.drawable.icon_list_html);
        // ".xml" is grouped under the web-page icon here and in the large table.
        mWindowsFileTypesDrawable.put(".html", R.drawable.icon_list_html);
        mWindowsFileTypesDrawable.put(".xml", R.drawable.icon_list_html);

        /*
         *  应用程序包文件
         */
        mWindowsFileTypesDrawable.put(".apk", R.drawable.icon_list_apk);

        /*
         * vCard文件
         */
        mWindowsFileTypesDrawable.put(".vcf", R.drawable.icon_list_vcard);

        /*
         *  视频文件
         */
        mWindowsFileTypesDrawable.put(".3gp", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".wmx", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".wm", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".mkv", R.drawable.icon_list_videofile);

        mWindowsFileTypesDrawable.put(".mpeg", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".flv", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".swf", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".mp4", R.drawable.icon_list_videofile);
        // ".mpeg" is put a second time with the same value; HashMap.put replaces the existing
        // entry, so the map still holds a single key for it.
        mWindowsFileTypesDrawable.put(".mpeg", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".mpeg2", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".mpeg4", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".mpg", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".mpga", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".qt", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".rm", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".rmvb", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".wmz", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".wmd", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".wmv", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".wvx", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".avi", R.drawable.icon_list_videofile);
        mWindowsFileTypesDrawable.put(".f4v", R.drawable.icon_list_videofile);

        // This second pass mirrors the small-map video keys just above, so every extension with a
        // small video icon also passes the video filter. Adding a video type means touching this
        // list, the map above and the large table below.
        mWindowsVedioFileTypes.add(".3gp");
        mWindowsVedioFileTypes.add(".wmx");
        mWindowsVedioFileTypes.add(".wm");
        mWindowsVedioFileTypes.add(".mkv");
        mWindowsVedioFileTypes.add(".mpeg");
        mWindowsVedioFileTypes.add(".flv");
        mWindowsVedioFileTypes.add(".swf");
        mWindowsVedioFileTypes.add(".mp4");
        mWindowsVedioFileTypes.add(".mpeg");
        mWindowsVedioFileTypes.add(".mpeg2");
        mWindowsVedioFileTypes.add(".mpeg4");
        mWindowsVedioFileTypes.add(".mpg");
        mWindowsVedioFileTypes.add(".mpga");
        mWindowsVedioFileTypes.add(".qt");
        mWindowsVedioFileTypes.add(".rm");
        mWindowsVedioFileTypes.add(".rmvb");
        mWindowsVedioFileTypes.add(".wmz");
        mWindowsVedioFileTypes.add(".wmd");
        mWindowsVedioFileTypes.add(".wmv");
        mWindowsVedioFileTypes.add(".wvx");
        mWindowsVedioFileTypes.add(".avi");
        mWindowsVedioFileTypes.add(".f4v");

        /*
         * 音频文件
         */
        mWindowsFileTypesDrawable.put(".amr", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".mid", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".midi", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".wma", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".wav", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".mp2", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".ogg", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".aif", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".mp3", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".mpega", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".ra", R.drawable.icon_list_audiofile);
        mWindowsFileTypesDrawable.put(".ram", R.drawable.icon_list_audiofile);


        // Same mirroring for audio. Each small-map audio key also goes into the audio set, which
        // adds ".amr", ".mid", ".midi", ".mp2", ".ogg", ".aif", ".mpega" and ".ram" to the entries
        // added at the top.
        mWindowsAudioFileTypes.add(".amr");
        mWindowsAudioFileTypes.add(".mid");
        mWindowsAudioFileTypes.add(".midi");
        mWindowsAudioFileTypes.add(".wma");
        mWindowsAudioFileTypes.add(".wav");
        mWindowsAudioFileTypes.add(".mp2");
        mWindowsAudioFileTypes.add(".ogg");
        mWindowsAudioFileTypes.add(".aif");
        mWindowsAudioFileTypes.add(".mp3");
        mWindowsAudioFileTypes.add(".mpega");
        mWindowsAudioFileTypes.add(".ra");
        mWindowsAudioFileTypes.add(".ram");
        /*
         * 压缩文件
         */

        mWindowsFileTypesDrawable.put(".jar", R.drawable.icon_list_compressfile);
        // Archive extensions get an icon but belong to no category set, so acceptType returns
        // false for them under every filter. The same holds for ".apk", ".vcf", ".vsd" and ".tar".
        mWindowsFileTypesDrawable.put(".zip", R.drawable.icon_list_compressfile);
        mWindowsFileTypesDrawable.put(".gz", R.drawable.icon_list_compressfile);
        mWindowsFileTypesDrawable.put(".iso", R.drawable.icon_list_compressfile);
        mWindowsFileTypesDrawable.put(".rar", R.drawable.icon_list_compressfile);
        mWindowsFileTypesDrawable.put(".taz", R.drawable.icon_list_compressfile);
        mWindowsFileTypesDrawable.put(".tgz", R.drawable.icon_list_compressfile);

        /*
         * excel文档
         */
        mWindowsFileTypesDrawable.put(".xlsx", R.drawable.icon_list_excel);
        mWindowsFileTypesDrawable.put(".xlt", R.drawable.icon_list_excel);
        mWindowsFileTypesDrawable.put(".xltx", R.drawable.icon_list_excel);

        /*
         * word文档
         */
        mWindowsFileTypesDrawable.put(".dot", R.drawable.icon_list_doc);
        mWindowsFileTypesDrawable.put(".dotx", R.drawable.icon_list_doc);
        mWindowsFileTypesDrawable.put(".odm", R.drawable.icon_list_doc);
        // ".ods" and ".ots" sit under the word heading but map to the spreadsheet icon, matching
        // their placement in the large table.
        mWindowsFileTypesDrawable.put(".ods", R.drawable.icon_list_excel);
        mWindowsFileTypesDrawable.put(".ots", R.drawable.icon_list_excel);
        mWindowsFileTypesDrawable.put(".odt", R.drawable.icon_list_doc);
        mWindowsFileTypesDrawable.put(".rtf", R.drawable.icon_list_doc);

        /*
         * 网页文件
         */
        mWindowsFileTypesDrawable.put(".xhtml", R.drawable.icon_list_html);

        /*
         * 图片文件
         */
        mWindowsFileTypesDrawable.put(".bmp", R.drawable.icon_list_image);
        // The twelve image extensions are repeated in the image set below and in the large table.
        // Those copies are the only way acceptType and getFileTypesDrawableId2 recognise them.
        mWindowsFileTypesDrawable.put(".cur", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".gif", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".ico", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".jpe", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".jpeg", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".jpg", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".png", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".svg", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".svgz", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".tif", R.drawable.icon_list_image);
        mWindowsFileTypesDrawable.put(".tiff", R.drawable.icon_list_image);


        // Mirrors exactly the twelve image keys put into the small map just above, so the image
        // filter and the small image icon cover the same extensions.
        mWindowsImageFileTypes.add(".bmp");
        mWindowsImageFileTypes.add(".cur");
        mWindowsImageFileTypes.add(".gif");
        mWindowsImageFileTypes.add(".ico");
        mWindowsImageFileTypes.add(".jpe");
        mWindowsImageFileTypes.add(".jpeg");
        mWindowsImageFileTypes.add(".jpg");
        mWindowsImageFileTypes.add(".png");
        mWindowsImageFileTypes.add(".svg");
        mWindowsImageFileTypes.add(".svgz");
        mWindowsImageFileTypes.add(".tif");
        mWindowsImageFileTypes.add(".tiff");


        // ".pdf" has its own icon and also passes the document filter through the document set
        // filled earlier.
        mWindowsFileTypesDrawable.put(".tar", R.drawable.icon_list_compressfile);
        mWindowsFileTypesDrawable.put(".pdf", R.drawable.icon_list_pdf);

        /**********************************************************************/

        /*
         * 大图标
         */
        /*
         *  表格
         */
        mWindowsFileTypesDrawable_Large.put(".xls_large", R.drawable.icon_list_large_excel);
        // A type present in the small map but missing from this table would still get an icon from
        // getFileTypesDrawableId. getFileTypesDrawableId2 would return the large unknown icon for
        // it instead.
        mWindowsFileTypesDrawable_Large.put(".csv_large", R.drawable.icon_list_large_excel);
        mWindowsFileTypesDrawable_Large.put(".xlsx_large", R.drawable.icon_list_large_excel);
        mWindowsFileTypesDrawable_Large.put(".xlt_large", R.drawable.icon_list_large_excel);
        mWindowsFileTypesDrawable_Large.put(".xltx_large", R.drawable.icon_list_large_excel);
        mWindowsFileTypesDrawable_Large.put(".ods_large", R.drawable.icon_list_large_excel);
        mWindowsFileTypesDrawable_Large.put(".ots_large", R.drawable.icon_list_large_excel);
        /*
         * PowerPoint
         */
        mWindowsFileTypesDrawable_Large.put(".pps_large", R.drawable.icon_list_large_ppt);
        mWindowsFileTypesDrawable_Large.put(".pot_large", R.drawable.icon_list_large_ppt);
        mWindowsFileTypesDrawable_Large.put(".ppt_large", R.drawable.icon_list_large_ppt);
        mWindowsFileTypesDrawable_Large.put(".ppsx_large", R.drawable.icon_list_large_ppt);
        mWindowsFileTypesDrawable_Large.put(".potx_large", R.drawable.icon_list_large_ppt);
        mWindowsFileTypesDrawable_Large.put(".pptx_large", R.drawable.icon_list_large_ppt);
        /*
         * 文档
         */

        mWindowsFileTypesDrawable_Large.put(".docx_large", R.drawable.icon_list_large_doc);
        mWindowsFileTypesDrawable_Large.put(".doc_large", R.drawable.icon_list_large_doc);
        mWindowsFileTypesDrawable_Large.put(".dot_large", R.drawable.icon_list_large_doc);
        mWindowsFileTypesDrawable_Large.put(".dotx_large", R.drawable.icon_list_large_doc);
        /* 类似word */
        mWindowsFileTypesDrawable_Large.put(".odm_large", R.drawable.icon_list_large_doc);
        mWindowsFileTypesDrawable_Large.put(".odt_large", R.drawable.icon_list_large_doc);
        mWindowsFileTypesDrawable_Large.put(".rtf_large", R.drawable.icon_list_large_doc);

        /*
         * 拓扑图
         */
        mWindowsFileTypesDrawable_Large.put(".vsd_large", R.drawable.icon_list_large_visio);
        /*
         * 普通文本文档
         */
        mWindowsFileTypesDrawable_Large.put(".txt_large", R.drawable.icon_list_large_txtfile);
        /*
         * 网页文件
         */
        mWindowsFileTypesDrawable_Large.put(".htm_large", R.drawable.icon_list_large_html);
        mWindowsFileTypesDrawable_Large.put(".html_large", R.drawable.icon_list_large_html);
        mWindowsFileTypesDrawable_Large.put(".xml_large", R.drawable.icon_list_large_html);
        mWindowsFileTypesDrawable_Large.put(".xhtml_large", R.drawable.icon_list_large_html);
        /*
         * 音频文件
         */
        mWindowsFileTypesDrawable_Large.put(".aif_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".mp3_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".ra_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".ram_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".amr_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".mid_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".midi_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".wav_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".mp2_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".ogg_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".mpega_large", R.drawable.icon_list_large_audiofile);
        mWindowsFileTypesDrawable_Large.put(".wma_large", R.drawable.icon_list_large_audiofile);
        /*
         * 视频文件
         */
        mWindowsFileTypesDrawable_Large.put(".3gp_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".wmx_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".wm_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mpeg_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mpeg2_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mpeg4_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".swf_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mp4_large", R.drawable.icon_list_large_videofile);
        // ".mpe_large" has no small-map or video-set counterpart. An ".mpe" file therefore gets a
        // large video icon but the small unknown icon, and it fails the video filter.
        mWindowsFileTypesDrawable_Large.put(".mpe_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mpg_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mpga_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".qt_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".rm_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".rmvb_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".wmz_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".wmd_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".wmv_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".wvx_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".avi_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".flv_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".mkv_large", R.drawable.icon_list_large_videofile);
        mWindowsFileTypesDrawable_Large.put(".f4v_large", R.drawable.icon_list_large_videofile);
        /*
         * 压缩文件
         */
        mWindowsFileTypesDrawable_Large.put(".jar_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".zip_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".gz_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".iso_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".rar_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".taz_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".tgz_large", R.drawable.icon_list_large_compressfile);
        mWindowsFileTypesDrawable_Large.put(".tar_large", R.drawable.icon_list_large_compressfile);
        /*
         * vCard文件
         */
        mWindowsFileTypesDrawable_Large.put(".vcf_large", R.drawable.icon_list_large_vcard);
        /*
         * apk文件
         */
        mWindowsFileTypesDrawable_Large.put(".apk_large", R.drawable.icon_list_large_apk);
        /*
         * 图片文件
         */
        mWindowsFileTypesDrawable_Large.put(".gif_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".png_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".cur_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".bmp_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".jpeg_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".jpe_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".jpg_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".svg_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".svgz_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".tif_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".tiff_large", R.drawable.icon_list_large_image);
        mWindowsFileTypesDrawable_Large.put(".ico_large", R.drawable.icon_list_large_image);
        /*
         * pdf文件
         */
        mWindowsFileTypesDrawable_Large.put(".pdf_large", R.drawable.icon_list_large_pdf);
    }


    /**
     * Returns the small icon id for a file name and never returns null. It gives the unknown icon
     * when the extension is missing, empty or not in the small map. Example: an extension of
     * ".PDF" becomes ".pdf" and yields icon_list_pdf, while an unmapped ".md" yields
     * icon_list_unknown.
     */
    public static Integer getFileTypesDrawableId(String filename) {
        // 未知图标只显示小图标
        int unknown = R.drawable.icon_list_unknown;
        // Starting at the unknown icon lets every path that finds no entry fall through to it
        // without a separate assignment.
        int icon = unknown;
        String ext = FileHelper.getExtension(filename);
        // Null and empty extensions skip the lookup entirely. The assignment repeats the default
        // already held by icon.
        if (ext == null || ext.equals("")) {
            icon = unknown;
        } else {
            // Keys are lowercase, so ".JPG" must become ".jpg" to hit the image entry. Unlike
            // acceptType, no trim is applied here, so surrounding spaces make the lookup miss and
            // return the unknown icon.
            ext = ext.toLowerCase();
            // On a miss HashMap.get returns null. The check below then keeps the unknown icon
            // rather than unboxing null.
            Integer ret = mWindowsFileTypesDrawable.get(ext);
            if (ret != null) {
                icon = ret.intValue();
            }
        }
        return icon;
    }


    /**
     * Returns true only when the extension is in the set chosen by the filter type. It returns
     * false for a null extension, for an extension outside that set, and for a filter value other
     * than the four handled ones, including null.
     */
    public static boolean acceptType(String file_path, FileBrowser.FilterType mFilterType) {
        String ext = FileHelper.getExtension(file_path);
        boolean matchtype = false;
        if (ext != null) {
            // Trimming and lowercasing let " .MP3 " match ".mp3". An empty result matches no set
            // entry and so gives false.
            ext = ext.trim().toLowerCase();

            // Each branch consults exactly one set, so the answer depends only on the filter type
            // passed in and not on the other three sets. None of the shown sets share an
            // extension.
            if (mFilterType == FileBrowser.FilterType.EImage) {
                matchtype = mWindowsImageFileTypes.contains(ext);
            } else if (mFilterType == FileBrowser.FilterType.EAudio) {
                matchtype = mWindowsAudioFileTypes.contains(ext);
            } else if (mFilterType == FileBrowser.FilterType.EVideo) {
                matchtype = mWindowsVedioFileTypes.contains(ext);
            } else if (mFilterType == FileBrowser.FilterType.EDocument) {
                matchtype = mWindowsDocumentFileTypes.contains(ext);
            }
        }
        // Stays false when no branch ran or the chosen set lacked the extension.
        return matchtype;
    }

    /**
     * Large-icon counterpart of getFileTypesDrawableId, using the same extraction and lowercasing
     * but a suffixed key, and it never returns null. Example: ".MP4" becomes ".mp4_large" and
     * yields icon_list_large_videofile. A missing or unmapped extension yields
     * icon_list_large_unknown.
     */
    public static Integer getFileTypesDrawableId2(String filename) {
        // 未知图标只显示大图标
        int unknown = R.drawable.icon_list_large_unknown;
        int icon = unknown;

        String ext = FileHelper.getExtension(filename);
        // A missing or empty extension returns the large unknown icon without building a key, so a
        // bare "_large" key is never looked up.
        if (ext == null || ext.equals("")) {
            icon = R.drawable.icon_list_large_unknown;
        } else {
            ext = ext.toLowerCase();

            // The suffix must match the naming used when filling the large table. Without it every
            // lookup would miss and return the unknown icon.
            String key = ext + "_large";
            Integer ret = mWindowsFileTypesDrawable_Large.get(key);
            if (ret != null) {
                icon = ret.intValue();
            }
        }

        // Holds either the mapped large icon or the large unknown default set at the start.
        return icon;
    }
}
