/*
 * Maps a file to a file-type icon, either as a Drawable or as a drawable resource id. Every method
 * lowercases the extension and walks a fixed chain of checks where the first match wins. The chain
 * starts with exact extension comparisons, then lookups in the CommonResource extension maps. The
 * overloads that receive a FileItem or a format string decide the photo, audio and video
 * categories from that extra data instead of from the extension maps. Anything unmatched gets the
 * unknown icon. The two Drawable methods share one set of static fields, each filled on first use,
 * so both hand out the same Drawable objects.
 */
package com.zendavel.qfilehd.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;

/**
 * All members are static, so the only state is the Drawable fields below, which every caller in
 * the process shares. The overloads do not all check in the same order, so one extension can get
 * different icons from different methods.
 */
public class MultiIconUtil {
    /**
     * Each field caches the loaded Drawable for one icon category and starts as null. Only
     * iconfilter(String, Context) and getIconFilterDrawable assign these fields, and only while
     * they are still null. Once set, a field keeps the same Drawable for every later caller,
     * whatever Context that caller passes.
     */
    private static Drawable mDocDrawable = null;
    private static Drawable mXlsDrawable = null;
    private static Drawable mHtmlDrawable = null;
    private static Drawable mPdfDrawable = null;
    private static Drawable mPptDrawable = null;
    private static Drawable mTxtDrawable = null;
    private static Drawable mISODrawable = null;
    private static Drawable mZipDrawable = null;
    private static Drawable mPhotoDrawable = null;
    private static Drawable mAudioDrawable = null;
    private static Drawable mVideoDrawable = null;
    private static Drawable mUndefinedDrawable = null;
    private static Drawable mSubtitleDrawable = null;

