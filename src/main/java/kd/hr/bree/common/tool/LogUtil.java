/*
 * Turns a Map into a JSON string for logging, with privacy fields masked. The public entry first
 * deep-copies the map, so the Maps and Lists the caller passed in are never altered. It then walks
 * the copy. A String value whose key is in the default privacy list or the caller's extra list
 * becomes "*". A list of basic values under such a key keeps its length, but every element becomes
 * "*". A DynamicObject held directly in a map is swapped for a small map of whitelisted fields.
 * The filtered copy is finally serialized with SerializationUtils.
 */
package kd.hr.bree.common.tool;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 日志工具类
 */
public class LogUtil {

    private static final Log logger = LogFactory.getLog(LogUtil.class);

    private static final String REPLACE_STR = "*";

    private LogUtil() {

    }

    /**
     * Keys are matched exactly and case-sensitively, which is why "File" and "file" are both
     * listed. A key matches at any nesting depth, not only at the top level of the map.
     */
    private static final List<String> PRIVACY_PROPERTIES = Lists.newArrayList(
            "phone", "email", "certificatenumber", "File", "file", "imageData",
            "phones", "lastname", "firstname", "fullname", "firstnameen", "lastnameen",
            "birthdate", "percardname", "PHOTO_JPG",
            "fileName", "major", "schoolrecord","degreenumber", "graauthcode", "diplomanumber",  "isforeignstudent",
            "PHOTO_NO","DOCID"
    );

    /**
     * 对传入的Map中需要脱敏的字段进行遮挡脱敏，默认脱敏属性通过集合PRIVACY_PROPERTIES控制，在不改kd源码的情况下，增加其他需要
     * 脱敏的属性可以通过传入参数的方式进行。
     *
     * @param obj Map型参数，待脱敏的属性内容
     * @return 序列化之后的字符串
     */
    public static String filterPrivacyProp(Map obj){
        // Passing null means only PRIVACY_PROPERTIES decide what is masked.
        return filterPrivacyProp(obj, null);
    }


    /**
     * 对传入的Map中需要脱敏的字段进行遮挡脱敏，默认脱敏属性通过集合PRIVACY_PROPERTIES控制，除此之外可以传入需要脱敏的属性集合。
     *
     * @param obj              需要脱敏的Map
     * @param filterProperties 需要脱敏的属性，除默认脱敏属性外，两者脱敏范围会做合并
     * @return 序列化之后的字符串
     */
    public static String filterPrivacyProp(Map obj, List<String> filterProperties){

        // A null map yields null, not the JSON text of an empty map.
        if(obj == null){
            return null;
        }
        Map<String, Object> outputMap = new HashMap<>(obj.size());
        // 拷贝一份数据，最大程度不干扰原数据
        copyMapForLog(obj, outputMap);
        // 将拷贝的数据内容进行脱敏和业务对象处理
        filterPrivacyMapProp(outputMap, filterProperties);
        // DynamicObject values held directly in maps have already been replaced by plain maps at
        // this point. DynamicObject elements inside lists are serialized as they are.
        return SerializationUtils.toJsonString(outputMap);
    }

    // 对于Map中的数据进行脱敏处理
    private static void filterPrivacyMapProp(Map<String, Object> obj, List<String> filterProperties){

        // Replacing the value of an existing key with put is not a structural change, so doing it
        // inside forEach does not disturb the iteration. Masking applies only to String values, so
        // a private key holding a number, a date or another object is left as is. Nested maps are
        // filtered with the same extra key list.
        obj.forEach((property, val) -> {

            if(val instanceof Map){
                filterPrivacyMapProp((Map)val, filterProperties);
            }else if(val instanceof List){

                List valList = (List) val;

                // An empty list has nothing to mask or convert.
                if(valList.isEmpty()){
                    return;
                }
                // 由于List的数据结构比较随意，里面存在可能任何一个元素，此处只以第一个元素进行类型判断，假设第一个是 String，后边元素也是
                // 可能发生风险但是不会对业务造成太大影响。
                Object firstEle = valList.get(0);
                // 基础元素判断
                boolean isBaseEle = (firstEle instanceof String) || (firstEle instanceof Long)
                        || (firstEle instanceof Integer) || (firstEle instanceof Boolean) || (firstEle instanceof DynamicObject);
                // Example: key "phones" with ["131","132"] becomes ["*","*"]. A list of
                // DynamicObject under a key that is not private is left untouched, so those
                // objects are not reduced to whitelisted fields.
                if(isBaseEle){
                    filterListForBasic(property, filterProperties, valList);
                }else{
                    // Elements that are not basic are all cast to Map. A later element that is not
                    // a Map raises ClassCastException, which stops this list and is only logged.
                    // The elements handled so far stay filtered and the rest stay as copied.
                    try{
                        valList.forEach(valMap -> filterPrivacyMapProp((Map)valMap, filterProperties));
                    } catch (Exception e) {
                        // 对于无法识别的元素类型，仅记录告警
                        logger.warn("build list log for output error!", e);
                    }
                }


            }else if(val instanceof DynamicObject){
                // 此处不是拷贝业务对象，而是把业务对象转为普通Map类型
                Map<String, Object> subMap = new LinkedHashMap<>(16);
                // subMap receives entityName, the whitelisted fields that the entity declares, and
                // a trailing "..." marker. The DynamicObject itself is not modified, only replaced
                // in this copied map.
                filterPropForDyObj(subMap, (DynamicObject)val);
                obj.put(property, subMap);
            }else if(val instanceof String){
                // 系统默认需要脱敏属性,或通过传入方式获取需要脱敏属性
                boolean isContains = PRIVACY_PROPERTIES.contains(property) ||
                        (filterProperties != null && filterProperties.contains(property));
                if(isContains){ // 包含，则进行脱敏
                    obj.put(property, REPLACE_STR);
                }
            }
        });
    }


