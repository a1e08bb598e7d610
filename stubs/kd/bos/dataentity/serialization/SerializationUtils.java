/*
 * Stand-in for the platform's serialization helper, which is not here. Hands on to Jackson; a
 * DynamicObject becomes the JSON object of the values of its declared properties.
 */
package kd.bos.dataentity.serialization;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;

/**
 * Writes an object as JSON with Jackson; a DynamicObject becomes an object of its declared
 * properties' values, and a Jackson failure becomes a KDBizException.
 */
public class SerializationUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(
            new SimpleModule().addSerializer(new StdSerializer<DynamicObject>(DynamicObject.class) {
                @Override
                public void serialize(DynamicObject obj, JsonGenerator gen, SerializerProvider provider) throws IOException {
                    gen.writeStartObject();
                    for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
                        gen.writeObjectField(property.getName(), obj.get(property.getName()));
                    }
                    gen.writeEndObject();
                }
            }));

    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