    /**
     * Resolves the icon from the extension alone and returns a cached Drawable. The Context is
     * only used the first time a category is hit, to load its Drawable. Check order: doc/docx,
     * xls/xlsx/xlsm, htm/html, pdf, ppt/pptx, txt, iso, then the archive, photo, audio, video and
     * subtitle maps, and finally unknown.
     */
    public static Drawable iconfilter(String ext,Context context)
    {
        Drawable ret;
        // Lowercasing makes the match case-insensitive: "DOCX" becomes "docx" and takes the word
        // branch. A null ext throws NullPointerException here, before any branch is tried.
        String extType=ext.toLowerCase();
        if(extType.equals("doc") || extType.equals("docx"))
        {
            // This null check is what turns the field into a cache. The first call that reaches
            // this branch loads the Drawable from its own context's resources, and every later
            // call skips getDrawable and returns that same object.
            if(mDocDrawable==null)
                mDocDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_word);
            ret=mDocDrawable;
        }
        else
            if(extType.equals("xls") || extType.equals("xlsx") || extType.equals("xlsm"))
            {
                if(mXlsDrawable==null)
                    mXlsDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
                ret=mXlsDrawable;
            }
            else
                if(extType.equals("htm") || extType.equals("html"))
                {
                    if(mHtmlDrawable==null)
                        mHtmlDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
                    ret=mHtmlDrawable;
                }
                else
                    if(extType.equals("pdf"))
                    {
                        if(mPdfDrawable==null)
                            mPdfDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
                        ret=mPdfDrawable;
                    }
                    else
                        if(extType.equals("ppt") || extType.equals("pptx"))
                        {
                            if(mPptDrawable==null)
                                mPptDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
                            ret=mPptDrawable;
                        }
                        else
                            if(extType.equals("txt"))
                            {
                                if(mTxtDrawable==null)
                                    mTxtDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
                                ret=mTxtDrawable;
                            }
                            else
                                if(extType.equals("iso"))
                                {
                                    if(mISODrawable==null)
                                        mISODrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_iso);
                                    ret=mISODrawable;
                                }
                                else
                                    if(CommonResource.ARCHIVE_TYPE_LIST.get(extType)!=null)
                                    {
                                        if(mZipDrawable==null)
                                            mZipDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_zip);
                                        ret=mZipDrawable;
                                    }else
                                        if(CommonResource.PHOTO_TYPE_LIST.get(extType)!=null)
                                        {
                                            if(mPhotoDrawable==null)
                                                mPhotoDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
                                            ret=mPhotoDrawable;
                                        }
                                        else
                                            if(CommonResource.AUDIO_TYPE_LIST.get(extType)!=null)
                                            {
                                                if(mAudioDrawable==null)
                                                    mAudioDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
                                                ret=mAudioDrawable;
                                            }
                                            else
                                                if(CommonResource.VIDEO_TYPE_LIST.get(extType)!=null)
                                                {
                                                    if(mVideoDrawable==null)
                                                        mVideoDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
                                                    ret=mVideoDrawable;
                                                }else
                                                if(CommonResource.SUBTITLE_TYPE_LIST.get(extType)!=null)
                                                {
                                                    if(mSubtitleDrawable==null)
                                                        mSubtitleDrawable=context.getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_file_subtitle);
                                                    ret=mSubtitleDrawable;
                                                }
                                                else
                                                {
                                                    // Fallback for every extension that matched nothing
                                                    // above, for example "" or "xyz". It is cached like
                                                    // the others, so all unmatched files share one
                                                    // Drawable.
                                                    if(mUndefinedDrawable==null)
                                                        mUndefinedDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
                                                    ret=mUndefinedDrawable;
                                                }
        return ret;
    }

    /**
     * Returns a resource id rather than a Drawable, so nothing is cached. The extension is checked
     * first: doc, xls, pdf, ppt, html, txt, then the archive map. After that the FileItem's type
     * is checked against audio, photo, video and folder, then the subtitle map, then unknown. This
     * is the only method here with a folder branch, and it has no iso branch, so "iso" is decided
     * by the archive map and the type checks.
     */
    public static int iconLargefilter(FileItem fileItem)
    {
        int retId;
        // The extension comes from the FileItem and is lowercased for the comparisons. A null
        // extension throws NullPointerException here.
        String extType=fileItem.getExtention().toLowerCase();
        if(extType.equals("doc") || extType.equals("docx"))
        {
            retId=R.drawable.qbu_ic_filetype_word;
        }
        else
        if(extType.equals("xls") || extType.equals("xlsx") || extType.equals("xlsm"))
        {
            retId=R.drawable.qbu_ic_filetype_excel;
        }
        else
        if(extType.equals("pdf"))
        {
            retId=R.drawable.qbu_ic_filetype_pdf;
        }
        else
        if(extType.equals("ppt") || extType.equals("pptx"))
        {
            retId=R.drawable.qbu_ic_filetype_ppt;
        }
        else
        if(extType.equals("html") || extType.equals("htm"))
        {
            retId=R.drawable.qbu_ic_filetype_html;
        }
        else
        if(extType.equals("txt"))
        {
            retId=R.drawable.qbu_ic_filetype_text;
        }
        else
        if(CommonResource.ARCHIVE_TYPE_LIST.get(extType)!=null)
        {
            retId=R.drawable.qbu_ic_filetype_zip;
        }else
        if(fileItem.getType()==CommonResource.AUDIO_TYPE)
        {
            retId=R.drawable.qbu_ic_filetype_audio;
        }
        else
        if(fileItem.getType()==CommonResource.PHOTO_TYPE)
        {
            retId=R.drawable.qbu_ic_filetype_image;
        }
        else
        if(fileItem.getType()==CommonResource.VIDEO_TYPE)
        {
            retId=R.drawable.qbu_ic_filetype_video;
        }
        else
        if(fileItem.getType()==CommonResource.FOLDER_TYPE)
        {
            retId=R.drawable.qbu_ic_filetype_folder;
        }
        else
        if(CommonResource.SUBTITLE_TYPE_LIST.get(extType)!=null)
        {
            retId=com.zendavel.qfile.R.drawable.ico_file_subtitle;
        }else
        {
            retId=R.drawable.qbu_ic_filetype_unknow;
        }
        return retId;
    }

    /**
     * Same chain as iconLargefilter, but with no folder branch and with an iso branch placed after
     * the archive check. A folder-typed item with an unmatched extension therefore falls through
     * to the subtitle check and then the unknown icon.
     */
    public static int iconfilter(FileItem fileItem)
    {
        int retId;
        String extType=fileItem.getExtention().toLowerCase();
        if(extType.equals("doc") || extType.equals("docx"))
        {
            retId=R.drawable.qbu_ic_filetype_word;
        }
        else
            if(extType.equals("xls") || extType.equals("xlsx") || extType.equals("xlsm"))
            {
                retId=R.drawable.qbu_ic_filetype_excel;
            }
            else
                if(extType.equals("pdf"))
                {
                    retId=R.drawable.qbu_ic_filetype_pdf;
                }
                else
                    if(extType.equals("ppt") || extType.equals("pptx"))
                    {
                        retId=R.drawable.qbu_ic_filetype_ppt;
                    }
                    else
                        if(extType.equals("html") || extType.equals("htm"))
                        {
                            retId=R.drawable.qbu_ic_filetype_html;
                        }
                        else
                            if(extType.equals("txt"))
                            {
                                retId=R.drawable.qbu_ic_filetype_text;
                            }
                            else
                                if(CommonResource.ARCHIVE_TYPE_LIST.get(extType)!=null)
                                {
                                    retId=R.drawable.qbu_ic_filetype_zip;
                                }
                                else
                                    if(extType.equals("iso"))
                                    {
                                        retId=R.drawable.qbu_ic_filetype_iso;
                                    }
                                    else
                                        if(fileItem.getType()==CommonResource.AUDIO_TYPE)
                                        {
                                            retId=R.drawable.qbu_ic_filetype_audio;
                                        }
                                        else
                                            if(fileItem.getType()==CommonResource.PHOTO_TYPE)
                                            {
                                                retId=R.drawable.qbu_ic_filetype_image;

                                            }
                                            else
                                                if(fileItem.getType()==CommonResource.VIDEO_TYPE)
                                                {
                                                    retId=R.drawable.qbu_ic_filetype_video;
                                                }
                                                else
                                                    if(CommonResource.SUBTITLE_TYPE_LIST.get(extType)!=null)
                                                    {
                                                        retId=com.zendavel.qfile.R.drawable.ico_file_subtitle;
                                                    }
                                                    else
                                                    {
                                                        retId=R.drawable.qbu_ic_filetype_unknow;
                                                    }
        return retId;
    }
    /**
     * Drawable counterpart of iconfilter(String, Context) that takes a FileItem. It reads the same
     * static fields, so an icon loaded by either method is reused by the other. Photo, audio and
     * video are decided by the item's type instead of the extension maps.
     */
    public static Drawable getIconFilterDrawable(FileItem fileItem,Context context)
    {
        Drawable ret;
        String extType=fileItem.getExtention().toLowerCase();
        if(extType.equals("doc") || extType.equals("docx"))
        {
            if(mDocDrawable==null)
                mDocDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_word);
            ret=mDocDrawable;
        }
        else
        if(extType.equals("xls") || extType.equals("xlsx") || extType.equals("xlsm"))
        {
            if(mXlsDrawable==null)
                mXlsDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            ret=mXlsDrawable;
        }
        else
        if(extType.equals("htm") || extType.equals("html"))
        {
            if(mHtmlDrawable==null)
               mHtmlDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            ret=mHtmlDrawable;
        }
        else
        if(extType.equals("pdf"))
        {
            if(mPdfDrawable==null)
               mPdfDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            ret=mPdfDrawable;
        }
        else
        if(extType.equals("ppt") || extType.equals("pptx"))
        {
            if(mPptDrawable==null)
               mPptDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            ret=mPptDrawable;
        }
        else
        if(extType.equals("txt"))
        {
            if(mTxtDrawable==null)
               mTxtDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            ret=mTxtDrawable;
        }
        else
        if(extType.equals("iso"))
        {
            if(mISODrawable==null)
                mISODrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_iso);
            ret=mISODrawable;
        }
        else
        if(CommonResource.ARCHIVE_TYPE_LIST.get(extType)!=null)
        {
            if(mZipDrawable==null)
               mZipDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_zip);
            ret=mZipDrawable;
        }else
        if(fileItem.getType() == CommonResource.PHOTO_TYPE)
        {
            if(mPhotoDrawable==null)
               mPhotoDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            ret=mPhotoDrawable;
        }
        else
        if(fileItem.getType() == CommonResource.AUDIO_TYPE)
        {
            if(mAudioDrawable==null)
               mAudioDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            ret=mAudioDrawable;
        }
        else
        if(fileItem.getType() == CommonResource.VIDEO_TYPE)
        {
            if(mVideoDrawable==null)
               mVideoDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            ret=mVideoDrawable;
        }else
        if(CommonResource.SUBTITLE_TYPE_LIST.get(extType)!=null)
        {
            if(mSubtitleDrawable==null)
               mSubtitleDrawable=context.getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_file_subtitle);
            ret=mSubtitleDrawable;
        }
        else
        {
            if(mUndefinedDrawable==null)
               mUndefinedDrawable=context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
            ret=mUndefinedDrawable;
        }
        return ret;
    }
    /**
     * Resource-id version of getIconFilterDrawable: the same categories and the same photo, audio,
     * video type order. The html test comes before pdf, and the archive map is checked before
     * "iso".
     */
    public static int getIconFilterDrawableResId(FileItem fileItem)
    {
        int retId;
        String extType=fileItem.getExtention().toLowerCase();
        if(extType.equals("doc") || extType.equals("docx"))
        {
            retId=R.drawable.qbu_ic_filetype_word;
        }
        else
            if(extType.equals("xls") || extType.equals("xlsx") || extType.equals("xlsm"))
            {
                retId=R.drawable.qbu_ic_filetype_excel;
            }
            else
                if(extType.equals("htm") || extType.equals("html"))
                {
                    retId=R.drawable.qbu_ic_filetype_html;
                }
                else
                    if(extType.equals("pdf"))
                    {
                        retId=R.drawable.qbu_ic_filetype_pdf;
                    }
                    else
                        if(extType.equals("ppt") || extType.equals("pptx"))
                        {
                            retId=R.drawable.qbu_ic_filetype_ppt;
                        }
                        else
                            if(extType.equals("txt"))
                            {
                                retId=R.drawable.qbu_ic_filetype_text;
                            }
                            else
                                if(CommonResource.ARCHIVE_TYPE_LIST.get(extType)!=null)
                                {
                                    retId=R.drawable.qbu_ic_filetype_zip;
                                }
                                else
                                    if(extType.equals("iso"))
                                    {
                                        retId=R.drawable.qbu_ic_filetype_iso;
                                    }
                                    else
                                        if(fileItem.getType() == CommonResource.PHOTO_TYPE)
                                        {
                                            retId=R.drawable.qbu_ic_filetype_image;
                                        }
                                        else
                                            if(fileItem.getType() == CommonResource.AUDIO_TYPE)
                                            {
                                                retId=R.drawable.qbu_ic_filetype_audio;
                                            }
                                            else
                                                if(fileItem.getType() == CommonResource.VIDEO_TYPE)
                                                {
                                                    retId=R.drawable.qbu_ic_filetype_video;
                                                }else
                                                if(CommonResource.SUBTITLE_TYPE_LIST.get(extType)!=null)
                                                {
                                                    retId=com.zendavel.qfile.R.drawable.ico_file_subtitle;
                                                }
                                                else
                                                {
                                                    retId=R.drawable.qbu_ic_filetype_unknow;
                                                }
        return retId;
    }


    /**
     * Resolves the media category from formatStr instead of a FileItem or the extension maps.
     * formatStr is only dereferenced when the extension misses every earlier branch, so a null
     * formatStr throws only in that case.
     */
    public static int iconfilter(String ext,String formatStr)
    {
        int retId;
        String extType=ext.toLowerCase();
        if(extType.equals("doc") || extType.equals("docx"))
        {
            retId=R.drawable.qbu_ic_filetype_word;
        }
        else
            if(extType.equals("xls") || extType.equals("xlsx") || extType.equals("xlsm"))
            {
                retId=R.drawable.qbu_ic_filetype_excel;
            }
            else
                if(extType.equals("pdf"))
                {
                    retId=R.drawable.qbu_ic_filetype_pdf;
                }
                else
                    if(extType.equals("ppt") || extType.equals("pptx"))
                    {
                        retId=R.drawable.qbu_ic_filetype_ppt;
                    }
                    else
                        if(extType.equals("html") || extType.equals("htm"))
                        {
                            retId=R.drawable.qbu_ic_filetype_html;
                        }
                        else
                            if(extType.equals("txt"))
                            {
                                retId=R.drawable.qbu_ic_filetype_text;
                            }
                            else
                                if(CommonResource.ARCHIVE_TYPE_LIST.get(extType)!=null)
                                {
                                    retId=R.drawable.qbu_ic_filetype_zip;
                                }
                                else
                                    if(extType.equals("iso"))
                                    {
                                        retId=R.drawable.qbu_ic_filetype_iso;
                                    }
                                    else
                                        if(formatStr.contains(CommonResource.AUDIO_TYPE))
                                        {
                                            retId=R.drawable.qbu_ic_filetype_audio;
                                        }
                                        else
                                            if(formatStr.contains(CommonResource.PHOTO_TYPE))
                                            {
                                                retId=R.drawable.qbu_ic_filetype_image;

                                            }
                                            else
                                                if(formatStr.contains(CommonResource.VIDEO_TYPE))
                                                {
                                                    retId=R.drawable.qbu_ic_filetype_video;
                                                }
                                                else
                                                    if(CommonResource.SUBTITLE_TYPE_LIST.get(extType)!=null)
                                                    {
                                                        retId=com.zendavel.qfile.R.drawable.ico_file_subtitle;
                                                    }
                                                    else
                                                    {
                                                        retId=R.drawable.qbu_ic_filetype_unknow;
                                                    }
        return retId;
    }

}
