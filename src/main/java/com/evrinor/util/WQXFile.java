package com.evrinor.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * WQX程序里所有的File类都尽量使用WQXFile来实现
 * 
 */
public class WQXFile {
    public static final String separator = File.separator;
    public static final String pathSeparator = File.pathSeparator;

    /**
     * Wraps a File and adds retried creation and an optional switch to backup storage.
     */
    private final static String TAG = "WQXFile";
    /**
     * MAX_TRY is the number of attempts per create call. MAX_TRY_CHANGE_TO_BACKUP caps backup
     * switches over the whole life of this object.
     */
    private final static int MAX_TRY = 2;
    private final static int MAX_TRY_CHANGE_TO_BACKUP = 3;
    private File mFile;

    /**
     * 判断是否已经改为使用备用地址
     */
    private boolean mIsBackup = false;

    /**
     * 已经尝试次数
     */
    private int mTryToChangeBackup = 0;

    /**
     * 路径是否为错误路径。因为路径可能为"",在此情况下我们判定是错误的
     */
    private boolean mIsErrorPath = false;

    /**
     * 与｛@link File}相对应，为了方便将一些能够直接被调用的方法保持相应的一致而已
     * 
     * @param dirPath
     * @param filePath
     */
    public WQXFile(WQXFile dirPath, String filePath) {
        mFile = new File(dirPath.getFile(), filePath);
        // An empty resulting path marks this as an error path, which disables the backup fallback.
        mIsErrorPath = Util4Common.isTextEmpty(mFile.getPath());
    }

    /**
     * 与｛@link File}相对应，为了方便将一些能够直接被调用的方法保持相应的一致而已
     * 
     * @param file
     */
    public WQXFile(File file) {
        mFile = file;
        mIsErrorPath = Util4Common.isTextEmpty(mFile.getPath());
    }

    /**
     * 与｛@link File}相对应，为了方便将一些能够直接被调用的方法保持相应的一致而已
     * 
     * @param dirFile
     * @param filePath
     */
    public WQXFile(File dirFile, String filePath) {
        mFile = new File(dirFile, filePath);
        mIsErrorPath = Util4Common.isTextEmpty(mFile.getPath());
    }

    /**
     * 与｛@link File}相对应，为了方便将一些能够直接被调用的方法保持相应的一致而已
     * 
     * @param path
     */
    public WQXFile(String path) {
        mFile = new File(path);
        mIsErrorPath = Util4Common.isTextEmpty(path);
    }

    /**
     * 与｛@link File}相对应，为了方便将一些能够直接被调用的方法保持相应的一致而已
     * 
     * @param basePath
     * @param filePath
     */
    public WQXFile(String basePath, String filePath) {
        mFile = new File(basePath, filePath);
        // Only basePath is checked, so an empty basePath marks an error path even when filePath is
        // set.
        mIsErrorPath = Util4Common.isTextEmpty(basePath);
    }

    /**
     * 与｛@link File}相对应，为了方便将一些能够直接被调用的方法保持相应的一致而已
     * 
     * @param uri
     */
    public WQXFile(URI uri) {
        // This constructor never sets mIsErrorPath, so it stays false.
        mFile = new File(uri);
    }

    public File getFile() {
        return mFile;
    }

    public boolean mkdir() {
        return mkdir(false);
    }

    /**
     * Delegates to mkdirs, so missing parents are created too. mkdir() defaults to no backup,
     * while mkdirs() defaults to using it.
     */
    public boolean mkdir(boolean isUseBackup) {
        return mkdirs(isUseBackup);
    }

    public boolean mkdirs() {
        return mkdirs(true);
    }

