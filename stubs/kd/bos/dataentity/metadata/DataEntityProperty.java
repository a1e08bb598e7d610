/*
 * Stand-in for the platform's entity properties, which are not here: a plain property with a name.
 */
package kd.bos.dataentity.metadata;

public class DataEntityProperty implements IDataEntityProperty {

    private final String name;

    public DataEntityProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