    /***
     *
     * @param name  实体的名称
     * @param dataEntityType 实体属性的集合对象
     * @param propKeyMap 实体属性的名称集合
     */
    private static void handlePropKeyMap(String name, IDataEntityType dataEntityType, Map<String, List<Object>> propKeyMap) {

        // Builds a tree of property names. The list under name holds plain property names in
        // declaration order. Each basedata property is replaced by a nested map, keyed by that
        // property's name, whose list describes the referenced entity type, built by recursion.
        // Example: an entity with number and an org basedata gives {entity=[number, {org=[...org
        // fields...]}]}.
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<Object> propKeyList = new ArrayList<>(properties.size());
        // The list is registered before it is filled, so the caller's map already holds it if a
        // later recursive step throws.
        propKeyMap.put(name,propKeyList);
        for(IDataEntityProperty dataEntityProperty:properties){
            if(dataEntityProperty instanceof BasedataProp){
                Map<String, List<Object>> childPropKeyMap = new HashMap<>(properties.size());
                handlePropKeyMap(dataEntityProperty.getName(),((BasedataProp) dataEntityProperty).getDynamicComplexPropertyType(), childPropKeyMap);
                propKeyList.add(childPropKeyMap);
            }else{
                propKeyList.add(dataEntityProperty.getName());
            }
        }

    }

    // 以白名单的方式直接输出业务对象的部分属性内容，白名单方式容易被频繁修改，不通用。
    private static void filterPropForDyObj(Map<String, Object> subMap, DynamicObject dObj){

        // Two independent steps, each in its own try. First the whole property-name tree of the
        // entity is logged at info level, then the output map is filled. A failure in the first
        // step only logs a warning and does not stop the second.
        DataEntityPropertyCollection properties = dObj.getDataEntityType().getProperties();
        try{
            Map<String, List<Object>>  propKeyMap = new HashMap<>(properties.size());
            handlePropKeyMap(dObj.getDataEntityType().getName(), dObj.getDataEntityType(), propKeyMap);
            logger.info("propKeyMap:{}",propKeyMap);
        }catch (Exception e){
            logger.warn(e);
        }

        try{
            subMap.put("entityName",dObj.getDataEntityType().getName());
            List<String> whiteProps = new ArrayList<>(16);
            whiteProps.add("id");
            whiteProps.add("number");
            whiteProps.add("status");
            whiteProps.add("enable");
            whiteProps.add("issyspreset");
            whiteProps.add("createtime");
            whiteProps.add("modifytime");
            whiteProps.add("startdate");
            whiteProps.forEach(whiteProp ->{
                // A whitelisted key is copied only if the entity type declares it, so absent
                // fields are left out rather than written as null. Values are the raw objects
                // returned by get, serialized later with the rest of the map.
                if(properties.containsKey(whiteProp)){
                    subMap.put(whiteProp,dObj.get(whiteProp));
                }
            });
            // 最后添加一个兜底字段名
            subMap.put("...","...");
        }catch (Exception e){
            logger.warn(e);
        }

    }

    // 用来处理List类型的基础元素的处理
    private static void filterListForBasic(String property, List<String> filterProperties, List valList) {

        // Clearing and refilling keeps the list's length visible in the log while hiding every
        // value. This list is the copy made by copyMapForLog, so the caller's list is unchanged.
        if (PRIVACY_PROPERTIES.contains(property) || (filterProperties != null && filterProperties.contains(property))) {
            int size = valList.size(); // 先保存一下数组大小
            valList.clear();
            for (int i = 0; i < size; i++) {
                valList.add(REPLACE_STR);
            }
        }
    }

    /**
     * 拷贝Map型数据，防止原始数据被影响，Map和List会逐层拷贝，其他对象直接引用原值。
     * List中只支持Map、String、Long、Integer、Boolean和DynamicObject元素，否则该属性不输出。
     * @param originMap 原始的Map型数据。需要保证Map无重复嵌套
     * @param destMap 拷贝的目标的Map型数据
     */
    private static void copyMapForLog(Map<String, Object> originMap, Map<String, Object> destMap){

        if(originMap == null){
            return;
        }
        // Maps are copied recursively into new HashMaps and lists into new ArrayLists. Any other
        // value, including DynamicObject and the accepted list elements, is shared by reference.
        originMap.forEach((property, val) -> {
            if(val instanceof Map){
                Map<String, Object> subMap = new HashMap<>(16);
                copyMapForLog((Map) val, subMap);
                destMap.put(property, subMap);
            }else if(val instanceof List){
                try{
                    List valList = (List) val;
                    List destList = new ArrayList<>();
                    valList.forEach(subVal -> {
                        if(subVal instanceof Map){
                            Map<String, Object> subMap = new HashMap<>(16);
                            copyMapForLog((Map) subVal, subMap);
                            destList.add(subMap);
                        }else if((subVal instanceof String) || (subVal instanceof Long) ||
                                (subVal instanceof Integer) || (subVal instanceof Boolean)  || (subVal instanceof DynamicObject)){
                            destList.add(subVal);
                        }else{
                            // Throwing here aborts the whole list. The catch below then skips this
                            // key, so it does not appear in the output at all, for example for a
                            // list holding a Date or a nested List.
                            throw new KDBizException("unsupport data in list");
                        }
                    });
                    // Reached only when every element was accepted.
                    destMap.put(property, destList);
                } catch (Exception e) {
                    // 对于一些无法识别业务对象的字段配置，直接不进行日志输出
                    logger.warn("build list log for map copy error!", e);
                }

            }else{
                destMap.put(property, val);
            }


        });
    }
}
