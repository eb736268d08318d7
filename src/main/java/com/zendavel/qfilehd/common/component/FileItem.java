/*
 * Carries the state of one file or folder entry as a mutable bean: names, several path forms,
 * media metadata, transfer status, thumbnail state, remote-mount details and team-folder details.
 * Constructors fill different subsets of fields, and most of them derive webDavPath from path
 * through converFileManagerPathToWebDavPath. The item crosses process boundaries as a Parcelable:
 * writeToParcel and the Parcel constructor walk the fields in one fixed order, and the
 * video-support map and receiver list are flattened into delimited strings by private converters.
 * Static factories build local-file items from a path or a File, and pick the type from the lookup
 * tables in CommonResource.
 */
package com.zendavel.qfilehd.common.component;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Equality is identity (see equals), so two instances with identical fields still count as
 * different items in lists and sets that rely on equals.
 */
public class FileItem implements Parcelable {
    private String name = null;
    private String extention = null;
    private String image = null;
    private String path = null;
    private String  webDavPath= null;
    private String httpPath = null;
    private String time = null;
    private String insertTime = null;
    private String completeTime = null;
    private boolean hasSubFolder = false;
    private String type = null;
    private String searchPath = null;
    private String destName = null;
    private String album = null;
    private String artist = null;
    private String title = null;
    private String trackNumber = null;
    private String did = null;
    private String audioPlaytime = null;
    /**
     * Kept as text and defaulting to "0", so an item built without a size reports zero instead of
     * null; two of the constructors overwrite it.
     */
    private String size = "0"; 
    
    private String convertStatus = null;
    private boolean convertFileExist = false;
    private boolean videoSupport = false;
    private String length = null;
    private boolean isAlbumReady = false;
    private boolean isReady = false;
    private boolean isLocalFile = false;
    private int height = 0;
    private int width = 0;
    private String description = null;
    
    private String originalPath = null;
    /**
     * Starts as an empty string, and setTargetPath refuses null or empty input, so the display
     * getter's fallback can call replaceFirst on it without a null check.
     */
    private String mTargetPath="";
    /**
     * Transfer status codes stored in mTransferStatus; the values 0 through 20 are all distinct,
     * so any of them can be compared directly.
     */
    public static final int WAITING = 0;
    public static final int UPLOADING = 1;
    public static final int DONE_SUCCESS = 2;
    public static final int DONE_FAILED = 3;
    public static final int DOWNLOADING = 4;
    public static final int STOPPED = 5;
    public static final int SKIPPED = 6;
    public static final int DONE_FAILED_WIFI_ONLY = 7;
    public static final int DONE_FAILED_PERMISSION_DENIED = 8;
    public static final int DONE_FAILED_AUTHENTICATION_FAILURE = 9;
    public static final int DONE_FAILED_SSLCERTIFICATE_FAILURE = 10;
    public static final int DONE_FAILED_TWOSTEP_VERIFY_FAILURE = 11;
    public static final int DONE_FAILED_NOREMEMBER_PASSWORD_FAILURE = 12;
    public static final int DONE_FAILED_FILE_DELETE = 13;
    public static final int DONE_FAILED_NO_SPACE = 14;
    public static final int DONE_FAILED_OVER_LIMITATION = 15;
    public static final int DOWNLOADING_CHECK_OVER_LIMITE = 16;
    public static final int DONE_FAILED_REMOTEFOLDER_PERMISSION_ERROR = 17;
    public static final int DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION = 18;
    public static final int DONE_FAILED_NO_NETWORK = 19;
    public static final int DONE_FAILED_BATTERY_CHARGE_ONLY = 20;
    /**
     * A separate code pair that reuses the values 0 and 1, which equal WAITING and UPLOADING, so
     * these must not be compared against mTransferStatus.
     */
    public static final int DOWNLOAD_START_CHECK_SIZE_LIMIT = 0;
    public static final int DOWNLOAD_END_CHECK_SIZE_LIMIT = 1;
    /**
     * Values for listType. The copy constructor always sets listType to LIST_TYPE_TASK, whatever
     * the source held.
     */
    public static final int LIST_TYPE_TASK = 0;
    public static final int LIST_TYPE_INCOMPLETE_HEADER = 1;
    public static final int LIST_TYPE_COMPLETED_HEADER = 2;

    /**
     * Public and read or written directly by callers; it starts at WAITING and is carried by both
     * the copy constructor and the parcel.
     */
    public int mTransferStatus = FileItem.WAITING;
    private String mDownloadDestPath = "";
    /**
     * Keys such as rtt_support and mp4_720 are read by the transcoding getters. A null map makes
     * each of those getters return an empty string.
     */
    private HashMap<String, String> videoSupportInfo = null;
    private int listType = 0;
    private String airplayPath = null;
    private String duration = "";
    private String bitrate = "";
    private String videoCodec = "";
    private String audioCodec = "";
    private String rotate = "";
    private String folderPath = "";

    private String playlistID = "";
    private String multizoomuuid = "";
    private String upnpID = "";
    private String orderNum = "";

    //for thumbnail
    private Bitmap thumbnail = null;
    /**
     * Set when a thumbnail download fails; thumbRetryCount below counts attempts, and this class
     * puts no upper limit on it.
     */
    private boolean downloadThumbFail = false;
    private int thumbRetryCount = 0;
    private String iconType = "";
    
    private boolean isThumbnail = false; //indicates if the bitmap is a thumbnail

    private String modifiedTime = null;
    private String realPath = "";

    private String remoteOwnerName = "";
    private String remoteUuid = "";
    private String remoteProtocol = "";
    private String remoteAccount = "";

    private String remoteEmail = "";
    private String remoteDisplay = "";
    private String remoteCreationTime = "";
    private String remoteLastUmount = "";
    private String remoteUri = "";
    private String remoteFolder = "";
    private String remoteUser = "";
    private String remoteCodepage = "";
    private int remoteOwnerUid = 0;
    private int remoteSecured = 0;

    /**
     * Unlike most int fields here, remoteQnas, remoteConnectStatus and remoteCacheMountStatus
     * default to 1, not 0.
     */
    private int remoteQnas = 1;
    private int remoteType = 0;
    private int remoteAnonymous = 0;
    private int remoteThumbnail = 0;
    private int remoteConnectStatus = 1;
    private int remoteIsCacheMount = 0;
    private String remomteIsObject = "";
    private int remoteUploadFailedCount = 0;
    private int remoteCacheMountStatus = 1;
    //for team folder
    private String teamFolderRelatedPath = "";
    private int teamFoldertype = 0;
    private int teamFolderstatus = 0;
    private String teamFolderOwner = "";
    private String teamFolderNasId = "";
    private String teamFolderShareId = "";
    private String teamFolderParentId = "";
    private String teamFolderPath = "";
    private String teamFolderOriginalPath = "";
    private String teamFolderDescription = "";
    private int teamFolderlastAccess = 0;
    private int teamFolderExpiration = 0;
    private int teamFolderReceiverNumber = 0;
    private String mDisplayTargetPath = "";
    private String mDownloadDisplayDestPath = "";

