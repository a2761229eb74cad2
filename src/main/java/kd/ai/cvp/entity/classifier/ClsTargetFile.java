/*
 * Describes a file waiting for combined recognition: where it is stored, how it is read, and the
 * id used as its result key. ClassifierOperateMService opens the stream from filePath and
 * storageType and logs fileName. ClassifierOperateTest keys each result by id.
 */
package kd.ai.cvp.entity.classifier;

import kd.ai.cvp.common.Enum.StorageTypeEnum;

/**
 * 组合识别的待识别文件
 */
public class ClsTargetFile {

    private String filePath;
    private String id;
    private String fileName;
    private String fileType;
    /**
     * Held as a String, not a number.
     */
    private String fileSize;
    /**
     * Decides whether filePath is read through the attachment service or from the temporary cache.
     */
    private StorageTypeEnum storageType;

    /**
     * Leaves every field null; the setters must fill at least filePath, storageType and id before
     * the file is processed.
     */
    public ClsTargetFile() {
    }

    public ClsTargetFile(String filePath, String id, String fileName, String fileType, String fileSize, StorageTypeEnum storageType) {
        this.filePath = filePath;
        this.id = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.storageType = storageType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public StorageTypeEnum getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageTypeEnum storageType) {
        this.storageType = storageType;
    }
}
