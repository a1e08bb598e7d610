/*
 * Stand-in for the platform's basedata property, which is not here: a property that refers to
 * another entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BasedataProp extends DataEntityProperty {

    private final IDataEntityType baseEntityType;

    public BasedataProp(String name, IDataEntityType baseEntityType) {
        super(name);
        this.baseEntityType = baseEntityType;
    }

    public String getBaseEntityId() {
        return baseEntityType.getName();
    }

    public IDataEntityType getDynamicComplexPropertyType() {
        return baseEntityType;
    }
}
