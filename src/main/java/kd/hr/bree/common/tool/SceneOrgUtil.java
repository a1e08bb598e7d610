/*
 * Finds admin org references in rule input parameters and fills a map from admin org id to its
 * structure long number. The numbers are fetched by one remote call to queryStructInfoByProId of
 * IHAOSStructProjectService. An admin org is recognized either as a parameter whose entity is
 * haos_adminorghr, or as a basedata property on a parameter that references that entity. The batch
 * method gathers ids from many parameter maps and removes duplicates before querying. The
 * single-map method fills the caller's map only when it is still empty.
 */
package kd.hr.bree.common.tool;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 场景组织工具类
 */
public class SceneOrgUtil {
    private static final Log LOGGER = LogFactory.getLog(SceneOrgUtil.class);

    /**
     * Ids from all maps are grouped by parameter key and then merged into one set, so an org
     * referenced by several inputs is queried once. E.g. two maps that both hold org 100 under
     * "p1" send [100]. When no input holds an admin org, the result stays empty and no remote call
     * is made.
     */
    public Map<Long, String> collectAdminOrgLongStructNumsForBatch(List<Map<String, Object>>  inputParams) {
        Map<Long, String> adminOrgLongNumbers = Maps.newHashMapWithExpectedSize(16);
        Map<String, List<Long>> orgParams = Maps.newHashMapWithExpectedSize(16);
        for(Map<String,Object> inputParamMap : inputParams){
            Map<String, Long> tempParams = filterAdminOrgParams(inputParamMap);
            for(Map.Entry<String,Long> entry : tempParams.entrySet()){
                List<Long> ids = orgParams.getOrDefault(entry.getKey(), new ArrayList<>(10));
                ids.add(entry.getValue());
                orgParams.put(entry.getKey(),ids);
            }
        }
        if(orgParams.isEmpty()){
            return adminOrgLongNumbers;
        }
        Set<Long> ids = new HashSet<>(10);
        orgParams.values().forEach(ids::addAll);
        queryAdminOrgStructLongNumbers(new ArrayList<>(ids),adminOrgLongNumbers);
        return adminOrgLongNumbers;
    }

    public void collectAdminOrgLongStructNumbers(Map<String, Object> inputParams,
                                                 Map<Long, String> adminOrgLongNumbers) {
        // A non-empty map is taken as already filled, so repeated calls with the same map query at
        // most once. Pass an empty map to get a fresh lookup.
        if (!adminOrgLongNumbers.isEmpty()) {
            return ;
        }
        Map<String, Long> orgParams = filterAdminOrgParams(inputParams);
        if (orgParams.isEmpty()) {
            return ;
        }
        queryAdminOrgStructLongNumbers(new ArrayList<>(orgParams.values()), adminOrgLongNumbers);
    }


    private Map<String,Long> filterAdminOrgParams(Map<String, Object> inputParams) {
        Map<String, Long> orgParams = Maps.newHashMapWithExpectedSize(16);
        // The key is the parameter key for an admin org object itself, and "paramKey.propName" for
        // an admin org basedata field, e.g. "p1.adminorg". Ids of 0 are skipped, and the field
        // value may be a loaded object or a raw Long id.
        inputParams.forEach((paramNum, paramObj) -> {
            if (paramObj instanceof DynamicObject) {
                if (HRStringUtils.equals(((DynamicObject) paramObj).getDataEntityType().getName(), "haos_adminorghr")) {
                    long adminOrgId =  ((DynamicObject) paramObj).getLong("id");
                    if (adminOrgId != 0) {
                        orgParams.put(paramNum, adminOrgId);
                    }
                }
                DataEntityPropertyCollection properties = ((DynamicObject) paramObj).getDataEntityType().getProperties();
                properties.forEach((prop) ->{
                    if(prop instanceof BasedataProp
                            && HRStringUtils.equals(((BasedataProp)prop).getBaseEntityId(), "haos_adminorghr")){
                        long adminOrgId = 0;
                        Object adminOrgObj =  ((DynamicObject) paramObj).get(prop.getName());
                        if(adminOrgObj instanceof DynamicObject){
                            adminOrgId = ((DynamicObject) adminOrgObj).getLong("id");
                        }else if(adminOrgObj instanceof Long){
                            adminOrgId = (Long) adminOrgObj;
                        }
                        if(adminOrgId != 0){
                            orgParams.put(paramNum +"."+prop.getName(), adminOrgId);
                        }
                    }
                });
            }
        });
        return orgParams;
    }

    private void queryAdminOrgStructLongNumbers(List<Long> orgIds, Map<Long, String> adminOrgLongNumbers) {
        // Arguments are the id list, the current time, the constant 1010L and true. The result is
        // keyed by the org id as text, which is parsed back to Long. Each entry's structlongnumber
        // is stored, replacing any earlier value for that id.
        Map<String, Map<String, Object>> result  = (Map<String, Map<String, Object>>) HRMServiceHelper
                .invokeHRMPService("haos", "IHAOSStructProjectService", "queryStructInfoByProId",
                        new Object[]{orgIds, new Date(), 1010L, true});

        if (!CollectionUtils.isEmpty(result)) {
            for (Map.Entry<String, Map<String, Object>> entry : result.entrySet()) {
                adminOrgLongNumbers.put(Long.parseLong(entry.getKey()), (String) entry.getValue().get("structlongnumber"));
            }
        }
    }
}
