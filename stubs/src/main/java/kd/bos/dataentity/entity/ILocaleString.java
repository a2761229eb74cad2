// Stand-in of the platform's multi-language text, written from the project's calls.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
