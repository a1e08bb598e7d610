/*
 * Stand-in for the platform's entity property, which is not here.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