    /**
     * Create a folder, in the case of a failure, will be a backup storage attempt to create a folder.
     * 
     * @return
     */
    public boolean mkdirs(boolean isUseBackup) {
        // Success is judged by exists() rather than by the return value of mkdirs. An existing
        // directory, including one made by another thread, counts as success. Exceptions are
        // logged and the attempt is retried.
        for (int i = 0; i < MAX_TRY; i++) {
            try {
                if (mFile.exists()) {
                    return true;
                }

                mFile.mkdirs();
                if (mFile.exists()) { // Created successfully
                    return true;
                }
            } catch (Exception e) {
                WLog.e(TAG, e);
            }
        }

        // 路径为错误路径，不检查是否要切换到备用文件夹。因为没有必要。
        if (!mIsErrorPath && isUseBackup && !mIsBackup && mTryToChangeBackup < MAX_TRY_CHANGE_TO_BACKUP) {
            // The counter increases before the switch is tried, so failed switches also count
            // toward the limit of 3.
            mTryToChangeBackup++;
            File saveFile = mFile;
            if (changeFileToBackUpStorage()) {
                // Successful access to backup memory; set has been used to spare
                // Tag backup; create folder recursive
                mIsBackup = true;
                // The recursive call passes false so it cannot switch again. If it fails, the
                // original location is restored.
                boolean isOK = mkdirs(false);
                if (!isOK) { // If you can not, if it still needs to be used for
                             // stand
                             // When creating the folder, restore the initial location
                    mFile = saveFile;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean createNewFile() {
        return createNewFile(true);
    }

    public boolean createNewFile(boolean isUseBackup) {
        // A path that is an existing directory is treated as a folder request.
        if (mFile.isDirectory()) { // If the current target folder, then create
                                   // the
                                   // folder
            return mkdirs(isUseBackup);
        } else { // Is the target file
            for (int i = 0; i < MAX_TRY; i++) { // Try to create
                boolean isOldDelete = false; // Need to delete the old file for
                                             // success
                boolean isCreated = false; // Creation results
                // An existing file is deleted and recreated empty, so its content is lost. If
                // deletion fails, no create is tried in this round.
                if (mFile.exists()) {
                    try { // Delete the old file
                        isOldDelete = mFile.delete();
                    } catch (Exception e) {
                        WLog.e(TAG, e);
                    }
                } else {
                    isOldDelete = true;

                    // Get sure if folder exists.
                    try {
                        // A path with no parent gives null here; the resulting exception is logged
                        // and creation is still attempted.
                        mFile.getParentFile().mkdirs();
                    } catch (Exception e) {
                        WLog.e(TAG, e);
                    }
                }

                if (isOldDelete) {
                    try {
                        isCreated = mFile.createNewFile();
                    } catch (IOException e) {
                        WLog.e(TAG, e);
                    }
                }

                if (isCreated) {
                    return true;
                }
            }

            // 路径为错误路径，不检查是否要切换到备用文件夹。因为没有必要。
            if (!mIsErrorPath && isUseBackup && !mIsBackup && mTryToChangeBackup < MAX_TRY_CHANGE_TO_BACKUP) {
                mTryToChangeBackup++;
                File saveFile = mFile;
                if (changeFileToBackUpStorage()) {
                    // Successful access to backup memory; set has been
                    // used to tag a standby, create file recursion
                    mIsBackup = true;
                    boolean isOK = createNewFile(false);
                    if (!isOK) { // If you can not, if it still needs
                                 // to be used for
                                 // stand when creating the folder,
                                 // restore the initial location
                        mFile = saveFile;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Always returns false, so the backup branches in mkdirs and createNewFile never change mFile.
     */
    private boolean changeFileToBackUpStorage() {
        return false;
    }

    public boolean exists() {
        return mFile.exists();
    }

    public boolean delete() {
        return mFile.delete();
    }

    public String getName() {
        return mFile.getName();
    }

    public WQXFile[] listFiles() {
        // Returns null when the path is not a directory or cannot be listed.
        return copyFromFiles(mFile.listFiles());
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public long length() {
        return mFile.length();
    }

    public String getPath() {
        return mFile.getPath();
    }

    public boolean renameTo(WQXFile newPath) {
        boolean isSuccess = false;
        if (newPath != null) {
            // Creates the destination's parent directories, if any, without backup, before renaming.
            if (newPath.getFile().getParentFile() != null) {
                newPath.getParentFile().mkdirs(false);
            }
            isSuccess = mFile.renameTo(newPath.getFile());
        }
        return isSuccess;
    }

    public String getParent() {
        return mFile.getParent();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public String[] list() {
        return mFile.list();
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public WQXFile getParentFile() {
        return new WQXFile(mFile.getParentFile());
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    public boolean isHidden() {
        return mFile.isHidden();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public WQXFile[] listFiles(FileFilter filter) {
        File[] files = mFile.listFiles(filter);
        return copyFromFiles(files);
    }

    public WQXFile[] listFiles(FilenameFilter filter) {
        File[] files = mFile.listFiles(filter);
        return copyFromFiles(files);
    }

    /**
     * Null in gives null out; otherwise each entry is wrapped in order.
     */
    private WQXFile[] copyFromFiles(File[] files) {
        WQXFile[] quxingFiles = null;
        if (files != null) {
            quxingFiles = new WQXFile[files.length];
            for (int i = 0; i < files.length; i++) {
                quxingFiles[i] = new WQXFile(files[i]);
            }
        }
        return quxingFiles;
    }

    public String toString() {
        return mFile.toString();
    }
    
    /**
     * 遍历当前目录下所有文件。
     * @param path //开始现在的路径
     * @param suffix //后缀名，为空则遍历所有文件
     * @param isdepth //true则深度遍历，false只遍历当前文件夹下的文件
     * @return
     */
    public static List<String> getListFiles(String path, String suffix,boolean isdepth) {
        // Returns absolute paths. A path that is a file yields just that file, if it passes the
        // suffix check.
        List<String> lstFileNames = new ArrayList<String>();
        File file = new File(path);
        return listFile(lstFileNames, file, suffix, isdepth);
    }

    /**
     * 遍历开来，取path路径下所有后缀
     * @param lstFileNames
     * @param f
     * @param suffix
     * @param isdepth
     * @return
     */
    private static List<String> listFile(List<String> lstFileNames, File f, String suffix,boolean isdepth) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null) {
                return lstFileNames;
            }
            for (int i = 0; i < children.length; i++) {
                // Without isdepth, subdirectories are skipped and only files directly inside are
                // listed.
                if(isdepth||children[i].isFile()){
                    listFile(lstFileNames, children[i], suffix, isdepth);
                }
            }
        } else {
            String filePath = f.getAbsolutePath();
            // suffix is given without the dot and is case-sensitive: "txt" matches "a.txt" but not
            // "a.TXT". A null suffix throws.
            if (!suffix.equals("")) {
                int begIndex = filePath.lastIndexOf(".");// 最后一个.(即后缀名前面的.)的索引
                if (begIndex != -1) {
                    String tempsuffix = filePath.substring(begIndex + 1, filePath.length());
                    if (tempsuffix.equals(suffix)) {
                        lstFileNames.add(filePath);
                    }
                }
            } else {
                lstFileNames.add(filePath);
            }
        }
        return lstFileNames;
    }
    /**
     * Removes every ASCII space, so "a b  c" becomes "abc". Null or empty input returns "".
     */
    public static String splitSpace(String str){
        if("".equals(str)||str==null)
            return "";
        String[] strs = str.split(" ");
        StringBuffer sBuffer = new StringBuffer();
        for(int i=0;i<strs.length;i++){
            sBuffer.append(strs[i]);
        }
        return sBuffer.toString();
    }
}
