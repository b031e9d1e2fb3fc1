package kd.opmc.pss.business.external.epa;

import java.util.List;
import java.util.Map;

/**
 * 考核活动服务
 */
public interface IEPAAssActivityService {

    /**
     * 查询求和字段
     * @param activityIds 活动IDs
     * @param nodeId 节点ID
     * @return Map<Long, List<String>>
     */
    Map<Long, List<String>> querySumFieldByActivity(List<Long> activityIds,Long nodeId);
}
