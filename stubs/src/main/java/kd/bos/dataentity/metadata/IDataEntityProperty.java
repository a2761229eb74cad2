// Stand-in of the platform's entity property.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
