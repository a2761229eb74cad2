// Stand-in of the platform's url service; the setting cvp.domain.url points it elsewhere.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("cvp.domain.url", "http://localhost:8080/ierp");
    }
}
