// Stand-in of the platform's error codes, the ones the file services raise.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode downloadFailed = new ErrorCode("bos.downloadFailed", "下载文件失败");
    public static final ErrorCode fileIsExistFailed = new ErrorCode("bos.fileIsExistFailed", "校验文件是否存在失败");
}
