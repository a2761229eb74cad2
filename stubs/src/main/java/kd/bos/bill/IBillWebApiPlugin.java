// Stand-in of the platform's web-API plug-in of a bill; the runner calls it by class.
package kd.bos.bill;

import java.util.Map;

import kd.bos.bill.events.AICommandEvent;
import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {
    default ApiResult doCustomService(Map<String, Object> params) {
        return null;
    }

    default void doAICommand(AICommandEvent event) {
    }
}
