/*
 * Stand-in for the platform's property collection, which is not here: the properties of an entity
 * type in declaration order, found by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DataEntityPropertyCollection(List<IDataEntityProperty> properties) {
        properties.forEach(property -> this.properties.put(property.getName(), property));
    }

    public int size() {
        return properties.size();
    }

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public IDataEntityProperty get(String name) {
        return properties.get(name);
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return properties.values().iterator();
    }
}
