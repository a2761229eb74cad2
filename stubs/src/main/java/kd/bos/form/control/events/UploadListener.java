// Stand-in of the platform's upload listener; uploads reach the stand-in through the temporary file cache.
package kd.bos.form.control.events;

public interface UploadListener {
}
