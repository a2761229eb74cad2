// Stand-in of the platform's file-service extension: a stored path's real path.
package kd.bos.fileservice;

public class FileServiceExt {
    private final FileService service;

    FileServiceExt(FileService service) {
        this.service = service;
    }

    public String getRealPath(String path) {
        return service.resolve(path).getAbsolutePath();
    }
}