    /**
     * Starts as an empty list rather than null, so getTeamFolderReceiver returns a usable list on
     * a freshly built item.
     */
    ArrayList<ReceiverItem> teamFolderReceiver = new ArrayList<ReceiverItem>();

    /**
     * Public and starts at 1. Neither the copy constructor nor the parcel carries it, so copies
     * and unparcelled items fall back to this default.
     */
    public int mDownloadDetailStatus = 1;
    /**
     * Protected and a long, so it is written with writeLong and read with readLong to keep its
     * full range across the parcel.
     */
    protected long itemId = 0;
    private String qsyncShareId = "";
    /**
     * A string defaulting to "0", not an int.
     */
    private String thumbFolder = "0";
    private boolean isMyFavorite = false;
    private String myFavoriteFullPath = "";
    /**
     * The default of -1 stands for no projection type set; is360File tests only for the value 1.
     */
    private int projectionType = -1;  //1: 360 projection
    private String ssid = "";
    private String fid = "";
    private String sharelinkPrefixUrl = "";

    /**
     * Leaves every field at its declared default; webDavPath stays null because no path is
     * supplied to derive it from.
     */
    public FileItem() {
    }

    /**
     * Basic listing constructor. webDavPath is derived from path and is empty when path has no
     * colon; size keeps its "0" default.
     */
    public FileItem(String name, String extention, String image, String path, String time, boolean hasSubFolder, String type) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        webDavPath = converFileManagerPathToWebDavPath( path );
    }

    /**
     * Adds audio metadata and originalPath to the basic fields; size still stays "0", and
     * webDavPath is derived as in the basic constructor.
     */
    public FileItem(String name, String extention,
                    String image, String path, String originalPath, String time,
                    boolean hasSubFolder, String type,
                    String album, String artist, String title, String trackNumber) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        webDavPath = converFileManagerPathToWebDavPath( path );
    }

    /**
     * The length argument is stored in size, and the length field stays null. The map is assigned
     * by reference, so later changes the caller makes to it show through this item.
     */
    public FileItem(String name, String extention,
                    String image, String path, String originalPath, String time,
                    boolean hasSubFolder, String type,
                    String album, String artist, String title, String trackNumber, String length, HashMap<String, String> _videoSupportInfo) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.size =  length;
        webDavPath = converFileManagerPathToWebDavPath( path );
        videoSupportInfo =_videoSupportInfo;
    }

    /**
     * Audio-track form: extention, image and type stay null and hasSubFolder stays false. did and
     * audioPlaytime go through their setters, which store them unchanged.
     */
    public FileItem(String did, String name, String musicPath, String originalPath, String time, String audioPlaytime,
                    String album, String artist, String title, String trackNumber ) {
        this.setDid(did);
        this.name = name;
        this.path = musicPath;
        this.time = time;
        this.setAudioPlaytime(audioPlaytime);
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        webDavPath = converFileManagerPathToWebDavPath( path );
   }
    
    /**
     * Search-result form carrying both searchPath and an explicit fileSize, which replaces the "0"
     * default of size.
     */
    public FileItem(String searchPath, String name, String extention,
            String image, String path, String originalPath, String time,
            boolean hasSubFolder, String type,
            String album, String artist, String title, String trackNumber, String fileSize) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
		this.size = fileSize;
		this.searchPath = searchPath;
		webDavPath = converFileManagerPathToWebDavPath( path );
    }
    
    /**
     * Same as the search-result form above but without a size, so size keeps "0".
     */
    public FileItem(String searchPath, String name, String extention,
            String image, String path, String originalPath, String time,
            boolean hasSubFolder, String type,
            String album, String artist, String title, String trackNumber) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
		this.searchPath = searchPath;
		webDavPath = converFileManagerPathToWebDavPath( path );
    }

    /**
     * Used by the static factories for on-device files. It sets isLocalFile to true; an absolute
     * local path normally contains no colon, so webDavPath comes out empty.
     */
    public FileItem(String name, String extention,
                    String type, String filepath, String originalpath) {
        this.name = name;
        this.extention = extention;
        this.type = type;
        this.path = filepath;
        this.originalPath = originalpath;
        this.isLocalFile = true;
        webDavPath = converFileManagerPathToWebDavPath( path );
    }

    /**
     * Copies field by field, with a few exceptions: listType is reset to LIST_TYPE_TASK, and the
     * map and receiver list get new containers. Any new field must be added here, or copies will
     * silently keep its default.
     */
    public FileItem( FileItem source ) {
        this.name = source.name;
        this.extention = source.extention;
        this.image = source.image;
        this.path = source.path;
        this.webDavPath = source.webDavPath;
        this.httpPath = source.httpPath;
        this.time = source.time;
        this.insertTime = source.insertTime;
        this.completeTime = source.completeTime;
        this.hasSubFolder = source.hasSubFolder;
        this.type = source.type;
        this.searchPath = source.searchPath;
        this.destName = source.destName;
        this.album = source.album;
        this.artist = source.artist;
        this.title = source.title;
        this.trackNumber = source.trackNumber;
        this.did = source.did;
        this.audioPlaytime = source.audioPlaytime;
        this.size = source.size;
        this.convertStatus = source.convertStatus;
        this.convertFileExist = source.convertFileExist;
        this.videoSupport = source.videoSupport;
        this.length = source.length;
        this.isAlbumReady = source.isAlbumReady;
        this.isReady = source.isReady;
        this.isLocalFile = source.isLocalFile;
        this.height = source.height;
        this.width = source.width;
        this.description = source.description;
        this.originalPath = source.originalPath;
        this.mTargetPath= source.mTargetPath;
        this.mTransferStatus= source.mTransferStatus;
        this.mDownloadDestPath= source.mDownloadDestPath;

        // Copies the entries into a new map so that edits to one item's video-support info do not
        // reach the other; a null map stays null.
        if( source.videoSupportInfo != null ) {
            this.videoSupportInfo = new HashMap<>();
            this.videoSupportInfo.putAll( source.videoSupportInfo );
        }

        this.listType = FileItem.LIST_TYPE_TASK;
        this.airplayPath = source.airplayPath;

        this.duration = source.duration;
        this.bitrate = source.bitrate;
        this.videoCodec = source.videoCodec;
        this.audioCodec = source.audioCodec;
        this.rotate = source.rotate;
        this.folderPath = source.folderPath;

        this.downloadThumbFail = source.downloadThumbFail;
        this.thumbRetryCount = source.thumbRetryCount;
        this.playlistID = source.playlistID;
        this.multizoomuuid = source.multizoomuuid;
        this.upnpID = source.upnpID;
        this.orderNum = source.orderNum;
        this.iconType = source.iconType;
        this.isThumbnail = source.isThumbnail;
        this.modifiedTime =source.modifiedTime;
        this.realPath = source.realPath;

        this.remoteOwnerName = source.remoteOwnerName;
        this.remoteUuid = source.remoteUuid;
        this.remoteProtocol = source.remoteProtocol;
        this.remoteAccount = source.remoteAccount;
        this.remoteEmail = source.remoteEmail;
        this.remoteDisplay = source.remoteDisplay;
        this.remoteCreationTime = source.remoteCreationTime;
        this.remoteLastUmount = source.remoteLastUmount;
        this.remoteUri = source.remoteUri;
        this.remoteFolder = source.remoteFolder;
        this.remoteUser = source.remoteUser;
        this.remoteCodepage = source.remoteCodepage;
        this.remoteOwnerUid = source.remoteOwnerUid;
        this.remoteSecured = source.remoteSecured;

        this.remoteQnas = source.remoteQnas;
        this.remoteType = source.remoteType;
        this.remoteAnonymous = source.remoteAnonymous;
        this.remoteThumbnail = source.remoteThumbnail;
        this.remoteConnectStatus =source.remoteConnectStatus;
        this.remoteIsCacheMount = source.remoteIsCacheMount;
        this.remomteIsObject = source.remomteIsObject;
        this.remoteUploadFailedCount = source.remoteUploadFailedCount;
        this.remoteCacheMountStatus = source.remoteCacheMountStatus;

        this.teamFolderRelatedPath = source.teamFolderRelatedPath;
        this.teamFoldertype = source.teamFoldertype;
        this.teamFolderstatus = source.teamFolderstatus;
        this.teamFolderOwner = source.teamFolderOwner;
        this.teamFolderNasId = source.teamFolderNasId;
        this.teamFolderShareId = source.teamFolderShareId;
        this.teamFolderParentId = source.teamFolderParentId;
        this.teamFolderPath = source.teamFolderPath;
        this.teamFolderOriginalPath = source.teamFolderOriginalPath;
        this.teamFolderDescription = source.teamFolderDescription;
        this.teamFolderlastAccess= source.teamFolderlastAccess;
        this.teamFolderExpiration= source.teamFolderExpiration;
        this.teamFolderReceiverNumber = source.teamFolderReceiverNumber;

        // A new list is made, but it holds the same ReceiverItem objects, so changing a receiver
        // through one item changes it in both.
        if( source.teamFolderReceiver != null ){
            this.teamFolderReceiver = new ArrayList<>();
            this.teamFolderReceiver.addAll(source.teamFolderReceiver);
        }


        this.mDisplayTargetPath = source.mDisplayTargetPath;
        this.mDownloadDisplayDestPath = source.mDownloadDisplayDestPath;

        this.itemId = source.itemId;
        this.qsyncShareId = source.qsyncShareId;
        this.thumbFolder = source.thumbFolder;
        this.isMyFavorite = source.isMyFavorite;
        this.myFavoriteFullPath = source.myFavoriteFullPath;
        this.projectionType = source.projectionType;
        this.ssid = source.ssid;
        this.fid = source.fid;
        this.sharelinkPrefixUrl = source.sharelinkPrefixUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so a field added, removed or moved on one side and not the other shifts every later read.
     */
    public FileItem(Parcel source) {
        this.name = source.readString();
        this.extention = source.readString();
        this.image = source.readString();
        this.path = source.readString();
        this.webDavPath = source.readString();
        this.httpPath = source.readString();
        this.time = source.readString();
        this.insertTime = source.readString();
        this.completeTime = source.readString();
        // Booleans travel as ints, 1 for true and 0 for false, and are rebuilt by comparing with
        // 1.
        this.hasSubFolder = (source.readInt() == 1);
        this.type = source.readString();
        this.searchPath = source.readString();
        this.destName = source.readString();
        this.album = source.readString();
        this.artist = source.readString();
        this.title = source.readString();
        this.trackNumber = source.readString();
        this.did = source.readString();
        this.audioPlaytime = source.readString();
        this.size = source.readString();
        this.convertStatus = source.readString();
        this.convertFileExist = source.readInt() == 1;
        this.videoSupport = source.readInt() == 1;
        this.length = source.readString();
        this.isAlbumReady = source.readInt() == 1;
        this.isReady = source.readInt() == 1;
        this.isLocalFile = source.readInt() == 1;
        this.height = source.readInt();
        this.width = source.readInt();
        this.description = source.readString();
        this.originalPath = source.readString();
        this.mTargetPath= source.readString();
        this.mTransferStatus= source.readInt();
        this.mDownloadDestPath= source.readString();

        // The map arrives as a flattened "key,value;" string. An empty string becomes an empty
        // map, so a null map on the sending side arrives as an empty map, not null.
        String videoSupportInfoStr =  source.readString();
        this.videoSupportInfo = ConverStringToHashMap(videoSupportInfoStr);

        this.listType = source.readInt();
        this.airplayPath = source.readString();

        this.duration = source.readString();
        this.bitrate = source.readString();
        this.videoCodec = source.readString();
        this.audioCodec = source.readString();
        this.rotate = source.readString();
        this.folderPath = source.readString();
        // The Bitmap class loader is needed so readParcelable can rebuild the thumbnail; a null
        // thumbnail written by writeParcelable reads back as null.
        this.thumbnail = source.readParcelable(Bitmap.class.getClassLoader());

        this.downloadThumbFail = source.readInt() == 1;
        this.thumbRetryCount = source.readInt();
        this.playlistID = source.readString();
        this.multizoomuuid = source.readString();
        this.upnpID = source.readString();
        this.orderNum = source.readString();
        this.iconType = source.readString();
        this.isThumbnail = source.readInt() == 1;
        this.modifiedTime = source.readString();
        this.realPath = source.readString();

        this.remoteOwnerName = source.readString();
        this.remoteUuid = source.readString();
        this.remoteProtocol = source.readString();
        this.remoteAccount = source.readString();
        this.remoteEmail = source.readString();
        this.remoteDisplay = source.readString();
        this.remoteCreationTime = source.readString();
        this.remoteLastUmount = source.readString();
        this.remoteUri = source.readString();
        this.remoteFolder = source.readString();
        this.remoteUser = source.readString();
        this.remoteCodepage = source.readString();
        this.remoteOwnerUid = source.readInt();
        this.remoteSecured = source.readInt();


        this.remoteQnas = source.readInt();
        this.remoteType = source.readInt();
        this.remoteAnonymous = source.readInt();
        this.remoteThumbnail = source.readInt();
        this.remoteConnectStatus = source.readInt();
        this.remoteIsCacheMount = source.readInt();
        this.remomteIsObject = source.readString();
        this.remoteUploadFailedCount = source.readInt();
        this.remoteCacheMountStatus = source.readInt();

        this.teamFolderRelatedPath = source.readString();
        this.teamFoldertype = source.readInt();
        this.teamFolderstatus = source.readInt();
        this.teamFolderOwner  = source.readString();
        this.teamFolderNasId  = source.readString();
        this.teamFolderShareId  = source.readString();
        this.teamFolderParentId  = source.readString();
        this.teamFolderPath= source.readString();
        this.teamFolderOriginalPath= source.readString();
        this.teamFolderDescription= source.readString();
        this.teamFolderlastAccess= source.readInt();
        this.teamFolderExpiration= source.readInt();
        this.teamFolderReceiverNumber = source.readInt();

        // Rebuilt from the "status,name;" string written by ConverReceiverListToString; an empty
        // string gives an empty list.
        String teamFolderReceiverStr =  source.readString();
        this.teamFolderReceiver = ConverStringToReceiverList(teamFolderReceiverStr);

        this.mDisplayTargetPath = source.readString();
        this.mDownloadDisplayDestPath = source.readString();

        this.itemId = source.readLong();
        this.qsyncShareId = source.readString();
        this.thumbFolder = source.readString();
        this.isMyFavorite = (source.readInt() == 1);

        this.myFavoriteFullPath = source.readString();
        this.projectionType = source.readByte();
        this.ssid = source.readString();
        this.fid = source.readString();
        this.sharelinkPrefixUrl = source.readString();
    }

    /*
        write data to parcel for source data transferred across processes
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write below must stay aligned with the matching read in the Parcel constructor:
        // same position and same type, string, int, long or parcelable.
        dest.writeString(name);
        dest.writeString(extention);
        dest.writeString(image);
        dest.writeString(path);
        dest.writeString(webDavPath);
        dest.writeString(httpPath);
        dest.writeString(time);
        dest.writeString(insertTime);
        dest.writeString(completeTime);
        // Booleans are written as 1 or 0 because this code writes each flag with writeInt.
        dest.writeInt(hasSubFolder ? 1 : 0);

        dest.writeString(type);
        dest.writeString(searchPath);
        dest.writeString(destName);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(trackNumber);
        dest.writeString(did);

        dest.writeString(audioPlaytime);
        dest.writeString(size);
        dest.writeString(convertStatus);
        dest.writeInt(convertFileExist ? 1 : 0);
        dest.writeInt(videoSupport ? 1 : 0);
        dest.writeString(length);
        dest.writeInt(isAlbumReady ? 1 : 0);
        dest.writeInt(isReady ? 1 : 0);
        dest.writeInt(isLocalFile ? 1 : 0);

        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(description);
        dest.writeString(originalPath);
        dest.writeString(mTargetPath);
        dest.writeInt(mTransferStatus);
        dest.writeString(mDownloadDestPath);

        // The map is flattened to text first; a null map becomes "" because the converter catches
        // the failed iteration.
        dest.writeString(ConverHashMapToString(videoSupportInfo));
        dest.writeInt(listType);
        dest.writeString(airplayPath);

        dest.writeString(duration);
        dest.writeString(bitrate);
        dest.writeString(videoCodec);
        dest.writeString(audioCodec);
        dest.writeString(rotate);
        dest.writeString(folderPath);
        // The thumbnail goes in as a nested parcelable with the caller's flags, so a large bitmap
        // adds to the size of the transaction.
        dest.writeParcelable(thumbnail, flags);
        dest.writeInt(downloadThumbFail ? 1 : 0);
        dest.writeInt(thumbRetryCount);
        dest.writeString(playlistID);
        dest.writeString(multizoomuuid);
        dest.writeString(upnpID);
        dest.writeString(orderNum);
        dest.writeString(iconType);
        dest.writeInt(isThumbnail ? 1 : 0);
        dest.writeString(modifiedTime);
        dest.writeString(realPath);

        dest.writeString(remoteOwnerName);
        dest.writeString(remoteUuid);
        dest.writeString(remoteProtocol);
        dest.writeString(remoteAccount);
        dest.writeString(remoteEmail);
        dest.writeString(remoteDisplay);
        dest.writeString(remoteCreationTime);
        dest.writeString(remoteLastUmount);
        dest.writeString(remoteUri);
        dest.writeString(remoteFolder);
        dest.writeString(remoteUser);
        dest.writeString(remoteCodepage);
        dest.writeInt(remoteOwnerUid);
        dest.writeInt(remoteSecured);

        dest.writeInt(remoteQnas);
        dest.writeInt(remoteType);
        dest.writeInt(remoteAnonymous);
        dest.writeInt(remoteThumbnail);
        dest.writeInt(remoteConnectStatus);
        dest.writeInt(remoteIsCacheMount);
        dest.writeString(remomteIsObject);
        dest.writeInt(remoteUploadFailedCount);
        dest.writeInt(remoteCacheMountStatus);

        dest.writeString(teamFolderRelatedPath);
        dest.writeInt(teamFoldertype);
        dest.writeInt(teamFolderstatus);
        dest.writeString(teamFolderOwner);
        dest.writeString(teamFolderNasId);
        dest.writeString(teamFolderShareId);
        dest.writeString(teamFolderParentId);
        dest.writeString(teamFolderPath);
        dest.writeString(teamFolderOriginalPath);
        dest.writeString(teamFolderDescription);
        dest.writeInt(teamFolderlastAccess);
        dest.writeInt(teamFolderExpiration);
        dest.writeInt(teamFolderReceiverNumber);

        // Receivers are flattened to "status,name" pairs joined by ';'; only those two fields of
        // each ReceiverItem survive the trip.
        dest.writeString( ConverReceiverListToString(teamFolderReceiver) );

        dest.writeString(mDisplayTargetPath);
        dest.writeString(mDownloadDisplayDestPath);

        dest.writeLong(itemId);
        dest.writeString(qsyncShareId);
        dest.writeString(thumbFolder);
        dest.writeInt(isMyFavorite ? 1 : 0);
        dest.writeString(myFavoriteFullPath);
        dest.writeInt(projectionType);
        dest.writeString(ssid);
        dest.writeString(fid);
        dest.writeString(sharelinkPrefixUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Called by the framework to rebuild items and arrays from a parcel; createFromParcel simply
     * delegates to the Parcel constructor.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel source) {
            FileItem ret = new FileItem(source);
            return ret;
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Null or empty input is ignored, so path cannot be cleared here. webDavPath is not
     * recomputed, so it keeps the value derived when the item was built.
     */
    public void setPath(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        this.path = path;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String path) {
        this.httpPath = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
            this.insertTime = insertTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    public void setHasSubFolder(boolean hasSubFolder) {
        this.hasSubFolder = hasSubFolder;
    }

    public boolean hasSubFolder() {
        return this.hasSubFolder;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    public boolean isReady() {
        return this.isReady;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrackNumber() {
        return this.trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return this.did;
    }

    public void setAudioPlaytime(String audioPlaytime) {
        this.audioPlaytime = audioPlaytime;
    }

    public String getAudioPlaytime() {
        return this.audioPlaytime;
    }

    public void setLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public boolean isLocalFile() {
        return this.isLocalFile;
    }

    public void setSize(String size) { this.size = size; }

    public String getSize() { return this.size; }

    public void setConvertStatus(String convertStatus) {
        this.convertStatus = convertStatus;
    }

    public String getConvertStatus() {
        return this.convertStatus;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return this.length;
    }

    public void setConvertFileExist(boolean convertFileExist) {
        this.convertFileExist = convertFileExist;
    }

    public boolean isConvertFileExist() {
        return this.convertFileExist;
    }

    public void setVideoSupport(boolean videoSupport) {
        this.videoSupport = videoSupport;
    }

    public boolean isVideoSupport() {
        return this.videoSupport;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setAlbumReady(boolean isAlbumReady) {
        this.isAlbumReady = isAlbumReady;
    }

    public boolean isAlbumReady() {
        return this.isAlbumReady;
    }

    /**
     * Null or empty input is ignored, so once set, originalPath cannot be cleared through this
     * setter.
     */
    public void setOriginalPath(String originalPath) {
        if (originalPath == null || originalPath.isEmpty()) {
            return;
        }
        this.originalPath = originalPath;
    }

    /**
     * Maps null to an empty string; null can only come from a constructor that does not set it, or
     * from the parcel.
     */
    public String getOriginalPath() {
        if (originalPath==null) {
            return "";
        }
        return this.originalPath;
    }

    public void setWebDavPath(String webDavPath) {
        this.webDavPath = webDavPath;
    }

    public String getWebDavPath() {
        return this.webDavPath;
    }

    /**
     * Null or empty input is ignored, keeping the previous destination.
     */
    public void setDownloadDestPath(String downloadDestPath){
        if (downloadDestPath == null || downloadDestPath.isEmpty()) {
            return;
        }
        this.mDownloadDestPath = downloadDestPath;
    }

    /**
     * Returns "" in place of null, which is possible only after a parcel read.
     */
    public String getDownloadDestPath(){
        if (this.mDownloadDestPath==null) {
            return "";
        }
        return this.mDownloadDestPath;
    }

    /**
     * Null or empty input is ignored, so the getter's fallback applies until a real value is set.
     */
    public void setDownloadDisplayDestPath(String downloadDisplayDestPath){
        if (downloadDisplayDestPath == null || downloadDisplayDestPath.isEmpty()) {
            return;
        }
        this.mDownloadDisplayDestPath = downloadDisplayDestPath;
    }

    /**
     * With no explicit display path, derives one from the target path (not the download
     * destination). For example, "/home/.Qsync/docs" becomes separator + QSYNC_FOLDERNAME +
     * "/docs"; a path without that prefix is returned unchanged.
     */
    public String getDownloadDisplayDestPath(){

        if ( mDownloadDisplayDestPath==null || mDownloadDisplayDestPath.isEmpty()) {
            return mTargetPath.replaceFirst( "/home/.Qsync", File.separator + CommonResource.QSYNC_FOLDERNAME);
        }
        return this.mDownloadDisplayDestPath;
    }

    /**
     * Null or empty input is ignored, which keeps mTargetPath non-empty once it has been set.
     */
    public void setTargetPath(String targetPath){
        if (targetPath == null || targetPath.isEmpty()) {
            return;
        }
        this.mTargetPath= targetPath;
    }

    /**
     * Returns "" in place of null, which can only come from the parcel.
     */
    public String getTargetPath(){
        if (this.mTargetPath==null) {
            return "";
        }
        return this.mTargetPath;
    }

    /**
     * Uses the same fallback as getDownloadDisplayDestPath: without a display path, the target
     * path's first "/home/.Qsync" is swapped for the Qsync folder name under the separator.
     */
    public String getTargetPathDisplay(){
        if (mDisplayTargetPath == null || mDisplayTargetPath.isEmpty()) {
            return mTargetPath.replaceFirst( "/home/.Qsync", File.separator + CommonResource.QSYNC_FOLDERNAME);
        }
        return this.mDisplayTargetPath;
    }

    /**
     * Null or empty input is ignored, so the fallback in getTargetPathDisplay stays active until a
     * real value arrives.
     */
    public void setDisplayTargetPath(String displayPath){
        if (displayPath == null || displayPath.isEmpty()) {
            return;
        }
        this.mDisplayTargetPath= displayPath;
    }

    /**
     * Unlike getTargetPathDisplay, this has no fallback: it returns the stored display path, or ""
     * when it is null.
     */
    public String getDisplayTargetPath(){
        if (this.mDisplayTargetPath==null) {
            return "";
        }
        return this.mDisplayTargetPath;
    }

    /**
     * Returns "" when there is no map, when the key is missing or when its value is empty;
     * otherwise it returns the stored text, for example "1" if the map holds rtt_support=1.
     */
    public String getSupportRealTimeTranscoding() {
        String ret = "";
        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "rtt_support" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    /**
     * Follows the same rule as getSupportRealTimeTranscoding, but for its own key; the other
     * resolution getters below differ only in the key they read.
     */
    public String getVideoTranscoded240P() {
        String ret = "";

        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "mp4_240" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    public String getVideoTranscoded360P() {
        String ret = "";

        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "mp4_360" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    public String getVideoTranscoded480P() {
        String ret = "";

        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "mp4_480" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    public String getVideoTranscoded720P() {
        String ret = "";

        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "mp4_720" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    public String getVideoTranscodedFLV720P() {
        String ret = "";

        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "flv_720" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    public String getVideoTranscoded1080P() {
        String ret = "";

        if( videoSupportInfo != null ) {
            ret = videoSupportInfo.get( "mp4_1080" );

            if( ret == null || ret.isEmpty() ) {
                ret = "";
            }
        }

        return ret;
    }

    /**
     * Stores the caller's map by reference; passing null makes every transcoding getter return "".
     */
    public void setVideoSupportInfo( HashMap<String, String> videoSupportInfo ) {
        this.videoSupportInfo = videoSupportInfo;
    }

    public void setDestFileName( String destName ) {
        this.destName = destName;
    }

    public String getDestFileName() {
        return destName;
    }

    public void setListType( int listType ) { this.listType = listType; }

    public int getListType() { return listType; }

    public String getAirplayPath() {
        return airplayPath;
    }

    public void setAirplayPath(String airplayPath) {
        this.airplayPath = airplayPath;
    }

    /**
     * Builds an item only for files whose extension is in the photo or video table. For example
     * "/sdcard/DCIM/IMG.JPG" gives extension "jpg" and, if that key is in PHOTO_TYPE_LIST, an item
     * whose type is the table's value. Other files give null.
     */
    public static FileItem convertToMediaFileItem(String localFilePath) {
        File file = new File(localFilePath);
        String fileExtention = "";
        FileItem fileItem = null;
        if (!file.isDirectory()) {   //only photo and video files are converted, directories return null
            String fileName = file.getName();
            // The bounds reject a leading dot and a trailing dot: ".nomedia" and "file." keep an
            // empty extension, which then fails both table lookups unless a table has an empty
            // key.
            int pos = fileName.lastIndexOf('.');
            if (pos > 0 && pos < (fileName.length() - 1)) {
                fileExtention = fileName.substring(pos + 1).toLowerCase();
                DebugLog.log("local media file extention: " + fileExtention);
            }
            // The photo table is checked before the video table, so an extension listed in both
            // becomes a photo item.
            if (CommonResource.PHOTO_TYPE_LIST.get(fileExtention) != null) {
                DebugLog.log("local photo file type: ");
                String fileType = CommonResource.PHOTO_TYPE_LIST.get(fileExtention);
                fileItem = new FileItem(fileName, fileExtention, fileType, file.getAbsolutePath(), file.getParent());
            } else if (CommonResource.VIDEO_TYPE_LIST.get(fileExtention) != null) {
                DebugLog.log("local video file type: ");
                String fileType = CommonResource.VIDEO_TYPE_LIST.get(fileExtention);
                fileItem = new FileItem(fileName, fileExtention, fileType, file.getAbsolutePath(), file.getParent());
            }
            return fileItem;
        }
        return null;
    }

    /**
     * Returns null for a path that does not exist. Unlike convertToMediaFileItem, it also accepts
     * directories and any extension, and the extension is not lowercased before lookup.
     */
    public static FileItem valueOf(File file) {
        FileItem fileItem = null;
        if (file.exists()) {
            // With no dot, lastIndexOf returns -1 and substring(0) yields the whole name, so
            // "README" is looked up as the type "README".
            String type = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            type = FileItem.filterType(type);
            fileItem = new FileItem(file.getName(), file.getName().substring(file.getName().lastIndexOf(".") + 1),
                    type, file.getAbsolutePath(), file.getParent());
        }
        return fileItem;
    }

    /**
     * Checks the tables in a fixed order (audio, video, photo, document) and returns the first
     * match as a generic type word; no match gives "".
     */
    private static String filterType(String type) {
        if (CommonResource.AUDIO_TYPE_LIST.get(type) != null) {
            return "audio";
        } else if (CommonResource.VIDEO_TYPE_LIST.get(type) != null) {
            return "video";
        } else if (CommonResource.PHOTO_TYPE_LIST.get(type) != null) {
            return "image";
        } else if (CommonResource.DOCUMENT_TYPE_LIST.get(type) != null) {
            return "document";
        } else {
            return "";
        }
    }
    //This function is used to fit the format of webdav full path (uri).
    private String converFileManagerPathToWebDavPath(String path){
        // Empty input gives an empty result, and so does any path without a colon, because the
        // result is built only when the colon split yields at least two pieces.
        String webDavPath = "";

        if (path == null || path.equals("") ) {
            return webDavPath;
        }

        // Only the first two colon-separated pieces are kept, which holds the scheme and the host;
        // any original port and the rest of the path after the second colon are discarded.
        String[] FromeFileManagerPath=path.split(":");

        // Pulls source_path and source_file from the '&'-separated segments. Each key must start
        // its segment, because the substring simply drops the first twelve characters of the
        // segment.
        String[] parts = path.split("&");
        String realPath = "";
        String fileName = "";
        for (int i=0; i<parts.length; i++) {
            if ( parts[i].contains("source_path")) {
                realPath= parts[i].substring("source_path=".length());
                // Only the encoded slash %2F is decoded; other percent escapes stay as they are.
                realPath= realPath.replace("%2F","/");
            }
            if ( parts[i].contains("source_file")) {
                fileName= parts[i].substring("source_file=".length());
            }
        }

        if( FromeFileManagerPath.length> 1) {

            webDavPath =FromeFileManagerPath[0]+":"+FromeFileManagerPath[1]+":"+SystemConfig.WEBDAV_PORT+realPath+"/"+fileName;

        }

        return webDavPath;
    }

    /**
     * Produces "status,name" pairs joined by ';' with no trailing separator, for example "1,a;0,b"
     * for two receivers. Null or empty input gives "".
     */
    private String ConverReceiverListToString(ArrayList<ReceiverItem> ReceiverList) {
        String string = "";

        if(ReceiverList == null || ReceiverList.size()==0) {
            return string;
        }

        // A display name containing ',' or ';' would break the pairing when
        // ConverStringToReceiverList splits the text back apart.
        for(int index = 0 ; index< ReceiverList.size() ; index++) {
            string += ReceiverList.get(index).getStatus()+","+ReceiverList.get(index).getDisplay_name();

            if (index < ReceiverList.size()  -1 ) {
                string += ";";
            }
        }

        return string;
    }

    /**
     * Reverses ConverReceiverListToString. Each pair must have a numeric status before the comma,
     * or Integer.parseInt throws; a pair without a comma makes the index [1] access throw.
     */
    private ArrayList<ReceiverItem> ConverStringToReceiverList(String string) {
        ArrayList<ReceiverItem> ReceiverList = new ArrayList<ReceiverItem>();

        // Only empty input is handled here; the Parcel constructor relies on writeToParcel always
        // having written some string, at least "".
        if(string.isEmpty()) {
            return ReceiverList;
        }

        String[] strArray = string.split(";");

        for( int index=0;index<strArray.length;index++ ){
            ReceiverItem receiverItem = new ReceiverItem();

            String[] strchildArray = strArray[index].split(",");
            receiverItem.setStatus(Integer.parseInt(strchildArray[0]));
            receiverItem.setDisplay_name(strchildArray[1]);
            ReceiverList.add(receiverItem);
        }

        return ReceiverList;
    }


    /**
     * Emits "key,value;" for each entry, trailing ';' included, in HashMap iteration order. A null
     * map throws inside the try, which is caught, so "" is returned.
     */
    private  String ConverHashMapToString( HashMap<String,String> hashmap)
    {
        String string="";

        try{

            Iterator<Map.Entry<String,String>> it = hashmap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,String> pair = it.next();
                string += pair.getKey()+","+pair.getValue()+";";
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        return string;

    }

    /**
     * Reverses ConverHashMapToString. split drops the trailing empty piece after the last ';', so
     * "mp4_240,1;rtt_support,0;" gives two entries. An entry without a comma throws, and any text
     * after a second comma in a value is lost.
     */
    private HashMap<String,String> ConverStringToHashMap( String string)
    {
        HashMap<String,String> hashMap= new HashMap<String,String>();

        if(string.isEmpty()) {
            return hashMap;
        }

        // Each ';' piece becomes one key/value pair; a repeated key keeps the last value.
        String[] strArray = string.split(";");

        for( int index=0;index<strArray.length;index++ ){
            String[] strchildArray = strArray[index].split(",");
            hashMap.put(strchildArray[0],strchildArray[1]);
        }

        // Reached only when the split leaves no pieces, as with ";;"; the raw text is then stored
        // as both key and value.
        if( hashMap.size()==0) {
           hashMap.put(string,string);
        }

        return hashMap;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    public boolean getDownloadThumbnailFail() {
        return downloadThumbFail;
    }

    /**
     * Stores the argument as the failure flag: true means the thumbnail download failed. A null
     * Boolean would throw when it is unboxed.
     */
    public void setDownloadThumbnailFail(Boolean isSuccess) {
        downloadThumbFail = isSuccess;
    }

    public int getThumbRetryCount() { return thumbRetryCount; }

    /**
     * Increments without a limit; callers compare getThumbRetryCount against their own limit.
     */
    public void addThumbRetryCount() { thumbRetryCount++; }

    public String getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    public String getMultizoomuuid() {
        return multizoomuuid;
    }

    public void setMultizoomuuid(String uuid) {
        multizoomuuid = uuid;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getUpnpID() {
        return upnpID;
    }
    public void setUpnpID(String upnpID) {
        this.upnpID = upnpID;
    }

    public String getIconType() {
        return iconType;
    }
    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    /**
     * Reports the isThumbnail flag, which says whether the stored bitmap is a thumbnail rather
     * than a full image.
     */
    public boolean isThumbnailImage() {
        return isThumbnail;
    }

    public void setIsThumbnail(boolean isThumbnail) {
        this.isThumbnail = isThumbnail;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getRealPath() {
        return this.realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getRemoteOwnerName() {
        return remoteOwnerName;
    }

    public void setRemoteOwnerName(String remoteOwnerName) {
        this.remoteOwnerName = remoteOwnerName;
    }

    public String getRemoteUuid() {
        return remoteUuid;
    }

    public void setRemoteUuid(String remoteUuid) {
        this.remoteUuid = remoteUuid;
    }

    public String getRemoteProtocol() {
        return remoteProtocol;
    }

    public void setRemoteProtocol(String remoteProtocol) {
        this.remoteProtocol= remoteProtocol;
    }

    public String getRemoteAccount() {
        return remoteAccount;
    }

    public void setRemoteAccount(String remoteAccount) {
        this.remoteAccount = remoteAccount;
    }

    public String getRemoteEmail() {
        return remoteEmail;
    }

    public void setRemoteEmail(String remoteEmail) {
        this.remoteEmail = remoteEmail;
    }

    public String getRemoteDisplay() {
        return remoteDisplay;
    }

    public void setRemoteDisplay(String remoteDisplay) {
        this.remoteDisplay = remoteDisplay;
    }

    public String getRemoteCreationTime() {
        return remoteCreationTime;
    }

    public void setRemoteCreationTime(String remoteCreationTime) {
        this.remoteCreationTime = remoteCreationTime;
    }

    public String getRemoteLastUmount() {
        return remoteLastUmount;
    }

    public void setRemoteLastUmount(String remoteLastUmount) {
        this.remoteLastUmount = remoteLastUmount;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public String getRemoteCodepage() {
        return remoteCodepage;
    }

    public void setRemoteCodepage(String remoteCodepage) {
        this.remoteCodepage = remoteCodepage;
    }

    public int getRemoteOwnerUid() {
        return remoteOwnerUid;
    }

    public void setRemoteOwnerUid(int remoteOwnerUid) {
        this.remoteOwnerUid = remoteOwnerUid;
    }

    public int getRemoteSecured() {
        return remoteSecured;
    }

    public void setRemoteSecured(int remoteSecured) {
        this.remoteSecured = remoteSecured;
    }

    public int getRemoteQnas() {
        return remoteQnas;
    }

    public void setRemoteQnas(int remoteQnas) {
        this.remoteQnas = remoteQnas;
    }

    public int getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(int remoteType) {
        this.remoteType = remoteType;
    }

    public int getRemoteAnonymous() {
        return remoteAnonymous;
    }

    public void setRemoteAnonymous(int remoteAnonymous) {
        this.remoteAnonymous = remoteAnonymous;
    }

    public int getRemoteThumbnail() {
        return remoteThumbnail;
    }

    public void setRemoteThumbnail(int remoteThumbnail) {
        this.remoteThumbnail = remoteThumbnail;
    }

    public int getRemoteConnectStatus() {
        return remoteConnectStatus;
    }

    public void setRemoteConnectStatus(int remoteConnectStatus) {
        this.remoteConnectStatus = remoteConnectStatus;
    }

    public int getRemoteIsCacheMount() {
        return remoteIsCacheMount;
    }

    public void setRemoteIsCacheMount(int remoteIsCacheMount) {
        this.remoteIsCacheMount = remoteIsCacheMount;
    }

    /**
     * Backed by the field remomteIsObject, a string, while the neighboring remote flags are ints.
     */
    public String getRemoteIsObject() {
        return remomteIsObject;
    }

    public void setRemoteIsObject(String remomteIsObject) {
        this.remomteIsObject = remomteIsObject;
    }

    public int getRemoteUploadFailedCount() {
        return remoteUploadFailedCount;
    }

    public void setRemoteUploadFailedCount(int remoteUploadFailedCount) {
        this.remoteUploadFailedCount = remoteUploadFailedCount;
    }

    public int getRemoteCacheMountStatus() {
        return remoteCacheMountStatus;
    }

    public void setRemoteCacheMountStatus(int remoteCacheMountStatus) {
        this.remoteCacheMountStatus = remoteCacheMountStatus;
    }

    public String getTeamFolderRelatedPath() {
        return teamFolderRelatedPath;
    }

    public void setTeamFolderRelatedPath(String teamFolderRelatedPath) {
        this.teamFolderRelatedPath = teamFolderRelatedPath;
    }

    public int getTeamFoldertype() {
        return teamFoldertype;
    }

    public void setTeamFoldertype(int teamFoldertype) {
        this.teamFoldertype = teamFoldertype;
    }

    public int getTeamFolderstatus() {
        return teamFolderstatus;
    }

    public void setTeamFolderstatus(int teamFolderstatus) {
        this.teamFolderstatus = teamFolderstatus;
    }

    public String getTeamFolderOwner() {
        return teamFolderOwner;
    }

    public void setTeamFolderOwner(String teamFolderOwner) {
        this.teamFolderOwner = teamFolderOwner;
    }

    public String getTeamFolderNasId() {
        return teamFolderNasId;
    }

    public void setTeamFolderNasId(String teamFolderNasId) {
        this.teamFolderNasId = teamFolderNasId;
    }

    public String getTeamFolderShareId() {
        return teamFolderShareId;
    }

    public void setTeamFolderShareId(String teamFolderShareId) {
        this.teamFolderShareId = teamFolderShareId;
    }

    public String getTeamFolderParentId() {
        return teamFolderParentId;
    }

    public void setTeamFolderParentId(String teamFolderParentId) {
        this.teamFolderParentId = teamFolderParentId;
    }

    public String getTeamFolderPath() {
        return teamFolderPath;
    }

    public void setTeamFolderPath(String teamFolderPath) {
        this.teamFolderPath = teamFolderPath;
    }

    public String getTeamFolderOriginalPath() {
        return teamFolderOriginalPath;
    }

    public void setTeamFolderOriginalPath(String teamFolderOriginalPath) {
        this.teamFolderOriginalPath = teamFolderOriginalPath;
    }

    public String getTeamFolderDescription() {
        return teamFolderDescription;
    }

    public void setTeamFolderDescription(String teamFolderDescription) {
        this.teamFolderDescription = teamFolderDescription;
    }

    public int getTeamFolderlastAccess() {
        return teamFolderlastAccess;
    }

    public void setTeamFolderlastAccess(int teamFolderlastAccess) {
        this.teamFolderlastAccess = teamFolderlastAccess;
    }

    public int getTeamFolderExpiration() {
        return teamFolderExpiration;
    }

    public void setTeamFolderExpiration(int teamFolderExpiration) {
        this.teamFolderExpiration = teamFolderExpiration;
    }

    public int getTeamFolderReceiverNumber() {
        return teamFolderReceiverNumber;
    }

    public void setTeamFolderReceiverNumber(int teamFolderReceiverNumber) {
        this.teamFolderReceiverNumber = teamFolderReceiverNumber;
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes this item directly.
     */
    public ArrayList<ReceiverItem> getTeamFolderReceiver() {
        return teamFolderReceiver;
    }

    /**
     * Stores the reference as given; a null here makes the receiver converter write "" when the
     * item is parcelled.
     */
    public void setTeamFolderReceiver(ArrayList<ReceiverItem> teamFolderReceiver) {
        this.teamFolderReceiver = teamFolderReceiver;
    }

    public long getItemId() { return itemId;}
    public void setItemId(long itemId) { this.itemId = itemId;}

    public String getQsyncShareId() { return qsyncShareId;}

    public void setQsyncShareId(String qsyncShareId) { this.qsyncShareId = qsyncShareId;}

    public String getThumbFolder() { return thumbFolder;}

    public void setThumbFolder(String thumbFolder) { this.thumbFolder = thumbFolder;}

    public boolean getIsMyFavorite() {
        return isMyFavorite;
    }

    public void setMyFavorite(boolean isMyFavorite) {
        this.isMyFavorite = isMyFavorite;
    }

    public String getMyFavoriteFullPath() {
        return myFavoriteFullPath;
    }

    /**
     * True only when projectionType is 1 and QCL_ABI_Helper does not report support for "x86_64";
     * a 360 item on such a device reports false.
     */
    public boolean is360File() {
        return (projectionType == 1) && !QCL_ABI_Helper.isSupported("x86_64");
    }

    public int getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(int projectionType) {
        this.projectionType = projectionType;
    }

    /**
     * Maps null to "" because setSsid accepts null.
     */
    public String getSsid() {
        if(ssid == null) {
            return "";
        }
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSharelinkPrefixUrl() {
        return sharelinkPrefixUrl;
    }

    public void setSharelinkPrefixUrl(String sharelinkPrefixUrl) {
        this.sharelinkPrefixUrl = sharelinkPrefixUrl;
    }

    /**
     * Defaults to "/". When the favorite's full path has a separator after its first character,
     * the result is CommonResource.getFilePath of that path with its last character removed.
     */
    public String getMyFavoriteSubPath() {
        String subPath = "/";

        // The search starts at index 1, so a leading separator alone, as in "/file", does not
        // count and the result stays "/".
        if (this.myFavoriteFullPath.indexOf(File.separator, 1) >= 0) {
            subPath = CommonResource.getFilePath(this.myFavoriteFullPath);
            // The length check keeps substring from failing on an empty result.
            if (subPath != null && subPath.length() > 0) {
                subPath = subPath.substring(0, subPath.length()-1);
            }
        }
        return subPath;
    }

    public void setMyFavoriteFullPath(String path) {
        this.myFavoriteFullPath = path;
    }
}
