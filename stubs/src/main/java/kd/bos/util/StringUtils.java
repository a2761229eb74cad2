// Stand-in of the platform's string helper.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
