// Stand-in of the platform's attachment file service: files kept in a local folder (setting
// cvp.attachment.dir), under stored paths; a real path is taken as it is.
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class FileService {
    private final File root = new File(System.getProperty("cvp.attachment.dir",
            new File(System.getProperty("java.io.tmpdir"), "cvp-attachments").getPath())).getAbsoluteFile();

    File resolve(String path) {
        File f = new File(path);
        return f.isAbsolute() && f.getPath().startsWith(root.getPath()) ? f : new File(root, path);
    }

    public FileServiceExt getFileServiceExt() {
        return new FileServiceExt(this);
    }

    public boolean exists(String path) {
        return path != null && !path.isEmpty() && resolve(path).isFile();
    }

    public long getFileSize(String path) {
        return resolve(path).length();
    }

    public InputStream getInputStream(String path) {
        try {
            return new FileInputStream(resolve(path));
        } catch (IOException e) {
            throw new KDException(BosErrorCode.downloadFailed);
        }
    }

    /** Stores the item's content under its path; answers the stored path. */
    public String upload(FileItem item) {
        File target = resolve(item.getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = item.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
        return item.getPath();
    }

    public void delete(String path) {
        resolve(path).delete();
    }
}
