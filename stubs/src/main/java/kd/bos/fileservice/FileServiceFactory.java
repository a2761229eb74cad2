// Stand-in of the platform's file service factory.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService attachment = new FileService();

    public static FileService getAttachmentFileService() {
        return attachment;
    }
}
