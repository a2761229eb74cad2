// Stand-in of the platform's AI command event: the command's parameters and the result to fill.
package kd.bos.bill.events;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public class AICommandEvent {
    private final AICommand command;
    private final ApiResult result = new ApiResult();

    public AICommandEvent(Map<String, Object> parameter) {
        this.command = new AICommand(parameter);
    }

    public AICommand getCommand() {
        return command;
    }

    public ApiResult getResult() {
        return result;
    }

    public static class AICommand {
        private final Map<String, Object> parameter;

        AICommand(Map<String, Object> parameter) {
            this.parameter = parameter;
        }

        public Map<String, Object> getParameter() {
            return parameter;
        }
    }
}
