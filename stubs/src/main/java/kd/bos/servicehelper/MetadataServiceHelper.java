// Stand-in of the platform's metadata helper: entity types from the JSON metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Metadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String number) {
        return Metadata.entityType(number);
    }
}
