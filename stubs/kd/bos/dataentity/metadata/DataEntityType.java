/*
 * Stand-in for the platform's entity types, which are not here: a plain type a caller declares by
 * its name and its properties.
 */
package kd.bos.dataentity.metadata;

import java.util.Arrays;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DataEntityType implements IDataEntityType {

    private final String name;

    private final DataEntityPropertyCollection properties;

    public DataEntityType(String name, IDataEntityProperty... properties) {
        this.name = name;
        this.properties = new DataEntityPropertyCollection(Arrays.asList(properties));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
