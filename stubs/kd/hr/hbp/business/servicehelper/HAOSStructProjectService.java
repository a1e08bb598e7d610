/*
 * Stand-in for the haos application's IHAOSStructProjectService, a server that is not here. It
 * keeps the admin orgs a caller adds and computes each one's structure long number: the numbers
 * from the root down to that org, joined with "!".
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HAOSStructProjectService {

    public static final HAOSStructProjectService INSTANCE = new HAOSStructProjectService();

    private final Map<Long, Long> parentIds = new HashMap<>();

    private final Map<Long, String> numbers = new HashMap<>();

    private HAOSStructProjectService() {
    }

    /**
     * Adds an admin org; a parent id that is null or not added makes it a root.
     */
    public void addAdminOrg(long id, Long parentId, String number) {
        parentIds.put(id, parentId);
        numbers.put(id, number);
    }

    public Map<String, Map<String, Object>> queryStructInfoByProId(List<Long> orgIds, Date date, Long structProjectId, Boolean flag) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            if (numbers.containsKey(orgId)) {
                StringBuilder longNumber = new StringBuilder(numbers.get(orgId));
                for (Long id = parentIds.get(orgId); numbers.containsKey(id); id = parentIds.get(id)) {
                    longNumber.insert(0, numbers.get(id) + "!");
                }
                result.put(String.valueOf(orgId), Map.of("structlongnumber", longNumber.toString()));
            }
        }
        return result;
    }
}
